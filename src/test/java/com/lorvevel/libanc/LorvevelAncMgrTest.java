/*
 * Checks that pushing a user-trigger ANC coefficient set through LorvevelAncMgr gives each earbud
 * the half that matches its side. The agent is marked as the right earbud, and a local stage and
 * its relay stage run in one chain. The test then reads back the bytes each side of the Earbuds
 * object received.
 */
package com.lorvevel.libanc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.Recorder;
import com.lorvevel.libanc.model.AncUserTriggerSettings;
import com.lorvevel.libanc.model.AncUserTriggerUtils;
import com.lorvevel.libanc.stage.AncStageUpdateAncUserTriggerCoef;
import com.lorvevel.libanc.stage.AncStageUpdateAncUserTriggerCoefRelay;
import com.lorvevel.libbase.RaceStageListener;
import com.lorvevel.libbase.stage.RaceStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

import standin.Earbuds;
import standin.EarbudsSocketShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EarbudsSocketShadow.class)
public class LorvevelAncMgrTest {

    @Test
    public void eachSideGetsItsOwnCoefficients() {
        Earbuds earbuds = Earbuds.install("G3P", "00:11:22:33:44:55");
        LorvevelAncMgr mgr = new LorvevelAncMgr(Recorder.connect(earbuds));
        Recorder rec = new Recorder();
        mgr.addListener(rec.listener(RaceStageListener.class));
        // A global flag that the stages read. It is set before runStage because it decides which
        // half of the settings goes to the agent.
        RaceStage.gIsAgentRight = true;
        byte[] left = new byte[188];
        byte[] right = new byte[188];
        // Distinct fill values let the assertions tell which side's data landed where.
        Arrays.fill(left, (byte) 0x11);
        Arrays.fill(right, (byte) 0x22);
        AncUserTriggerSettings settings = new AncUserTriggerSettings(0x100, left, 0x200, right);

        mgr.runStage(new AncStageUpdateAncUserTriggerCoef(mgr, 3, true, settings),
                new AncStageUpdateAncUserTriggerCoefRelay(mgr, 3, true, settings));

        assertTrue(rec.await("onAllStagesCompleted"));
        // Exactly one callback: no stage failed or reported anything else.
        assertEquals(Collections.singletonList("onAllStagesCompleted"), rec.calls);
        byte[] agent = earbuds.getAgent().ancUserTrigger;
        byte[] partner = earbuds.getPartner().ancUserTrigger;
        // the agent is right: right offset and data to it, left to the partner
        assertArrayEquals(new byte[]{0, 2, 0, 0, 0x22, 0x22}, Arrays.copyOfRange(agent, 10, 16));
        assertArrayEquals(new byte[]{0, 1, 0, 0, 0x11, 0x11}, Arrays.copyOfRange(partner, 10, 16));
        // Data that starts at index 14 and runs 188 bytes ends at index 201, so this checks that
        // the block's last byte arrived.
        assertEquals(0x22, agent[201]);
        // The filter index held by the earbuds must end up in the static AncUserTriggerUtils
        // value.
        assertEquals(earbuds.ancFilterIndex, AncUserTriggerUtils.gAncUserTriggerFilterIndex);
    }
}
