/*
 * Queues the same kind of key-map value as its parent, but for the other side. With mIsRelay set,
 * genKeyStruct picks the opposite-parity gestures and the inherited reply handler reports the
 * partner id. genRacePackets builds an inner command with mRelayRaceId and wraps it with
 * createWrappedRelayPacket. The wrapped packet is the one queued and stored under TAG.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.model.KeyActionInfo;

public class MmiStageSetKeyMapRelay extends MmiStageSetKeyMap {
    public MmiStageSetKeyMapRelay(LorvevelMmiMgr mmiMgr) {
        super(mmiMgr);
        // Replaces the tag set by the parent constructor. It is also the key for this stage's
        // entry in the packet map.
        TAG = "MmiStageSetKeyMapRelay";

        // Local relay cmd id
        mRaceId = 0xD01;
        mRaceRespType = 0x5D;

        // race cmd id
        mRelayRaceId = 0xA01;
        mRelayRaceRespType = 0x5B;

        // genKeyStruct and the inherited reply handler both read this flag, to choose gestures and
        // to pick the listener id.
        mIsRelay = true;
    }

    @Override
    public void genRacePackets() {
        // Get NVkey value
        this.mNvkeyValue = genKeyStruct(KeyActionInfo.gToSetGestureSetting);

        short id = (short)0xf2e7;

        byte[] payload = new byte[2 + this.mNvkeyValue.length];
        payload[0] = (byte)(id & 0xFF);
        payload[1] = (byte)(id >> 8 & 0xFF);

        System.arraycopy(this.mNvkeyValue, 0, payload, 2, this.mNvkeyValue.length);

        RacePacket relayCmd = new RacePacket((byte) 0x5A, this.mRelayRaceId, payload);
        // The inner packet is carried inside the wrapper. Only the wrapper is queued and
        // registered, so the reply handler updates the wrapper's status.
        RacePacket cmd = createWrappedRelayPacket(relayCmd);

        mCmdPacketQueue.offer(cmd);

        mCmdPacketMap.put(TAG, cmd);
    }
}
