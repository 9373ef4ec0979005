/*
 * Runs audio path, classic device name and key map stages, local and relay, through LorvevelMmiMgr
 * in one chain. It then checks each stage's listener callback and what the Earbuds object stored.
 * The agent is marked right and two gestures are placed in the static
 * KeyActionInfo.gToSetGestureSetting, so the key-map stages must split them by side.
 */
package com.lorvevel.libmmi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.Recorder;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libmmi.model.KeyActionInfo;
import com.lorvevel.libmmi.stage.MmiStageSetAudioPath;
import com.lorvevel.libmmi.stage.MmiStageSetClassicDeviceName;
import com.lorvevel.libmmi.stage.MmiStageSetKeyMap;
import com.lorvevel.libmmi.stage.MmiStageSetKeyMapRelay;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import standin.Earbuds;
import standin.EarbudsSocketShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EarbudsSocketShadow.class)
public class LorvevelMmiMgrTest {

    @Test
    public void audioPathNameAndKeyMapOfBothSidesReachTheEarbudsAndTheListener() throws Exception {
        Earbuds earbuds = Earbuds.install("G3P", "00:11:22:33:44:55");
        LorvevelMmiMgr mgr = new LorvevelMmiMgr(Recorder.connect(earbuds));
        Recorder rec = new Recorder();
        mgr.addListener(rec.listener(LorvevelMmiListener.class));
        RaceStage.gIsAgentRight = true;
        // A static list that persists between tests. Clearing it keeps gestures from earlier tests
        // out of this run.
        KeyActionInfo.gToSetGestureSetting.clear();
        KeyActionInfo.gToSetGestureSetting.add(new LorvevelGestureInfo(1, 1)); // left tap: volume up
        KeyActionInfo.gToSetGestureSetting.add(new LorvevelGestureInfo(2, 2)); // right tap: volume down

        // A non-ASCII name checks that the name is written as UTF-8 bytes, as the assertion below
        // decodes it.
        mgr.runStage(new MmiStageSetAudioPath(mgr, (byte) 1), new MmiStageSetClassicDeviceName(mgr, "耳机"),
                new MmiStageSetKeyMap(mgr), new MmiStageSetKeyMapRelay(mgr));

        assertTrue(rec.await("onAllStagesCompleted"));
        // One onSetKeyMap per key-map stage: the local stage reports first argument 0 and the
        // relay reports 1.
        assertEquals(Arrays.asList("onSetAudioPath:0", "onSetDeviceName:0,0", "onSetKeyMap:0,0",
                "onSetKeyMap:1,0", "onAllStagesCompleted"), rec.calls);
        // The audio path byte passed to the stage is stored as given.
        assertEquals(1, earbuds.getAgent().audioPath);
        assertEquals("耳机", new String(earbuds.getAgent().nvKeys.get(0xF203), StandardCharsets.UTF_8));
        // the agent (right) holds the even gesture, the partner the odd one
        assertEquals("00000B0078070101", Converter.bytes2HexStrWithoutSeparator(earbuds.getAgent().nvKeys.get(0xF2E7)));
        assertEquals("00000A0078070101", Converter.bytes2HexStrWithoutSeparator(earbuds.getPartner().nvKeys.get(0xF2E7)));
    }
}
