package com.lorvevel.libbase;

/**
 * Told by a manager when its queued stages have all completed, or one of them failed.
 */
public interface RaceStageListener {
    void onAllStagesCompleted();

    void onStageFailed(String stageName, String reason);
}
