/*
 * Covers the 1562 LorvevelMmiMgr. A device name, key actions written to RAM and a leakage
 * detection run in one chain with the agent marked left, then the test decodes what the earbuds
 * received. A second test feeds a fixed packet to A2dpInfo and checks its text report, including
 * the fields it reports as unknown.
 */
package com.lorvevel.libmmi1562;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorvevel.Recorder;
import com.lorvevel.libbase.stage.RaceStage;
import com.lorvevel.libmmi1562.model.A2dpInfo;
import com.lorvevel.libmmi1562.model.KeyActionInfo;
import com.lorvevel.libmmi1562.stage.MmiStageLeakageDetection;
import com.lorvevel.libmmi1562.stage.MmiStageSetClassicDeviceName;
import com.lorvevel.libmmi1562.stage.MmiStageSetKeyActionToRam;
import com.lorvevel.libutils.Common.LorvevelGestureInfo;
import com.lorvevel.libutils.Converter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import standin.Earbuds;
import standin.EarbudsSocketShadow;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = EarbudsSocketShadow.class)
public class LorvevelMmiMgrTest {

    @Test
    public void nameKeyActionsAndLeakageDetectionReachTheEarbudsAndTheListener() throws Exception {
        Earbuds earbuds = Earbuds.install("G3P", "00:11:22:33:44:55");
        // Distinct per-side results, so the callback's [1, 5, 6] shows both values after the
        // leading 1, agent before partner.
        earbuds.getAgent().leakageResult = 5;
        earbuds.getPartner().leakageResult = 6;
        LorvevelMmiMgr mgr = new LorvevelMmiMgr(Recorder.connect(earbuds));
        Recorder rec = new Recorder();
        mgr.addListener(rec.listener(LorvevelMmiListener.class));
        // With the agent on the left, only one of the two gestures reaches its key actions, as the
        // single decoded entry shows.
        RaceStage.gIsAgentRight = false;
        KeyActionInfo.gToSetGestureSetting.clear();
        KeyActionInfo.gToSetGestureSetting.add(new LorvevelGestureInfo(1, 8)); // left tap: play
        KeyActionInfo.gToSetGestureSetting.add(new LorvevelGestureInfo(2, 1)); // right: not the agent's

        mgr.runStage(new MmiStageSetClassicDeviceName(mgr, "Buds"), new MmiStageSetKeyActionToRam(mgr),
                new MmiStageLeakageDetection(mgr, true));

        assertTrue(rec.await("onAllStagesCompleted"));
        assertEquals(Arrays.asList("onSetDeviceName:0,0", "onReloadNv:0,0", "onAncAdaptiveStatus:0,0,[1, 5, 6],null",
                "onAllStagesCompleted"), rec.calls);
        assertEquals("Buds", new String(earbuds.getAgent().nvKeys.get(0xF203)));
        // what the earbuds got reads back as the left tap's entry
        List<KeyActionInfo> keys = KeyActionInfo.ToStruct(Converter.bytes2HexStrWithoutSeparator(earbuds.getAgent().keyActions));
        assertEquals(1, keys.size());
        assertEquals(KeyActionInfo.TAP, keys.get(0).keyType);
        assertEquals(KeyActionInfo.AVRCP_PLAY, keys.get(0).keyEvent);
        // keyState is a bit mask. For AVRCP_PLAY only the CONNECTED bit is set.
        assertEquals(1 << KeyActionInfo.CONNECTED, keys.get(0).keyState);
        // an event no state list names is allowed in every state, as no action is
        assertEquals(-1, new KeyActionInfo(KeyActionInfo.TAP, KeyActionInfo.POWER_OFF).keyState);
    }

    @Test
    public void a2dpInfoReportsItsFieldsAndUnknowns() {
        byte[] packet = {5, 0x5D, 15, 0, 0, 0, 0, 2, (byte) 150, 0, 0, 0, 2, (byte) 0xFF, 53, -1, -1, -1, -1};
        // Pins the exact text, so field order, separators and the "unknown" wording are all part
        // of what is checked.
        assertEquals("Preferred_Rate: 2M, Latency: 150, Codec_Type: AAC, Min_Bit_Pool: unknown, Max_Bit_Pool: 53, "
                + "Bit_Rate: unknown", new A2dpInfo(packet).getReport());
    }
}
