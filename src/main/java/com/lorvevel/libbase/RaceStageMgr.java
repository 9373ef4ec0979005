/*
 * Drives queued RaceStage objects one at a time. runStage queues them, startPollStagetQueue takes
 * the next one and has it build its packets, and sendCurrentPacket sends the head packet and arms
 * the response timer. The linker calls onRaceReceived, which filters and unwraps the response and
 * lets the stage's parser mark the packet; the manager then moves on, resends or fails.
 * mCurrentStage and mCurrentPacket are the shared state every step reads. After each parser or
 * hook call the code checks that the stage is still current, since those calls may have reset or
 * replaced it.
 */
package com.lorvevel.libbase;

import android.os.Handler;
import android.os.Looper;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.libutils.LorvevelLogger;

import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs queued stages over the linker: a stage's packets go out one at a time, the response of
 * the stage's type and id (unwrapped for a relay stage) goes to the stage's parser, and the
 * packet's status then decides: Success, next packet (or next stage); NotSend, send again up to
 * the stage's retries; Error, or no response in time, the stage fails and the queue is dropped.
 * Responses and timers run on the main looper.
 */
public class RaceStageMgr implements LorvevelLinker.RaceListener {
    /**
     * Subclass constructors overwrite this; it only labels this manager's log lines.
     */
    protected String TAG = "RaceStageMgr";
    protected static LorvevelLogger gLogger = new LorvevelLogger();

    protected LorvevelLinker mLorvevelLinker;
    /**
     * renewStageQueue replaces this queue with a new one instead of emptying it.
     */
    protected Queue<RaceStage> mStagesQueue = new ConcurrentLinkedQueue<>();
    protected RaceStage mCurrentStage;
    protected RacePacket mCurrentPacket;
    /**
     * Counts resends of the current packet; it is reset to 0 each time sendNextPacket picks a new
     * head.
     */
    protected int mRetryCount;
    protected int mCompletedPacketCount;
    /**
     * Set from the stage's packet count when the stage starts; together with mCompletedPacketCount
     * it feeds onPacketCompleted, for example 2 of 5.
     */
    protected int mTotalPacketCount;
    protected final List<RaceStageListener> mStageListeners = new CopyOnWriteArrayList<>();

