package com.ixreno.contro.blelibrary.callback;

import android.bluetooth.BluetoothDevice;

public interface BleScanCallback {

    void onScanDevice(BluetoothDevice device);

    /**
     * The scan could not be started.
     */
    void onScanNoSupport();

    /**
     * A scan was already running; the new callback takes over its results.
     */
    void onAlreadyScan();
}
