/*
 * Sends race id 7169 (0x1C01) with the storage type byte supplied by the OTA manager as the sole
 * payload, and on a zero-status reply marks the stored packet Success.
 */
package com.lorvevel.libfota155x.stage.common;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;
import com.lorvevel.libfota155x.stage.FotaStage;

//0x1C01
public class FotaStage_00_CheckIntegrity extends FotaStage {

    // == Functions ====================================================================================================

    public FotaStage_00_CheckIntegrity(LorvevelRaceOtaMgr _otaMgr) {
        super(_otaMgr);
        TAG = "00_CheckIntegrity";
        mRaceId = 7169;
        mRaceRespType = 91;

        mFotaStageIndex = FotaStageEnum.CheckIntegrity;
    }

    @Override
    public void genRacePackets() {
        // The payload is a single byte, read from the manager each time packets are generated.
        RacePacket packet = new RacePacket((byte) 90, mRaceId, new byte[]{mOtaMgr.getFotaStorageType()});
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        gLogger.d(TAG, "resp status: "+ status);

        RacePacket packetInfo = mCmdPacketMap.get(TAG);
        if (status == 0) {
            packetInfo.setPacketStatusEnum(PacketStatusEnum.Success);

            // Byte 7 of the reply is only logged here and nothing else reads it, so a successful
            // reply must be at least 8 bytes long.
            byte storageType = packet[7];
            gLogger.d(TAG, "storageType:" + storageType);

        } else {
            // A nonzero status marks the packet NotSend and skips reading the payload.
            packetInfo.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
