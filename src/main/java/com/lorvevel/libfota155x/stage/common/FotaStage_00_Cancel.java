/*
 * Builds the cancel request for race id 7171 (0x1C03) and handles its reply. The constructor fixes
 * the target mode and the reason, and genRacePackets queues one packet. The reply handler finds
 * that packet again by TAG to record the outcome. A zero status also clears the global
 * FOTA-started flag and reports USER_CANCELLED to app listeners.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

//0x1C03
public class FotaStage_00_Cancel extends FotaStage {

    // == Variables ====================================================================================================
    private boolean mIsTws = false;
    private byte mReason;

    // == Functions ====================================================================================================

    public FotaStage_00_Cancel(LorvevelRaceOtaMgr _otaMgr,boolean _isTws,byte _reason) {
        super(_otaMgr);
        TAG = "00_Cancel";
        mRaceId = 7171;
        mRaceRespType = 91;

        mIsTws = _isTws;
        mReason = _reason;

        mFotaStageIndex = FotaStageEnum.Cancel;
        mRspTimeoutMs = 3000 ;
    }

    @Override
    public void genRacePackets() {
        byte recipientType;
        // The second payload byte is 3 when the stage is built for TWS and 1 otherwise; the reason
        // byte passed to the constructor goes out unchanged as the third byte.
        if (mIsTws) {
            recipientType = 3;
        } else {
            recipientType = 1;
        }

        RacePacket packet = new RacePacket((byte) 90, mRaceId, new byte[]{7, recipientType, mReason});
        mCmdPacketQueue.offer(packet);
        // The packet is both queued for sending and stored under TAG so
        // parsePayloadAndCheckCompeted can look it up when the reply arrives.
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        gLogger.d(TAG, "resp status: "+ status);

        RacePacket packetInfo = mCmdPacketMap.get(TAG);
        if (status == 0) {
            packetInfo.setPacketStatusEnum(PacketStatusEnum.Success);
            // Only a zero status ends the session: the static flag is cleared and the error
            // callback fires with stage None and USER_CANCELLED.
            RacePacket.setIsFotaStarted(false);
            gLorvevelFotaListenerMgr.notifyAppListenerError(FotaStageEnum.None, FotaErrorEnum.USER_CANCELLED);
        } else {
            // Any nonzero status leaves the packet marked NotSend instead of Success, with no
            // listener call.
            packetInfo.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
