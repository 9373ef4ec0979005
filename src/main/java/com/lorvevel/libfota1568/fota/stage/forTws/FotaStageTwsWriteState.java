package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStageTwsWriteState extends FotaStage {

    public FotaStageTwsWriteState(LorvevelFotaMgr1568 mgr, int state) {
        super(mgr);
    }

    @Override
    public void genRacePackets() {
    }
}
