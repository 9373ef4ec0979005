/*
 * Queues one empty-payload query, decodes both 16-bit states and stores them with
 * setDualFotaState. The manager's ping and its post-reboot query run this stage, and
 * onAllStagesCompleted compares the states with STATE_INTEGRITY_CHECKED.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

//0x1C14
/**
 * Reads the FOTA state of agent and partner: [] → [status][agent LE 2][partner LE 2].
 */
public class FotaStage_00_TwsQueryState extends FotaStage {

    public FotaStage_00_TwsQueryState(LorvevelFotaMgr1568 mgr) {
        super(mgr);
        TAG = "00_TwsQueryState";
        mRaceId = 7188;
        mRaceRespType = 93;
    }

    @Override
    public void genRacePackets() {
        RacePacket packet = new RacePacket((byte) 90, mRaceId, new byte[0]);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket packetInfo = mCmdPacketMap.get(TAG);
        // A non-zero status marks the command NotSend and keeps the previously stored states.
        if (status != 0) {
            packetInfo.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }
        packetInfo.setPacketStatusEnum(PacketStatusEnum.Success);
        // Each state is little-endian. For example, bytes 0x11 and 0x03 give 0x0311 = 785, which
        // is STATE_INTEGRITY_CHECKED.
        int agentState = (packet[7] & 0xFF) | ((packet[8] & 0xFF) << 8);
        int partnerState = (packet[9] & 0xFF) | ((packet[10] & 0xFF) << 8);
        gLogger.d(TAG, "agent state: " + agentState + ", partner state: " + partnerState);
        mOtaMgr.setDualFotaState(agentState, partnerState);
    }
}
