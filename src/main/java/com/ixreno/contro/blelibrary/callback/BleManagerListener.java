package com.ixreno.contro.blelibrary.callback;

import android.bluetooth.BluetoothDevice;

/**
 * Connection events and whole replies of the BLE manager, registered through
 * IBleProfileManger.registerListener.
 */
public interface BleManagerListener {

    void onConnecting(BluetoothDevice device);

    /**
     * The link is up; services are not discovered yet.
     */
    void onConnectSuccess(BluetoothDevice device);

    /**
     * Services found and initialized: commands can be sent.
     */
    void onDeviceReady(BluetoothDevice device);

    void onDisConnecting(BluetoothDevice device);

    /**
     * Disconnected, or the connection attempt failed.
     */
    void onDisConnect(BluetoothDevice device);

    /**
     * A whole reply from the device.
     */
    void onDataWrite(byte[] data);
}
