/*
 * Sends the same settings command to the partner side by relay. The payload layout is the same as
 * the parent's, but the coefficient branch takes the data of the side opposite to the agent. The
 * inner command is built with the parent's command id and reply type and then wrapped by
 * createWrappedRelayPacket; the outer packet uses id 0x0D01. Reply parsing is inherited, so the
 * parent's mode check and filter-index update also apply here.
 */
package com.lorvevel.libanc.stage;

import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libutils.Converter;

public class AncStageUpdateAncUserTriggerCoefRelay extends AncStageUpdateAncUserTriggerCoef {
    public AncStageUpdateAncUserTriggerCoefRelay(LorvevelAncMgr root, int maxRetry, boolean isUpdateCoef) {
        super(root, maxRetry, isUpdateCoef);
        TAG = AncStageUpdateAncUserTriggerCoefRelay.class.getSimpleName();
        // The outer command id and reply type replace the parent's values, which move into the
        // relay fields below.
        mRaceId = 0x0D01;
        mRaceRespType = 0x005D;

        // The inner command keeps the parent's id and reply type, so the relayed device gets the
        // same command the agent would.
        mRelayRaceId = 0x0E14;
        mRelayRaceRespType = 0x005B;
        // Mode, retry count and update flag repeat what the parent constructor already set. The
        // role changes to PARTNER.
        mMode = 2;
        mMaxRetry = maxRetry;
        mIsRelay = true;
        mRole = AgentPartnerEnum.PARTNER;
        mIsUpdateCoef = isUpdateCoef;
    }

    public AncStageUpdateAncUserTriggerCoefRelay(LorvevelAncMgr root, int maxRetry, boolean isUpdateCoef, AncUserTriggerSettings settings) {
        super(root, maxRetry, isUpdateCoef, settings);
        TAG = AncStageUpdateAncUserTriggerCoefRelay.class.getSimpleName();
        mRaceId = 0x0D01;
        mRaceRespType = 0x005D;

        mRelayRaceId = 0x0E14;
        mRelayRaceRespType = 0x005B;
        mMode = 2;
        mMaxRetry = maxRetry;
        mIsRelay = true;
        mRole = AgentPartnerEnum.PARTNER;
        mIsUpdateCoef = isUpdateCoef;
        mAncUserTriggerSettings = settings;
    }

    @Override
    public void genRacePackets() {
        if ( mIsUpdateCoef ) {
            // This uses the same 202-byte layout as the parent: header, 4-byte offset, then 188
            // bytes of data.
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
            // the partner is the opposite side of the agent
            if (gIsAgentRight) {
                System.arraycopy(Converter.intToByteArray(mAncUserTriggerSettings.getLeftAncOffset()), 0, payload, 10, 4);
                System.arraycopy(mAncUserTriggerSettings.getLeftAncData(), 0, payload, 14, 188);
            } else {
                System.arraycopy(Converter.intToByteArray(mAncUserTriggerSettings.getRightAncOffset()), 0, payload, 10, 4);
                System.arraycopy(mAncUserTriggerSettings.getRightAncData(), 0, payload, 14, 188);
            }
        } else {
            // The global update carries only the 10-byte header, the same one the parent sends.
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

        // The wrapped packet, not the inner one, is queued and stored under this class's TAG. The
        // inherited reply parser therefore finds and marks the wrapper.
        RacePacket cmdPacket = createWrappedRelayPacket(
                new RacePacket((byte) 0x5A, mRelayRaceId, payload)
        );
        mCmdPacketQueue.offer(cmdPacket);
        mCmdPacketMap.put(TAG, cmdPacket);
    }
}
