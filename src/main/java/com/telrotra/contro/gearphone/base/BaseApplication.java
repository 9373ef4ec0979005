package com.telrotra.contro.gearphone.base;

import android.app.Application;

/**
 * Application base: keeps the running application so that code without a Context (SPUtils,
 * BaseFragment.getContext) can reach it.
 */
public class BaseApplication extends Application {
    private static BaseApplication sInstance;

    public static BaseApplication getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
    }
}
