/*
 * Extends the 1568 FOTA manager with a second image for a relayed device, given either as a file
 * path or as bytes. It queues staged queries for battery, version and state, and the base class
 * polls those stages. Dual actions are acted on one second later on the main looper: StartFota
 * starts the transfer with both images, TwsCommit reports completion and starts the ping timer,
 * and RoleSwitch runs a relay stage sequence on a new thread. Progress is worked out from global
 * command counts so that stages spread over several rounds still report one overall percentage.
 */
package com.lorvevel.libfota1568.fota;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_04_CheckIntegrity;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_04_CheckIntegrityRelay;
import com.lorvevel.libfota1568.fota.stage.forSingle.FotaStage_WriteState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsWriteState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_GetAgentClientVersion;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsGetBatery;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsQueryState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_21_TwsDiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorageRelay;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.LinkParam;

import java.io.File;

public class LorvevelFotaMgr1568Relay extends LorvevelFotaMgr1568 {

    /**
     * Relay-side image, passed alongside the main image when StartFota starts the transfer.
     */
    protected byte[] mBinayFile_relay = null;
    protected String mFilePath_relay = "";

    public LorvevelFotaMgr1568Relay(Context context) {
        super(context);
    }

    /**
     * Only this constructor sets the relay TAG; the Context constructor keeps the one set by the
     * superclass.
     */
    public LorvevelFotaMgr1568Relay(LorvevelLinker lorvevelLinker, LinkParam param) {
        super(lorvevelLinker, param);

        TAG = "AirohaFotaMgr1568Relay";

    }

    /**
     * Both paths are stored before either is checked, so a throw for a missing file still leaves
     * the new values in place; a null path skips its check.
     */
    public void setFilePath(String filePath, String filePath_relay) {
        this.mFilePath = filePath;
        this.mFilePath_relay = filePath_relay;


        if (mFilePath != null && !new File(mFilePath).exists()) {
            throw new IllegalArgumentException("file(filePath) not found");
        }


        if (mFilePath_relay != null && !new File(mFilePath_relay).exists()) {
            throw new IllegalArgumentException("file(relayFilePath) not found");
        }
    }

    /**
     * No checks are made, and either array may be null.
     */
    public void setBinaryFile(byte[] binaryFile, byte[] binaryFile_relay) {
        this.mBinayFile = binaryFile;
        this.mBinayFile_relay = binaryFile_relay;
    }

    @Override
    public void queryDualFotaInfo() {

        // Clears the cancel flag, starts a fresh stage queue and marks FOTA as not started before
        // the three query stages are queued and polling begins.
        this.mIsDeviceCancelled = false;

        gLogger.d(TAG, "queryDualFotaInfo");

        renewStageQueue();

        RacePacket.setIsFotaStarted(false);

        mStagesQueue.offer(new FotaStage_00_TwsGetBatery(this, (byte) 0));


        mStagesQueue.offer(new FotaStage_00_GetAgentClientVersion(this, (byte) 0));

        mStagesQueue.offer(new FotaStage_00_TwsQueryState(this));


        this.startPollStagetQueue();
    }

