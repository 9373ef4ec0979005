package com.lorvevel.libfota155x;

import com.lorvevel.libbase.RaceStageListener;
import com.lorvevel.libfota155x.constant.FotaErrorEnum;
import com.lorvevel.libfota155x.constant.FotaStageEnum;

/**
 * What the libfota155x stages report, besides the end or failure of the run.
 */
public interface LorvevelRaceOtaListener extends RaceStageListener {
    void onAppListenerError(FotaStageEnum stageEnum, FotaErrorEnum errorEnum);
}
