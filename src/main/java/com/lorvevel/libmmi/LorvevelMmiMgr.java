package com.lorvevel.libmmi;

import com.lorvevel.libbase.RaceStageMgr;
import com.lorvevel.liblinker.LorvevelLinker;

/**
 * Runs the libmmi stages over the link and hands their reports to the added listeners.
 */
public class LorvevelMmiMgr extends RaceStageMgr {
    protected LorvevelMmiListenerMgr mMmiListenerMgr = new LorvevelMmiListenerMgr();

    public LorvevelMmiMgr(LorvevelLinker linker) {
        super(linker);
        TAG = "LorvevelMmiMgr";
    }

    public void addListener(LorvevelMmiListener listener) {
        mMmiListenerMgr.addListener(listener);
        super.addListener(listener);
    }

    public LorvevelMmiListenerMgr getMmiListenerMgr() {
        return mMmiListenerMgr;
    }
}
