/*
 * Runs the partner's integrity check by wrapping the check command in a relay. Response handling
 * and the partial-skip rule come from FotaStage_04_CheckIntegrity.
 */
package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;

/**
 * The integrity check of the partner's image: the same 0x1C01 command wrapped in a 0x0D01 relay.
 */
public class FotaStage_04_CheckIntegrityRelay extends FotaStage_04_CheckIntegrity {

    public FotaStage_04_CheckIntegrityRelay(LorvevelFotaMgr1568 mgr) {
        // The storage type byte is always 0 here.
        super(mgr, (byte) 0);
        TAG = "04_CheckIntegrityRelay";
        mRaceId = 0x0D01;
        mRaceRespType = 0x5D;
        mRelayRaceId = 7169;
        mRelayRaceRespType = 91;
        mIsRelay = true;
    }

    @Override
    public void genRacePackets() {
        // The inner command uses mRelayRaceId. The wrapped packet is kept under TAG because the
        // inherited parser looks it up there.
        RacePacket packet = createWrappedRelayPacket(new RacePacket((byte) 90, mRelayRaceId, new byte[]{mStorageType}));
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }
}
