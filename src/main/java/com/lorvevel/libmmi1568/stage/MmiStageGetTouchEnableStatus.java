/*
 * Sends a read request for module ID 0 and hands the value byte of a matching reply to
 * notifyTouchOnOff. The packet is both queued and stored under TAG in mCmdPacketMap. The parser
 * fetches it from there, so genRacePackets has to be called before any reply arrives.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;


public class MmiStageGetTouchEnableStatus extends MmiStage {

	short MODULE_ID = 0x0000;

	public MmiStageGetTouchEnableStatus(LorvevelMmiMgr1568 mgr) {
		super(mgr);

		TAG = "MmiStageGetTouchEnableStatus";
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

		// Module ID 0 in little-endian order gives payload {0x00, 0x00}.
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
		// The reply must be at least ten bytes because index 9 holds the value. Bytes 7 and 8 must
		// repeat module ID 0.
		if (raceId == mRaceId && packet.length >= 10) {
			//Check Module ID
			if (packet[7] == (byte) (MODULE_ID & 0xFF) && packet[8] == (byte) ((MODULE_ID >> 8 )& 0xFF) ) {
				// Only a zero status counts as success. Otherwise the packet becomes NotSend, and
				// mIsRespSuccess and mStatusCode stay unchanged.
				if(status == 0) {
					pkt.setPacketStatusEnum(PacketStatusEnum.Success);
					gLorvevelMmiListenerMgr.notifyTouchOnOff(packet[9]);
				} else {
					pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
				}
				return;
			}
		}

		// Any reply with the wrong race ID, too few bytes or another module ID ends here.
		pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
		mIsRespSuccess = false;
		mStatusCode = -1;
	}
}
