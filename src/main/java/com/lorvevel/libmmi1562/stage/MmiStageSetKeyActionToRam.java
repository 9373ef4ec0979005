/*
 * Builds a key-action struct for one earbud side from the shared gesture settings and sends it
 * with race id 2570. genKeyStruct keeps only the gestures whose parity matches this side, which
 * depends on gIsAgentRight and on whether the stage is relayed. Each kept gesture goes through
 * getKeyType and getGeneralKeyStruct, and the hex strings are concatenated and turned into bytes.
 * The reply is reported to the listener as an NV reload for agent or partner. A zero status marks
 * the packet and the stage successful.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import java.util.List;

public class MmiStageSetKeyActionToRam extends MmiStage {
    /**
     * Bytes of the last generated struct; rebuilt on each genRacePackets call.
     */
    protected byte[] mNvkeyValue;

    public MmiStageSetKeyActionToRam(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        this.TAG = "MmiStageSetKeyActionToRam";
        this.mRaceId = 2570;
        this.mRaceRespType = 91;
    }

    @Override
    public void genRacePackets() {
        // Reads the static gToSetGestureSetting list at send time, so it must already hold the
        // wanted settings when the stage runs.
        this.mNvkeyValue = genKeyStruct(KeyActionInfo.gToSetGestureSetting);
        RacePacket packet = new RacePacket((byte) 90, mRaceId, this.mNvkeyValue);

        this.mCmdPacketQueue.offer(packet);
        this.mCmdPacketMap.put(TAG, packet);
    }

    /**
     * Gesture ids come in pairs per key type: 1-2 tap, 3-4 double click, 5-6 long press, 7-8
     * triple click. Any other id returns -1, which is passed on unchanged as the key type.
     */
    private byte getKeyType(int gesture_id) {
        switch (gesture_id) {
            case 1:
            case 2:
                return KeyActionInfo.TAP;
            case 3:
            case 4:
                return KeyActionInfo.DOUBLE_CLICK;
            case 5:
            case 6:
                return KeyActionInfo.LONGPRESS;
            case 7:
            case 8:
                return KeyActionInfo.TRIPLE_CLICK;
            default:
                return -1;
        }
    }

    // Maps an app action id to the firmware key action code; unknown ids give an empty string
    protected String getGeneralKeyStruct(int gesture_id, int action_id) {
        String rtn = "";
        KeyActionInfo key_action_info;
        byte key_type = getKeyType(gesture_id);

        switch (action_id) {
            case 0:
                key_action_info = new KeyActionInfo(key_type, KeyActionInfo.ACTION_NONE);
                rtn += key_action_info.ToString();
                break;
            case 1:
                key_action_info = new KeyActionInfo(key_type, KeyActionInfo.VOICE_UP);
                rtn += key_action_info.ToString();
                break;
            case 2:
                key_action_info = new KeyActionInfo(key_type, KeyActionInfo.VOICE_DN);
                rtn += key_action_info.ToString();
                break;
            case 3:
                key_action_info = new KeyActionInfo(key_type, KeyActionInfo.ANC_SWITCH);
                rtn += key_action_info.ToString();
                break;
            case 5:
                key_action_info = new KeyActionInfo(key_type, KeyActionInfo.AIROTHRU);
                rtn += key_action_info.ToString();
                break;
            case 6:
                key_action_info = new KeyActionInfo(key_type, KeyActionInfo.AVRCP_FORWARD);
                rtn += key_action_info.ToString();
                break;
            case 7:
                key_action_info = new KeyActionInfo(key_type, KeyActionInfo.AVRCP_BACKWARD);
                rtn += key_action_info.ToString();
                break;
            case 8:
                key_action_info = new KeyActionInfo(key_type, KeyActionInfo.AVRCP_PLAY);
                rtn += key_action_info.ToString();
                break;
            case 10:
                key_action_info = new KeyActionInfo(key_type, KeyActionInfo.SWITCH_ANC_AND_PASSTHROUGH);
                rtn += key_action_info.ToString();
                break;
            case 160:
                key_action_info = new KeyActionInfo(key_type, KeyActionInfo.SET_VOICE_RECOGNITION);
                rtn += key_action_info.ToString();
                break;
            case 208:
                key_action_info = new KeyActionInfo(key_type, KeyActionInfo.PEQ_GROUP_CHANGE);
                rtn += key_action_info.ToString();
                break;
            default:
                break;
        }

        return rtn;
    }

    protected byte[] genKeyStruct(List<LorvevelGestureInfo> gesture_setting) {
        String rtn = "";

        // odd gesture ids belong to the left side, even ones to the right side
        for (int i = 0; i < gesture_setting.size(); i++) {
            LorvevelGestureInfo info = gesture_setting.get(i);
            if (!this.mIsRelay) {
                // Example: with gIsAgentRight true and no relay, gestures 2, 4, 6 and 8 are kept.
                // A relayed stage on the same device keeps 1, 3, 5 and 7 instead.
                if ((gIsAgentRight && (info.getGestureId() % 2 == 0)) || (!gIsAgentRight && (info.getGestureId() % 2 == 1))) {
                    rtn += getGeneralKeyStruct(info.getGestureId(), info.getActionId());
                }
            } else {
                if ((!gIsAgentRight && (info.getGestureId() % 2 == 0)) || (gIsAgentRight && (info.getGestureId() % 2 == 1))) {
                    rtn += getGeneralKeyStruct(info.getGestureId(), info.getActionId());
                }
            }
        }

        // Reached when the list is empty or no kept gesture had a known action. In that case one
        // placeholder entry of NONE and ACTION_NONE is sent, so the payload is never empty.
        if(rtn.isEmpty()){
            KeyActionInfo key_action_info = new KeyActionInfo(KeyActionInfo.NONE, KeyActionInfo.ACTION_NONE, 0);
            rtn += key_action_info.ToString();
        }

        // The concatenated hex string of all entries becomes the packet payload.
        return Converter.hexStrToBytes(rtn);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        gLogger.d(TAG, "MmiStageSetKeyActionToRam " + (this.mIsRelay ? "Relay" : "") + " resp packet: " + Converter.byte2HexStr(packet));

        // Replies for another race id are ignored entirely: the listener is not told and the
        // packet status stays unchanged.
        if(raceId != mRaceId) return;

        RacePacket p = this.mCmdPacketMap.get(TAG);
        // Notified for every reply with the matching id, before the status decides success.
        gLorvevelMmiListenerMgr.notifyReloadNv(
                (this.mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(),
                status);

        if (status == 0) {
            p.setPacketStatusEnum(PacketStatusEnum.Success);
            this.mIsRespSuccess = true;
            this.mStatusCode = 0;
        } else {
            // On failure, mIsRespSuccess and mStatusCode are left as they were.
            p.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
