/*
 * Queues the partner's image writes, one per page from getStoragePages(true). Each is the direct
 * stage's program packet, wrapped by createWrappedRelayPacket in a 0x0D01 relay. Packets are keyed
 * by page address just as in the direct stage, and the count goes to gTotalRelayWriteCmdCount.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.StoragePageData;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libutils.Converter;

/**
 * Writes the partner's image: each page command of FotaStage_22_TwsProgramDiffFotaStorage wrapped
 * in a 0x0D01 relay.
 */
public class FotaStage_22_TwsProgramDiffFotaStorageRelay extends FotaStage {

    public FotaStage_22_TwsProgramDiffFotaStorageRelay(LorvevelFotaMgr1568 mgr) {
        super(mgr);
        TAG = "22_TwsProgramDiffFotaStorageRelay";
        mRaceId = 0x0D01;
        mRaceRespType = 0x5D;
        // The relayed id and response type repeat the values that the direct stage sets on its own
        // packets.
        mRelayRaceId = 1026;
        mRelayRaceRespType = 91;
        mIsRelay = true;
    }

    @Override
    public void genRacePackets() {
        for (StoragePageData page : mOtaMgr.getStoragePages(true)) {
            RacePacket packet = createWrappedRelayPacket(
                    FotaStage_22_TwsProgramDiffFotaStorage.createProgramPacket(mOtaMgr.getFotaStorageType(), page));
            mCmdPacketQueue.offer(packet);
            // The key is the page address, not anything from the wrapper, so relayed pages are
            // matched per page like direct ones.
            mCmdPacketMap.put(Converter.byte2HexStr(page.getAddress()), packet);
        }
        gTotalRelayWriteCmdCount += mCmdPacketQueue.size();
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        markPacketOfAddress(packet, status);
    }
}
