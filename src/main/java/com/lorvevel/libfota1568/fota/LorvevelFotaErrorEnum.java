package com.lorvevel.libfota1568.fota;

/**
 * Why a FOTA 1568 run failed.
 */
public enum LorvevelFotaErrorEnum {
    /** The earbuds did not come back from the commit with the new image on both sides. */
    COMMIT_FAIL,
    /** A side's battery is below the threshold: nothing was written. */
    BATTERY_LOW,
    /** The partner's image failed its integrity check. */
    INTEGRITY_CHECK_FAIL,
    /** A command got no (good) answer, or an image could not be read. */
    FOTA_FAIL
}
