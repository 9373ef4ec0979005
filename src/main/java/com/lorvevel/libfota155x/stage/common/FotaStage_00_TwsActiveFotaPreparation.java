/*
 * Sends race id 7193 (0x1C19) carrying one byte that names the agent or partner side. On a
 * zero-status reply it marks the stored packet Success and logs the side byte found at offset 7.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

//0x1C19
public class FotaStage_00_TwsActiveFotaPreparation extends FotaStage {

    // == Variables ====================================================================================================
    private byte mAgentOrClient = AgentPartnerEnum.AGENT.getId();

    // == Functions ====================================================================================================

    public FotaStage_00_TwsActiveFotaPreparation(LorvevelRaceOtaMgr _otaMgr, byte _agentOrClient) {
        super(_otaMgr);
        TAG = "00_TwsActiveFotaPreparation";
        mAgentOrClient = _agentOrClient;
        mRaceRespType = 93;

        mFotaStageIndex = FotaStageEnum.TwsActiveFotaPreparation;
    }

    @Override
    public void genRacePackets() {
        // mRaceId is taken from the packet here rather than set in the constructor, so it is only
        // assigned once genRacePackets has run.
        RacePacket packet = new RacePacket((byte) 90, 7193, new byte[]{mAgentOrClient});
        mRaceId = packet.getRaceId();
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType){
        gLogger.d(TAG, "resp status: "+ status);
        // The packet whose status is updated is the one stored under TAG in genRacePackets.
        RacePacket packetInfo = mCmdPacketMap.get(TAG);
        if (status == 0) {

            packetInfo.setPacketStatusEnum(PacketStatusEnum.Success);

            // Byte 7 is only logged; it is not compared with the side byte that was sent.
            byte agentOrClient = packet[7];
            gLogger.d(TAG, String.format("agentOrClient: %d", agentOrClient));
        } else {
            // A nonzero status marks the packet NotSend and leaves the reply unread.
            packetInfo.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
