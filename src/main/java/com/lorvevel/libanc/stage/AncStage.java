package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libbase.stage.RaceStage;

/**
 * Base of the ANC stages, run by LorvevelAncMgr.
 */
public abstract class AncStage extends RaceStage {

    public AncStage(LorvevelAncMgr ancMgr) {
    }
}
