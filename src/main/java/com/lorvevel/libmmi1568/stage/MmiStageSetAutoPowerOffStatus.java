/*
 * Encodes an enable flag and a timeout in minutes for module ID 1 into a six-byte request, then
 * judges the reply by its result byte. Both values are fixed at construction and read by
 * genRacePackets. That method queues the packet and records it under TAG, and the parser later
 * sets that packet's status.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;



public class MmiStageSetAutoPowerOffStatus extends MmiStage {

	short MODULE_ID = 0x0001;
	boolean mIsEnabled;
	/**
	 * Timeout in minutes. Only its low 16 bits reach the payload.
	 */
	int mTimeout;

	public MmiStageSetAutoPowerOffStatus(LorvevelMmiMgr1568 mgr, boolean isAutoOff, int powerOffTimeMinutes) {
		super(mgr);
		TAG = "MmiStageSetAutoPowerOffStatus";

		mIsEnabled = isAutoOff;
		mTimeout = powerOffTimeMinutes;
		mRaceId = 11394;
		mRaceRespType = 91;
	}

	@Override
	public void genRacePackets() {
		/*
		 * Command Syntax:
		 * <MODULE_ID(2Byte) + action(1Byte) + 0x00(1Byte) + min(2Byte)>
		 *
		 * Action
		 *  0x00 - Disable
		 *  0x01 - Enable
		 */

		int dataLen = 0;
		int sub_dataLen = 6;
		dataLen += sub_dataLen;

		byte[] payload = new byte[dataLen];

		//Module ID
		payload[0] = (byte) (MODULE_ID & 0xFF);
		payload[1] = (byte) ((MODULE_ID >> 8) & 0xFF);


		// The action byte is 0x01 or 0x00. The fourth byte is 0x00 in both branches.
		if(mIsEnabled){
			payload[2] = (byte)0x01;
			payload[3] = (byte)0x00;

		}else{
			payload[2] = (byte)0x00;
			payload[3] = (byte)0x00;
		}

		// Little-endian: a timeout of 300 minutes gives {0x2C, 0x01}, and 70000 would be sent as
		// its low 16 bits, 4464.
		payload[4] = (byte) (mTimeout & 0xFF);
		payload[5] = (byte) ((mTimeout >> 8) & 0xFF);



		RacePacket uniActPkt = new RacePacket((byte) 90, mRaceId, payload);
		mCmdPacketQueue.offer(uniActPkt);
		mCmdPacketMap.put(TAG, uniActPkt);

	}

	@Override
	public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
		gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(packet));

		RacePacket pkt = mCmdPacketMap.get(TAG);
		// Nine bytes are enough here: index 6 holds the result and indexes 7 and 8 hold the echoed
		// module ID.
		if (raceId == mRaceId && packet.length >= 9) {

			//Check Module ID
			if (packet[7] == (byte) (MODULE_ID & 0xFF) && packet[8] == (byte) ((MODULE_ID >> 8 )& 0xFF) ) {
				// A non-zero result sets Error and mStatusCode to -1 but leaves mIsRespSuccess as
				// it was.
				if (packet[6] != 0x00) {
					gLogger.d(TAG, "status= " + Converter.byte2HexStr(packet[6]));
					pkt.setPacketStatusEnum(PacketStatusEnum.Error);
					mStatusCode = -1;
					return;
				}
				pkt.setPacketStatusEnum(PacketStatusEnum.Success);
				// This line is reached only after packet[6] passed the zero check, so the listener
				// receives 0x00.
				gLorvevelMmiListenerMgr.notifySetAutoPowerOffStatus(packet[6]);
				return;
			}
		}

		// A wrong race ID, a short reply or another module ID marks the packet NotSend.
		pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
		mIsRespSuccess = false;
		mStatusCode = -1;
	}
}
