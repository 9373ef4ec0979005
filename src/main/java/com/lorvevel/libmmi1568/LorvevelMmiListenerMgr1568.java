/*
 * Keeps the listeners without duplicates and passes each of the five reports to all of them, in
 * the order they were added, on the caller's thread. A listener that throws stops the notification
 * for the listeners after it. The values are passed on unchanged.
 */
package com.lorvevel.libmmi1568;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands what the libmmi1568 stages report to every added listener.
 */
public class LorvevelMmiListenerMgr1568 {
    /**
     * A listener added during a notification is not called by that notification.
     */
    private final List<LorvevelMmiListener1568> mListeners = new CopyOnWriteArrayList<>();

    public void addListener(LorvevelMmiListener1568 listener) {
        // Adding a listener that is already in the list has no effect.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void notifyAutoPowerOffStatus(byte status, int minutes) {
        for (LorvevelMmiListener1568 listener : mListeners) {
            listener.onAutoPowerOffStatus(status, minutes);
        }
    }

    public void notifySetAutoPowerOffStatus(byte status) {
        for (LorvevelMmiListener1568 listener : mListeners) {
            listener.onSetAutoPowerOffStatus(status);
        }
    }

    public void notifyIrOnOff(byte onOff) {
        for (LorvevelMmiListener1568 listener : mListeners) {
            listener.onIrOnOff(onOff);
        }
    }

    public void notifyTouchOnOff(byte onOff) {
        for (LorvevelMmiListener1568 listener : mListeners) {
            listener.onTouchOnOff(onOff);
        }
    }

    public void notifySidetoneLevel(short level) {
        for (LorvevelMmiListener1568 listener : mListeners) {
            listener.onSidetoneLevel(level);
        }
    }
}