    @Override
    protected void notifyDualAction(DualActionEnum actionEnum) {

        gLogger.d(TAG, "notifyDualAction()");
        gLogger.d(TAG, "actionEnum = " + actionEnum);
        gLogger.d(TAG, "mActingDualAction= " + mActingDualAction);
        gLogger.d(TAG, "mIsDoingCommit= " + mIsDoingCommit);


        // A second StartFota that arrives while one is already acting is ignored.
        if (DualActionEnum.StartFota == mActingDualAction &&
                DualActionEnum.StartFota == actionEnum) {
            return;
        }

        // A dual action that arrives during a commit ends it: the busy and commit flags, the main
        // path and the main bytes are cleared, and the action is reset to UNKNOWN.
        if (mIsDoingCommit && DualActionEnum.TwsCommit == mActingDualAction) {

            this.mIsBusy = false;
            this.mIsDoingCommit = false;
            this.mFilePath = null;
            this.mBinayFile = null;
            this.mActingDualAction = DualActionEnum.UNKNOWN;

            gLogger.d(TAG, "mActingDualAction= " + mActingDualAction);

            // both agent and partner must report the reset-triggered state
            if (mAgentFotaState == 257 &&
                    mPartnerFotaState == 257) {
                notifyAppListenerDeviceRebooted();
            } else {
                notifyError(LorvevelFotaErrorEnum.COMMIT_FAIL);
            }
            return;
        }

        // Recorded before the flash check, so the action is kept even when nothing is scheduled.
        this.mActingDualAction = actionEnum;


        if (!this.mIsFlashOperationAllowed) {
            gLogger.d(TAG, "mIsFlashOperationAllowed = " + mIsFlashOperationAllowed);
            return;
        }

        // The action runs after 1000 ms on the main looper; for StartFota a file path takes
        // priority over bytes.
        Handler handler = new Handler(this.mLorvevelLinker.getContext().getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                if (DualActionEnum.StartFota == actionEnum) {
                    if (mFilePath != null) {
                        startDualFotaExt(mFilePath, mFilePath_relay, mFotaDualSettings, LorvevelFotaMgr1568.DEFAULT_EXT_FLASH_READ_SIZE);
                    } else if (mBinayFile != null) {
                        startDualFotaExt(mBinayFile, mBinayFile_relay, mFotaDualSettings, LorvevelFotaMgr1568.DEFAULT_EXT_FLASH_READ_SIZE);
                    } else {
                        gLogger.d(TAG, "Both mFilePath and mBinayFile are null!");
                    }

                }
                else if (DualActionEnum.TwsCommit == actionEnum) {


                    // Partner progress is pushed to 100, then every non-null listener is told the
                    // transfer completed, in that order.
                    for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
                        if (listener != null) {
                            listener.onProgressChanged(100, AgentPartnerEnum.PARTNER);
                        }
                    }

                    for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
                        if (listener != null) {
                            listener.onTransferCompleted();
                        }
                    }


                    startPingTimerTask();
                }

