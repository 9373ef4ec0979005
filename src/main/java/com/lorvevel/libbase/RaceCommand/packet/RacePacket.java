package com.lorvevel.libbase.RaceCommand.packet;

/**
 * One RACE packet: [0x05][type][len lo][len hi][raceId lo][raceId hi][payload...], where len is
 * payload length + 2. Types: 0x5A command, 0x5B response, 0x5C command without response, 0x5D
 * indication.
 */
public class RacePacket {
    public static final byte START_CHANNEL_BYTE = 0x05;
    public static final int HEADER_SIZE = 6;

    private static boolean gIsFotaStarted = false;

    protected byte mType;
    protected int mRaceId;
    protected byte[] mPayload;
    protected PacketStatusEnum mPacketStatusEnum = PacketStatusEnum.NotSend;

    public RacePacket(byte type, int raceId, byte[] payload) {
        mType = type;
        mRaceId = raceId;
        mPayload = payload == null ? new byte[0] : payload;
    }

    public int getRaceId() {
        return mRaceId;
    }

    /** The bytes that go on the link. */
    public byte[] getRaw() {
        int len = mPayload.length + 2;
        byte[] raw = new byte[HEADER_SIZE + mPayload.length];
        raw[0] = START_CHANNEL_BYTE;
        raw[1] = mType;
        raw[2] = (byte) (len & 0xFF);
        raw[3] = (byte) ((len >> 8) & 0xFF);
        raw[4] = (byte) (mRaceId & 0xFF);
        raw[5] = (byte) ((mRaceId >> 8) & 0xFF);
        System.arraycopy(mPayload, 0, raw, HEADER_SIZE, mPayload.length);
        return raw;
    }

    public void setPacketStatusEnum(PacketStatusEnum packetStatusEnum) {
        mPacketStatusEnum = packetStatusEnum;
    }

    public PacketStatusEnum getPacketStatusEnum() {
        return mPacketStatusEnum;
    }

    public static void setIsFotaStarted(boolean isFotaStarted) {
        gIsFotaStarted = isFotaStarted;
    }

    /** Race type of a whole raw packet. */
    public static int typeOf(byte[] raw) {
        return raw[1] & 0xFF;
    }

    /** Race id of a whole raw packet. */
    public static int idOf(byte[] raw) {
        return (raw[4] & 0xFF) | ((raw[5] & 0xFF) << 8);
    }
}
