package com.lorvevel.libfota1568.fota;

import android.content.Context;

import com.lorvevel.libbase.RaceStageMgr;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.LinkParam;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FOTA manager of the 1568 earbuds (agent and partner).
 */
public class LorvevelFotaMgr1568 extends RaceStageMgr {
    public static int DEFAULT_EXT_FLASH_READ_SIZE = 256;

    protected LinkParam mLinkParam;
    protected String mFilePath = "";
    protected byte[] mBinayFile = null;
    protected boolean mIsDeviceCancelled = false;
    protected DualActionEnum mActingDualAction = DualActionEnum.UNKNOWN;
    protected boolean mIsDoingCommit = false;
    protected boolean mIsBusy = false;
    protected int mAgentFotaState;
    protected int mPartnerFotaState;
    protected boolean mIsFlashOperationAllowed = false;
    protected FotaDualSettings mFotaDualSettings = new FotaDualSettings();
    protected List<LorvevelFotaListener> mAiroharaceOtaListeners = new CopyOnWriteArrayList<>();
    protected AgentPartnerEnum mProgressRoleIndex = AgentPartnerEnum.AGENT;

    public LorvevelFotaMgr1568(Context context) {
        super(new LorvevelLinker(context));
        TAG = "LorvevelFotaMgr1568";
    }

    public LorvevelFotaMgr1568(LorvevelLinker lorvevelLinker, LinkParam param) {
        super(lorvevelLinker);
        TAG = "LorvevelFotaMgr1568";
        mLinkParam = param;
    }

    public void queryDualFotaInfo() {
    }

    protected void notifyDualAction(DualActionEnum actionEnum) {
    }

    protected void notifyAppListenerDeviceRebooted() {
    }

    protected void notifyError(LorvevelFotaErrorEnum errorEnum) {
    }

    public void startDualFotaExt(String filePath, String filePathRelay, FotaDualSettings settings, int readSize) {
    }

    public void startDualFotaExt(byte[] binaryFile, byte[] binaryFileRelay, FotaDualSettings settings, int readSize) {
    }

    protected void startPingTimerTask() {
    }

    public void doRoleSwitch() {
    }

    protected void stopLongPacketTimer() {
    }

    protected StartPortion getStartPortion(ILorvevelFotaStage currentClass) {
        return new StartPortion(0, 100);
    }

    protected void notifyAppListenerProgress(AgentPartnerEnum progressRoleIndex, ILorvevelFotaStage currentStage, int completedTaskCount, int totalTaskCount) {
    }
}
