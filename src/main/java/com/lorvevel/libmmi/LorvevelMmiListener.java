package com.lorvevel.libmmi;

import com.lorvevel.libbase.RaceStageListener;

/**
 * What the libmmi stages report, besides the end or failure of the run.
 */
public interface LorvevelMmiListener extends RaceStageListener {
    void onSetAudioPath(byte result);

    void onSetDeviceName(byte role, byte status);

    void onSetKeyMap(byte role, byte status);
}
