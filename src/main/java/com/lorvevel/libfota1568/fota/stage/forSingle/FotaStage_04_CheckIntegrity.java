package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_04_CheckIntegrity extends FotaStage {

    public FotaStage_04_CheckIntegrity(LorvevelFotaMgr1568 mgr, byte storageType) {
        super(mgr);
    }

    @Override
    public void genRacePackets() {
    }
}
