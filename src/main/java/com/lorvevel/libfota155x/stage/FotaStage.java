package com.lorvevel.libfota155x.stage;

import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libfota155x.LorvevelFotaListenerMgr;
import com.lorvevel.libfota155x.LorvevelRaceOtaMgr;
import com.lorvevel.libfota155x.constant.FotaStageEnum;

/**
 * Base of the libfota155x stages, run by LorvevelRaceOtaMgr; reports go through its listener
 * manager.
 */
public abstract class FotaStage extends RaceStage {
    protected LorvevelRaceOtaMgr mOtaMgr;
    protected FotaStageEnum mFotaStageIndex = FotaStageEnum.None;
    protected LorvevelFotaListenerMgr gLorvevelFotaListenerMgr;

    public FotaStage(LorvevelRaceOtaMgr otaMgr) {
        mOtaMgr = otaMgr;
        gLorvevelFotaListenerMgr = otaMgr.getFotaListenerMgr();
    }
}
