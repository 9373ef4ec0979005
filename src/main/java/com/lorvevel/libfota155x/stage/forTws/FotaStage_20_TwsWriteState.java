/*
 * Writes state values for both TWS sides with race id 7187 (0x1C13) as one four-byte payload. The
 * one-argument constructor gives both sides the same value, while the two-argument constructor
 * sets each side separately. genRacePackets then queues the packet and stores it under TAG.
 */
package com.lorvevel.libfota155x.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

//0x1C13
public class FotaStage_20_TwsWriteState extends FotaStage {

    // == Variables ====================================================================================================

    private int mAgentStateEnum;
    private int mPartnerStateEnum;

    // == Functions ====================================================================================================

    public FotaStage_20_TwsWriteState(LorvevelRaceOtaMgr _otaMgr, int _stateEnum) {
        super(_otaMgr);
        TAG = "20_TwsWriteState";
        mRaceId = 7187;

        // Both fields get the same value, so the payload repeats it for agent and partner.
        mAgentStateEnum = _stateEnum; //Agent
        mPartnerStateEnum = _stateEnum; //Partner

        mRaceRespType = 93;

        mFotaStageIndex = FotaStageEnum.TwsWriteState;
    }

    public FotaStage_20_TwsWriteState(LorvevelRaceOtaMgr _otaMgr, int _AgentStateEnum, int _partnerStateEnum) {
        super(_otaMgr);
        TAG = "20_TwsWriteState";
        mRaceId = 7187;

        mAgentStateEnum = _AgentStateEnum;
        mPartnerStateEnum = _partnerStateEnum;

        mRaceRespType = 93;

        mFotaStageIndex = FotaStageEnum.TwsWriteState;
    }

    @Override
    public void genRacePackets() {
        // Bytes 0-1 carry the agent state and bytes 2-3 the partner state, each low byte first;
        // agent 0x0102 with partner 0x0304 gives {0x02, 0x01, 0x04, 0x03}, and bits above the low
        // 16 of either value are dropped.
        byte[] payload = new byte[4];

        payload[0] = (byte) (mAgentStateEnum & 0xff); //Agent
        payload[1] = (byte) ((mAgentStateEnum >> 8) & 0xff);

        payload[2] = (byte) (mPartnerStateEnum & 0xff); //Partner
        payload[3] = (byte) ((mPartnerStateEnum >> 8) & 0xff);

        RacePacket packet = new RacePacket((byte) 90, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }
}
