package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_WriteState extends FotaStage {

    public FotaStage_WriteState(LorvevelFotaMgr1568 mgr, int state) {
        super(mgr);
    }

    @Override
    public void genRacePackets() {
    }
}
