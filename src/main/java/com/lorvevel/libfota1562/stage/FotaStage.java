package com.lorvevel.libfota1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;

/**
 * Base of the libfota1562 stages, run by Lorvevel1562FotaMgr.
 */
public abstract class FotaStage extends RaceStage {

    public FotaStage(Lorvevel1562FotaMgr fotaMgr) {
    }

    /** Queues a command and keeps it under TAG for the response. */
    protected void placeCmd(RacePacket cmd) {
        mCmdPacketQueue.offer(cmd);
        mCmdPacketMap.put(TAG, cmd);
    }
}
