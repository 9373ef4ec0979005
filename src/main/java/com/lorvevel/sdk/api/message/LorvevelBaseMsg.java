package com.lorvevel.sdk.api.message;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;

/**
 * One message from the earbuds: the whole RACE packet with its race id and type.
 */
public class LorvevelBaseMsg {
    private final byte[] mRaw;

    public LorvevelBaseMsg(byte[] raw) {
        mRaw = raw;
    }

    public byte[] getRaw() {
        return mRaw;
    }

    public int getRaceId() {
        return RacePacket.idOf(mRaw);
    }

    public int getRaceType() {
        return RacePacket.typeOf(mRaw);
    }
}
