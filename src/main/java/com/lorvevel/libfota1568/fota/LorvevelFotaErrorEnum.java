package com.lorvevel.libfota1568.fota;

/**
 * Why a FOTA 1568 run failed.
 */
public enum LorvevelFotaErrorEnum {
    COMMIT_FAIL
}
