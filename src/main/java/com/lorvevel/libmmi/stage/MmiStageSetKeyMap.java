/*
 * Builds a key-map value from the gesture list in KeyActionInfo.gToSetGestureSetting and queues it
 * as one command behind a two-byte id, then reports the reply status. genKeyStruct picks the
 * gestures for this side by the parity of their ids and asks getGeneralKeyStruct for each
 * gesture's entries as hex text. If any chosen action set is_contain_gsound, it appends extra
 * entries, then converts the whole hex string to bytes. getGeneralKeyStruct turns a gesture id
 * into a key type through getKeyType, and an action id into zero or more KeyActionInfo entries.
 * mIsRelay decides which side's gestures are chosen and which id the listeners receive.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.List;

public class MmiStageSetKeyMap extends MmiStage {
    /**
     * Holds the key-map bytes from the last genRacePackets call, without the two-byte id in front.
     */
    protected byte mNvkeyValue[];
    /**
     * Set by action ids 162, 163 and 164 while genKeyStruct runs. When true, genKeyStruct appends
     * one PRESS entry and one RELEASE entry at the end.
     */
    private boolean is_contain_gsound = false;
    public MmiStageSetKeyMap(LorvevelMmiMgr a_mmiMgr) {
        super(a_mmiMgr);
        TAG = "MmiStageSetKeyMap";

        mRaceId = 0xA01;
        mRaceRespType = 0x5B;
    }

    @Override
    public void genRacePackets() {
        // Get NVkey value
        this.mNvkeyValue = genKeyStruct(KeyActionInfo.gToSetGestureSetting);

        // The id is written low byte first. For example, 0xf2e7 gives payload[0] = 0xE7 and
        // payload[1] = 0xF2. The & 0xFF drops the sign bits that the shift carries over from the
        // negative short.
        short id = (short)0xf2e7;

        // The payload is the two id bytes followed by the key-map bytes.
        byte[] payload = new byte[2 + this.mNvkeyValue.length];
        payload[0] = (byte)(id & 0xFF);
        payload[1] = (byte)(id >> 8 & 0xFF);

        System.arraycopy(this.mNvkeyValue, 0, payload, 2, this.mNvkeyValue.length);

        RacePacket cmd = new RacePacket((byte) 0x5A, mRaceId, payload);

        mCmdPacketQueue.offer(cmd);

        // Stored under TAG so the reply handler can find this packet and set its status.
        mCmdPacketMap.put(TAG, cmd);
    }

    /**
     * Gesture ids come in pairs that share one key type: 1 and 2 give SHORT_CLICK, 3 and 4 give
     * DOUBLE_CLICK, and so on up to 9 and 10, which give DLONG. The two ids in a pair differ in
     * parity, which genKeyStruct uses to choose a side. Any other id returns -1, and that value is
     * used as the key type.
     */
    private byte getKeyType(int gesture_id)
    {
        switch(gesture_id)
        {
            case 1:
            case 2:
                return KeyActionInfo.SHORT_CLICK;
            case 3:
            case 4:
                return KeyActionInfo.DOUBLE_CLICK;
            case 5:
            case 6:
                return KeyActionInfo.LONG_PRESS_2;
            case 7:
            case 8:
                return KeyActionInfo.TRIPLE_CLICK;
            case 9:
            case 10:
                return KeyActionInfo.DLONG;
        }
        return -1;
    }

    // Maps a gesture's action id to its key action entries as a hex string
    protected String getGeneralKeyStruct(int gesture_id, int action_id){
        String rtn = "";
        // Some actions below ignore this key type and use fixed long-press or DLONG types instead.
        byte key_type = getKeyType(gesture_id);

        switch(action_id)
        {
            case 0:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, KeyActionInfo.ACTION_NONE);
                rtn += info.ToString();
                break;
            }
            case 1:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, KeyActionInfo.VOICE_UP);
                rtn += info.ToString();
                break;
            }
            case 2:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, KeyActionInfo.VOICE_DN);
                rtn += info.ToString();
                break;
            }
            case 3:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, (short) 145);
                rtn += info.ToString();
                break;
            }
            case 5:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, (short) 144);
                rtn += info.ToString();
                break;
            }
            case 6:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, KeyActionInfo.AVRCP_FORWARD);
                rtn += info.ToString();
                break;
            }
            case 7:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, KeyActionInfo.AVRCP_BACKWARD);
                rtn += info.ToString();
                break;
            }
            case 8:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, KeyActionInfo.AVRCP_PLAY);
                rtn += info.ToString();

                // Action 8 writes two entries with the same key type.
                info = new KeyActionInfo(key_type, (short) 85);
                rtn += info.ToString();
                break;
            }
            case 10:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, (short) 146);
                rtn += info.ToString();
                break;
            }

            case 160:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, (short) 32);
                rtn += info.ToString();
                break;
            }

            case 161:
            {
                // Action 161 produces entries only for LONG_PRESS_2 and DLONG gestures, and any
                // other key type adds nothing. The LONG_PRESS_2 form adds a third entry,
                // LONG_PRESS_3 with POWER_OFF, which the DLONG form does not.
                if (key_type == KeyActionInfo.LONG_PRESS_2){
                    KeyActionInfo info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 33);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short) 34);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF);
                    rtn += info.ToString();
                }else if (key_type == KeyActionInfo.DLONG){
                    KeyActionInfo info = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 33);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.DLONG, (short) 34);
                    rtn += info.ToString();
                }
                break;
            }
            case 162:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, (short) 260);
                rtn += info.ToString();
                // Setting the flag makes genKeyStruct add the shared PRESS and RELEASE entries
                // once, however many gestures use actions 162 to 164.
                is_contain_gsound = true;
                break;
            }

            case 163:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, (short) 258);
                rtn += info.ToString();
                is_contain_gsound = true;
                break;
            }

            case 164:
            {
                // For a LONG_PRESS_2 gesture, action 164 writes LONG_PRESS_1 instead of the
                // gesture's own type and adds a LONG_PRESS_3 entry with ACTION_NONE. Any other key
                // type keeps its own type.
                if (key_type == KeyActionInfo.LONG_PRESS_2){
                    KeyActionInfo info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short) 259);
                    rtn += info.ToString();

                    KeyActionInfo info2 = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.ACTION_NONE);
                    rtn += info2.ToString();
                }else{
                    KeyActionInfo info = new KeyActionInfo(key_type, (short) 259);
                    rtn += info.ToString();
                }

                is_contain_gsound = true;
                break;
            }

            case 165:
            {
                KeyActionInfo info;
                // Actions 165, 167 and 169 follow the pattern of 161 with different action values.
                // LONG_PRESS_2 gives a release entry, a press entry and LONG_PRESS_3 with
                // POWER_OFF. DLONG gives release then press. Other key types add nothing.
                if (key_type == KeyActionInfo.LONG_PRESS_2)
                {
                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 261);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short) 262);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF);
                    rtn += info.ToString();
                }
                else if(key_type == KeyActionInfo.DLONG){
                    info = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 261);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.DLONG, (short) 262);
                    rtn += info.ToString();
                }

                break;
            }

            case 166:
            {
                KeyActionInfo info;
                // Actions 166, 168 and 170 share one pattern. LONG_PRESS_2 gives LONG_PRESS_1,
                // then RELEASE, then LONG_PRESS_3 with ACTION_NONE. DLONG gives DLONG, then
                // DLONG_RELEASE. Other key types add nothing.
                if (key_type == KeyActionInfo.LONG_PRESS_2)
                {
                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short) 282);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.RELEASE, (short) 283);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.ACTION_NONE);
                    rtn += info.ToString();
                }else if(key_type == KeyActionInfo.DLONG){
                    info = new KeyActionInfo(KeyActionInfo.DLONG, (short) 282);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 283);
                    rtn += info.ToString();
                }

                break;
            }
            case 167:
            {
                KeyActionInfo info;
                if (key_type == KeyActionInfo.LONG_PRESS_2)
                {
                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 288);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short) 289);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF);
                    rtn += info.ToString();
                }else if (key_type == KeyActionInfo.DLONG){
                    info = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 288);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.DLONG, (short) 289);
                    rtn += info.ToString();
                }
                break;
            }

            case 168:
            {
                KeyActionInfo info;
                if (key_type == KeyActionInfo.LONG_PRESS_2)
                {
                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short) 291);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.RELEASE, (short) 292);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.ACTION_NONE);
                    rtn += info.ToString();
                }else if(key_type == KeyActionInfo.DLONG){
                    info = new KeyActionInfo(KeyActionInfo.DLONG, (short) 291);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 292);
                    rtn += info.ToString();
                }
                break;
            }

            case 169:
            {
                KeyActionInfo info;
                if (key_type == KeyActionInfo.LONG_PRESS_2)
                {
                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_RELEASE_2, (short) 271);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_2, (short) 272);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.POWER_OFF);
                    rtn += info.ToString();
                }else if (key_type == KeyActionInfo.DLONG){
                    info = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 271);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.DLONG, (short) 272);
                    rtn += info.ToString();
                }
                break;
            }

            case 170:
            {
                KeyActionInfo info;
                if (key_type == KeyActionInfo.LONG_PRESS_2)
                {
                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_1, (short) 277);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.RELEASE, (short) 278);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.LONG_PRESS_3, KeyActionInfo.ACTION_NONE);
                    rtn += info.ToString();
                }
                else if(key_type == KeyActionInfo.DLONG){
                    info = new KeyActionInfo(KeyActionInfo.DLONG, (short) 277);
                    rtn += info.ToString();

                    info = new KeyActionInfo(KeyActionInfo.DLONG_RELEASE, (short) 278);
                    rtn += info.ToString();
                }

                break;
            }

            case 208:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, (short) 275);
                rtn += info.ToString();
                break;
            }

            case 210:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, (short) 304);
                rtn += info.ToString();
                break;
            }

            case 211:
            {
                KeyActionInfo info = new KeyActionInfo(key_type, (short) 305);
                rtn += info.ToString();
                break;
            }
            default:
            {
                break;
            }
        }
        return rtn;
    }

    // Builds the key map NVkey value from the gestures that belong to this side
    protected byte[] genKeyStruct(List<LorvevelGestureInfo> gesture_setting)
    {

        String rtn = "";
        // Cleared on each call so that a flag left over from an earlier build cannot add entries
        // this time.
        is_contain_gsound = false;
        for(int i = 0; i < gesture_setting.size(); i++)
        {
            LorvevelGestureInfo info = gesture_setting.get(i);

            // Without relay, even gesture ids are taken when gIsAgentRight is true and odd ids
            // when it is false, and relay swaps the two. For example, with gIsAgentRight true and
            // gestures 3 and 4, the local build takes 4 and the relay build takes 3. A negative id
            // gives a remainder of -1 and is taken by neither.
            if (!mIsRelay)
            {
                // Do local
                if ( gIsAgentRight && info.getGestureId()%2 == 0 ||
                    !gIsAgentRight && info.getGestureId()%2 == 1 )
                {
                    rtn += getGeneralKeyStruct( info.getGestureId(), info.getActionId() );
                }
            }
            else
            {
                // Do relay
                if ( !gIsAgentRight && info.getGestureId()%2 == 0 ||
                    gIsAgentRight && info.getGestureId()%2 == 1 )
                {
                    rtn += getGeneralKeyStruct( info.getGestureId(), info.getActionId() );
                }
            }
        }

        // Added after the loop so these entries appear once, at the end of the value.
        if (is_contain_gsound)
        {
            KeyActionInfo info = new KeyActionInfo(KeyActionInfo.PRESS, (short) 256);
            rtn += info.ToString();

            info = new KeyActionInfo(KeyActionInfo.RELEASE, (short) 257);
            rtn += info.ToString();
        }

        // If no gesture was chosen, or every chosen action produced nothing, one NONE entry with
        // ACTION_NONE and 0 is written, so the value is never empty.
        if (rtn.isEmpty())
        {
            KeyActionInfo info = new KeyActionInfo(KeyActionInfo.NONE, KeyActionInfo.ACTION_NONE, 0);
            rtn += info.ToString();
        }

        // The joined hex text becomes the value's bytes.
        return Converter.hexStrToBytes(rtn);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] respPayload, byte statusCode, int raceType){
        gLogger.d(TAG, "MmiStageSetKeyMap " + (this.mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(respPayload));

        // Only race id 0xA01 is handled here. Any other reply leaves the packet status as it was.
        if(raceId == 0xA01) {
            RacePacket cmd = mCmdPacketMap.get(TAG);

            // Listeners receive the partner id when mIsRelay is set and the agent id otherwise.
            gLorvevelMmiListenerMgr.notifySetKeyMap((this.mIsRelay? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), statusCode);

            // On status 0, the packet is marked Success and the stage records a successful
            // response with status 0. On any other status, the packet is set to NotSend and
            // mIsRespSuccess and mStatusCode stay as they were.
            if(statusCode == 0){
                cmd.setPacketStatusEnum(PacketStatusEnum.Success);
                mIsRespSuccess = true;
                mStatusCode = 0;
            }
            else {
                cmd.setPacketStatusEnum(PacketStatusEnum.NotSend);
            }
        }
    }
}
