/*
 * Builds one erase command per 4096-byte step over the addresses the role's pages cover, from the
 * first page's offset to the end of the last page. Each command is keyed by its hex address, so
 * markPacketOfAddress can match the response that echoes that address. In relay mode each command
 * is wrapped for the partner.
 */
package com.lorvevel.libfota1568.fota.stage.forTws;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libfota1568.RaceCommand.packet.fota.forSingle.StoragePageData;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libutils.Converter;

import java.util.List;

//0x0404
/**
 * Erases, one flash sector per command, the FOTA storage the agent's image (or, relayed, the
 * partner's) is about to be written to: [storage type][address LE 4][length LE 4].
 */
public class FotaStage_21_TwsDiffFlashPartitionEraseStorage extends FotaStage {
    public static final int ERASE_SIZE = 4096;

    public FotaStage_21_TwsDiffFlashPartitionEraseStorage(LorvevelFotaMgr1568 mgr, boolean isRelay) {
        super(mgr);
        TAG = isRelay ? "21_TwsDiffFlashPartitionEraseStorageRelay" : "21_TwsDiffFlashPartitionEraseStorage";
        mIsRelay = isRelay;
        // When relayed, the outer packet is the relay (0x0D01) and the inner command is always
        // 1028.
        mRaceId = isRelay ? 0x0D01 : 1028;
        mRaceRespType = isRelay ? 0x5D : 91;
        mRelayRaceId = 1028;
        mRelayRaceRespType = 91;
    }

    @Override
    public void genRacePackets() {
        List<StoragePageData> pages = mOtaMgr.getStoragePages(mIsRelay);
        // An empty image queues nothing and adds nothing to gRealEraseCmdCount.
        if (pages.isEmpty()) {
            return;
        }
        StoragePageData last = pages.get(pages.size() - 1);
        int start = Converter.bytesToInt32(pages.get(0).getAddress());
        // The range ends after the last, padded page. For example, 10000 bytes at readSize 256 put
        // the last page at 9984, so the range ends at 10240. That gives commands at 0, 4096 and
        // 8192.
        int end = Converter.bytesToInt32(last.getAddress()) + last.Data.length;
        for (int address = start; address < end; address += ERASE_SIZE) {
            byte[] payload = new byte[9];
            payload[0] = mOtaMgr.getFotaStorageType();
            System.arraycopy(Converter.intToByteArray(address), 0, payload, 1, 4);
            System.arraycopy(Converter.intToByteArray(ERASE_SIZE), 0, payload, 5, 4);
            RacePacket cmd = new RacePacket((byte) 90, 1028, payload);
            RacePacket packet = mIsRelay ? createWrappedRelayPacket(cmd) : cmd;
            mCmdPacketQueue.offer(packet);
            // The key is the same hex form markPacketOfAddress builds from response bytes 8 to 11.
            mCmdPacketMap.put(Converter.byte2HexStr(Converter.intToByteArray(address)), packet);
        }
        // Adds this stage's command count to the static total, which startDualFotaExt zeroes.
        gRealEraseCmdCount += mCmdPacketQueue.size();
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        markPacketOfAddress(packet, status);
    }
}
