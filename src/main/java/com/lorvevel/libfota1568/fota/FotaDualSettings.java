package com.lorvevel.libfota1568.fota;

/**
 * Settings of a dual (agent and partner) FOTA run.
 */
public class FotaDualSettings {
}
