/*
 * Sends an enable or disable action for module ID 2 and, if the reply's result byte is zero,
 * reports the requested state through notifyIrOnOff. The flag is fixed when the stage is built.
 * genRacePackets queues the packet and also stores it under TAG so the parser can set its status,
 * so it must run before parsing.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;



public class MmiStageSetInearEnableStatus extends MmiStage {

	short MODULE_ID = 0x0002;
	boolean mIsEnabled;

	public MmiStageSetInearEnableStatus(LorvevelMmiMgr1568 mgr, boolean isEnabled) {
		super(mgr);
		TAG = "MmiStageSetInearEnableStatus";
		mIsEnabled = isEnabled;
		mRaceId = 11394;
		mRaceRespType = 91;
	}

	@Override
	public void genRacePackets() {
		/*
		 * Command Syntax:
		 *	<MODULE_ID(2Byte) + action(1Byte)>
		 *
		 * Action
		 *  0x00 - Disable
		 *  0x01 - Enable
		 */

		int dataLen = 0;
		int sub_dataLen = 3;
		dataLen += sub_dataLen;

		// The payload is three bytes: module ID 2 as {0x02, 0x00}, then the action byte.
		byte[] payload = new byte[dataLen];

		//Module ID
		payload[0] = (byte) (MODULE_ID & 0xFF);
		payload[1] = (byte) ((MODULE_ID >> 8) & 0xFF);

		if(mIsEnabled){
			payload[2] = (byte)0x01;
		}else{
			payload[2] = (byte)0x00;
		}


		RacePacket uniActPkt = new RacePacket((byte) 90, mRaceId, payload);
		mCmdPacketQueue.offer(uniActPkt);
		mCmdPacketMap.put(TAG, uniActPkt);

	}

	@Override
	public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
		gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(packet));

		RacePacket pkt = mCmdPacketMap.get(TAG);
		// The result byte is at index 6 and the module ID at indexes 7 and 8, so nine bytes are
		// required.
		if (raceId == mRaceId && packet.length >= 9) {

			//Check Module ID
			if (packet[7] == (byte) (MODULE_ID & 0xFF) && packet[8] == (byte) ((MODULE_ID >> 8 )& 0xFF) ) {
				// A failed result sets Error and mStatusCode to -1 but does not clear
				// mIsRespSuccess.
				if (packet[6] != 0x00 ) {
					gLogger.d(TAG, "status= " + Converter.byte2HexStr(packet[6]));
					pkt.setPacketStatusEnum(PacketStatusEnum.Error);
					mStatusCode = -1;
					return;
				}
				pkt.setPacketStatusEnum(PacketStatusEnum.Success);

				// The state reported is the one that was requested, 0x01 or 0x00, not a value read
				// from the reply.
				gLorvevelMmiListenerMgr.notifyIrOnOff(mIsEnabled ? (byte) 0x01 : (byte)0x00);
				return;
			}
		}

		// Reached when the race ID, length or module ID does not match.
		pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
		mIsRespSuccess = false;
		mStatusCode = -1;
	}
}
