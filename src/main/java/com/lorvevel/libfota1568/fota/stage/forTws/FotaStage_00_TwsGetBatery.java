package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_00_TwsGetBatery extends FotaStage {

    public FotaStage_00_TwsGetBatery(LorvevelFotaMgr1568 mgr, byte role) {
        super(mgr);
    }

    @Override
    public void genRacePackets() {
    }
}
