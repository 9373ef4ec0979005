package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base of the FOTA 1568 stages, run by LorvevelFotaMgr1568.
 */
public abstract class FotaStage extends RaceStage implements ILorvevelFotaStage {
    public static int gRealEraseCmdCount = 0;
    public static int gTotalWriteCmdCount = 0;
    public static int gTotalRelayWriteCmdCount = 0;

    protected LorvevelFotaMgr1568 mOtaMgr;
    protected Map<SKIP_TYPE, List<FotaStage>> mStagesForSkip = new HashMap<>();

    public FotaStage(LorvevelFotaMgr1568 otaMgr) {
        mOtaMgr = otaMgr;
    }

    public void addStageForPartialSkip(SKIP_TYPE skipType, FotaStage stage) {
        List<FotaStage> stages = mStagesForSkip.get(skipType);
        if (stages == null) {
            stages = new ArrayList<>();
            mStagesForSkip.put(skipType, stages);
        }
        stages.add(stage);
    }
}
