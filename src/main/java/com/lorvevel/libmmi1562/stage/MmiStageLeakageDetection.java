/*
 * Sends one command with race id 3603 whose payload is a mode byte (set to 0 in the constructor)
 * followed by an enable byte taken from the constructor flag. While the reply is awaited, the
 * manager's response timeout is raised to 10000. The reply is accepted only when its id, response
 * type and the status byte at offset 7 all match. It then forwards two payload bytes to the
 * listener as adaptive ANC status and restores the default timeout; otherwise it marks the packet
 * unsent with status code -1.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

public class MmiStageLeakageDetection extends MmiStage{
    private int TIMEOUT_LEAKAGE_DETECTION = 10000;
    protected byte mMode, mEnable;
    /**
     * Two-byte buffer: index 0 holds the mode and index 1 the enable flag, and genRacePackets
     * rewrites both before building the packet.
     */
    byte[] payload = new byte[2];
    public MmiStageLeakageDetection(LorvevelMmiMgr mgr, boolean isStart) {
        super(mgr);

        this.mRaceId = 3603;
        this.mRaceRespType = 93;

        this.mMode = 0;
        if(isStart)this.mEnable = 1;
        else this.mEnable = 0;
    }

    @Override
    public void genRacePackets() {
        payload[0] = mMode;
        payload[1] = mEnable;

        RacePacket packet = new RacePacket((byte) 90, this.mRaceId, payload);
        // Set before queueing so this reply gets the longer limit; only the success branch puts it
        // back to TIMEOUT_RACE_CMD_NOT_RSP.
        mMmiMgr.setRespTimeout(TIMEOUT_LEAKAGE_DETECTION);

        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);

        // Looked up under TAG, the same key genRacePackets stored the packet under.
        RacePacket p = mCmdPacketMap.get(TAG);

        // byte 7 of the response carries the status
        if (raceId != mRaceId || raceType != mRaceRespType || packet[7] != 0) {
            this.mIsRespSuccess = false;
            this.mStatusCode = -1;
            p.setPacketStatusEnum(PacketStatusEnum.NotSend);
        } else {
            // The response must be at least 21 bytes long, since bytes 19 and 20 are read; the
            // leading 1 is prepended to them.
            byte []data = {1, packet[19], packet[20]};
            gLorvevelMmiListenerMgr.notifyAncAdaptiveStatus(packet[7], (byte) 0, data, null);
            p.setPacketStatusEnum(PacketStatusEnum.Success);

            this.mIsRespSuccess = true;
            this.mStatusCode = 0;
            mMmiMgr.setRespTimeout(LorvevelMmiMgr.TIMEOUT_RACE_CMD_NOT_RSP);
        }
    }

}
