/*
 * Runs the firmware upgrade screen for a left and right device pair. On open it shows the
 * presenter's version and battery levels, and it keeps the upgrade button disabled until firmware
 * files are known. Tapping "check online" builds a device type from stored settings and asks the
 * presenter to query the server. onOnlineVersionCheck compares the server version with the stored
 * one and may show an UpdateAppDialog, whose flag-0 callback supplies the right and left files.
 * The upgrade button, or onOnlineDownloadStatus once both files exist, passes them to startOTA.
 * Progress and status callbacks then update the title, progress bar and loading dialog on the UI
 * thread.
 */
package com.telrotra.contro.gearphone.module.main.fragment.ota.v;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.lorvevel.sdk.api.utils.FotaStatus;
import com.ixreno.contro.blelibrary.tool.LogUtil;
import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.base.BasePresenterActivity;
import com.telrotra.contro.gearphone.module.main.fragment.ota.p.OtaUpgradePresenter;
import com.telrotra.contro.gearphone.module.main.fragment.ota.p.UpdateAppPresenter;
import com.telrotra.contro.gearphone.net.BaseResponseEntity;
import com.telrotra.contro.gearphone.net.UpgradeInfo;
import com.telrotra.contro.gearphone.utils.SPUtils;

import java.io.File;

public class OtaUpgradeActivity extends BasePresenterActivity<OtaUpgradePresenter, OtaUpgradePresenter.IMainView> implements OtaUpgradePresenter.IMainView, View.OnClickListener {

    Button btOtaUpgrade;
    ProgressBar sbUpgradeStatus;
    TextView tvOtaCheckOnline, tvUpgradeStatusTitle, tv_ota_battery_left_values, tv_ota_battery_right_values, tv_ota_version_left_values, tv_ota_version_right_values;

    /**
     * -----------------------------
     * this is ota progress information
     * ------------------------------
     */
    LoadingOtaDialog mLoadingOtaDialog;
    /**
     * These are set from the dialog's onUpdate or from onOnlineDownloadStatus, and both must be
     * non-null before onOnlineDownloadStatus starts an upgrade.
     */
    File rightOtaFile, leftOtaFile;
    /**
     * Runs the delayed reboot step. Its queue is cleared in onDestroy, so that step cannot fire
     * after the activity is gone.
     */
    private Handler mHandler = new Handler();


    @Override
    protected OtaUpgradePresenter initPresenter() {
        return new OtaUpgradePresenter();
    }

    @Override
    protected boolean isLightStatusBar() {
        return false;
    }

