package com.ixreno.contro.blelibrary.callback;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.NonNull;

import no.nordicsemi.android.ble.callback.profile.ProfileDataCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.response.WriteResponse;

import com.ixreno.contro.blelibrary.tool.HexUtil;
import com.ixreno.contro.blelibrary.tool.LogUtil;

/**
 * Callback of writes to the RX characteristic (keeps the last data sent) and of reads of it.
 */
public abstract class BleWriteDataCallback extends WriteResponse implements ProfileDataCallback {

    private static final String TAG = "BleWriteDataCallback";

    @Override
    public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
        LogUtil.d(TAG, "read = " + HexUtil.encodeHexStr(data.getValue()));
    }
}
