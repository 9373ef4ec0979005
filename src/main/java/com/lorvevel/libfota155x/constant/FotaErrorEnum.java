package com.lorvevel.libfota155x.constant;

/**
 * Why a FOTA run ended early.
 */
public enum FotaErrorEnum {
    USER_CANCELLED
}
