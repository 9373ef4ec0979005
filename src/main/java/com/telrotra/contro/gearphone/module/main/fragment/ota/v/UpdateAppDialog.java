/*
 * Offers a new firmware version and downloads it on request: the dialog owns an UpdateAppPresenter
 * attached to it as the contract view, the button starts the download, progress and failures come
 * back through the view methods, and a finished left-earbud file leads to installOta, which closes
 * the dialog and hands both files to the caller's listener.
 */
package com.telrotra.contro.gearphone.module.main.fragment.ota.v;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.module.main.fragment.ota.p.UpdateAppContract;
import com.telrotra.contro.gearphone.module.main.fragment.ota.p.UpdateAppPresenter;
import com.telrotra.contro.gearphone.net.UpgradeInfo;
import com.telrotra.contro.gearphone.utils.KLog;

import java.io.File;

/**
 * 发现新版本的弹窗：点击更新后先下载右耳、再下载左耳固件并显示进度，两个都下载完成后回调 onUpdate(0, right, left).
 */
public class UpdateAppDialog extends Dialog implements UpdateAppContract.View {
    private static final String TAG = "UpdateAppDialog";
    private final UpgradeInfo mUpgradeInfo;
    private final UpdateOnListent mUpdateOnListent;
    private final UpdateAppPresenter mPresenter;
    private TextView mStatusView;
    private ProgressBar mProgressBar;
    private Button mUpdateView;

    public UpdateAppDialog(Context context, UpgradeInfo upgradeInfo, UpdateOnListent updateOnListent) {
        super(context);
        mUpgradeInfo = upgradeInfo;
        mUpdateOnListent = updateOnListent;
        // Attached right away so its callbacks reach this dialog from the first call.
        mPresenter = new UpdateAppPresenter(context, upgradeInfo);
        mPresenter.onAttachView(this);
        init();
    }

    private void init() {
        setContentView(R.layout.dialog_update_app);
        setCanceledOnTouchOutside(false);
        TextView versionView = findViewById(R.id.tv_update_version);
        versionView.setText(getContext().getString(R.string.update_app_version,
                mUpgradeInfo.getRightVersion(), mUpgradeInfo.getLeftVersion()));
        mStatusView = findViewById(R.id.tv_update_status);
        mProgressBar = findViewById(R.id.pb_update_progress);
        mUpdateView = findViewById(R.id.btn_update);
        mUpdateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled so repeat taps cannot start parallel downloads; a failure enables it
                // again.
                mUpdateView.setEnabled(false);
                mPresenter.downLoadBin(mUpgradeInfo);
            }
        });
    }

    @Override
    public void showUpdatingView(String tag, int progress) {
        mProgressBar.setProgress(progress);
        // The tag picks the right or left wording; any tag other than the right one shows the left
        // text.
        mStatusView.setText(getContext().getString(UpdateAppPresenter.rightTag.equals(tag)
                ? R.string.update_app_downloading_right : R.string.update_app_downloading_left, progress));
    }

    @Override
    public void showDownLoadSuccessView(String tag, File file) {
        KLog.d(TAG, tag + " downloaded: " + file.getPath());
        // Only the left file's completion asks for the install; a right-tagged completion is just
        // logged.
        if (UpdateAppPresenter.leftTag.equals(tag)) {
            mPresenter.installOta(0);
        }
    }

    @Override
    public void showDownLoadFailedView() {
        mStatusView.setText(R.string.update_app_download_failed);
        // Lets the user retry after a failed download.
        mUpdateView.setEnabled(true);
    }

    @Override
    public void installOta(int flag, File rightFile, File leftFile) {
        // The dialog closes first, then the files go to the listener when one was given.
        dismiss();
        if (mUpdateOnListent != null) {
            mUpdateOnListent.onUpdate(flag, rightFile, leftFile);
        }
    }

    public interface UpdateOnListent {
        void onUpdate(int flag, File rightFile, File leftFile);
    }
}
