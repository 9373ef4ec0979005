/*
 * Queries the auto power-off state of module id 1 with race id 11395, sending the module id as two
 * little-endian bytes. The reply must be at least 13 bytes long and echo the module id at offsets
 * 7 and 8. Bytes 9 and 10 then give the power-saving status and bytes 11 and 12 the time. The
 * listener receives the time only when that status is nonzero and the reply status is 0.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;

public class MmiStageGetAutoPowerOffStatus extends MmiStage{
    short MODULE_ID = 0x0001;
    public MmiStageGetAutoPowerOffStatus(LorvevelMmiMgr1568 mgr) {
        super(mgr);
        TAG="MmiStageGetAutoPowerOffStatus";
        this.mRaceId = 11395;
        this.mRaceRespType = 91;
    }

    @Override
    public void genRacePackets() {
        byte payload[] = new byte[2];

        // Low byte first: 0x0001 becomes the payload 01 00.
        payload[0] = (byte)(MODULE_ID & 0xFF);
        payload[1] = (byte)((MODULE_ID >> 8) & 0xFF);

        RacePacket packet = new RacePacket((byte) 90, this.mRaceId, payload);

        this.mCmdPacketQueue.offer(packet);
        this.mCmdPacketMap.put(this.TAG, packet);
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(packet));

        RacePacket p = this.mCmdPacketMap.get(TAG);

        // The length check comes first, so a reply too short to read offsets 7 to 12 fails before
        // any of them is read.
        if (raceId != this.mRaceId || packet.length < 13
                || packet[7] != (byte)(MODULE_ID & 0xFF) || packet[8] != (byte)((MODULE_ID >> 8) & 0xFF)) {

            p.setPacketStatusEnum(PacketStatusEnum.NotSend);
            this.mIsRespSuccess = false;
            this.mStatusCode = -1;
        } else {
            // Example: bytes 01 00 give status 1.
            int power_saving_status = packet[9] + (packet[10] << 8);
            // Both bytes are masked. Example: bytes 2C 01 give 0x012C, which is 300.
            int time = (packet[11]&0xFF) + ((packet[12] << 8)&0xFF00);
            if (status == 0) {
                p.setPacketStatusEnum(PacketStatusEnum.Success);
                // A zero power-saving status reports time 0, whatever bytes 11 and 12 hold.
                if(power_saving_status == 0)
                    gLorvevelMmiListenerMgr.notifyAutoPowerOffStatus((byte) power_saving_status, 0);
                else
                    gLorvevelMmiListenerMgr.notifyAutoPowerOffStatus((byte) power_saving_status, time);
            } else p.setPacketStatusEnum(PacketStatusEnum.NotSend);
        }
    }
}
