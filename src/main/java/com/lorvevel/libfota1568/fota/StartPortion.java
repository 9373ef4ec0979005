package com.lorvevel.libfota1568.fota;

/**
 * The part of the overall progress a stage covers: from Start, TotalProgress wide.
 */
public class StartPortion {
    public int Start;
    public int TotalProgress;

    public StartPortion(int start, int totalProgress) {
        Start = start;
        TotalProgress = totalProgress;
    }
}
