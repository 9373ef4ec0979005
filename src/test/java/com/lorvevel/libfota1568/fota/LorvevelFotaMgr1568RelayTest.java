/*
 * Calls notifyAppListenerProgress directly, with no connected earbuds, to pin down how each
 * stage's done/total count maps to the percentage reported for each role. Three static command
 * counts, all set to 200, and the manager's mActingDualAction decide whether a call is reported
 * and how. All seven calls are checked together in one list of listener callbacks.
 */
package com.lorvevel.libfota1568.fota;

import static org.junit.Assert.assertEquals;

import com.lorvevel.Recorder;
import com.lorvevel.libbase.constant.AgentPartnerEnum;
import com.lorvevel.libfota1568.fota.actionEnum.DualActionEnum;
import com.lorvevel.libfota1568.fota.stage.FotaStage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_00_TwsQueryState;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_21_TwsDiffFlashPartitionEraseStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorage;
import com.lorvevel.libfota1568.fota.stage.forTws.FotaStage_22_TwsProgramDiffFotaStorageRelay;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.liblinker.model.LinkParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LorvevelFotaMgr1568RelayTest {

    @Test
    public void eachStageReportsItsShareOfTheRoleProgress() {
        // A linker built on the Robolectric application and never connected, since these progress
        // calls send nothing.
        LorvevelFotaMgr1568Relay mgr = new LorvevelFotaMgr1568Relay(
                new LorvevelLinker(RuntimeEnvironment.getApplication()), new LinkParam("00:11:22:33:44:55"));
        Recorder rec = new Recorder();
        mgr.addListener(rec.listener(LorvevelFotaListener.class));
        // Statics shared by all stages. With 50 commands per round, 150 of the 200 count as done
        // before this round.
        FotaStage.gRealEraseCmdCount = 200;
        FotaStage.gTotalWriteCmdCount = 200;
        FotaStage.gTotalRelayWriteCmdCount = 200;

        // 10 of this round's 50 done, 150 in former rounds: 160 of 200
        mgr.notifyAppListenerProgress(AgentPartnerEnum.AGENT, new FotaStage_22_TwsProgramDiffFotaStorage(mgr), 10, 50);
        // Before this line the manager only logs. From here on, progress reaches the listener.
        mgr.mActingDualAction = DualActionEnum.StartFota;
        mgr.notifyAppListenerProgress(AgentPartnerEnum.AGENT, new FotaStage_21_TwsDiffFlashPartitionEraseStorage(mgr, false), 10, 50);
        mgr.notifyAppListenerProgress(AgentPartnerEnum.AGENT, new FotaStage_22_TwsProgramDiffFotaStorage(mgr), 10, 50);
        mgr.notifyAppListenerProgress(AgentPartnerEnum.PARTNER, new FotaStage_21_TwsDiffFlashPartitionEraseStorage(mgr, true), 10, 50);
        mgr.notifyAppListenerProgress(AgentPartnerEnum.PARTNER, new FotaStage_22_TwsProgramDiffFotaStorageRelay(mgr), 10, 50);
        mgr.notifyAppListenerProgress(AgentPartnerEnum.PARTNER, new FotaStage_22_TwsProgramDiffFotaStorageRelay(mgr), 50, 50);
        mgr.notifyAppListenerProgress(AgentPartnerEnum.PARTNER, new FotaStage_00_TwsQueryState(mgr), 1, 1);

        // before StartFota only logged; erase 0-10 and program 10-100 of the agent; the relayed
        // program 0-99 of the partner; the partner's erase and other stages are not reported
        assertEquals(Arrays.asList("onProgressChanged:8,AGENT", "onProgressChanged:82,AGENT",
                "onProgressChanged:79,PARTNER", "onProgressChanged:99,PARTNER"), rec.calls);
    }
}
