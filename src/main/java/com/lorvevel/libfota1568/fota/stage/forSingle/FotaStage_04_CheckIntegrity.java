package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

//0x1C01
/**
 * Sends what libfota155x FotaStage_00_CheckIntegrity sends, for the storage type given. A failed
 * check is an answer, not a reason to resend: the stage completes with the status in mStatusCode,
 * and the stages added for a partial skip are skipped.
 */
public class FotaStage_04_CheckIntegrity extends FotaStage {
    protected byte mStorageType;

    public FotaStage_04_CheckIntegrity(LorvevelFotaMgr1568 mgr, byte storageType) {
        super(mgr);
        TAG = "04_CheckIntegrity";
        mRaceId = 7169;
        mRaceRespType = 91;
        mStorageType = storageType;
    }

    @Override
    public void genRacePackets() {
        RacePacket packet = new RacePacket((byte) 90, mRaceId, new byte[]{mStorageType});
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        mCmdPacketMap.get(TAG).setPacketStatusEnum(PacketStatusEnum.Success);
        mStatusCode = status & 0xFF;
        mIsRespSuccess = status == 0;
    }
}
