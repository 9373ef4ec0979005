/*
 * Runs the app's whole connect-and-upgrade path through real activities. MainActivity's select
 * button opens DevListActivity, the picked address comes back as a result, and once the link is up
 * MainActivity starts OtaUpgradeActivity, which reads version and battery from the Earbuds object.
 * Robolectric only records started intents, so pick and upgradeScreen build each activity from the
 * captured intent and pause MainActivity as a real switch would. drive runs the main looper and
 * jumps its clock over the flow's short waits. The tests then check screen text, what each earbud
 * stored and how often it was connected.
 */
package com.telrotra.contro.gearphone.module.main.fragment.ota.v;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvevel.libbase.stage.RaceStage;
import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.manager.BtSppManager;
import com.telrotra.contro.gearphone.module.main.v.DevListActivity;
import com.telrotra.contro.gearphone.module.main.v.MainActivity;
import com.telrotra.contro.gearphone.net.RetrofitHandler;
import com.telrotra.contro.gearphone.utils.SPUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;
import java.util.function.BooleanSupplier;

import standin.Earbuds;

/** Pick and connect the earbuds from MainActivity's OtaFragment, then upgrade both, on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OtaUpgradeFlowTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private Earbuds mEarbuds;
    /**
     * Kept as a controller rather than an activity, so tests can pause and resume MainActivity
     * around the other screens.
     */
    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() {
        mEarbuds = Earbuds.install("G3P", "00:11:22:33:44:55");
        mEarbuds.getAgent().battery = 80; // the agent is the right earbud (its version ends in _R)
        mEarbuds.getPartner().battery = 60;
    }

    /** Runs the main looper; while waiting, moves its clock to the flow's next 1 s or 2 s step. */
    private static void drive(BooleanSupplier done) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // At most 5000 rounds of at least 2 ms each, so a flow that never finishes stops after at
        // least 10 s and the following assertion fails.
        for (int i = 0; i < 5000 && !done.getAsBoolean(); i++) {
            looper.idle();
            Thread.sleep(2);
            long wait = looper.getNextScheduledTaskTime().toMillis() - SystemClock.uptimeMillis();
            // Every fifth round, if the next task is due within 2 s, the clock jumps straight to
            // it, so 1 s and 2 s delays cost no real time. For example, a task 1500 ms away on
            // round i = 4 runs via idleFor(1500). Later or overdue tasks are left alone.
            if (i % 5 == 4 && wait > 0 && wait <= 2000) {
                looper.idleFor(Duration.ofMillis(wait));
            }
        }
    }

    /** "select" opens DevListActivity, which lists the paired devices; the one at address is picked. */
    private void pick(String address) {
        MainActivity main = mMain.get();
        main.findViewById(R.id.rl_select_left).performClick();
        // The click only records the intent. Its target is checked here, then the list activity is
        // built from that intent.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(DevListActivity.class.getName(), pick.getComponent().getClassName());
        // Paused before the next screen is built, as a real switch would do.
        mMain.pause();
        ActivityController<DevListActivity> devList = Robolectric.buildActivity(DevListActivity.class, pick).setup();
        ListView list = devList.get().findViewById(R.id.lv_dev_list);
        int position = 0;
        // Scans the adapter's rows for the one whose second line is the address. An absent address
        // walks past the end and fails there.
        while (!address.contentEquals(((TextView) list.getAdapter().getView(position, null, list)
                .findViewById(android.R.id.text2)).getText())) {
            position++;
        }
        list.performItemClick(null, position, 0);
        devList.pause();
        // The list's result intent goes back to MainActivity as the answer to its request, then
        // MainActivity resumes and acts on it.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(devList.get()).getResultIntent());
        mMain.resume();
    }

    /** Once connected and read, OtaFragment opens the upgrade screen. */
    private OtaUpgradeActivity upgradeScreen() throws InterruptedException {
        MainActivity main = mMain.get();
        // The connect and the reads run on, so this waits until MainActivity has started another
        // activity.
        drive(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent upgrade = shadowOf(main).getNextStartedActivity();
        assertEquals(OtaUpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        mMain.pause();
        return Robolectric.buildActivity(OtaUpgradeActivity.class, upgrade).setup().get();
    }

    private OtaUpgradeActivity connect() throws InterruptedException {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        pick(mEarbuds.getAddress());
        return upgradeScreen();
    }

    private void start(OtaUpgradeActivity upgrade, byte[] right, byte[] left) throws Exception {
        // The images are set directly and the button enabled, which skips the online download.
        upgrade.rightOtaFile = Files.write(new File(mFolder.getRoot(), "right.bin").toPath(), right).toFile();
        upgrade.leftOtaFile = Files.write(new File(mFolder.getRoot(), "left.bin").toPath(), left).toFile();
        upgrade.btOtaUpgrade.setEnabled(true);
        upgrade.btOtaUpgrade.performClick();
    }

    private static byte[] image(int seed) {
        // 40 blocks of 256 bytes (10240 in all). The failure test expects 40 pages on the partner,
        // one per block.
        byte[] image = new byte[40 * 256];
        new Random(seed).nextBytes(image);
        return image;
    }

    @Test
    public void pickedEarbudsConnectAndShowVersionAndBattery() throws Exception {
        OtaUpgradeActivity upgrade = connect();
        // The agent's version string is stored under key_VER, and the screen shows V plus that
        // string's 203 field.
        assertEquals("1_1_1_1_1_203_20220322_R", SPUtils.get("key_VER", ""));
        assertEquals("V203", upgrade.tv_ota_version_left_values.getText().toString());
        // The agent is the right earbud, so the partner's 60 shows on the left and the agent's 80
        // on the right.
        assertEquals("60%", upgrade.tv_ota_battery_left_values.getText().toString());
        assertEquals("80%", upgrade.tv_ota_battery_right_values.getText().toString());

        // "check online" also reads the earbuds' serial number, kept under key_CB
        System.setProperty(RetrofitHandler.KEY_BASE_URL, "http://127.0.0.1:9/");
        upgrade.tvOtaCheckOnline.performClick();
        drive(() -> mEarbuds.serialNumber.equals(SPUtils.get("key_CB", "")));
        // Cleared so the property does not reach other tests.
        System.clearProperty(RetrofitHandler.KEY_BASE_URL);
        assertEquals(mEarbuds.serialNumber, SPUtils.get("key_CB", ""));

        // connected now: "select" opens the upgrade screen at once
        mMain.resume();
        mMain.get().findViewById(R.id.rl_select_left).performClick();
        assertEquals(OtaUpgradeActivity.class.getName(),
                shadowOf(mMain.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aWrongPickIsDroppedSoSelectPicksAgain() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        // A bonded device added to Robolectric's adapter so that it shows up in the device list.
        bonded.add(adapter.getRemoteDevice("00:11:22:33:44:66")); // its link opens, it never answers
        shadowOf(adapter).setBondedDevices(bonded);
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        pick("00:11:22:33:44:66");
        // Waits until the socket reports connected, so the timeout below runs against an open
        // link.
        drive(() -> BtSppManager.getInstance().isConnect());
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the pending tasks, then advances the clock by the stage response timeout, so the
        // unanswered request fails and the link is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(RaceStage.DEFAULT_RSP_TIMEOUT_MS));
        assertFalse(BtSppManager.getInstance().isConnect());

        // The second pick works because select opens the device list again once the link is gone.
        pick(mEarbuds.getAddress());
        assertEquals("80%", upgradeScreen().tv_ota_battery_right_values.getText().toString());
    }

    @Test
    public void upgradeWritesEachImageAndSucceedsOnceTheEarbudsAreBack() throws Exception {
        OtaUpgradeActivity upgrade = connect();
        byte[] right = image(1);
        byte[] left = image(2);
        start(upgrade, right, left);
        // The success title is the end signal for the whole flow, reboot and reconnect included.
        drive(() -> "版本更新成功".contentEquals(upgrade.tvUpgradeStatusTitle.getText()));

        assertEquals("版本更新成功", upgrade.tvUpgradeStatusTitle.getText().toString());
        assertEquals(100, upgrade.sbUpgradeStatus.getProgress());
        // The right image goes to the agent because the agent is the right earbud.
        assertArrayEquals(right, mEarbuds.getAgent().image());
        assertArrayEquals(left, mEarbuds.getPartner().image());
        assertEquals(0x0101, mEarbuds.getPartner().fotaState);
        assertEquals(2, mEarbuds.getConnectCount()); // connected again after the reboot
    }

    @Test
    public void lowBatteryOrAFailedCheckStopsTheUpgrade() throws Exception {
        OtaUpgradeActivity upgrade = connect();
        // Lowered after connecting, so it is the check at upgrade start that reads it.
        mEarbuds.getPartner().battery = 10;
        start(upgrade, image(1), image(2));
        // The button is enabled again when the attempt ends, whether it failed or succeeded.
        drive(() -> upgrade.btOtaUpgrade.isEnabled());
        assertEquals("电量过低，取消更新", upgrade.tvUpgradeStatusTitle.getText().toString());
        // No page was written to either side: the battery check stops the upgrade before any image
        // is sent.
        assertTrue(mEarbuds.getAgent().pages.isEmpty() && mEarbuds.getPartner().pages.isEmpty());

        // the partner's image fails its check: no commit, no reboot
        mEarbuds.getPartner().battery = 60;
        // Injected after the battery is restored and before start, so the next send with this id
        // gets this reply.
        mEarbuds.injectReply(0x1C01, Earbuds.packet(0x5B, 0x1C01, new byte[]{1, 0}));
        start(upgrade, image(1), image(2));
        drive(() -> upgrade.btOtaUpgrade.isEnabled());
        assertEquals("更新失败", upgrade.tvUpgradeStatusTitle.getText().toString());
        // All 40 pages were still written; the failure comes afterwards, from the check.
        assertEquals(40, mEarbuds.getPartner().pages.size());
        // Still the first connection: with no reboot, no reconnect took place.
        assertEquals(1, mEarbuds.getConnectCount());
    }
}
