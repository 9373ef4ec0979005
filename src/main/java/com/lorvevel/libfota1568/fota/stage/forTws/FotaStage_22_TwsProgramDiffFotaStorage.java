/*
 * Queues the write commands for the agent's image. It makes one packet per storage page from
 * getStoragePages(false), keys each in mCmdPacketMap by its page address in hex, and passes each
 * response and its status to markPacketOfAddress. createProgramPacket builds the payload and is
 * shared with the relay stage in this package.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.StoragePageData;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libutils.Converter;

//0x0402
/**
 * Writes the agent's image, one page per command: [storage type][StoragePageData.toRaw()].
 */
public class FotaStage_22_TwsProgramDiffFotaStorage extends FotaStage {

    public FotaStage_22_TwsProgramDiffFotaStorage(LorvevelFotaMgr1568 mgr) {
        super(mgr);
        TAG = "22_TwsProgramDiffFotaStorage";
        // 1026 is 0x0402, the same id createProgramPacket puts on every packet.
        mRaceId = 1026;
        mRaceRespType = 91;
    }

    @Override
    public void genRacePackets() {
        for (StoragePageData page : mOtaMgr.getStoragePages(false)) {
            RacePacket packet = createProgramPacket(mOtaMgr.getFotaStorageType(), page);
            mCmdPacketQueue.offer(packet);
            // Pages that share an address keep one map entry (the last), while every one of their
            // packets stays queued.
            mCmdPacketMap.put(Converter.byte2HexStr(page.getAddress()), packet);
        }
        gTotalWriteCmdCount += mCmdPacketQueue.size();
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        markPacketOfAddress(packet, status);
    }

    static RacePacket createProgramPacket(byte storageType, StoragePageData page) {
        byte[] raw = page.toRaw();
        // The payload is the storage type byte and then the page's raw bytes, so a 5-byte raw page
        // gives a 6-byte payload.
        byte[] payload = new byte[1 + raw.length];
        payload[0] = storageType;
        System.arraycopy(raw, 0, payload, 1, raw.length);
        return new RacePacket((byte) 90, 1026, payload);
    }
}
