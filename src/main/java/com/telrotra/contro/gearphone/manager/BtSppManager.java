package com.telrotra.contro.gearphone.manager;

/**
 * The earbuds' classic Bluetooth (SPP) link of the app.
 */
public class BtSppManager {
    private static BtSppManager sInstance;

    public static synchronized BtSppManager getInstance() {
        if (sInstance == null) {
            sInstance = new BtSppManager();
        }
        return sInstance;
    }

    public boolean isConnect() {
        return false;
    }

    public BtSppManager getSPP() {
        return this;
    }

    public String getConnectedDeviceName() {
        return null;
    }

    public String getConnectedDeviceAddress() {
        return null;
    }
}
