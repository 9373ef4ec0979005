package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libmmi.LorvevelMmiListenerMgr;
import com.lorvevel.libmmi.LorvevelMmiMgr;

/**
 * Base of the libmmi stages, run by LorvevelMmiMgr; reports go through its listener manager.
 */
public abstract class MmiStage extends RaceStage {
    protected LorvevelMmiListenerMgr gLorvevelMmiListenerMgr;

    public MmiStage(LorvevelMmiMgr mmiMgr) {
        gLorvevelMmiListenerMgr = mmiMgr.getMmiListenerMgr();
    }
}
