package com.lorvevel.libfota1568.fota.stage.forSingle;

import com.lorvevel.libfota155x.stage.common.FotaStage_00_WriteState;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

//0x1C06
/**
 * Writes the agent's FOTA state: runs libfota155x FotaStage_00_WriteState, which sends the same.
 */
public class FotaStage_WriteState extends FotaStage {

    public FotaStage_WriteState(LorvevelFotaMgr1568 mgr, int state) {
        super(mgr, new FotaStage_00_WriteState(mgr, state));
        TAG = "WriteState";
    }
}
