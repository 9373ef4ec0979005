package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

public class FotaStage_21_TwsDiffFlashPartitionEraseStorage extends FotaStage {

    public FotaStage_21_TwsDiffFlashPartitionEraseStorage(LorvevelFotaMgr1568 mgr) {
        super(mgr);
    }

    @Override
    public void genRacePackets() {
    }
}
