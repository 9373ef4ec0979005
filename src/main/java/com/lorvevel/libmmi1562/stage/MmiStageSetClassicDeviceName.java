/*
 * Encodes a device name as UTF-8 and sends it with race id 2561, after two fixed bytes 0x03, 0xF2.
 * The constructor rejects names longer than 30 bytes, so the payload never exceeds 32 bytes. Each
 * reply is reported to the listener as coming from agent or partner according to the relay flag.
 * The stored packet is marked success only when the status is 0.
 */
package com.lorvevel.libmmi1562.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libmmi1562.LorvevelMmiMgr;

import java.nio.charset.StandardCharsets;

public class MmiStageSetClassicDeviceName extends MmiStage {

	protected String _deviceName;
	private byte[] _deviceNameHex;

	public MmiStageSetClassicDeviceName(LorvevelMmiMgr mmiMgr, String deviceName) throws Exception{
		super(mmiMgr);
		this._deviceName = deviceName;
		this._deviceNameHex = this._deviceName.getBytes(StandardCharsets.UTF_8);
		// The limit counts UTF-8 bytes, not characters: fifteen two-byte characters already reach
		// 30.
		if (this._deviceNameHex == null || this._deviceNameHex.length > 30) {
			throw new Exception("invalid device name");
		}
		this.mRaceId = 2561;
		this.mRaceRespType = 91;
	}

	@Override
	public void genRacePackets() {
		// Example: "Bud" gives 3 name bytes, so the payload is 5 bytes: 03 F2 42 75 64.
		int payloadLength = 1 + 1 + this._deviceNameHex.length;
		byte[] payload = new byte[payloadLength];
		payload[0] = 0x03;
		payload[1] = (byte) 0xF2;
		System.arraycopy(this._deviceNameHex, 0, payload, 2, this._deviceNameHex.length);

		genAndPutCmd(payload);

	}

	/**
	 * Stores the packet under TAG so parsePayloadAndCheckCompeted can find it again when the reply
	 * arrives.
	 */
	protected void genAndPutCmd(byte[] payload) {
		RacePacket packet = new RacePacket((byte) 90, this.mRaceId, payload);
		mCmdPacketQueue.offer(packet);
		mCmdPacketMap.put(TAG, packet);
	}

	@Override
	public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
		gLogger.d(TAG, (mIsRelay?"Relay":"") +" resp status: " +status);


		// The listener hears every reply, failed ones included, before the status is checked.
		gLorvevelMmiListenerMgr.notifySetDeviceName((mIsRelay ? AgentPartnerEnum.PARTNER : AgentPartnerEnum.AGENT).getId(), status);

		RacePacket p = mCmdPacketMap.get(TAG);

		if (status == 0) {
			p.setPacketStatusEnum(PacketStatusEnum.Success);

		} else {
			p.setPacketStatusEnum(PacketStatusEnum.NotSend);
		}
	}

}
