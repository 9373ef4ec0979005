/*
 * Holds one key binding, made of a key type, an event code and a state mask, and converts it to
 * and from a 16-hex-character record. It also carries tables of event codes, gesture kinds and
 * device states. When no mask is given, getState turns the event code into a mask with one bit per
 * allowed state number. The string form packs the type, the shared static keyID, the event and the
 * mask, and ToStruct splits a concatenated string into these records. keyID and the two gesture
 * lists are static, so every instance shares them, and each parse overwrites keyID.
 */
package com.lorvevel.libmmi1562.model;

import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.List;

public class KeyActionInfo {

    public byte keyType;
    public short keyEvent;
    public int keyState;

    public static List<LorvevelGestureInfo> gGotGestureSetting = new ArrayList<>();
    public static List<LorvevelGestureInfo> gToSetGestureSetting = new ArrayList<>();

    /**
     * Shared by all instances. Each string constructor overwrites it, and every ToString writes
     * its latest value, whichever key set it.
     */
    public static byte keyID = 0;

    public static final short ACTION_NONE = 0x00;
    public static final short POWER_OFF = 0x18;

    public static final short VOICE_UP = 0x0A;
    public static final short VOICE_DN = 0x0B;
    public static final short SET_VOICE_RECOGNITION = 0x33;
    public static final short AVRCP_PLAY = 0x53;
    public static final short PEQ_GROUP_CHANGE = 0x61;

    public static final short ACPCALL = 0x3B;
    public static final short AVRCP_FORWARD = 0x5A;
    public static final short AVRCP_BACKWARD = 0x5B;

    public static final short AIROTHRU = 0x8B;
    public static final short ANC_SWITCH = 0x94;
    public static final short SWITCH_ANC_AND_PASSTHROUGH = (short)0xBD;

    /**
     * Gesture kinds. NONE and TAP both hold 0, so they cannot be told apart by value.
     */
    public static byte NONE = 0;
    public static byte TAP = 0;
    public static byte PRESS = 1;
    public static byte PRESS_RELEASE = 2;
    public static byte LONGPRESS = 3;
    public static byte LONGPRESS_RELEASE = 4;
    public static byte DOUBLE_CLICK = 5;
    public static byte TRIPLE_CLICK = 6;
    public static byte LONGLONGPRESS = 7;
    public static byte LONGLONGPRESS_RELEASE = 8;
    public static byte EXTREMELY_LONGPRESS = 9;
    public static byte EXTREMELY_LONGPRESS_RELEASE = 10;
    public static byte REPEAT = 11;
    public static byte DOWN = 12;
    public static byte UP = 13;
    public static byte ACTION_NUM = 14;
    public static byte BUTTON_SEQUENCE1_TIMEOUT = 15;

    /**
     * Device state numbers. getState uses each one as a bit position, so every value must stay
     * below 32 to fit in the int mask.
     */
    public static byte OFF = 0;
    public static byte CONDISCABLE = 1;
    public static byte CONNECTABLE = 2;
    public static byte CONNECTED = 3;
    public static byte HFP_INCOMING = 4;
    public static byte HFP_OUTGOING = 5;
    public static byte HFP_CALLACTIVE = 6;
    public static byte HFP_CALLACTIVE_WITHOUT_SCO = 7;
    public static byte HFP_CAIMG = 8;
    public static byte HFP_CAOGG = 9;
    public static byte HFP_CAMULTY = 10;
    public static byte FAKEON = 11;
    public static byte FAKEOFF = 12;
    public static byte DETACHING_LINK = 13;
    public static byte TEST_MODE = 14;
    public static byte FM = 15;
    public static byte LINE_IN = 16;
    public static byte UPDATING = 17;
    public static byte UPDATED_OK = 18;
    public static byte UPDATED_FAIL = 19;
    public static byte VOICE_PROMPT_LANG_SELECT = 20;
    public static byte AWS_PAIRING = 21;
    public static byte INQUIRY = 22;
    public static byte MP_STATE = 23;
    public static byte MP3 = 24;
    public static byte TOTAL_STATE_NO = 31;

    /**
     * The state mask is derived from the event through getState.
     */
    public KeyActionInfo(byte keyType, short keyEvent) {
        this.keyType = keyType;
        this.keyEvent = keyEvent;
        this.keyState = getState(keyEvent);
    }

    public KeyActionInfo(byte keyType, short keyEvent, int keyState) {
        this.keyType = keyType;
        this.keyEvent = keyEvent;
        this.keyState = keyState;
    }

