package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libfota155x.stage.forTws.FotaStage_20_TwsWriteState;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;

//0x1C13
/**
 * Writes one FOTA state to agent and partner: runs libfota155x FotaStage_20_TwsWriteState.
 */
public class FotaStageTwsWriteState extends FotaStage {

    public FotaStageTwsWriteState(LorvevelFotaMgr1568 mgr, int state) {
        super(mgr, new FotaStage_20_TwsWriteState(mgr, state));
        TAG = "TwsWriteState";
    }
}
