/*
 * Declares the operations callers use on the BLE profile manager: init, listener registration,
 * scanning, connecting and disconnecting, queued sending, and queries of connection state, MTU,
 * device type and connected device, all implemented by BleProfileManager.
 */
package com.ixreno.contro.blelibrary.service;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import com.ixreno.contro.blelibrary.callback.BleManagerListener;
import com.ixreno.contro.blelibrary.callback.BleScanCallback;

public interface IBleProfileManger {

    void init();

    void registerListener(BleManagerListener listener);

    void unregisterListener(BleManagerListener listener);

    BleSend getSendCommand();

    int getConnectState();

    void setDeviceType(int deviceType);

    int getDeviceType();

    BluetoothDevice getConnectDevice();

    void clearSendData();

    int getMtuSize();

    void startScanDevice(BleScanCallback callback);

    void stopScanDevice();

    void connectDevice(@NonNull BluetoothDevice bluetoothDevice);

    void disconnectDevice();

    void sendDataToDevice(byte[] buffer);
}
