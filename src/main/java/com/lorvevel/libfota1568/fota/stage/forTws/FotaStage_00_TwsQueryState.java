package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_00_TwsQueryState extends FotaStage {

    public FotaStage_00_TwsQueryState(LorvevelFotaMgr1568 mgr) {
        super(mgr);
    }

    @Override
    public void genRacePackets() {
    }
}
