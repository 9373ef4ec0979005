/*
 * Drives "check online" on OtaUpgradeActivity against an upgrade server that UpgradeServer starts
 * on a temporary folder. setUp writes two random images and a version file under a folder named
 * DEVICE, then points RetrofitHandler at the server through a system property. checkOnline stores
 * the earbuds' version string under key_VER and clicks the button. The tests cover a newer
 * version, which downloads both images, an equal version and a stopped server.
 */
package com.telrotra.contro.gearphone.module.main.fragment.ota.v;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.telrotra.contro.gearphone.R;
import com.telrotra.contro.gearphone.net.RetrofitHandler;
import com.telrotra.contro.gearphone.utils.SPUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.UpgradeServer;

/** "check online" in OtaUpgradeActivity against the upgrade server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OnlineUpdateTest {
    /**
     * Names the folder that holds the images, and every stored version string starts with it.
     */
    private static final String DEVICE = "A3G_BY_G02_SY22_EQ0";
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();
    private String mBaseUrl;
    /**
     * Different sizes and seeds, so a swapped left and right download would fail the byte
     * comparison.
     */
    private byte[] mRight = new byte[300000];
    private byte[] mLeft = new byte[200000];
    private OtaUpgradeActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // Fixed seeds make the image contents repeatable from run to run.
        new Random(7).nextBytes(mRight);
        new Random(8).nextBytes(mLeft);
        File dir = mFolder.newFolder(DEVICE);
        Files.write(new File(dir, "right.bin").toPath(), mRight);
        Files.write(new File(dir, "left.bin").toPath(), mLeft);
        // The server offers version 101, so a stored _100_ is older and _101_ is equal.
        Files.write(new File(dir, "version.properties").toPath(), "rightVersion=101\nleftVersion=101\n".getBytes());
        // start returns the base URL that both the system property and stop use.
        mBaseUrl = UpgradeServer.start(0, mFolder.getRoot());
        System.setProperty(RetrofitHandler.KEY_BASE_URL, mBaseUrl);
    }

    @After
    public void tearDown() {
        UpgradeServer.stop(mBaseUrl);
        // Cleared so the property does not leak into other tests in the same JVM.
        System.clearProperty(RetrofitHandler.KEY_BASE_URL);
    }

    private void checkOnline(String version) {
        SPUtils.put("key_VER", version);
        mActivity = Robolectric.buildActivity(OtaUpgradeActivity.class).setup().get();
        mActivity.findViewById(R.id.tv_ota_check_online).performClick();
    }

    /**
     * Polls for up to 10 s of wall-clock time, running the main looper each round, because the
     * server and the network calls take real time that the looper's clock alone does not give
     * them.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Returns quietly on timeout; the assertion after each wait reports the failure.
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void newerVersionDownloadsBothImagesAndEnablesUpgrade() throws Exception {
        checkOnline(DEVICE + "_100_20220905_L");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof UpdateAppDialog);
        UpdateAppDialog dialog = (UpdateAppDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_update).performClick();
        // The upgrade button becoming enabled is the signal that both files are down.
        waitFor(() -> mActivity.btOtaUpgrade.isEnabled());

        assertTrue(mActivity.btOtaUpgrade.isEnabled());
        assertFalse(dialog.isShowing());
        assertArrayEquals(mRight, Files.readAllBytes(mActivity.rightOtaFile.toPath()));
        assertArrayEquals(mLeft, Files.readAllBytes(mActivity.leftOtaFile.toPath()));
    }

    @Test
    public void sameVersionOrServerDownToasts() throws Exception {
        checkOnline(DEVICE + "_101_20220905_L");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("暂无版本更新！", ShadowToast.getTextOfLatestToast());

        // Stopping the server makes the same click end in the network-error toast, and no update
        // dialog appears.
        UpgradeServer.stop(mBaseUrl);
        // Reset so the wait below does not see the first toast.
        ShadowToast.reset();
        mActivity.findViewById(R.id.tv_ota_check_online).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("网络错误，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateAppDialog);
    }
}
