/*
 * Asks the device for the agent or partner version with race id 7175 (0x1C07) and stores the
 * returned bytes in the OTA manager. The side to query is the single payload byte. The reply names
 * which side answered, so the version is routed by the reply, not by the request.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

//0x1C07
public class FotaStage_00_GetAgentClientVersion extends FotaStage {

    // == Variables ====================================================================================================
    private byte mAgentClientEnum = AgentPartnerEnum.AGENT.getId();

    // == Functions ====================================================================================================
    public FotaStage_00_GetAgentClientVersion(LorvevelRaceOtaMgr _otaMgr, byte _agentClientEnum) {
        super(_otaMgr);
        TAG = "00_GetAgentClientVersion";
        // This stage sets relay off, whatever value the base class gives it.
        mIsRelay = false;
        mRaceId = 7175;
        mAgentClientEnum = _agentClientEnum;
        mRaceRespType = 93;

        mFotaStageIndex = FotaStageEnum.GetAgentClientVersion;
    }

    @Override
    public void genRacePackets() {
        RacePacket packet = new RacePacket((byte) 90, mRaceId, new byte[]{mAgentClientEnum});
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType){
        gLogger.d(TAG, "resp status: "+ status);

        RacePacket packetInfo = mCmdPacketMap.get(TAG);
        // On a nonzero status the packet is marked NotSend and no version is read.
        if (status != 0) {
            packetInfo.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }

        packetInfo.setPacketStatusEnum(PacketStatusEnum.Success);

        // Reply layout: byte 7 is the side id, byte 8 the version length, and the version starts
        // at byte 9; for example a length of 4 copies packet[9] through packet[12].
        byte bAgentOrClient = packet[7];
        byte bVersionSize = packet[8];
        // A zero length still leaves the packet marked Success but sets no version.
        if (bVersionSize == 0)
            return;

        byte[] targetVersion = new byte[bVersionSize];
        System.arraycopy(packet, 9,  targetVersion, 0, targetVersion.length);

        // An id that matches neither AGENT nor PARTNER drops the copied version.
        if (bAgentOrClient == AgentPartnerEnum.AGENT.getId()) {
            mOtaMgr.setAgentVersion(targetVersion);
        }
        else if (bAgentOrClient == AgentPartnerEnum.PARTNER.getId()) {
            mOtaMgr.setClientVersion(targetVersion);
        }

    }

}
