package com.lorvevel.libmmi1568;

import com.lorvevel.libbase.RaceStageMgr;
import com.lorvevel.liblinker.LorvevelLinker;

/**
 * Runs the libmmi1568 stages over the link and hands their reports to the added listeners.
 */
public class LorvevelMmiMgr1568 extends RaceStageMgr {
    protected LorvevelMmiListenerMgr1568 mMmiListenerMgr = new LorvevelMmiListenerMgr1568();

    public LorvevelMmiMgr1568(LorvevelLinker linker) {
        super(linker);
        TAG = "LorvevelMmiMgr1568";
    }

    public void addListener(LorvevelMmiListener1568 listener) {
        mMmiListenerMgr.addListener(listener);
        super.addListener(listener);
    }

    public LorvevelMmiListenerMgr1568 getMmiListenerMgr() {
        return mMmiListenerMgr;
    }
}
