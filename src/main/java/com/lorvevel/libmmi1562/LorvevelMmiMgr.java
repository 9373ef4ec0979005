package com.lorvevel.libmmi1562;

import com.lorvevel.libbase.RaceStageMgr;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.liblinker.LorvevelLinker;

/**
 * Runs the libmmi1562 stages over the link and hands their reports to the added listeners. Its
 * response timeout applies to every stage it runs; a stage may change it.
 */
public class LorvevelMmiMgr extends RaceStageMgr {
    public static final int TIMEOUT_RACE_CMD_NOT_RSP = 5000;

    protected LorvevelMmiListenerMgr mMmiListenerMgr = new LorvevelMmiListenerMgr();
    protected int mRespTimeout = TIMEOUT_RACE_CMD_NOT_RSP;

    public LorvevelMmiMgr(LorvevelLinker linker) {
        super(linker);
        TAG = "LorvevelMmiMgr1562";
    }

    public void addListener(LorvevelMmiListener listener) {
        mMmiListenerMgr.addListener(listener);
        super.addListener(listener);
    }

    public LorvevelMmiListenerMgr getMmiListenerMgr() {
        return mMmiListenerMgr;
    }

    public void setRespTimeout(int timeoutMs) {
        mRespTimeout = timeoutMs;
    }

    @Override
    protected int getRspTimeout(RaceStage stage) {
        return mRespTimeout;
    }
}
