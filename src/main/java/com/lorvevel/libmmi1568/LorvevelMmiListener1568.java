package com.lorvevel.libmmi1568;

import com.lorvevel.libbase.RaceStageListener;

/**
 * What the libmmi1568 stages report, besides the end or failure of the run.
 */
public interface LorvevelMmiListener1568 extends RaceStageListener {
    void onAutoPowerOffStatus(byte status, int minutes);

    void onSetAutoPowerOffStatus(byte status);

    void onIrOnOff(byte onOff);

    void onTouchOnOff(byte onOff);

    void onSidetoneLevel(short level);
}
