package com.lorvevel.libanc;

import com.lorvevel.libbase.RaceStageMgr;
import com.lorvevel.liblinker.LorvevelLinker;

/**
 * Runs the ANC stages over the link; the end or failure goes to the added RaceStageListener.
 */
public class LorvevelAncMgr extends RaceStageMgr {

    public LorvevelAncMgr(LorvevelLinker linker) {
        super(linker);
        TAG = "LorvevelAncMgr";
    }
}
