package com.telrotra.contro.gearphone.module.main.fragment.ota.p;

import android.content.Context;

import com.lorvevel.sdk.api.utils.FotaStatus;
import com.telrotra.contro.gearphone.base.mvp.BasePresenter;
import com.telrotra.contro.gearphone.net.BaseResponseEntity;
import com.telrotra.contro.gearphone.net.Net;
import com.telrotra.contro.gearphone.net.UpgradeInfo;
import com.telrotra.contro.gearphone.utils.SPUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OtaUpgradePresenter extends BasePresenter<OtaUpgradePresenter.IMainView> {
    private static final String TAG = "OtaUpgradePresenter";

    public String getVersion() {
        return ((String) SPUtils.get("key_VER", "1_1_1_1_1_100000_20220905_L")).split("_")[5];
    }

    public List<Integer> getEle() {
        List<Integer> ele = new ArrayList<>();
        ele.add(0);
        ele.add(0);
        return ele;
    }

    public void startOTA(File rightFile, File leftFile) {
    }

    /**
     * Asks the upgrade server for the image of this device type; the answer goes to the view as
     * code 0 with the response, or code -1 with the error message.
     */
    public void checkOTAOnline(Context context, String deviceType, String gray) {
        new Net().getUpgradeInfo(context, deviceType, gray, new Net.Callback() {
            @Override
            public void onSuccess(BaseResponseEntity<UpgradeInfo> response) {
                if (mView != null) {
                    mView.onOnlineVersionCheck(0, "", response);
                }
            }

            @Override
            public void onFailure(String errMsg) {
                if (mView != null) {
                    mView.onOnlineVersionCheck(-1, errMsg, null);
                }
            }
        });
    }

    public void getSnInfo() {
    }

    public void saveRebootValues() {
    }

    public void startRebootOTA() {
    }

    public interface IMainView extends com.telrotra.contro.gearphone.base.mvp.IView {
        void onLocalProgress(int pro);

        void onLocalDownloadStatus(FotaStatus newStatus);

        void onOnlineVersionCheck(int code, String msg, BaseResponseEntity<UpgradeInfo> upgradeInfoEntity);

        void onOnlineDownloadStatus(int flag, String tag, File file);

        void onOnlineProgress(String tag, int progress, long total);
    }
}
