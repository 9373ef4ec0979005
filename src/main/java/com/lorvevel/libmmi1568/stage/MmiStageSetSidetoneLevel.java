/*
 * Writes a 16-bit sidetone level for module ID 6 into a four-byte request. On a zero result byte
 * in the reply, it reports that same level through notifySidetoneLevel. genRacePackets stores the
 * packet under TAG as well as queuing it, and the parser relies on that entry.
 */
package com.lorvevel.libmmi1568.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libutils.Converter;


public class MmiStageSetSidetoneLevel extends MmiStage {

	final short MODULE_ID = 0x0006;
	/**
	 * The requested level, sent as two bytes and later echoed to the listener.
	 */
	short mLevel;

	public MmiStageSetSidetoneLevel(LorvevelMmiMgr1568 mgr, short level) {
		super(mgr);
		TAG = "MmiStageSetSidetoneLevel";
		mLevel = level;
		mRaceId = 11394;
		mRaceRespType = 91;
	}

	@Override
	public void genRacePackets() {
		/*
		 * Command Syntax:
		 * <MODULE ID(2Byte) + LEVEL(2Byte)>
		 *
		 */

		int dataLen = 0;
		int sub_dataLen = 4;
		dataLen += sub_dataLen;

		byte[] payload = new byte[dataLen];

		//Module ID
		payload[0] = (byte) (MODULE_ID & 0xFF);
		payload[1] = (byte) ((MODULE_ID >> 8) & 0xFF);

		// Low byte first: a level of 10 gives {0x0A, 0x00}, and -1 gives {0xFF, 0xFF}.
		payload[2] = (byte) (mLevel & 0xFF);
		payload[3] = (byte) ((mLevel >> 8) & 0xFF);



		RacePacket uniActPkt = new RacePacket((byte) 90, mRaceId, payload);
		mCmdPacketQueue.offer(uniActPkt);
		mCmdPacketMap.put(TAG, uniActPkt);

	}

	@Override
	public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
		gLogger.d(TAG, "resp packet: " + Converter.byte2HexStr(packet));

		RacePacket pkt = mCmdPacketMap.get(TAG);
		if (raceId == mRaceId && packet.length >= 9) {
			//Check Module ID
			if (packet[7] == (byte) 0x06 && packet[8] == (byte) 0x00) {
				// A non-zero result sets Error and mStatusCode to -1 and returns. mIsRespSuccess
				// is left untouched.
				if (packet[6] != 0x00) {
					gLogger.d(TAG, "status= " + Converter.byte2HexStr(packet[6]));
					pkt.setPacketStatusEnum(PacketStatusEnum.Error);
					mStatusCode = -1;
					return;
				}
				pkt.setPacketStatusEnum(PacketStatusEnum.Success);
				// The listener gets mLevel as sent; the reply carries no level that is read back.
				gLorvevelMmiListenerMgr.notifySidetoneLevel(mLevel);
				return;
			}
		}

		// A wrong race ID, a reply under nine bytes or another module ID lands here.
		pkt.setPacketStatusEnum(PacketStatusEnum.NotSend);
		mIsRespSuccess = false;
		mStatusCode = -1;
	}
}
