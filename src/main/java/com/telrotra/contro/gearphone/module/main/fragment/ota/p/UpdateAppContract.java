/*
 * Pairs the firmware download dialog with its presenter: the presenter fetches the images and
 * reports progress, success per file by tag, or failure, and the view's installOta receives the
 * right and left files to install.
 */
package com.telrotra.contro.gearphone.module.main.fragment.ota.p;

import com.telrotra.contro.gearphone.base.mvp.BasePresenter;
import com.telrotra.contro.gearphone.net.UpgradeInfo;

import java.io.File;

/**
 * 在线升级弹窗（下载左右耳固件）的 View 与 Presenter.
 */
public interface UpdateAppContract {

    interface View {
        void showUpdatingView(String tag, int progress);

        void showDownLoadSuccessView(String tag, File file);

        void showDownLoadFailedView();

        void installOta(int flag, File rightFile, File leftFile);
    }

    abstract class Presenter extends BasePresenter<View> {
        public abstract void downLoadApk();

        public abstract void downLoadBin(UpgradeInfo info);

        public abstract void installOta(int flag);
    }
}
