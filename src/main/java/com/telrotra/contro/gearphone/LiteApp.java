package com.telrotra.contro.gearphone;

import com.lorvevel.sdk.LorvevelSDK;
import com.telrotra.contro.gearphone.base.BaseApplication;
import com.tencent.bugly.Bugly;

/**
 * Application entry point: base setup runs first, then crash reporting starts before the Lorvevel
 * SDK is initialized.
 */
public class LiteApp extends BaseApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        Bugly.init(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        LorvevelSDK.getInst().init(this);
    }
}
