package com.lorvevel.libutils;

import android.util.Log;

/**
 * The SDK's logger (gLogger of stages and managers); writes through android.util.Log.
 */
public class LorvevelLogger {

    public void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
