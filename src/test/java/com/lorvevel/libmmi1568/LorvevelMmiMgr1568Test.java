/*
 * Sets auto power-off, in-ear, touch and sidetone settings on LorvevelMmiMgr1568 and reads each
 * one back in the same chain. The callback list checks both the reported values and the order in
 * which the stages ran.
 */
package com.lorvevel.libmmi1568;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.Recorder;
import com.lorvevel.libmmi1568.stage.MmiStageGetAutoPowerOffStatus;
import com.lorvevel.libmmi1568.stage.MmiStageGetInearEnableStatus;
import com.lorvevel.libmmi1568.stage.MmiStageGetTouchEnableStatus;
import com.lorvevel.libmmi1568.stage.MmiStageSetAutoPowerOffStatus;
import com.lorvevel.libmmi1568.stage.MmiStageSetInearEnableStatus;
import com.lorvevel.libmmi1568.stage.MmiStageSetSidetoneLevel;
import com.lorvevel.libmmi1568.stage.MmiStageSetTouchEnableStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import standin.Earbuds;
import standin.EarbudsSocketShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EarbudsSocketShadow.class)
public class LorvevelMmiMgr1568Test {

    @Test
    public void settingsSetAreReadBackFromTheEarbuds() {
        Earbuds earbuds = Earbuds.install("G3P", "00:11:22:33:44:55");
        LorvevelMmiMgr1568 mgr = new LorvevelMmiMgr1568(Recorder.connect(earbuds));
        Recorder rec = new Recorder();
        mgr.addListener(rec.listener(LorvevelMmiListener1568.class));

        // Each get runs after its set in the queue, so it reads the value just written.
        mgr.runStage(new MmiStageSetAutoPowerOffStatus(mgr, true, 300), new MmiStageGetAutoPowerOffStatus(mgr),
                new MmiStageSetInearEnableStatus(mgr, false), new MmiStageGetInearEnableStatus(mgr),
                new MmiStageSetTouchEnableStatus(mgr, false), new MmiStageGetTouchEnableStatus(mgr),
                new MmiStageSetSidetoneLevel(mgr, (short) 10));

        assertTrue(rec.await("onAllStagesCompleted"));
        // The power-off setting of true and 300 comes back as "1,300". The sidetone level 10 is
        // echoed to the listener.
        assertEquals(Arrays.asList("onSetAutoPowerOffStatus:0", "onAutoPowerOffStatus:1,300", "onIrOnOff:0",
                "onIrOnOff:0", "onTouchOnOff:0", "onTouchOnOff:0", "onSidetoneLevel:10", "onAllStagesCompleted"), rec.calls);
        // Module 6 holds the sidetone level as a short, low byte first: 10 becomes [10, 0].
        assertEquals("[10, 0]", Arrays.toString(earbuds.getAgent().modules.get(6)));
    }
}
