package com.lorvevel.libmmi.model;

/**
 * libmmi's key action entry: the libmmi1562 one (same 8-byte form, same gesture lists) with the
 * key types of the libmmi key map.
 */
public class KeyActionInfo extends com.lorvevel.libmmi1562.model.KeyActionInfo {

    public static byte RELEASE = PRESS_RELEASE;
    public static byte SHORT_CLICK = TAP;
    public static byte LONG_PRESS_1 = LONGPRESS;
    public static byte LONG_PRESS_2 = LONGLONGPRESS;
    public static byte LONG_PRESS_RELEASE_2 = LONGLONGPRESS_RELEASE;
    public static byte LONG_PRESS_3 = EXTREMELY_LONGPRESS;
    public static byte DLONG = 16;
    public static byte DLONG_RELEASE = 17;

    public KeyActionInfo(byte keyType, short keyEvent) {
        super(keyType, keyEvent);
    }

    public KeyActionInfo(byte keyType, short keyEvent, int keyState) {
        super(keyType, keyEvent, keyState);
    }
}
