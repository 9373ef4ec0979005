package com.lorvevel.libbase.constant;

/**
 * The earbud the phone is linked to (agent) and the other one, reached by relay (partner).
 */
public enum AgentPartnerEnum {
    AGENT((byte) 0),
    PARTNER((byte) 1);

    private final byte mId;

    AgentPartnerEnum(byte id) {
        mId = id;
    }

    public byte getId() {
        return mId;
    }
}
