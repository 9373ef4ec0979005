package com.lorvevel.libmmi1562;

import com.lorvevel.libbase.RaceStageListener;

/**
 * What the libmmi1562 stages report, besides the end or failure of the run.
 */
public interface LorvevelMmiListener extends RaceStageListener {
    void onSetDeviceName(byte role, byte status);

    void onReloadNv(byte role, byte status);

    void onAncAdaptiveStatus(byte status, byte role, byte[] data, byte[] extra);
}