    private final Handler mTimerHandler = new Handler(Looper.getMainLooper());
    /**
     * A single shared instance, so removeCallbacks in stopRspRelatedTimer cancels exactly the
     * pending timeout.
     */
    private final Runnable mRspTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onRspTimeout();
        }
    };

    public RaceStageMgr(LorvevelLinker linker) {
        mLorvevelLinker = linker;
        // Registering makes the linker hand its received packets to onRaceReceived.
        if (linker != null) {
            linker.addRaceListener(this);
        }
    }

    public LorvevelLinker getLorvevelLinker() {
        return mLorvevelLinker;
    }

    public void addListener(RaceStageListener listener) {
        if (!mStageListeners.contains(listener)) {
            mStageListeners.add(listener);
        }
    }

    /** Queues the stages and starts them unless a stage is running already. */
    public synchronized void runStage(RaceStage... stages) {
        for (RaceStage stage : stages) {
            mStagesQueue.offer(stage);
        }
        // While a stage runs, new stages only wait in the queue; the running chain polls them when
        // it reaches them.
        if (mCurrentStage == null) {
            startPollStagetQueue();
        }
    }

    /** Drops the queued stages and the running one. */
    protected synchronized void renewStageQueue() {
        stopRspRelatedTimer();
        // With mCurrentStage set to null, the next runStage starts at once.
        mStagesQueue = new ConcurrentLinkedQueue<>();
        mCurrentStage = null;
        mCurrentPacket = null;
    }

    /** Starts the next queued stage; with none left, reports the end. */
    public synchronized void startPollStagetQueue() {
        mCurrentStage = mStagesQueue.poll();
        mCurrentPacket = null;
        if (mCurrentStage == null) {
            gLogger.d(TAG, "all stages completed");
            onAllStagesCompleted();
            return;
        }
        RaceStage stage = mCurrentStage;
        gLogger.d(TAG, "start stage " + stage.TAG);
        // Packets are built when the stage starts, not when it is queued.
        stage.genRacePackets();
        mTotalPacketCount = stage.getCmdPacketQueue().size();
        mCompletedPacketCount = 0;
        // A stage with no packets completes at once; the next stage starts only if the hook left
        // this stage current.
        if (mTotalPacketCount == 0) {
            onStageCompleted(stage);
            if (stage == mCurrentStage) {
                startPollStagetQueue();
            }
            return;
        }
        sendNextPacket();
    }

    private void sendNextPacket() {
        // The packet is peeked, not polled: it stays at the head until a Success response, so a
        // resend reuses it.
        mCurrentPacket = mCurrentStage.getCmdPacketQueue().peek();
        mRetryCount = 0;
        sendCurrentPacket();
    }

    private void sendCurrentPacket() {
        RaceStage stage = mCurrentStage;
        // Cancels any pending timeout so that a resend never leaves two armed.
        stopRspRelatedTimer();
        // The timer is armed only after a send the linker accepted; a refused send fails the stage
        // at once.
        if (!mLorvevelLinker.send(mCurrentPacket)) {
            failStage(stage, "link not connected");
            return;
        }
        mTimerHandler.postDelayed(mRspTimeoutRunnable, getRspTimeout(stage));
    }

    /** Time a stage's response may take. */
    protected int getRspTimeout(RaceStage stage) {
        return stage.getRspTimeoutMs();
    }

    @Override
    public synchronized void onRaceReceived(int raceType, int raceId, byte[] packet) {
        RaceStage stage = mCurrentStage;
        // Anything other than the current stage's expected type and id is ignored and leaves the
        // timer running.
        if (stage == null || mCurrentPacket == null
                || raceType != stage.getRaceRespType() || raceId != stage.getRaceId()) {
            return;
        }
        byte[] resp = packet;
        if (stage.isRelay()) {
            // [0x05, 0x00] then the partner's whole response
            if (packet.length < 8 + RacePacket.HEADER_SIZE) {
                return;
            }
            resp = Arrays.copyOfRange(packet, 8, packet.length);
        }
        // The status is byte 6, so a response of only 6 header bytes is dropped and the timer
        // keeps running.
        if (resp.length <= RacePacket.HEADER_SIZE) {
            return; // no status byte
        }
        // The timer stops before parsing, so a throwing parser and the timeout cannot both fail
        // the stage.
        stopRspRelatedTimer();
        try {
            stage.parsePayloadAndCheckCompeted(RacePacket.idOf(resp), resp, resp[RacePacket.HEADER_SIZE], RacePacket.typeOf(resp));
        } catch (RuntimeException e) {
            gLogger.d(TAG, stage.TAG + " bad response: " + e);
            failStage(stage, "bad response: " + e);
            return;
        }
        if (stage != mCurrentStage) {
            return; // the parser started something else
        }
        // Only the current packet's status counts, whatever the parser set on the other packets.
        PacketStatusEnum status = mCurrentPacket.getPacketStatusEnum();
        if (status == PacketStatusEnum.Success) {
            // Removes the current packet, which is still the head.
            stage.getCmdPacketQueue().poll();
            mCompletedPacketCount++;
            onPacketCompleted(stage, mCompletedPacketCount, mTotalPacketCount);
            if (stage != mCurrentStage) {
                return;
            }
            if (!stage.getCmdPacketQueue().isEmpty()) {
                sendNextPacket();
                return;
            }
            gLogger.d(TAG, "stage completed " + stage.TAG);
            onStageCompleted(stage);
            if (stage == mCurrentStage) {
                startPollStagetQueue();
            }
        } else if (status == PacketStatusEnum.NotSend && mRetryCount < stage.getMaxRetry()) {
            mRetryCount++;
            gLogger.d(TAG, stage.TAG + " resend, retry " + mRetryCount);
            sendCurrentPacket();
        } else {
            failStage(stage, status == PacketStatusEnum.Error ? "error status" : "retry exhausted");
        }
    }

    /**
     * Runs on the main looper; the guard skips a timeout that arrives after the stage has already
     * ended.
     */
    private synchronized void onRspTimeout() {
        if (mCurrentStage != null && mCurrentPacket != null) {
            failStage(mCurrentStage, "response timeout");
        }
    }

    private void failStage(RaceStage stage, String reason) {
        gLogger.d(TAG, "stage failed " + stage.TAG + ": " + reason);
        // The queue is reset before listeners hear of the failure, so a listener may call runStage
        // to start afresh.
        renewStageQueue();
        onStageFailed(stage, reason);
    }

    public void stopRspRelatedTimer() {
        mTimerHandler.removeCallbacks(mRspTimeoutRunnable);
    }

    // == hooks for the managers =====================================================================

    protected void onStageCompleted(RaceStage stage) {
    }

    protected void onPacketCompleted(RaceStage stage, int completed, int total) {
    }

    /**
     * Also reached when runStage is called with no stages while the manager is idle.
     */
    protected void onAllStagesCompleted() {
        for (RaceStageListener listener : mStageListeners) {
            listener.onAllStagesCompleted();
        }
    }

    protected void onStageFailed(RaceStage stage, String reason) {
        for (RaceStageListener listener : mStageListeners) {
            listener.onStageFailed(stage.TAG, reason);
        }
    }
}
