/*
 * Builds one command packet that writes the user-triggered ANC settings for the agent side and
 * then checks the reply to that packet. The constructor argument picks what is sent: a block of
 * coefficients for one side, or a shorter global update. genRacePackets fills the payload, queues
 * the packet and stores it in mCmdPacketMap under TAG. parsePayloadAndCheckCompeted later looks
 * the packet up by that TAG, so genRacePackets must run before any reply is parsed. On success,
 * the filter index from the reply goes into a static field of AncUserTriggerUtils that other code
 * shares.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Converter;

public class AncStageUpdateAncUserTriggerCoef extends AncStage {
    byte[] payload;
    protected byte mMode;
    AgentPartnerEnum mRole;
    boolean mIsUpdateCoef; // true: update coef, false: update global
    /**
     * Only the four-argument constructor sets this; the three-argument one leaves it null. The
     * coefficient branch of genRacePackets reads it, so that branch needs the four-argument
     * constructor.
     */
    AncUserTriggerSettings mAncUserTriggerSettings;

    public AncStageUpdateAncUserTriggerCoef(LorvevelAncMgr root, int maxRetry, boolean isUpdateCoef) {
        super(root);
        TAG = AncStageUpdateAncUserTriggerCoef.class.getSimpleName();
        mRaceId = 0x0E14;
        mRaceRespType = 0x5B;
        mMode = 2;
        mMaxRetry = maxRetry;
        mRole = AgentPartnerEnum.AGENT;
        mIsUpdateCoef = isUpdateCoef;
    }

    public AncStageUpdateAncUserTriggerCoef(LorvevelAncMgr root, int maxRetry, boolean isUpdateCoef, AncUserTriggerSettings settings) {
        super(root);
        TAG = AncStageUpdateAncUserTriggerCoef.class.getSimpleName();
        mRaceId = 0x0E14;
        mRaceRespType = 0x5B;
        mMode = 2;
        mMaxRetry = maxRetry;
        mRole = AgentPartnerEnum.AGENT;
        mIsUpdateCoef = isUpdateCoef;
        mAncUserTriggerSettings = settings;
    }

    @Override
    public void genRacePackets() {
        if (mIsUpdateCoef) {
            // The array is 4 + 198 = 202 bytes: the header in bytes 0–9, the offset in bytes 10–13
            // and the data in bytes 14–201. Since 14 + 188 = 202, the data block ends exactly at
            // the end of the array.
            payload = new byte[4 + 198];
            payload[0] = (byte) 0x00;
            payload[1] = (byte) mMode;
            payload[2] = (byte) 0x11;
            payload[3] = (byte) 0x02;

            payload[4] = (byte) 0x00;
            payload[5] = (byte) 0x00;
            payload[6] = (byte) 0x00;
            payload[7] = (byte) 0x12;

            payload[8] = (byte) 0xC0;
            payload[9] = (byte) 0x00;
            // header is followed by the 4-byte offset and 188 bytes of data for this side
            if (gIsAgentRight) {
                System.arraycopy(Converter.intToByteArray(mAncUserTriggerSettings.getRightAncOffset()), 0, payload, 10, 4);
                // arraycopy throws if the side's data array holds fewer than 188 bytes. If it
                // holds more, only the first 188 bytes are sent.
                System.arraycopy(mAncUserTriggerSettings.getRightAncData(), 0, payload, 14, 188);
            } else {
                System.arraycopy(Converter.intToByteArray(mAncUserTriggerSettings.getLeftAncOffset()), 0, payload, 10, 4);
                System.arraycopy(mAncUserTriggerSettings.getLeftAncData(), 0, payload, 14, 188);
            }
        } else {
            // The global update sends only the 10-byte header, with no offset or data. It differs
            // from the coefficient header in byte 2 (0x13 instead of 0x11) and byte 3.
            payload = new byte[4 + 6];
            payload[0] = (byte) (0x00);
            payload[1] = (byte) (mMode);
            payload[2] = (byte) 0x13;
            payload[3] = (byte) 0x00;

            payload[4] = (byte) 0x00;
            payload[5] = (byte) 0x00;
            payload[6] = (byte) 0x00;
            payload[7] = (byte) 0x12;

            payload[8] = (byte) 0x00;
            payload[9] = (byte) 0x00;
        }

        RacePacket cmdPacket = new RacePacket((byte) 0x5A, mRaceId, payload);
        // The packet is queued for sending and also kept under TAG so the reply handler can find
        // it. Calling this again replaces the stored packet.
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] respPayload, byte status, int raceType) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket packet = mCmdPacketMap.get(TAG);
        // A non-zero status marks the packet NotSend and leaves mStatusCode unchanged, and the
        // payload is not read.
        if (status != 0x00) {
            packet.setPacketStatusEnum(PacketStatusEnum.NotSend);
            return;
        }
        // The reply payload must hold at least 9 bytes, because index 7 carries the mode and index
        // 8 the filter index.
        byte mode = respPayload[7];
        gLogger.d(TAG, "mode = " + mode);
        // If the mode does not match, the method returns without touching the packet's status or
        // mStatusCode.
        if (mode != mMode) {
            gLogger.d(TAG, "expected mode = " + mMode);
            return;
        }

        AncUserTriggerUtils.gAncUserTriggerFilterIndex = respPayload[8];

        // mStatusCode and the Success mark are set only when the status is zero and the echoed
        // mode matches.
        mStatusCode = 0x00;
        packet.setPacketStatusEnum(PacketStatusEnum.Success);
    }
}
