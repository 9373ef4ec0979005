package com.ixreno.contro.blelibrary.callback;

import no.nordicsemi.android.ble.callback.profile.ProfileReadResponse;

/**
 * Callback of notifications from the TX characteristic (keeps the last data received).
 */
public abstract class BleReceiveDataCallback extends ProfileReadResponse {
}
