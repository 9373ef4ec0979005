/*
 * Writes a single state value to the device with race id 7174 (0x1C06), packing it into a two-byte
 * little-endian payload; no reply parser is overridden here.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

//0x1C06
public class FotaStage_00_WriteState extends FotaStage {

    // == Variables ====================================================================================================
    private int mStateEnum;
    // == Functions ====================================================================================================

    public FotaStage_00_WriteState(LorvevelRaceOtaMgr _otaMgr, int _stateEnum) {
        super(_otaMgr);
        TAG = "00_WriteState";
        mRaceId = 7174;
        mRaceRespType = 91;
        mStateEnum = _stateEnum;

        mFotaStageIndex = FotaStageEnum.WriteState;
    }

    @Override
    public void genRacePackets() {
        byte[] payload = new byte[2];
        // Low byte first: a state of 0x0203 becomes {0x03, 0x02}, and any bits above the low 16
        // are dropped.
        payload[0] = (byte) (mStateEnum & 0xff);
        payload[1] = (byte) ((mStateEnum >> 8) & 0xff);

        RacePacket packet = new RacePacket((byte) 90, mRaceId, payload);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }
}
