package com.lorvevel.libbase.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libutils.LorvevelLogger;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * One step of a RACE exchange: it builds its command packets (genRacePackets) and judges the
 * responses (parsePayloadAndCheckCompeted) by marking its packets. RaceStageMgr runs it.
 */
public abstract class RaceStage {
    /** Side of the agent earbud, from the agent's version string (_R). */
    public static boolean gIsAgentRight = false;
    public static LorvevelLogger gLogger = new LorvevelLogger();

    public static final int DEFAULT_MAX_RETRY = 3;
    public static final int DEFAULT_RSP_TIMEOUT_MS = 5000;

    public String TAG;

    /** Type and id of the response the stage waits for (the outer 0x0D01 one for a relay). */
    protected int mRaceId;
    protected int mRaceRespType;
    protected int mMaxRetry = DEFAULT_MAX_RETRY;
    protected int mRspTimeoutMs = DEFAULT_RSP_TIMEOUT_MS;

    /** A relay stage sends its command to the partner inside a 0x0D01 command. */
    protected boolean mIsRelay = false;
    protected int mRelayRaceId;
    protected int mRelayRaceRespType;

    protected Queue<RacePacket> mCmdPacketQueue = new LinkedList<>();
    protected Map<String, RacePacket> mCmdPacketMap = new LinkedHashMap<>();

    protected int mStatusCode = -1;
    protected boolean mIsRespSuccess = false;

    public RaceStage() {
        TAG = getClass().getSimpleName();
    }

    /** Builds the stage's commands into mCmdPacketQueue (and mCmdPacketMap under a key). */
    public abstract void genRacePackets();

    /**
     * Judges a response: packet is the whole response (the inner one for a relay stage), status
     * its byte 6. This default marks every queued packet Success on status 0, else NotSend.
     */
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        for (RacePacket p : mCmdPacketQueue) {
            p.setPacketStatusEnum(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
        }
        if (status == 0) {
            mIsRespSuccess = true;
            mStatusCode = 0;
        }
    }

    /** Wraps a command for the partner: 0x0D01 with [0x05, 0x00] + the command's raw bytes. */
    protected RacePacket createWrappedRelayPacket(RacePacket inner) {
        byte[] raw = inner.getRaw();
        byte[] payload = new byte[2 + raw.length];
        payload[0] = 0x05;
        payload[1] = 0x00;
        System.arraycopy(raw, 0, payload, 2, raw.length);
        return new RacePacket((byte) 0x5A, 0x0D01, payload);
    }

    public Queue<RacePacket> getCmdPacketQueue() {
        return mCmdPacketQueue;
    }

    public int getRaceId() {
        return mRaceId;
    }

    public int getRaceRespType() {
        return mRaceRespType;
    }

    public boolean isRelay() {
        return mIsRelay;
    }

    public int getMaxRetry() {
        return mMaxRetry;
    }

    public int getRspTimeoutMs() {
        return mRspTimeoutMs;
    }
}
