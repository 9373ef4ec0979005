package com.ixreno.contro.blelibrary.callback;

/**
 * Marks the BLE manager (BleProfileManager) of this library.
 */
public interface BleManagerCallback {
}
