/*
 * Keeps the listeners without duplicates and passes each of the three reports to all of them, in
 * the order they were added, on the caller's thread. A listener that throws stops the notification
 * for the listeners after it.
 */
package com.lorvevel.libmmi;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands what the libmmi stages report to every added listener.
 */
public class LorvevelMmiListenerMgr {
    /**
     * A listener added during a notification is not called by that notification.
     */
    private final List<LorvevelMmiListener> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(LorvevelMmiListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void notifySetAudioPath(byte result) {
        for (LorvevelMmiListener listener : mListeners) {
            listener.onSetAudioPath(result);
        }
    }

    public void notifySetDeviceName(byte role, byte status) {
        for (LorvevelMmiListener listener : mListeners) {
            listener.onSetDeviceName(role, status);
        }
    }

    public void notifySetKeyMap(byte role, byte status) {
        for (LorvevelMmiListener listener : mListeners) {
            listener.onSetKeyMap(role, status);
        }
    }
}
