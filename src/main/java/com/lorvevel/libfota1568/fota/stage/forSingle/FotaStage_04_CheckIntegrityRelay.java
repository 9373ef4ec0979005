package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_04_CheckIntegrityRelay extends FotaStage {

    public FotaStage_04_CheckIntegrityRelay(LorvevelFotaMgr1568 mgr) {
        super(mgr);
    }

    @Override
    public void genRacePackets() {
    }
}
