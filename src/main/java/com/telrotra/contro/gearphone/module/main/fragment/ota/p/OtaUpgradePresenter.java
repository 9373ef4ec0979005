/*
 * Runs the firmware upgrade of both earbuds for the upgrade screen: startOTA gives the shared FOTA
 * manager one file per earbud and starts it, its listener turns progress and events into one 0 to
 * 100 value and status codes for the view, and startRebootOTA commits the images. Around that it
 * reads the stored version, the battery BtOtaManager kept and the serial number, and asks the
 * upgrade server for upgrade info. onDetachView takes the listener off the manager.
 */
package com.telrotra.contro.gearphone.module.main.fragment.ota.p;

import android.content.Context;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libfota1568.fota.LorvevelFotaErrorEnum;
import com.lorvevel.libfota1568.fota.LorvevelFotaListener;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568Relay;
import com.lorvevel.sdk.api.utils.FotaStatus;
import com.telrotra.contro.gearphone.base.mvp.BasePresenter;
import com.telrotra.contro.gearphone.manager.BtOtaManager;
import com.telrotra.contro.gearphone.manager.BtSppManager;
import com.telrotra.contro.gearphone.net.BaseResponseEntity;
import com.telrotra.contro.gearphone.net.Net;
import com.telrotra.contro.gearphone.net.UpgradeInfo;
import com.telrotra.contro.gearphone.utils.KLog;
import com.telrotra.contro.gearphone.utils.SPUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class OtaUpgradePresenter extends BasePresenter<OtaUpgradePresenter.IMainView> {
    private static final String TAG = "OtaUpgradePresenter";
    private LorvevelFotaMgr1568Relay mFotaMgr;

    /** The upgrade's progress (the agent's image the first half, the partner's the second) and end. */
    private final LorvevelFotaListener mFotaListener = new LorvevelFotaListener() {
        @Override
        public void onDualFotaInfo(String agentVersion, int agentBattery, int partnerBattery) {
        }

        @Override
        public void onProgressChanged(int progress, AgentPartnerEnum role) {
            if (mView != null) {
                // Maps each side to half the scale: agent 60 gives 30, partner 60 gives 50 + 30 =
                // 80; integer division makes agent 99 show 49.
                mView.onLocalProgress(role == AgentPartnerEnum.AGENT ? progress / 2 : 50 + progress / 2);
            }
        }

        @Override
        public void onTransferCompleted() {
            if (mView != null) {
                // Images are written; the view is told a reboot is pending.
                mView.onLocalDownloadStatus(FotaStatus.STATUS_REBOOT);
            }
        }

        @Override
        public void onDeviceRebooted() {
            if (mView != null) {
                mView.onLocalDownloadStatus(FotaStatus.STATUS_SUCCEED);
            }
        }

        @Override
        public void onError(LorvevelFotaErrorEnum errorEnum) {
            KLog.d(TAG, "fota error " + errorEnum);
            if (mView != null) {
                // Low battery is passed through; every other error is shown as a cancelled
                // upgrade.
                mView.onLocalDownloadStatus(errorEnum == LorvevelFotaErrorEnum.BATTERY_LOW
                        ? FotaStatus.BATTERY_LOW : FotaStatus.USER_CANCELLED);
            }
        }
    };

    public String getVersion() {
        // Returns the sixth underscore-separated field of the stored version; with the default
        // this is 100000, and a stored value with fewer than six fields throws
        // ArrayIndexOutOfBoundsException.
        return ((String) SPUtils.get("key_VER", "1_1_1_1_1_100000_20220905_L")).split("_")[5];
    }

    /** Battery (%) of the left and the right earbud, as read when they were connected. */
    public List<Integer> getEle() {
        return BtOtaManager.getInstance().getEle();
    }

    /** Upgrades both earbuds: the agent's side gets its file first, the partner's is relayed. */
    public void startOTA(File rightFile, File leftFile) {
        // The manager for the current link's address, kept so onDetachView can remove the
        // listener.
        mFotaMgr = BtOtaManager.getInstance().getFotaMgr();
        mFotaMgr.addListener(mFotaListener);
        // The manager takes files by role, so which earbud is the agent decides the order: with
        // the agent on the right, the right file is the agent's.
        File agentFile = RaceStage.gIsAgentRight ? rightFile : leftFile;
        File partnerFile = RaceStage.gIsAgentRight ? leftFile : rightFile;
        mFotaMgr.setFilePath(agentFile.getPath(), partnerFile.getPath());
        mFotaMgr.startDualFota();
        if (mView != null) {
            // Reported as soon as startDualFota returns, before any progress arrives.
            mView.onLocalDownloadStatus(FotaStatus.STATUS_STARTED);
        }
    }

    /**
     * Asks the upgrade server for the image of this device type; the answer goes to the view as
     * code 0 with the response, or code -1 with the error message.
     */
    public void checkOTAOnline(Context context, String deviceType, String gray) {
        new Net().getUpgradeInfo(context, deviceType, gray, new Net.Callback() {
            @Override
            public void onSuccess(BaseResponseEntity<UpgradeInfo> response) {
                // Answers arriving after detach are dropped.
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

    /** Asks the earbuds for their serial number (0x0304); it is kept under key_CB. */
    public void getSnInfo() {
        // Runs a one-off command stage on the linked earbuds' manager.
        BtOtaManager.getInstance().getFotaMgr().runStage(new RaceStage() {
            @Override
            public void genRacePackets() {
                mRaceId = 0x0304;
                mRaceRespType = 0x5B;
                // One command with an empty payload; the reply is matched by this id and response
                // type.
                mCmdPacketQueue.offer(new RacePacket((byte) 0x5A, mRaceId, new byte[0]));
            }

            @Override
            public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
                // The base handling runs first so the stage can complete as usual.
                super.parsePayloadAndCheckCompeted(raceId, packet, status, raceType);
                // A non-zero status stores nothing.
                if (status == 0) {
                    // The reply's byte 7 is the serial length, read unsigned, and the text starts
                    // at byte 8: a length byte of 12 takes bytes 8 to 19.
                    String sn = new String(packet, 8, packet[7] & 0xFF, StandardCharsets.US_ASCII);
                    KLog.d(TAG, "sn " + sn);
                    SPUtils.put("key_CB", sn);
                }
            }
        });
    }

    /** Keeps the earbuds' address and name, by which they are known again after the reboot. */
    public void saveRebootValues() {
        String address = BtSppManager.getInstance().getSPP().getConnectedDeviceAddress();
        // Nothing is saved when no link is up.
        if (address != null) {
            SPUtils.put("dev_address", address);
            SPUtils.put("key_CA", BtSppManager.getInstance().getSPP().getConnectedDeviceName());
        }
    }

    /** Commits the written images: the earbuds reboot, come back, and the result follows. */
    public void startRebootOTA() {
        // The manager is looked up again by the current link; with the same link and address this
        // is the manager that wrote the images.
        BtOtaManager.getInstance().getFotaMgr().startCommit();
    }

    @Override
    public void onDetachView() {
        if (mFotaMgr != null) {
            mFotaMgr.removeListener(mFotaListener);
        }
        super.onDetachView();
    }

    public interface IMainView extends com.telrotra.contro.gearphone.base.mvp.IView {
        void onLocalProgress(int progress);

        void onLocalDownloadStatus(FotaStatus newStatus);

        void onOnlineVersionCheck(int code, String msg, BaseResponseEntity<UpgradeInfo> upgradeInfoEntity);

        void onOnlineDownloadStatus(int flag, String tag, File file);

        void onOnlineProgress(String tag, int progress, long total);
    }
}
