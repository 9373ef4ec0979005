/*
 * Keeps the listeners without duplicates and passes each of the three reports to all of them, in
 * the order they were added, on the caller's thread. A listener that throws stops the notification
 * for the listeners after it.
 */
package com.lorvevel.libmmi1562;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands what the libmmi1562 stages report to every added listener.
 */
public class LorvevelMmiListenerMgr {
    private final List<LorvevelMmiListener> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(LorvevelMmiListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void notifySetDeviceName(byte role, byte status) {
        for (LorvevelMmiListener listener : mListeners) {
            listener.onSetDeviceName(role, status);
        }
    }

    public void notifyReloadNv(byte role, byte status) {
        for (LorvevelMmiListener listener : mListeners) {
            listener.onReloadNv(role, status);
        }
    }

    public void notifyAncAdaptiveStatus(byte status, byte role, byte[] data, byte[] extra) {
        for (LorvevelMmiListener listener : mListeners) {
            // Every listener gets the same data and extra arrays, so a change made by one listener
            // is seen by those after it.
            listener.onAncAdaptiveStatus(status, role, data, extra);
        }
    }
}
