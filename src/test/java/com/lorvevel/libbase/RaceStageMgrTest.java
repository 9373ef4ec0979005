/*
 * Exercises the stage runner's retry, failure and timeout rules. Before a stage runs, the test
 * queues crafted replies on the Earbuds object with injectReply. reply builds a packet from an id
 * and payload bytes. As the loop of four for one send plus three retries shows, each queued reply
 * answers one send, so replies must be queued before runStage. Each test follows a manager's
 * listener through a Recorder and checks which callbacks arrive and how many.
 */
package com.lorvevel.libbase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvevel.Recorder;
import com.lorvevel.libanc.LorvevelAncMgr;
import com.lorvevel.libanc.stage.AncStageUpdateAncUserTriggerCoef;
import com.lorvevel.liblinker.LorvevelLinker;
import com.lorvevel.libmmi.LorvevelMmiListener;
import com.lorvevel.libmmi.LorvevelMmiMgr;
import com.lorvevel.libmmi.stage.MmiStageSetAudioPath;
import com.lorvevel.libmmi1568.LorvevelMmiListener1568;
import com.lorvevel.libmmi1568.LorvevelMmiMgr1568;
import com.lorvevel.libmmi1568.stage.MmiStageGetInearEnableStatus;
import com.lorvevel.libmmi1568.stage.MmiStageSetSidetoneLevel;
import com.lorvevel.libmmi1568.stage.MmiStageSetTouchEnableStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

import standin.Earbuds;
import standin.EarbudsSocketShadow;

/** The rules the runner and the parsers rest on, against replies injected into the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = EarbudsSocketShadow.class)
public class RaceStageMgrTest {
    private Earbuds mEarbuds;
    private LorvevelLinker mLinker;
    /**
     * Recorder for each test's first manager. Later managers in a test get their own Recorder, so
     * their calls are counted apart.
     */
    private final Recorder mRec = new Recorder();

    @Before
    public void setUp() {
        mEarbuds = Earbuds.install("G3P", "00:11:22:33:44:55");
        mLinker = Recorder.connect(mEarbuds);
    }

    /**
     * Takes the payload as ints so literals need no casts. Each value is cut to its low byte, e.g.
     * 0x1FF becomes (byte) -1.
     */
    private static byte[] reply(int raceId, int... payload) {
        byte[] bytes = new byte[payload.length];
        for (int i = 0; i < payload.length; i++) {
            bytes[i] = (byte) payload[i];
        }
        return Earbuds.packet(0x5B, raceId, bytes);
    }

    @Test
    public void wrongEchoIsResentUntilRetriesEndAndShortReplyIsResent() {
        LorvevelMmiMgr mmi = new LorvevelMmiMgr(mLinker);
        mmi.addListener(mRec.listener(LorvevelMmiListener.class));
        for (int i = 0; i < 4; i++) { // first send + 3 retries, each echoing module 11 instead of 10
            mEarbuds.injectReply(0x0900, reply(0x0900, 11, 0, 0));
        }
        mmi.runStage(new MmiStageSetAudioPath(mmi, (byte) 1));
        assertTrue(mRec.await("onStageFailed:MmiStageSetAudioPath,retry exhausted"));
        // Only the failure: the wrong echo never produced an onSetAudioPath callback.
        assertEquals(1, mRec.calls.size());

        // a reply too short for the state byte is NotSend: sent again, the real answer completes it
        LorvevelMmiMgr1568 mmi1568 = new LorvevelMmiMgr1568(mLinker);
        Recorder rec = new Recorder();
        mmi1568.addListener(rec.listener(LorvevelMmiListener1568.class));
        // The agent's stored value, which the real answer reads after the resend. Its 0 shows up
        // as onIrOnOff:0.
        mEarbuds.getAgent().modules.put(2, new byte[]{0});
        // Only one short reply is queued, so the resent request gets the Earbuds object's own
        // answer.
        mEarbuds.injectReply(0x2C83, reply(0x2C83, 0, 2, 0));
        mmi1568.runStage(new MmiStageGetInearEnableStatus(mmi1568));
        assertTrue(rec.await("onAllStagesCompleted"));
        assertEquals(Arrays.asList("onIrOnOff:0", "onAllStagesCompleted"), rec.calls);
    }

    @Test
    public void errorStatusFailsAtOnceAndBadReplyOrSilenceFailsTheStage() {
        LorvevelMmiMgr1568 mgr = new LorvevelMmiMgr1568(mLinker);
        mgr.addListener(mRec.listener(LorvevelMmiListener1568.class));
        // This reply makes the touch stage fail with "error status" on its first answer, without
        // retries, as the single callback below confirms.
        mEarbuds.injectReply(0x2C82, reply(0x2C82, 2, 0, 0));
        mgr.runStage(new MmiStageSetTouchEnableStatus(mgr, false), new MmiStageSetSidetoneLevel(mgr, (short) 3));
        assertTrue(mRec.await("onStageFailed:MmiStageSetTouchEnableStatus,error status"));
        assertEquals(1, mRec.calls.size()); // the queued sidetone stage is dropped

        // A null reply leaves the send unanswered, so only the response timeout can end the stage.
        mEarbuds.injectReply(0x2C82, null);
        mgr.runStage(new MmiStageSetSidetoneLevel(mgr, (short) 3));
        // Advances the main looper's clock by 5100 ms so the stage's response timeout fires during
        // the test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertTrue(mRec.await("onStageFailed:MmiStageSetSidetoneLevel,response timeout"));

        // status 0 but no mode byte: the ANC parser can't read it, the stage fails
        LorvevelAncMgr anc = new LorvevelAncMgr(mLinker);
        Recorder rec = new Recorder();
        anc.addListener(rec.listener(RaceStageListener.class));
        mEarbuds.injectReply(0x0E14, reply(0x0E14, 0));
        anc.runStage(new AncStageUpdateAncUserTriggerCoef(anc, 3, false));
        // Waits for any first callback rather than a fixed string, because the failure text is
        // matched only by its "bad response" prefix.
        assertTrue(Earbuds.idleUntil(() -> !rec.calls.isEmpty()));
        assertTrue(rec.calls.get(0).startsWith("onStageFailed:AncStageUpdateAncUserTriggerCoef,bad response"));
    }
}
