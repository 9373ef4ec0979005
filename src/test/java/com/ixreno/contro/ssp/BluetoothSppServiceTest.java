/*
 * Tests the classic SPP service and its HFP companion on Robolectric with one bonded device. The
 * tests build services directly and reach their data thread and socket by reflection. They act as
 * the peer through the shadow socket's streams: bytes the app writes are read from the output
 * sink, and bytes written to the input feeder reach the app. AsyncTask executors are swapped to
 * control when and where the restart task runs.
 */
package com.ixreno.contro.ssp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.LockSupport;

import standin.EarbudsSocketShadow;

/**
 * The classic Bluetooth service on a bonded, connected headset whose RFCOMM socket streams the
 * test serves as the peer.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BluetoothSppServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice mDevice = mAdapter.getRemoteDevice("00:11:22:33:44:66");

    @Before
    public void setUp() {
        // sppList and remoteDevice are static and outlive each test, so both are reset here.
        BluetoothSppService.sppList.clear();
        ReflectionHelpers.setStaticField(BluetoothSppService.class, "remoteDevice", null);
        shadowOf(mAdapter).setEnabled(true);
        // Tests that expect a socket to mDevice rely on it being the only bonded device.
        shadowOf(mAdapter).setBondedDevices(Collections.singleton(mDevice));
    }

    @Test
    public void bootStartsHfpServiceWhichRestartsSppServiceOnConnectedHeadset() {
        // Idling the main looper delivers the boot broadcast, which must start
        // BluetoothHfpService.
        mApp.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        Intent hfp = shadowOf(mApp).getNextStartedService();
        assertEquals(BluetoothHfpService.class.getName(), hfp.getComponent().getClassName());

        // A headset proxy with mDevice connected, so a request for the HEADSET profile proxy finds
        // that device.
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(mDevice);
        shadowOf(mAdapter).setProfileProxy(BluetoothProfile.HEADSET, headset);
        // Tasks handed to AsyncTask are queued here and run only when runAll is called.
        PausedExecutorService executor = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(executor);
        Robolectric.buildService(BluetoothHfpService.class, hfp).create().startCommand(0, 1);
        executor.runAll(); // the restart task's own 3 s + 2 s pauses

        String spp = BluetoothSppService.class.getName();
        // The expected order is a stop of the SPP service followed by a fresh start of it.
        assertEquals(spp, shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        assertEquals(spp, shadowOf(mApp).getNextStartedService().getComponent().getClassName());
    }

    /** Robolectric's socket with the earbuds stand-in, noting the thread that connects it. */
    @Implements(BluetoothSocket.class)
    public static class ConnectThreadShadow extends EarbudsSocketShadow {
        /**
         * volatile because the connecting thread writes it and the test thread reads it.
         */
        static volatile Thread sConnectThread;

        @Implementation
        @Override
        protected void connect() throws IOException {
            // Records the thread before delegating, so the test can check that connecting happens
            // off the main thread.
            sConnectThread = Thread.currentThread();
            super.connect();
        }
    }

    @Test
    @Config(shadows = ConnectThreadShadow.class)
    public void sppServiceSyncsTimeAndAnswersThePeer() throws Exception {
        BluetoothSppService service = Robolectric.buildService(BluetoothSppService.class).create().get();
        // The socket is taken from the data thread, which shows that the link was made and handed
        // over.
        BluetoothSocket socket = ReflectionHelpers.getField(dataThread(service), "dataSocket");
        assertEquals(mDevice, socket.getRemoteDevice());
        // A connect on the main looper's thread would fail this check.
        assertNotEquals(Looper.getMainLooper().getThread(), ConnectThreadShadow.sConnectThread);
        ShadowBluetoothSocket peer = shadowOf(socket);
        InputStream fromApp = peer.getOutputStreamSink();
        // Right after connecting, the app must send AT+TIME with 14 digits and then AT+SN; read
        // stops at the first AT+SN line.
        assertTrue(read(fromApp, "AT+SN\r\n").matches("AT\\+TIME=\\d{14}\r\nAT\\+SN\r\n"));

        // The peer's serial answer, sent without a line ending, must be followed by a status
        // request.
        peer.getInputStreamFeeder().write("AT+SN:0001".getBytes());
        assertEquals("AT+GS_STATUS\r\n", read(fromApp, "\r\n"));
        // When the peer sends AT+GET_STEP, the app must send back the same command ended by CRLF.
        peer.getInputStreamFeeder().write("AT+GET_STEP".getBytes());
        assertEquals("AT+GET_STEP\r\n", read(fromApp, "\r\n"));
        // Closing the feeder ends the input stream that the data thread reads.
        peer.getInputStreamFeeder().close();
    }

    @Test
    public void peerDroppingTheLinkRestartsSppService() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.BLUETOOTH); // at install, for target SDK 30
        // The executor below waits while this HFP service is in sppList.
        BluetoothHfpService hfp = Robolectric.buildService(BluetoothHfpService.class).create().startCommand(0, 1).get();
        // as on the phone: the restart task has stopped the SPP service before the data thread goes on
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            // Each task runs on its own thread, while the submitting thread waits up to 200 parks
            // of 10 ms, 2 s in all, for hfp to leave sppList.
            new Thread(task).start();
            for (int i = 0; i < 200 && BluetoothSppService.sppList.contains(hfp); i++) {
                LockSupport.parkNanos(10_000_000);
            }
        });
        BluetoothSppService service = Robolectric.buildService(BluetoothSppService.class).create().get();
        Thread dataThread = dataThread(service);
        AtomicReference<Throwable> uncaught = new AtomicReference<>();
        // Catches any exception the data thread throws after the link drops; the test requires
        // that there is none.
        dataThread.setUncaughtExceptionHandler((thread, e) -> uncaught.set(e));
        // Closing the input feeder ends the app's read, as when the peer drops the link.
        shadowOf((BluetoothSocket) ReflectionHelpers.getField(dataThread, "dataSocket")).getInputStreamFeeder().close();
        // Waits up to 5 s for the data thread to end before checking for an uncaught exception.
        dataThread.join(5000);
        assertNull(uncaught.get());

        Intent restarted = null;
        // Polls up to 100 times at 50 ms, 5 s in all, for the SPP service to be started again.
        for (int i = 0; i < 100 && restarted == null; i++) {
            Thread.sleep(50); // the restart task waits 3 s
            restarted = shadowOf(mApp).getNextStartedService();
        }
        assertEquals(BluetoothSppService.class.getName(), restarted.getComponent().getClassName());
        // The restarted service must connect and send the same opening lines as a first start.
        service = Robolectric.buildService(BluetoothSppService.class, restarted).create().get();
        BluetoothSocket socket = ReflectionHelpers.getField(dataThread(service), "dataSocket");
        assertTrue(read(shadowOf(socket).getOutputStreamSink(), "AT+SN\r\n").matches("AT\\+TIME=\\d{14}\r\nAT\\+SN\r\n"));
    }

    @Test
    public void discoveryConnectsOnlyToAPairedDevice() throws Exception {
        // With no bonded devices, the only device the service hears about is the one found below.
        shadowOf(mAdapter).setBondedDevices(Collections.emptySet());
        BluetoothSppService service = Robolectric.buildService(BluetoothSppService.class).create().get();
        BluetoothDevice found = mAdapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(found).setName("Speaker");
        // A found device that is not bonded must not start a client connect thread.
        mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ReflectionHelpers.getField(service, "mClientConnectThread"));

        // Once the device is bonded, the same found broadcast must end in a data socket to it.
        shadowOf(found).setBondState(BluetoothDevice.BOND_BONDED);
        mApp.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(found, ((BluetoothSocket) ReflectionHelpers.getField(dataThread(service), "dataSocket")).getRemoteDevice());
    }

    /** The service's data thread, once its connect thread has made the link. */
    private static Thread dataThread(BluetoothSppService service) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about 2 s, for mBtDataThread to be set, and returns the
        // field even if it is still null.
        for (int i = 0; i < 200 && ReflectionHelpers.getField(service, "mBtDataThread") == null; i++) {
            Thread.sleep(10);
        }
        return ReflectionHelpers.getField(service, "mBtDataThread");
    }

    /** What the app wrote to the peer, up to the given end. */
    private String read(InputStream in, String end) throws Exception {
        StringBuilder text = new StringBuilder();
        // Reads one byte at a time until the text ends with end. The 200 rounds count reads and 10
        // ms waits alike, and whatever arrived is returned when they run out.
        for (int i = 0; i < 200 && !text.toString().endsWith(end); i++) {
            if (in.available() > 0) {
                // Each byte becomes one char, which fits the ASCII AT commands exchanged here.
                text.append((char) in.read());
            } else {
                Thread.sleep(10);
            }
        }
        return text.toString();
    }
}
