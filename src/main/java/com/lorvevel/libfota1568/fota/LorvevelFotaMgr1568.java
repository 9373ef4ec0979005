/*
 * Runs a two-earbud upgrade as a chain of stage queues on the inherited stage runner. Each queue
 * ends in onAllStagesCompleted, which picks the next step from mActingDualAction,
 * mProgressRoleIndex, mIsDoingCommit and the last completed stage, then hands it to the subclass
 * through notifyDualAction. The stages fill the fields that choice reads, through setDualBattery
 * and setDualFotaState. Images are cut into padded, CRC-tagged pages, which the erase and program
 * stages fetch through getStoragePages. A main-looper Handler runs three timers: a state ping
 * while the earbuds wait for the commit, a whole-transfer timeout, and reconnect retries after the
 * commit's reboot. notifyError cancels all three and resets the flow fields.
 */
package com.lorvevel.libfota1568.fota;

import android.content.Context;
import android.os.Handler;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.StoragePageData;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.ILorvevelFotaStage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStageTwsCommit;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsQueryState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_21_TwsDiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorageRelay;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libutils.Converter;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * FOTA manager of the 1568 earbuds (agent and partner). It reads both sides' battery, the agent's
 * version and the FOTA states (queryDualFotaInfo); a started upgrade then writes the two images
 * page by page (startDualFotaExt), has them checked (doRoleSwitch), waits for the app's commit,
 * and after the earbuds' reboot reconnects and tells whether both took the new image. The steps
 * follow each other through notifyDualAction, which the subclass decides.
 */
public abstract class LorvevelFotaMgr1568 extends LorvevelRaceOtaMgr {
    public static int DEFAULT_EXT_FLASH_READ_SIZE = 256;

    /** FOTA state both sides hold once the partner's image passed its check. */
    protected static final int STATE_INTEGRITY_CHECKED = 785;
    /** While the earbuds wait for the commit, the link is kept busy this often. */
    private static final int PING_INTERVAL_MS = 3000;
    /** Time the image transfer (the long program packets) may take per page. */
    private static final int LONG_PACKET_TIMEOUT_PER_PAGE_MS = 1000;
    /**
     * Reconnect attempts are spaced RECONNECT_DELAY_MS apart. After MAX_RECONNECT_COUNT retries
     * during a commit, the next drop fails the run with COMMIT_FAIL.
     */
    private static final int RECONNECT_DELAY_MS = 1000;
    private static final int MAX_RECONNECT_COUNT = 10;

    /**
     * Gives the address to reconnect to after the commit. It is null when the manager is built
     * from a Context alone, and getAddress then returns null.
     */
    protected LinkParam mLinkParam;
    protected String mFilePath = null;
    protected byte[] mBinayFile = null;
    protected boolean mIsDeviceCancelled = false;
    /**
     * UNKNOWN, the value it is reset to by notifyError, makes a finished state query report the
     * info instead of advancing the upgrade.
     */
    protected DualActionEnum mActingDualAction = DualActionEnum.UNKNOWN;
    /**
     * Set by startCommit and cleared only by notifyError. While set, the connection listener
     * reacts to link changes, and a finished query is read as the commit's result.
     */
    protected boolean mIsDoingCommit = false;
    /**
     * Set by startDualFota and cleared by notifyError. A finished query runs the battery check
     * only while it is set.
     */
    protected boolean mIsBusy = false;
    protected int mAgentFotaState;
    protected int mPartnerFotaState;
    protected int mAgentBattery;
    protected int mPartnerBattery;
    protected boolean mIsFlashOperationAllowed = false;
    protected FotaDualSettings mFotaDualSettings = new FotaDualSettings();
    /**
     * The copy-on-write list lets a listener add or remove itself from inside a callback loop
     * without a ConcurrentModificationException.
     */
    protected List<LorvevelFotaListener> mAiroharaceOtaListeners = new CopyOnWriteArrayList<>();
    /**
     * Role credited with the progress of the stages that are not relayed. While it is AGENT, the
     * end of the write queue leads to RoleSwitch.
     */
    protected AgentPartnerEnum mProgressRoleIndex = AgentPartnerEnum.AGENT;
    /**
     * Both page lists are rebuilt by each startDualFotaExt and read by the erase and program
     * stages through getStoragePages.
     */
    protected List<StoragePageData> mAgentPages = new ArrayList<>();
    protected List<StoragePageData> mPartnerPages = new ArrayList<>();

