/*
 * Encodes a device name as UTF-8 and writes it behind a two-byte prefix in one command. The reply
 * status then goes to listeners, tagged as the agent, or as the partner when mIsRelay is set.
 * Because the constructor rejects names over 30 encoded bytes, genRacePackets can size the payload
 * directly. genAndPutCmd queues the packet and stores it under TAG, and the reply handler uses
 * that entry to set the packet's status.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi.LorvevelMmiMgr;

import java.nio.charset.StandardCharsets;

public class MmiStageSetClassicDeviceName extends MmiStage
{
    protected String _deviceName;
    private byte[] _deviceNameHex;

    public MmiStageSetClassicDeviceName(LorvevelMmiMgr a_mmiMgr, String a_name) throws Exception {
        super(a_mmiMgr);

        this._deviceName = a_name;
        // The limit counts UTF-8 bytes, not characters. For example, twelve characters of three
        // bytes each make 36 bytes and are rejected. An empty name passes with length 0, and a
        // null name fails at getBytes before the check.
        _deviceNameHex = _deviceName.getBytes(StandardCharsets.UTF_8);
        if (_deviceNameHex == null || _deviceNameHex.length > 30)
        {
            throw new Exception("invalid device name");
        }

        mRaceId = 0xA01;
        mRaceRespType = 0x5B;
    }

    @Override
    public void genRacePackets()
    {
        // The payload is the two prefix bytes followed by the name bytes, so a 30-byte name gives
        // a 32-byte payload.
        int payloadLength = _deviceNameHex.length + 2;
        byte payload[] = new byte[payloadLength];

        payload[0] = 0x03;
        payload[1] = (byte) 0xF2;
        System.arraycopy(_deviceNameHex, 0, payload, 2, _deviceNameHex.length);
        genAndPutCmd(payload);
    }

    /**
     * A subclass can pass its own payload here and still have it queued and registered under TAG
     * for the reply handler.
     */
    protected void genAndPutCmd(byte[] payload){
        RacePacket cmd = new RacePacket((byte) 0x5A, mRaceId, payload);

        mCmdPacketQueue.offer(cmd);

        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] respPayload, byte statusCode, int raceType)
    {
	    gLogger.d(TAG, (mIsRelay?"Relay" : "") + " resp status: " + statusCode);

        // Listeners receive the status for every reply, before the packet status is set.
        gLorvevelMmiListenerMgr.notifySetDeviceName((mIsRelay? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), statusCode);

        RacePacket cmd = mCmdPacketMap.get(TAG);
        // Status 0 marks the packet Success. Any other value sets it to NotSend.
        if (statusCode == 0) {
            cmd.setPacketStatusEnum(PacketStatusEnum.Success);
        } else
        {
            cmd.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
