/*
 * Runs a chain of FOTA stages through LorvevelRaceOtaMgr against an Earbuds object. It checks that
 * versions read from both sides land in the manager and that write-state stages store their values
 * on each earbud. It also checks that a cancel reaches the listener as USER_CANCELLED. A later
 * integrity check, with no image loaded, must end in retry exhaustion.
 */
package com.lorvevel.libfota155x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.Recorder;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_Cancel;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_CheckIntegrity;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_GetAgentClientVersion;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_TwsActiveFotaPreparation;
import com.lorvevel.libfota155x.stage.common.FotaStage_00_WriteState;
import com.lorvevel.libfota155x.stage.forTws.FotaStage_20_TwsWriteState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.Earbuds;
import standin.EarbudsSocketShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EarbudsSocketShadow.class)
public class LorvevelRaceOtaMgrTest {

    @Test
    public void versionsStatesAndCancelReachTheManagerAndTheListener() {
        Earbuds earbuds = Earbuds.install("G3P", "00:11:22:33:44:55");
        LorvevelRaceOtaMgr mgr = new LorvevelRaceOtaMgr(Recorder.connect(earbuds));
        Recorder rec = new Recorder();
        mgr.addListener(rec.listener(LorvevelRaceOtaListener.class));
        // Starts false, so the final assertTrue proves the version read set the flag from the
        // agent's reply.
        RaceStage.gIsAgentRight = false;

        mgr.runStage(new FotaStage_00_GetAgentClientVersion(mgr, (byte) 0), new FotaStage_00_GetAgentClientVersion(mgr, (byte) 1),
                new FotaStage_00_TwsActiveFotaPreparation(mgr, (byte) 0), new FotaStage_20_TwsWriteState(mgr, 0x0102, 0x0304),
                new FotaStage_00_WriteState(mgr, 0x0211), new FotaStage_00_Cancel(mgr, true, (byte) 1));

        assertTrue(rec.await("onAllStagesCompleted"));
        // The cancel is the only stage that calls back before completion. The reads and writes
        // report nothing to the listener.
        assertEquals(Arrays.asList("onAppListenerError:None,USER_CANCELLED", "onAllStagesCompleted"), rec.calls);
        // Versions come back as byte arrays and are compared as text with the Earbuds object's own
        // strings.
        assertEquals(earbuds.getAgent().version, new String(mgr.getAgentVersion()));
        assertEquals(earbuds.getPartner().version, new String(mgr.getClientVersion()));
        assertTrue(RaceStage.gIsAgentRight); // the agent's version ends in _R
        assertEquals(0x0211, earbuds.getAgent().fotaState);
        // The agent's state is WriteState's 0x0211, the last value written to it. The partner
        // holds the TWS stage's second value, 0x0304.
        assertEquals(0x0304, earbuds.getPartner().fotaState);

        // no image on the earbuds: the check's non-zero status is retried, then fails
        mgr.runStage(new FotaStage_00_CheckIntegrity(mgr));
        // The failed stage's first argument prints as "00_CheckIntegrity", not as its class name.
        assertTrue(rec.await("onStageFailed:00_CheckIntegrity,retry exhausted"));
    }
}