    /**
     * Bound to the main looper, so pings, the timeout and reconnects all run on the main thread.
     */
    private final Handler mHandler;
    /**
     * Lets onAllStagesCompleted tell a finished state query apart from the end of a write queue.
     */
    private RaceStage mLastCompletedStage;
    private int mReconnectCount;

    private final Runnable mPingRunnable = new Runnable() {
        @Override
        public void run() {
            // A query is queued only when no stage is running, so the ping never interleaves with
            // a running stage. It reposts itself until stopPingTimerTask removes it.
            if (mCurrentStage == null) {
                runStage(new FotaStage_00_TwsQueryState(LorvevelFotaMgr1568.this));
            }
            mHandler.postDelayed(this, PING_INTERVAL_MS);
        }
    };

    private final Runnable mLongPacketTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Fires only if startDualFotaExt's deadline passes before something removes this
            // callback.
            gLogger.d(TAG, "long packet timeout: the images were not written in time");
            notifyError(LorvevelFotaErrorEnum.FOTA_FAIL);
        }
    };

    private final Runnable mReconnectRunnable = new Runnable() {
        @Override
        public void run() {
            gLogger.d(TAG, "reconnect " + mLinkParam.getAddress());
            mLorvevelLinker.connect(mLinkParam);
        }
    };

    /** After the commit the earbuds reboot: the link drops, and they are connected again. */
    private final LorvevelLinker.ConnectionListener mConnectionListener = new LorvevelLinker.ConnectionListener() {
        @Override
        public void onConnectionStateChanged(int state) {
            // Link changes outside a commit belong to the app, so they are ignored here.
            if (!mIsDoingCommit) {
                return;
            }
            if (state == LorvevelLinker.STATE_CONNECTED) {
                // A successful reconnect restarts the retry budget and queries the states. The
                // query's completion, with mIsDoingCommit set, leads to the TwsCommit action.
                mReconnectCount = 0;
                queryDualFotaInfo();
            } else if (state == LorvevelLinker.STATE_DISCONNECTED || state == LorvevelLinker.STATE_FAILED) {
                // The count is compared before it is incremented. Values 0 to 9 pass, giving 10
                // delayed retries, and the 11th drop in a row reports COMMIT_FAIL.
                if (mReconnectCount++ < MAX_RECONNECT_COUNT) {
                    mHandler.postDelayed(mReconnectRunnable, RECONNECT_DELAY_MS);
                } else {
                    notifyError(LorvevelFotaErrorEnum.COMMIT_FAIL);
                }
            }
        }
    };

    public LorvevelFotaMgr1568(Context context) {
        this(new LorvevelLinker(context), null);
    }

    public LorvevelFotaMgr1568(LorvevelLinker lorvevelLinker, LinkParam param) {
        super(lorvevelLinker);
        TAG = "LorvevelFotaMgr1568";
        mLinkParam = param;
        // The linker's context supplies the main looper for the Handler. The listener is
        // registered here so that the reboot after the commit is seen.
        mHandler = new Handler(lorvevelLinker.getContext().getMainLooper());
        lorvevelLinker.addConnectionListener(mConnectionListener);
    }

    public void addListener(LorvevelFotaListener listener) {
        // A listener that was already added is ignored, so it is not told twice.
        if (!mAiroharaceOtaListeners.contains(listener)) {
            mAiroharaceOtaListeners.add(listener);
        }
    }

    public void removeListener(LorvevelFotaListener listener) {
        mAiroharaceOtaListeners.remove(listener);
    }

    public boolean isBusy() {
        return mIsBusy;
    }

    public String getAddress() {
        return mLinkParam == null ? null : mLinkParam.getAddress();
    }

    /**
     * Starts the upgrade of both earbuds with the images set before: battery, version and states
     * are read first, and the images are written only when both batteries allow it.
     */
    public void startDualFota() {
        gLogger.d(TAG, "startDualFota");
        // Clearing the allowed flag before the query makes the battery check decide it afresh. The
        // query's completion, with mIsBusy set, runs that check.
        mIsBusy = true;
        mIsFlashOperationAllowed = false;
        queryDualFotaInfo();
    }

    /** The app's go-ahead after onTransferCompleted: the earbuds take the new images and reboot. */
    public void startCommit() {
        gLogger.d(TAG, "startCommit");
        // The ping stops before the commit starts. mIsDoingCommit is set before the commit is
        // queued, so the link drop the commit causes leads to reconnects.
        stopPingTimerTask();
        mIsDoingCommit = true;
        mReconnectCount = 0;
        // Drops any queued stages, so the commit stage runs alone.
        renewStageQueue();
        mStagesQueue.offer(new FotaStageTwsCommit(this));
        startPollStagetQueue();
    }

    public abstract void queryDualFotaInfo();

    protected abstract void notifyDualAction(DualActionEnum actionEnum);

    public abstract void doRoleSwitch();

    protected abstract void notifyAppListenerProgress(AgentPartnerEnum progressRoleIndex, ILorvevelFotaStage currentStage, int completedTaskCount, int totalTaskCount);

    // == what the stages report =====================================================================

    public void setDualBattery(int agentBattery, int partnerBattery) {
        mAgentBattery = agentBattery;
        mPartnerBattery = partnerBattery;
    }

    public void setDualFotaState(int agentState, int partnerState) {
        mAgentFotaState = agentState;
        mPartnerFotaState = partnerState;
    }

    /** The pages of the agent's image, or of the partner's (relayed) one. */
    public List<StoragePageData> getStoragePages(boolean isRelay) {
        // A relayed stage (true) writes the partner and gets its pages; the agent's pages are
        // returned otherwise.
        return isRelay ? mPartnerPages : mAgentPages;
    }

    // == the flow ===================================================================================

    public void startDualFotaExt(String filePath, String filePathRelay, FotaDualSettings settings, int readSize) {
        try {
            // If either file cannot be read, the run fails with FOTA_FAIL and nothing is queued. A
            // null path gives a null image, which becomes an empty page list.
            startDualFotaExt(readFile(filePath), readFile(filePathRelay), settings, readSize);
        } catch (IOException e) {
            gLogger.d(TAG, "read image: " + e);
            notifyError(LorvevelFotaErrorEnum.FOTA_FAIL);
        }
    }

    /** Erases and programs the agent's image, then the partner's (relayed), page by page. */
    public void startDualFotaExt(byte[] binaryFile, byte[] binaryFileRelay, FotaDualSettings settings, int readSize) {
        gLogger.d(TAG, "startDualFotaExt");
        mFotaDualSettings = settings;
        mAgentPages = toStoragePages(binaryFile, readSize);
        mPartnerPages = toStoragePages(binaryFileRelay, readSize);
        // These static counters are shared by all the stages, so they are zeroed before each new
        // transfer.
        FotaStage.gRealEraseCmdCount = 0;
        FotaStage.gTotalWriteCmdCount = 0;
        FotaStage.gTotalRelayWriteCmdCount = 0;
        mProgressRoleIndex = AgentPartnerEnum.AGENT;
        // This flag is cleared again by notifyError and notifyAppListenerDeviceRebooted.
        RacePacket.setIsFotaStarted(true);

        renewStageQueue();
        // Each side's storage is erased before it is programmed: first the agent, then the partner
        // through the relay.
        mStagesQueue.offer(new FotaStage_21_TwsDiffFlashPartitionEraseStorage(this, false));
        mStagesQueue.offer(new FotaStage_22_TwsProgramDiffFotaStorage(this));
        mStagesQueue.offer(new FotaStage_21_TwsDiffFlashPartitionEraseStorage(this, true));
        mStagesQueue.offer(new FotaStage_22_TwsProgramDiffFotaStorageRelay(this));
        stopLongPacketTimer();
        // The deadline grows with the page count. For example, 100 agent pages and 80 partner
        // pages give (100 + 80 + 1) × 1000 = 181000 ms.
        mHandler.postDelayed(mLongPacketTimeoutRunnable,
                (long) (mAgentPages.size() + mPartnerPages.size() + 1) * LONG_PACKET_TIMEOUT_PER_PAGE_MS);
        startPollStagetQueue();
    }

    @Override
    protected void onPacketCompleted(RaceStage stage, int completed, int total) {
        if (stage instanceof ILorvevelFotaStage) {
            // Relayed stages always report as PARTNER. Other stages report as mProgressRoleIndex.
            AgentPartnerEnum role = stage.isRelay() ? AgentPartnerEnum.PARTNER : mProgressRoleIndex;
            notifyAppListenerProgress(role, (ILorvevelFotaStage) stage, completed, total);
        }
    }

    @Override
    protected void onStageCompleted(RaceStage stage) {
        mLastCompletedStage = stage;
        // The failed check's skip stages leave the queue here, before the runner polls the next
        // stage.
        if (stage instanceof FotaStage) {
            ((FotaStage) stage).removeSkippedStages(mStagesQueue);
        }
    }

    @Override
    protected void onAllStagesCompleted() {
        super.onAllStagesCompleted();
        // A finished query while idle or committing reports the info. Any other finished query
        // falls through to nothing.
        if (mLastCompletedStage instanceof FotaStage_00_TwsQueryState
                && (mActingDualAction == DualActionEnum.UNKNOWN || mIsDoingCommit)) {
            // Decoded as ASCII and trimmed; it stays null if no version was read.
            String version = mAgentVersion == null ? null : new String(mAgentVersion, StandardCharsets.US_ASCII).trim();
            for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
                listener.onDualFotaInfo(version, mAgentBattery, mPartnerBattery);
            }
            if (mIsDoingCommit) {
                // back from the reboot: the states tell whether the commit took
                notifyDualAction(DualActionEnum.TwsCommit);
            } else if (mIsBusy) {
                // Both sides must reach the threshold. For example, with a threshold of 30, an
                // agent at 45 and a partner at 29 give BATTERY_LOW, and nothing is written.
                mIsFlashOperationAllowed = mAgentBattery >= mFotaDualSettings.batteryThreshold
                        && mPartnerBattery >= mFotaDualSettings.batteryThreshold;
                if (mIsFlashOperationAllowed) {
                    notifyDualAction(DualActionEnum.StartFota);
                } else {
                    notifyError(LorvevelFotaErrorEnum.BATTERY_LOW);
                }
            }
        } else if (mActingDualAction == DualActionEnum.StartFota && mProgressRoleIndex == AgentPartnerEnum.AGENT) {
            // A queue that ends under StartFota while the role is still AGENT is the end of the
            // writes. RoleSwitch hands the integrity check to the subclass.
            notifyDualAction(DualActionEnum.RoleSwitch);
        } else if (mActingDualAction == DualActionEnum.StartFota) {
            // the partner's check wrote its state to both sides only when the image passed
            if (mAgentFotaState == STATE_INTEGRITY_CHECKED && mPartnerFotaState == STATE_INTEGRITY_CHECKED) {
                notifyDualAction(DualActionEnum.TwsCommit);
            } else {
                notifyError(LorvevelFotaErrorEnum.INTEGRITY_CHECK_FAIL);
            }
        }
    }

    @Override
    protected void onStageFailed(RaceStage stage, String reason) {
        super.onStageFailed(stage, reason);
        // Only FotaStage failures end the run. During a commit they count as COMMIT_FAIL,
        // otherwise as FOTA_FAIL.
        if (stage instanceof FotaStage) {
            notifyError(mIsDoingCommit ? LorvevelFotaErrorEnum.COMMIT_FAIL : LorvevelFotaErrorEnum.FOTA_FAIL);
        }
    }

    protected void notifyAppListenerDeviceRebooted() {
        gLogger.d(TAG, "notifyAppListenerDeviceRebooted");
        RacePacket.setIsFotaStarted(false);
        for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
            listener.onDeviceRebooted();
        }
    }

    /** Stops whatever runs and tells the app. */
    protected void notifyError(LorvevelFotaErrorEnum errorEnum) {
        gLogger.d(TAG, "notifyError: " + errorEnum);
        // Clears the queue, all three timers and the flow fields, so the next finished query is
        // treated as idle.
        renewStageQueue();
        stopPingTimerTask();
        stopLongPacketTimer();
        mHandler.removeCallbacks(mReconnectRunnable);
        mIsBusy = false;
        mIsDoingCommit = false;
        mActingDualAction = DualActionEnum.UNKNOWN;
        mProgressRoleIndex = AgentPartnerEnum.AGENT;
        RacePacket.setIsFotaStarted(false);
        for (LorvevelFotaListener listener : mAiroharaceOtaListeners) {
            listener.onError(errorEnum);
        }
    }

    protected void startPingTimerTask() {
        // Removing before posting keeps at most one ping pending.
        stopPingTimerTask();
        mHandler.postDelayed(mPingRunnable, PING_INTERVAL_MS);
    }

    protected void stopPingTimerTask() {
        mHandler.removeCallbacks(mPingRunnable);
    }

    protected void stopLongPacketTimer() {
        mHandler.removeCallbacks(mLongPacketTimeoutRunnable);
    }

    /** The part of a role's progress (0-100) a stage covers; Start -1: not reported. */
    protected StartPortion getStartPortion(ILorvevelFotaStage currentStage) {
        // Start is where a stage's part begins and TotalProgress is how wide it is. The agent's
        // erase covers 0-10 and its program 10-100. The partner's relayed erase is not reported
        // (Start -1), and its relayed program covers 0-100.
        if (currentStage instanceof FotaStage_21_TwsDiffFlashPartitionEraseStorage) {
            return ((FotaStage) currentStage).isRelay() ? new StartPortion(-1, 0) : new StartPortion(0, 10);
        } else if (currentStage instanceof FotaStage_22_TwsProgramDiffFotaStorage) {
            return new StartPortion(10, 90);
        } else if (currentStage instanceof FotaStage_22_TwsProgramDiffFotaStorageRelay) {
            return new StartPortion(0, 100);
        }
        return new StartPortion(-1, 0);
    }

    private static byte[] readFile(String path) throws IOException {
        if (path == null) {
            return null;
        }
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            byte[] data = new byte[(int) file.length()];
            file.readFully(data);
            return data;
        }
    }

    /** Pages of readSize bytes (the last one padded with 0), each at its offset, with its CRC. */
    private static List<StoragePageData> toStoragePages(byte[] image, int readSize) {
        List<StoragePageData> pages = new ArrayList<>();
        // The offset steps by readSize. For example, a 600-byte image with readSize 256 gives
        // pages at 0, 256 and 512. copyOfRange pads the last page with 168 zero bytes, and a null
        // image gives no pages.
        for (int offset = 0; image != null && offset < image.length; offset += readSize) {
            byte[] data = Arrays.copyOfRange(image, offset, offset + readSize);
            // The CRC is taken over the padded page. The offset is stored as a 4-byte address,
            // which the erase stage reads back.
            pages.add(new StoragePageData(crc8(data), Converter.intToByteArray(offset), data));
        }
        return pages;
    }

    /** CRC-8, polynomial 0x07, initial 0. */
    private static byte crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                // For each bit, crc shifts left and is XORed with 0x07 when its top bit was set,
                // masked to 8 bits. For example, the single byte 0x01 reaches 0x80 after 7 shifts,
                // and the 8th shift yields 0x07.
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }
}
