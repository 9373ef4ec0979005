/*
 * Sends the commit with an empty payload. startCommit queues it alone after setting
 * mIsDoingCommit, so a failure reports COMMIT_FAIL and the link drop that follows starts
 * reconnects.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

//0x1C08
/**
 * Commits the written images: both earbuds then reboot (the link drops).
 */
public class FotaStageTwsCommit extends FotaStage {

    public FotaStageTwsCommit(LorvevelFotaMgr1568 mgr) {
        super(mgr);
        TAG = "TwsCommit";
        mRaceId = 7176;
        mRaceRespType = 91;
    }

    @Override
    public void genRacePackets() {
        RacePacket packet = new RacePacket((byte) 90, mRaceId, new byte[0]);
        mCmdPacketQueue.offer(packet);
        mCmdPacketMap.put(TAG, packet);
    }
}
