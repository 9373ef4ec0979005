package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_22_TwsProgramDiffFotaStorage extends FotaStage {

    public FotaStage_22_TwsProgramDiffFotaStorage(LorvevelFotaMgr1568 mgr) {
        super(mgr);
    }

    @Override
    public void genRacePackets() {
    }
}
