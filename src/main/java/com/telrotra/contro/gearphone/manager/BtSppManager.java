/*
 * A process-wide singleton that answers connection questions by reading the SDK's linker on every
 * call; it keeps no link state of its own.
 */
package com.telrotra.contro.gearphone.manager;

import android.bluetooth.BluetoothAdapter;

import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.sdk.LorvevelSDK;

/**
 * The earbuds' classic Bluetooth (SPP) link of the app: the SDK's RFCOMM link.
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
        return LorvevelSDK.getInst().getLorvevelLinker().isConnected();
    }

    public BtSppManager getSPP() {
        return this;
    }

    public String getConnectedDeviceName() {
        String address = getConnectedDeviceAddress();
        // Null when nothing is linked; otherwise the name the system Bluetooth adapter knows for
        // that address, which may itself be null.
        return address == null ? null : BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).getName();
    }

    public String getConnectedDeviceAddress() {
        LorvevelLinker linker = LorvevelSDK.getInst().getLorvevelLinker();
        // Gives an address only while linked, so callers can take null as not connected.
        return linker.isConnected() ? linker.getAddress() : null;
    }
}