                // This is a separate if rather than an else-if, but actionEnum can match only one
                // of the three branches.
                if (DualActionEnum.RoleSwitch == actionEnum) {

                    doRoleSwitch();

                }
            }
        }, 1000);
    }

    @Override
    public void doRoleSwitch(){
        gLogger.d(TAG,"doRoleSwitch(): don't need RHO, continue to relay fota");
        this.stopRspRelatedTimer();
        this.stopLongPacketTimer();

        new Thread(new Runnable() {
            @Override
            public void run() {
                doRelayFOTA();
            }
        }).start();


    }
    private final static String FOTA_VERSION = "doRelayFOTA Ver:3.0.4.2021102210";
    private void doRelayFOTA(){
        gLogger.d(TAG,FOTA_VERSION);
        gLogger.d(TAG,"relayFilePath:"+mFilePath_relay);

        // Setting StartFota lets notifyAppListenerProgress report progress, since it only reports
        // during StartFota or TwsCommit; the role is set to PARTNER.
        renewStageQueue();



        mActingDualAction = DualActionEnum.StartFota;
        mProgressRoleIndex = AgentPartnerEnum.PARTNER;

        FotaStage checkIntegrityAgent;

        new FotaStage_WriteState(this, 784);

        new FotaStage_22_TwsProgramDiffFotaStorageRelay(this);

        //agent check integrity
        checkIntegrityAgent = new FotaStage_04_CheckIntegrity(this, (byte) 0);

        new FotaStage_WriteState(this, STATE_INTEGRITY_CHECKED);
        FotaStage checkIntegrityPartner = new FotaStage_04_CheckIntegrityRelay(this);
        FotaStageTwsWriteState twsWriteState_integrityCheckSuccess = new FotaStageTwsWriteState(this, STATE_INTEGRITY_CHECKED);
        FotaStage queryStatePartner = new FotaStage_00_TwsQueryState(this);


        // The partner integrity check and the integrity-checked TWS state write are registered
        // under the WritePartnerStateCheckIntegrity_stages skip type, the write on both the agent
        // and the partner check.
        checkIntegrityAgent.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, checkIntegrityPartner);
        checkIntegrityAgent.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, twsWriteState_integrityCheckSuccess);
        checkIntegrityPartner.addStageForPartialSkip(ILorvevelFotaStage.SKIP_TYPE.WritePartnerStateCheckIntegrity_stages, twsWriteState_integrityCheckSuccess);

        // Only these three stages are queued: the partner integrity check, the TWS state write and
        // a state query, followed by polling.
        mStagesQueue.offer(checkIntegrityPartner);
        mStagesQueue.offer(twsWriteState_integrityCheckSuccess);
        mStagesQueue.offer(queryStatePartner);
        this.startPollStagetQueue();
    }

    @Override
    protected StartPortion getStartPortion(ILorvevelFotaStage currentStage) {

        StartPortion startPortion = null;

        // The relay program stage gets the portion (0, 99); every other stage uses the base
        // mapping.
        if (currentStage instanceof FotaStage_22_TwsProgramDiffFotaStorageRelay) {
            startPortion = new StartPortion(0, 99);
        }else{
            startPortion = super.getStartPortion(currentStage);
        }

        return startPortion;
    }

    /* override */
    @Override
    protected void notifyAppListenerProgress(AgentPartnerEnum progressRoleIndex, ILorvevelFotaStage currentStage, int completedTaskCount, int totalTaskCount) {
        StartPortion startPortion = getStartPortion(currentStage);

        if (startPortion.Start < 0) {
            //if start portion < 0, means the stage don't care about the progress, ignore the update progress.
            return;
        }

        // Stays -1 only if no branch assigns it, which cannot happen because the last branch is a
        // plain else.
        int realProgress = -1;
        // Erase, write and relay-write stages can take several rounds, so commands finished in
        // earlier rounds are added back. Example: a global count of 100 with 30 tasks this round
        // gives 70 former commands; 10 completed gives (10+70)/100 = 0.8, and with Start 0 and
        // TotalProgress 50 that yields 40. The int cast truncates.
        if( currentStage instanceof  FotaStage_21_TwsDiffFlashPartitionEraseStorage) {
            // formerCmdCount counts commands finished in earlier rounds.
            int formerCmdCount = FotaStage.gRealEraseCmdCount - totalTaskCount;
            realProgress = (int) (startPortion.Start + (float) (completedTaskCount + formerCmdCount) / (float) FotaStage.gRealEraseCmdCount * startPortion.TotalProgress);
        }
        else if ( currentStage instanceof FotaStage_22_TwsProgramDiffFotaStorage)
        {
            // Same scheme as the erase branch, using the global write command count.
            int formerCmdCount = FotaStage.gTotalWriteCmdCount - totalTaskCount;
            realProgress = (int) (startPortion.Start + (
                    (float) (completedTaskCount + formerCmdCount) / (float) FotaStage.gTotalWriteCmdCount * startPortion.TotalProgress));

        }else if ( currentStage instanceof FotaStage_22_TwsProgramDiffFotaStorageRelay)
        {
            // Same scheme again, using the relay write command count.
            int formerCmdCount = FotaStage.gTotalRelayWriteCmdCount - totalTaskCount;
            realProgress = (int) (startPortion.Start + (
                    (float) (completedTaskCount + formerCmdCount) / (float) FotaStage.gTotalRelayWriteCmdCount * startPortion.TotalProgress));

        }else {
            // Uses this stage's own ratio. Example: Start 10, TotalProgress 40, 5 of 20 done gives
            // 10 + 0.25*40 = 20; 0 of 0 gives NaN, which the int cast turns into 0.
            realProgress = (int) (startPortion.Start + ((float) completedTaskCount / (float) totalTaskCount * startPortion.TotalProgress));
        }


        gLogger.d(TAG, "over-all progress: " + realProgress + ", " + currentStage.getClass().getSimpleName());

        // Progress is only passed to listeners while StartFota or TwsCommit is acting.
        if (mActingDualAction == DualActionEnum.StartFota || mActingDualAction == DualActionEnum.TwsCommit) {

            for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
                if (listener != null) {
                    listener.onProgressChanged(realProgress, progressRoleIndex);
                }
            }
        }
    }
}
