package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libmmi1568.LorvevelMmiListenerMgr1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;

/**
 * Base of the libmmi1568 stages, run by LorvevelMmiMgr1568; reports go through its listener
 * manager.
 */
public abstract class MmiStage extends RaceStage {
    protected LorvevelMmiListenerMgr1568 gLorvevelMmiListenerMgr;

    public MmiStage(LorvevelMmiMgr1568 mmiMgr) {
        gLorvevelMmiListenerMgr = mmiMgr.getMmiListenerMgr();
    }
}
