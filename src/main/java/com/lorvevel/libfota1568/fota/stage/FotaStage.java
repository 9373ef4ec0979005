package com.lorvevel.libfota1568.fota.stage;

import com.lorvevel.libbase.RaceCommand.packet.PacketStatusEnum;
import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libfota1568.fota.LorvevelFotaMgr1568;
import com.lorvevel.libutils.Converter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * Base of the FOTA 1568 stages, run by LorvevelFotaMgr1568. A stage that sends what a libfota155x
 * stage sends runs that stage (mSharedStage). A check stage whose check fails has the stages
 * added for a partial skip taken out of the queue.
 */
public abstract class FotaStage extends RaceStage implements ILorvevelFotaStage {
    public static int gRealEraseCmdCount = 0;
    public static int gTotalWriteCmdCount = 0;
    public static int gTotalRelayWriteCmdCount = 0;

    protected LorvevelFotaMgr1568 mOtaMgr;
    protected Map<SKIP_TYPE, List<FotaStage>> mStagesForSkip = new HashMap<>();
    protected RaceStage mSharedStage;

    public FotaStage(LorvevelFotaMgr1568 otaMgr) {
        mOtaMgr = otaMgr;
    }

    protected FotaStage(LorvevelFotaMgr1568 otaMgr, RaceStage sharedStage) {
        this(otaMgr);
        mSharedStage = sharedStage;
        mRaceId = sharedStage.getRaceId();
        mRaceRespType = sharedStage.getRaceRespType();
    }

    @Override
    public void genRacePackets() {
        mSharedStage.genRacePackets();
        mCmdPacketQueue.addAll(mSharedStage.getCmdPacketQueue());
    }

    @Override
    public void parsePayloadAndCheckCompeted(int raceId, byte[] packet, byte status, int raceType) {
        if (mSharedStage == null) {
            super.parsePayloadAndCheckCompeted(raceId, packet, status, raceType);
        } else {
            mSharedStage.parsePayloadAndCheckCompeted(raceId, packet, status, raceType);
        }
    }

    public void addStageForPartialSkip(SKIP_TYPE skipType, FotaStage stage) {
        List<FotaStage> stages = mStagesForSkip.get(skipType);
        if (stages == null) {
            stages = new ArrayList<>();
            mStagesForSkip.put(skipType, stages);
        }
        stages.add(stage);
    }

    /** Once the stage completed: when its check failed, the stages added for a skip leave the queue. */
    public void removeSkippedStages(Queue<RaceStage> stagesQueue) {
        if (mStatusCode <= 0) {
            return;
        }
        for (List<FotaStage> stages : mStagesForSkip.values()) {
            gLogger.d(TAG, "check failed, skip " + stages.size() + " stage(s)");
            stagesQueue.removeAll(stages);
        }
    }

    /** Marks the packet of the flash address a response (erase, program) echoes at 8..11. */
    protected void markPacketOfAddress(byte[] packet, byte status) {
        gLogger.d(TAG, "resp status: " + status);
        RacePacket cmd = mCmdPacketMap.get(Converter.byte2HexStr(Arrays.copyOfRange(packet, 8, 12)));
        if (cmd != null) {
            cmd.setPacketStatusEnum(status == 0 ? PacketStatusEnum.Success : PacketStatusEnum.NotSend);
        }
    }
}