    /**
     * Expects 16 hex characters that decode to at least eight bytes. A shorter decoded array makes
     * the index access throw. Byte 1 goes to the shared static keyID, not to this instance.
     */
    public KeyActionInfo(String value) {
        byte[] bytes = Converter.hexStrToBytes(value);
        this.keyType = bytes[0];
        keyID = bytes[1];
        this.keyEvent = Converter.bytesToShort(bytes[3], bytes[2]);
        this.keyState = Converter.bytesToInt32(new byte[]{bytes[4], bytes[5], bytes[6], bytes[7]});
    }

    /**
     * Inverse of the string constructor: eight bytes, with the event low byte first at index 2 and
     * the mask lowest byte first from index 4, then hex-encoded with no separators. For example,
     * type 1, keyID 2, event 0x0A and mask 8 give 01 02 0A 00 08 00 00 00.
     */
    public String ToString() {
        byte[] bytes = new byte[8];
        bytes[0] = keyType;
        bytes[1] = keyID;
        bytes[2] = (byte)(this.keyEvent & 0xff);
        bytes[3] = (byte)((this.keyEvent >> 8) & 0xff);
        bytes[4] = (byte)(this.keyState & 0xff);
        bytes[5] = (byte)((this.keyState >> 8) & 0xff);
        bytes[6] = (byte)((this.keyState >> 16) & 0xff);
        bytes[7] = (byte)((this.keyState >> 24) & 0xff);
        return Converter.bytes2HexStrWithoutSeparator(bytes);
    }

    public static List<KeyActionInfo> ToStruct(String value) {
        List<KeyActionInfo> rtn = new ArrayList<>();
        // Integer division drops any trailing characters short of a full 16-character record. An
        // empty string yields an empty list.
        int cnt = value.length()/16;
        for (int i=0; i<cnt; i++)
        {
            String tmp = value.substring(i*16 , (i+1)*16);
            rtn.add(new KeyActionInfo(tmp));
        }
        return rtn;
    }

    // Builds a bit mask of the device states in which the given key event is allowed
    public static int getState(short keyEvent){
        byte[] state = null;
        // Returning -1 sets all 32 bits, so the event is allowed in every state.
        if(keyEvent == KeyActionInfo.ACTION_NONE){
            return -1;
        }else if(keyEvent == KeyActionInfo.VOICE_UP || keyEvent == KeyActionInfo.VOICE_DN){
            state = new byte[]{KeyActionInfo.CONNECTED, KeyActionInfo.HFP_INCOMING,
                    KeyActionInfo.HFP_OUTGOING, KeyActionInfo.HFP_CALLACTIVE, KeyActionInfo.HFP_CAIMG,
                    KeyActionInfo.HFP_CAOGG, KeyActionInfo.HFP_CAMULTY, KeyActionInfo.LINE_IN,
                    KeyActionInfo.MP3};
        }
        else if(keyEvent == KeyActionInfo.SET_VOICE_RECOGNITION || keyEvent == KeyActionInfo.AVRCP_PLAY || keyEvent == KeyActionInfo.PEQ_GROUP_CHANGE){
            state = new byte[]{KeyActionInfo.CONNECTED};
        }
        else if (keyEvent == KeyActionInfo.AIROTHRU || keyEvent == KeyActionInfo.ANC_SWITCH || keyEvent == KeyActionInfo.SWITCH_ANC_AND_PASSTHROUGH){
            state = new byte[]{KeyActionInfo.CONDISCABLE, KeyActionInfo.CONNECTABLE,
                    KeyActionInfo.CONNECTED, KeyActionInfo.HFP_INCOMING,
                    KeyActionInfo.HFP_OUTGOING, KeyActionInfo.HFP_CALLACTIVE,
                    KeyActionInfo.HFP_CALLACTIVE_WITHOUT_SCO, KeyActionInfo.HFP_CAIMG,
                    KeyActionInfo.HFP_CAOGG, KeyActionInfo.HFP_CAMULTY};
        }
        else if (keyEvent == KeyActionInfo.AVRCP_FORWARD || keyEvent == KeyActionInfo.AVRCP_BACKWARD){
            state = new byte[]{KeyActionInfo.CONNECTED};
        }
        else {
            // Any other event, such as POWER_OFF or ACPCALL, is allowed in every state, as
            // ACTION_NONE is.
            return -1;
        }

        // Each state number sets its own bit, so CONNECTED alone gives 1 << 3 = 8. For VOLUME_UP,
        // states 3 to 6, 8 to 10, 16 and 24 give 0x01010778.
        int rtn = 0;
        for(int i=0; i<state.length; i++) {
            rtn |= 1 << state[i];
        }
        return rtn;
    }
}
