package com.lorvevel.libfota1568.fota;

/**
 * Settings of a dual (agent and partner) FOTA run.
 */
public class FotaDualSettings {
    /** Lowest battery (%) of either side with which the images are written. */
    public int batteryThreshold = 30;
}
