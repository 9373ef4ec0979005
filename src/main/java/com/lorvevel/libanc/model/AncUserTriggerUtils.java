package com.lorvevel.libanc.model;

/**
 * Holds what the last ANC user-trigger response reported.
 */
public class AncUserTriggerUtils {
    /** Filter index of the last successful 0x0E14 response. */
    public static byte gAncUserTriggerFilterIndex = 0;
}
