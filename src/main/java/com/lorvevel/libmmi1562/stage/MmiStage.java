package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libmmi1562.LorvevelMmiListenerMgr;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

/**
 * Base of the libmmi1562 stages, run by their LorvevelMmiMgr; reports go through its listener
 * manager.
 */
public abstract class MmiStage extends RaceStage {
    protected LorvevelMmiMgr mMmiMgr;
    protected LorvevelMmiListenerMgr gLorvevelMmiListenerMgr;

    public MmiStage(LorvevelMmiMgr mmiMgr) {
        mMmiMgr = mmiMgr;
        gLorvevelMmiListenerMgr = mmiMgr.getMmiListenerMgr();
    }
}
