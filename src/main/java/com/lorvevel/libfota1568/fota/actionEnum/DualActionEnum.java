package com.lorvevel.libfota1568.fota.actionEnum;

/**
 * What the dual (agent and partner) FOTA is doing.
 */
public enum DualActionEnum {
    UNKNOWN,
    StartFota,
    RoleSwitch,
    TwsCommit
}
