/*
 * Queues a single battery query and passes both percentages to setDualBattery. The manager's
 * onAllStagesCompleted then compares them with the battery threshold.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

//0x0CD6
/**
 * Reads the battery (%) of agent and partner: [role] → [status][agent][partner].
 */
public class FotaStage_00_TwsGetBatery extends FotaStage {
    private byte mRole;

    public FotaStage_00_TwsGetBatery(LorvevelFotaMgr1568 mgr, byte role) {
        super(mgr);
        TAG = "00_TwsGetBatery";
        mRaceId = 3286;
        mRaceRespType = 93;
        mRole = role;
    }

    @Override
    public void genRacePackets() {
        // The role is the only payload byte.
        RacePacket packet = new RacePacket((byte) 90, mRaceId, new byte[]{mRole});
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket packetInfo = mCmdPacketMap.get(TAG);
        // A non-zero status marks the command NotSend and leaves the manager's stored batteries as
        // they were.
        if (status != 0) {
            packetInfo.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }
        packetInfo.setPacketStatusEnum(PacketStatusEnum.Success);
        // Bytes 7 and 8 are read unsigned, so a raw byte of (byte) 0x64 gives 100.
        mOtaMgr.setDualBattery(packet[7] & 0xFF, packet[8] & 0xFF);
        gLogger.d(TAG, "agent battery: " + (packet[7] & 0xFF) + ", partner battery: " + (packet[8] & 0xFF));
    }
}
