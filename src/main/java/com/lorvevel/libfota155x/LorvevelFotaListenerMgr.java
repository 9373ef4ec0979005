/*
 * Keeps the FOTA listeners and fans each reported stage error out to all of them, in the order
 * they were added.
 */
package com.lorvevel.libfota155x;

import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands what the libfota155x stages report to every added listener.
 */
public class LorvevelFotaListenerMgr {
    /**
     * Copy-on-write, so a listener can be added during a notification; that loop keeps the list as
     * it was when it began.
     */
    private final List<LorvevelRaceOtaListener> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(LorvevelRaceOtaListener listener) {
        // A listener already in the list is not added twice.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void notifyAppListenerError(FotaStageEnum stageEnum, FotaErrorEnum errorEnum) {
        for (LorvevelRaceOtaListener listener : mListeners) {
            listener.onAppListenerError(stageEnum, errorEnum);
        }
    }
}
