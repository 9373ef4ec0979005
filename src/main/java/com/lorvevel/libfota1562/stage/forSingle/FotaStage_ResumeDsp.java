/*
 * Builds one resume-DSP command for a FOTA stage. genRacePackets creates it and hands it to
 * placeCmd, which queues it and records it under this stage's tag. getCmd returns that command, or
 * null before genRacePackets has run.
 */
package com.lorvevel.libfota1562.stage.forSingle;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.RaceCommand.packet.mmi.RaceCmdResumeDsp;
import com.lorvevel.libfota1562.Lorvevel1562FotaMgr;
import com.lorvevel.libfota1562.stage.FotaStage;

public class FotaStage_ResumeDsp extends FotaStage {

    RacePacket mCmd;

    public FotaStage_ResumeDsp(Lorvevel1562FotaMgr lorvevelFotaManager) {
        super(lorvevelFotaManager);

        TAG = "ResumeDsp";
        mRaceId = 3586;
        mRaceRespType = 91;
    }

    @Override
    public void genRacePackets() {

        mCmd = new RaceCmdResumeDsp();
        placeCmd(mCmd);
    }

    public RacePacket getCmd() {
        return mCmd;
    }

    @Override
    protected void placeCmd(RacePacket cmd) {
        mCmdPacketQueue.offer(cmd);
        // Keyed by TAG, so a second genRacePackets call replaces the map entry while the queue
        // keeps both commands.
        mCmdPacketMap.put(TAG, cmd);
    }
}
