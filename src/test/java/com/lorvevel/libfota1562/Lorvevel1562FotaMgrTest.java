/*
 * Checks that Lorvevel1562FotaMgr carries a DSP-resume stage to the Earbuds object: the run must
 * complete and the agent must record that its DSP was resumed.
 */
package com.lorvevel.libfota1562;

import static org.junit.Assert.assertTrue;

import com.lorvevel.Recorder;
import com.lorvevel.libbase.RaceStageListener;
import com.lorvevel.libfota1562.stage.forSingle.FotaStage_ResumeDsp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.Earbuds;
import standin.EarbudsSocketShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EarbudsSocketShadow.class)
public class Lorvevel1562FotaMgrTest {

    @Test
    public void resumeDspReachesTheEarbuds() {
        Earbuds earbuds = Earbuds.install("G3P", "00:11:22:33:44:55");
        Lorvevel1562FotaMgr mgr = new Lorvevel1562FotaMgr(Recorder.connect(earbuds));
        Recorder rec = new Recorder();
        mgr.addListener(rec.listener(RaceStageListener.class));

        mgr.runStage(new FotaStage_ResumeDsp(mgr));

        assertTrue(rec.await("onAllStagesCompleted"));
        // Completion alone does not show the command arrived; the dspResumed flag does.
        assertTrue(earbuds.getAgent().dspResumed);
    }
}
