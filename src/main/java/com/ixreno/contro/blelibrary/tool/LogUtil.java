package com.ixreno.contro.blelibrary.tool;

import android.util.Log;

/**
 * Log wrapper used by the BLE library, the Bluetooth service and the app. The one-argument forms
 * log under TAG.
 */
public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }
}
