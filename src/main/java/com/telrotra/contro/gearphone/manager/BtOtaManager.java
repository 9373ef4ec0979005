package com.telrotra.contro.gearphone.manager;

/**
 * The link the firmware upgrade runs over.
 */
public class BtOtaManager {
    private static BtOtaManager sInstance;

    public static synchronized BtOtaManager getInstance() {
        if (sInstance == null) {
            sInstance = new BtOtaManager();
        }
        return sInstance;
    }

    public boolean isConnectOTA(String address) {
        return false;
    }
}
