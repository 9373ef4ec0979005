package com.lorvevel.libfota1562;

import com.lorvevel.libbase.RaceStageMgr;
import com.lorvevel.liblinker.LorvevelLinker;

/**
 * Runs the libfota1562 stages over the link; the end or failure goes to the added
 * RaceStageListener.
 */
public class Lorvevel1562FotaMgr extends RaceStageMgr {

    public Lorvevel1562FotaMgr(LorvevelLinker linker) {
        super(linker);
        TAG = "Lorvevel1562FotaMgr";
    }
}
