/*
 * A device's name and address that can be passed between screens as a Parcelable.
 */
package com.telrotra.contro.gearphone.module.main.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A Bluetooth device picked in DevListActivity: its name and address.
 */
public class BtDevBean implements Parcelable {
    private String btName;
    private String btMac;

    public BtDevBean(String btName, String btMac) {
        this.btName = btName;
        this.btMac = btMac;
    }

    /**
     * Reads in the order writeToParcel writes, name then address; changing one side alone swaps
     * the fields.
     */
    protected BtDevBean(Parcel in) {
        btName = in.readString();
        btMac = in.readString();
    }

    /**
     * Android uses this field to rebuild the bean from a Parcel.
     */
    public static final Creator<BtDevBean> CREATOR = new Creator<BtDevBean>() {
        @Override
        public BtDevBean createFromParcel(Parcel in) {
            return new BtDevBean(in);
        }

        @Override
        public BtDevBean[] newArray(int size) {
            return new BtDevBean[size];
        }
    };

    public String getBtName() {
        return btName;
    }

    public String getBtMac() {
        return btMac;
    }

    @Override
    public int describeContents() {
        // Zero: the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(btName);
        dest.writeString(btMac);
    }
}
