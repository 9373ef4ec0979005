package com.telrotra.contro.gearphone.module.main.fragment.ota.p;

import android.app.Activity;

import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.telrotra.contro.gearphone.base.mvp.BasePresenter;

public class OtaFragmentPresenter extends BasePresenter<OtaFragmentPresenter.IView> {
    private static final String TAG = "OtaFragmentPresenter";

    public void connect(String name, String mac) {
    }

    public String getCurrentActivityName(Activity activity) {
        return activity.getClass().getName();
    }

    public interface IView extends com.telrotra.contro.gearphone.base.mvp.IView {
        void connectStatus(int connectingStatus);

        void dataReceived(LorvevelBaseMsg msg);
    }
}
