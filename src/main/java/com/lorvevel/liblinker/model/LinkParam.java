package com.lorvevel.liblinker.model;

/**
 * What the linker needs to reach the earbuds: their Bluetooth address.
 */
public class LinkParam {
    private String mAddress;

    public LinkParam(String address) {
        mAddress = address;
    }

    public String getAddress() {
        return mAddress;
    }
}
