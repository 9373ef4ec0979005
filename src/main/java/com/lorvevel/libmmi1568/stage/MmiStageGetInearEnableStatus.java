/*
 * Builds a request carrying only module ID 2, then checks the device's reply and passes its value
 * byte to notifyIrOnOff. genRacePackets must run before any reply is parsed. It queues the packet
 * and also stores it in mCmdPacketMap under TAG, which is where the parser finds it to set its
 * status.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;


public class MmiStageGetInearEnableStatus extends MmiStage {

	short MODULE_ID = 2;

	public MmiStageGetInearEnableStatus(LorvevelMmiMgr1568 mgr) {
		super(mgr);

		TAG = "MmiStageGetInearEnableStatus";
		mRaceId = 11395;
		mRaceRespType = 91;
	}

	@Override
	public void genRacePackets() {
		/*
		 * Command Syntax:
		 *	<MODULE_ID(2Byte)>
		 */

		int dataLen = 0;
		int sub_dataLen = 2;
		dataLen += sub_dataLen;

		// The module ID is written low byte first, so 2 becomes payload {0x02, 0x00}.
		byte[] payload = new byte[dataLen];

		//Module ID
		payload[0] = (byte) (MODULE_ID & 0xFF);
		payload[1] = (byte) ((MODULE_ID >> 8) & 0xFF);





		RacePacket uniActPkt = new RacePacket((byte) 90, mRaceId, payload);
		mCmdPacketQueue.offer(uniActPkt);
		mCmdPacketMap.put(TAG, uniActPkt);

	}

	@Override
	public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
		gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(packet));

		RacePacket pkt = mCmdPacketMap.get(TAG);
		// At least ten bytes are needed because the value is read from index 9. The module ID
		// echoed at indexes 7 and 8 must match the request.
		if (raceId == mRaceId && packet.length >= 10) {
			//Check Module ID
			if (packet[7] == (byte) (MODULE_ID & 0xFF) && packet[8] == (byte) ((MODULE_ID >> 8 )& 0xFF) ) {
				// A non-zero status marks the packet NotSend and returns without touching
				// mIsRespSuccess or mStatusCode.
				if(status == 0) {
					pkt.setPacketStatusEnum(PacketStatusEnum.Success);
					gLorvevelMmiListenerMgr.notifyIrOnOff(packet[9]);
				} else {
					pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
				}
				return;
			}
		}

		// Reached for another race ID, a reply shorter than ten bytes, or a different module ID.
		pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
		mIsRespSuccess = false;
		mStatusCode = -1;
	}
}
