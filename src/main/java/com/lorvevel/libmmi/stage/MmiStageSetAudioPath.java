/*
 * Sends one command that carries a module id and an audio path value, then checks the device's
 * reply to report the result. genRacePackets builds the packet, queues it and stores it under TAG.
 * parsePayloadAndCheckCompeted finds that same packet through the map and marks it Success once a
 * reply arrives with the matching race id and module id. The module id is kept in a field during
 * genRacePackets so the reply can be compared with it, so packets must be generated before replies
 * are parsed.
 */
package com.lorvevel.libmmi.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libutils.Converter;

import java.util.Arrays;

public class MmiStageSetAudioPath extends MmiStage{
    byte[] mModuleId;
    byte mAudioPath;
    public MmiStageSetAudioPath(LorvevelMmiMgr mmiMgr, byte audioPath){
        super(mmiMgr);
        mAudioPath = audioPath;
        mRaceId = 0x900;
        mRaceRespType = 0x5B;
    }


    @Override
    public void genRacePackets() {
        // Module id 10 becomes two bytes through Converter.shortToBytes. The reply check compares
        // the same two bytes in the same order.
        mModuleId = Converter.shortToBytes((short)10);
        // Payload layout, three bytes in all: bytes 0–1 hold the module id and byte 2 holds the
        // audio path.
        byte payload[] = new byte[3];

        System.arraycopy(mModuleId, 0, payload, 0, 2); // module id
        payload[2] = mAudioPath;

        RacePacket cmd = new RacePacket((byte) 0x5A, mRaceId, payload);

        mCmdPacketQueue.offer(cmd);

        mCmdPacketMap.put(TAG, cmd);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] respPayload, byte statusCode, int raceType) {
        gLogger.d(TAG, "MmiStageSetAudioPath resp packet: " + Converter.byte2HexStr(respPayload));

        // A reply for another race id is ignored and leaves the packet status unchanged.
        if(raceId != mRaceId)return;

        // Bytes 6 and 7 of the reply are read as the echoed module id. A reply whose id differs
        // from the one sent is ignored.
        byte[] moduleID = Arrays.copyOfRange(respPayload, 6, 8);
        if(moduleID[0] != mModuleId[0] || moduleID[1] != mModuleId[1])return;

        // Byte 8 goes to listeners as the result. The packet is then marked Success whatever that
        // byte holds.
        byte ret = respPayload[8];
        gLorvevelMmiListenerMgr.notifySetAudioPath(ret);

        RacePacket cmd = mCmdPacketMap.get(TAG);
        cmd.setPacketStatusEnum(PacketStatusEnum.Success);

    }
}
