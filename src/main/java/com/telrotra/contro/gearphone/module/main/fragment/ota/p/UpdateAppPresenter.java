/*
 * Downloads a pair of firmware files, right side first and then left, into an app-specific folder,
 * and reports progress, success and failure to the attached view. downLoadBin starts the
 * right-side download, and its success callback starts the left one. Each finished file is kept in
 * rightFile or leftFile so that installOta can pass both to the view. onAttachView must run before
 * any download, because every callback writes to mView.
 */
package com.telrotra.contro.gearphone.module.main.fragment.ota.p;

import android.content.Context;

import com.telrotra.contro.gearphone.net.FileDownLoadObserver;
import com.telrotra.contro.gearphone.net.Net;
import com.telrotra.contro.gearphone.net.UpgradeInfo;

import java.io.File;

public class UpdateAppPresenter extends UpdateAppContract.Presenter {
    private static final String TAG = "UpdateAppPresenter";
    private final UpgradeInfo mUpgradeInfo;
    private String downloadFilePath;
    private UpdateAppContract.View mView;
    public static final String leftTag = "left";
    public static final String rightTag = "right";
    String apkFileName;
    File leftFile;

    public UpdateAppPresenter(Context context, UpgradeInfo upgradeInfo) {
        mUpgradeInfo = upgradeInfo;
        // Files are saved under the app's external files directory plus "/express/app/".
        // downloadOtaFile creates this folder when it is missing.
        downloadFilePath = context.getExternalFilesDir("").getPath() + "/express/app/";
    }

    @Override
    public void downLoadApk() {
    }

    File rightFile;

    @Override
    public void downLoadBin(UpgradeInfo info) {
        // The view gets 0% for the right tag as soon as the download is queued, before any
        // progress callback arrives.
        downloadOtaFile(info, rightTag);
        mView.showUpdatingView(rightTag, 0);
    }


    public void downloadOtaFile(final UpgradeInfo info, final String tag) {
        File dir = new File(downloadFilePath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final String url;
        final boolean isRight = tag.equals(rightTag);
        if (isRight) {
            url = info.getRightUrl();
        } else {
            url = info.getLeftRul();
        }
        // The saved file name is the last path segment of the URL. For example, "a/b/fw_R.bin"
        // gives "fw_R.bin".
        String[] urlParts = url.split("/");
        String filename = urlParts[urlParts.length - 1];
        new Net().downloadFile(url, downloadFilePath, filename, new FileDownLoadObserver<File>() {

            @Override
            public void onDownLoadSuccess(File file) {
                if (isRight) {
                    rightFile = file;
                    // The left download starts only after the right one succeeds. If the right
                    // download fails, the left file is never fetched.
                    downloadOtaFile(info, leftTag);
                } else {
                    leftFile = file;
                }
                mView.showDownLoadSuccessView(tag, file);
            }

            @Override
            public void onDownLoadFail(Throwable e) {
                mView.showDownLoadFailedView();
            }

            @Override
            public void onProgress(int progress, final long total) {
                mView.showUpdatingView(tag, progress);
            }
        });
    }

    @Override
    public void installOta(int flag) {
        mView.installOta(flag, rightFile, leftFile);
    }

    @Override
    public void onAttachView(UpdateAppContract.View view) {
        super.onAttachView(view);
        mView = view;

    }
}
