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
        super(keyType, keyEvent, getAllowedState(keyEvent));
    }

    public KeyActionInfo(byte keyType, short keyEvent, int keyState) {
        super(keyType, keyEvent, keyState);
    }

    /**
     * The libmmi1562 state mask for the events it lists; any other event of the libmmi key map
     * is allowed in every state, as ACTION_NONE is.
     */
    private static int getAllowedState(short keyEvent) {
        switch (keyEvent) {
            case VOICE_UP:
            case VOICE_DN:
            case SET_VOICE_RECOGNITION:
            case AVRCP_PLAY:
            case PEQ_GROUP_CHANGE:
            case AIROTHRU:
            case ANC_SWITCH:
            case SWITCH_ANC_AND_PASSTHROUGH:
            case AVRCP_FORWARD:
            case AVRCP_BACKWARD:
                return getState(keyEvent);
            default:
                return -1;
        }
    }
}