    @Override
    protected boolean showToolbar() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ota_upgrade;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        unImmerse();
        mToolBar.setBgColor(R.color.all_bg);
        setHeadTitle(R.string.ota_upgrade_title);
        btOtaUpgrade = findViewById(R.id.bt_ota_upgrade);
        // The button starts disabled, so a fresh screen cannot call startOTA before any file has
        // been supplied.
        btOtaUpgrade.setEnabled(false);
        btOtaUpgrade.setOnClickListener(this);
        tvOtaCheckOnline = findViewById(R.id.tv_ota_check_online);
        tvOtaCheckOnline.setOnClickListener(this);
        tvUpgradeStatusTitle = findViewById(R.id.tv_upgrade_status_title);
        sbUpgradeStatus = findViewById(R.id.sb_upgrade_status);
        tv_ota_battery_left_values = findViewById(R.id.tv_ota_battery_left_values);
        tv_ota_battery_right_values = findViewById(R.id.tv_ota_battery_right_values);
        tv_ota_version_left_values = findViewById(R.id.tv_ota_version_left_values);
        tv_ota_version_right_values = findViewById(R.id.tv_ota_version_right_values);
        tv_ota_version_left_values.setText("V" + mPresenter.getVersion());
        tv_ota_version_right_values.setText("V" + mPresenter.getVersion());
        mLoadingOtaDialog = new LoadingOtaDialog(this, getString(R.string.ota_upgrade_title));
    }

    @Override
    protected void initData() {
        super.initData();
        // getEle() must hold at least two items: the left battery level at index 0 and the right
        // at index 1.
        tv_ota_battery_left_values.setText(mPresenter.getEle().get(0) + "%");
        tv_ota_battery_right_values.setText(mPresenter.getEle().get(1) + "%");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_ota_upgrade: //start upgrade
                // The button is disabled at once so a second tap cannot start another upgrade. It
                // is enabled again only on low-battery or cancelled status, or by a new flag-0
                // dialog result.
                btOtaUpgrade.setEnabled(false);
                mPresenter.startOTA(rightOtaFile, leftOtaFile);
                break;
            case R.id.tv_ota_check_online: //check online update
                String sn = (String) SPUtils.get("key_CB", "");
                String verStr = (String) SPUtils.get("key_VER", "1_1_1_1_1_100000_20220905_L");
                // When no version has been stored, the device type falls back to one of two fixed
                // strings, chosen by what the stored serial contains. For any other serial, the
                // screen shows "no update" and stops.
                if (verStr.equals("1_1_1_1_1_100000_20220905_L")) {
                    if (sn.contains("03E")) {
                        verStr = "A3G_BY_G02_SY22_EQ0";
                    } else if (sn.contains("04E")) {
                        verStr = "G3P_HZ_A19_WS22_EQ0";
                    } else {
                        Toast.makeText(this, "暂无版本更新！", Toast.LENGTH_SHORT).show();
                        return;
                    }


                }
                // The device type is the first five underscore-separated fields joined again, so
                // the version string needs at least five fields. For example,
                // "A3G_BY_G02_SY22_EQ0" comes back unchanged, while a longer stored version keeps
                // only its first five fields.
                String[] verStrList = verStr.split("_");
                StringBuffer verBuf = new StringBuffer();
                for (int i = 0; i < 5; i++) {
                    verBuf.append(verStrList[i] + "_");
                }
                // Drops the trailing underscore that the loop adds after the fifth field.
                String deviceType = verBuf.toString().substring(0, verBuf.toString().length() - 1);
                LogUtil.d("this is path " + deviceType);
                mPresenter.checkOTAOnline(this, deviceType, "");
                mPresenter.getSnInfo();
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onLocalProgress(final int progress) {
        LogUtil.d("this is onProgress++===" + progress);
        // runOnUiThread makes these view changes run on the main thread, whichever thread reports
        // progress. The same value drives the title text, the progress bar and the dialog.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                tvUpgradeStatusTitle.setText("升级进度：" + progress + "%");
                sbUpgradeStatus.setProgress(progress);
                mLoadingOtaDialog.setLoadValues(progress);
            }
        });

    }

    @Override
    public void onLocalDownloadStatus(final FotaStatus newStatus) {
        LogUtil.d(newStatus.getName() + "this is onLocalDownloadStatus");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (newStatus) {
                    case STATUS_STARTED:
                        tvUpgradeStatusTitle.setTextColor(ContextCompat.getColor(OtaUpgradeActivity.this, R.color.color_ota_textview));
                        tvUpgradeStatusTitle.setText("正在更新版本");
                        mLoadingOtaDialog.setMessage("正在更新版本");
                        break;
                    case STATUS_SUCCEED:
                        tvUpgradeStatusTitle.setTextColor(ContextCompat.getColor(OtaUpgradeActivity.this, R.color.color_ota_textview));
                        tvUpgradeStatusTitle.setText("版本更新成功");
                        sbUpgradeStatus.setVisibility(View.INVISIBLE);
                        mLoadingOtaDialog.setMessage("版本更新成功");
                        if (mLoadingOtaDialog != null && mLoadingOtaDialog.isShowing()) {
                            mLoadingOtaDialog.dismiss();
                        }
                        break;
                    case BATTERY_LOW:
                    case USER_CANCELLED: // update failed
                        // Both statuses end the attempt, so the button is enabled again for a
                        // retry and the title switches to the low-status colour.
                        btOtaUpgrade.setEnabled(true);
                        tvUpgradeStatusTitle.setTextColor(ContextCompat.getColor(OtaUpgradeActivity.this, R.color.color_ota_low));
                        tvUpgradeStatusTitle.setText(newStatus == FotaStatus.BATTERY_LOW ? "电量过低，取消更新" : "更新失败");
                        if (mLoadingOtaDialog != null && mLoadingOtaDialog.isShowing()) {
                            mLoadingOtaDialog.dismiss();
                        }
                        break;
                    case STATUS_REBOOT:
                        tvUpgradeStatusTitle.setText("版本更新完成，请重启设备");
                        mLoadingOtaDialog.setMessage("版本更新完成，请重启设备");
                        // After 2000 ms the presenter first saves its reboot values and then
                        // starts the reboot step. The title changes to a waiting message between
                        // the two calls.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPresenter.saveRebootValues();
                                tvUpgradeStatusTitle.setTextColor(ContextCompat.getColor(OtaUpgradeActivity.this, R.color.color_ota_textview));
                                tvUpgradeStatusTitle.setText("设备正在重启更新，请稍等");
                                mPresenter.startRebootOTA();
                            }
                        }, 2000);

                        break;
                    default:
                        break;
                }
            }
        });

    }

    @Override
    public void onOnlineVersionCheck(int code, String msg, BaseResponseEntity<UpgradeInfo> upgradeInfoEntity) {
        // An update is considered only when code is 0 and the response carries a right-side URL.
        // Code 0 without one means no update, and any other code is reported as a network error.
        if (code == 0 && upgradeInfoEntity != null && upgradeInfoEntity.getData() != null && upgradeInfoEntity.getData().getRightUrl() != null) {
            // The stored version's sixth field is compared with the server's left version. The
            // default value 100000 is excluded from the "no update" branch, so a device with no
            // stored version always gets the dialog. For example, stored 204 against server 205
            // shows the dialog, while 205 against 205 does not.
            int versionNum = Integer.parseInt(((String) SPUtils.get("key_VER", "1_1_1_1_1_100000_20220905_L")).split("_")[5]);
            if (versionNum >= upgradeInfoEntity.getData().getLeftVersion() && versionNum != 100000) {
                Toast.makeText(this, "暂无版本更新！", Toast.LENGTH_SHORT).show();
            } else {
                new UpdateAppDialog(this, upgradeInfoEntity.getData(), new UpdateAppDialog.UpdateOnListent() {
                    @Override
                    public void onUpdate(int flag, File rightFile, File leftFile) {
                        // Only flag 0 stores the files and enables the button. Any other flag
                        // leaves both files and the button unchanged.
                        if (flag == 0) {
                            btOtaUpgrade.setEnabled(true);
                            rightOtaFile = rightFile;
                            leftOtaFile = leftFile;
                        }
                    }
                }).show();
            }
        } else {
            if (code == 0) {
                Toast.makeText(this, "暂无版本更新！", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "网络错误，请重试", Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onOnlineDownloadStatus(int flag, String tag, File file) {
        if (flag == 0 && UpdateAppPresenter.rightTag.equals(tag)) {
            rightOtaFile = file;
        } else if (flag == 0 && UpdateAppPresenter.leftTag.equals(tag)) {
            leftOtaFile = file;
        }
        // The file fields keep their values between calls, so the upgrade starts on the call that
        // supplies the second file. Until then the button stays disabled.
        if (rightOtaFile != null && leftOtaFile != null) {
            mPresenter.startOTA(rightOtaFile, leftOtaFile);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    btOtaUpgrade.setEnabled(false);
                    if (mLoadingOtaDialog != null && !mLoadingOtaDialog.isShowing()) {
                        mLoadingOtaDialog.show();
                    }
                }
            });
            btOtaUpgrade.setEnabled(false);
        } else {
            btOtaUpgrade.setEnabled(false);
        }
        LogUtil.e("TAG", "download error =");
    }

    @Override
    public void onOnlineProgress(String tag, int progress, long total) {

    }

}
