/*
 * Tests the BLE manager singleton end to end on Robolectric. connect installs a shadow GATT
 * carrying a writable characteristic and a notifying one. A recording listener turns every
 * callback into a string in mEvents, and the tests assert on that sequence. Each test resets the
 * singleton and enables the adapter, then drives the main looper by hand with idle, while waitFor
 * polls for work that lands later. Writes are observed through the shadow's latest written bytes,
 * and replies are injected by calling the GATT callback's onCharacteristicChanged directly.
 */
package com.ixreno.contro.blelibrary.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.ixreno.contro.blelibrary.callback.BleManagerListener;
import com.ixreno.contro.blelibrary.callback.BleScanCallback;
import com.ixreno.contro.blelibrary.common.BleConstants;
import com.ixreno.contro.blelibrary.tool.HexUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * BleProfileManager against a GATT peer stand-in (Robolectric's shadow GATT with the UART-style
 * service of BleConstants).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BleProfileManagerTest {

    /**
     * A thread-safe list, because waitFor reads it on the test thread while callbacks append to
     * it.
     */
    private final List<String> mEvents = new CopyOnWriteArrayList<>();
    private final BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
    private final BluetoothDevice mDevice = mAdapter.getRemoteDevice("00:11:22:33:44:55");
    private BleProfileManager mManager;
    private BluetoothGatt mGatt;
    private BluetoothGattCharacteristic mRx, mTx;

    @Before
    public void setUp() {
        // Clears the singleton by reflection so that each test gets a fresh manager bound to this
        // test's application rather than one left over from an earlier connection.
        ReflectionHelpers.setStaticField(BleProfileManager.class, "mInstance", null);
        // The manager is always built with the adapter already enabled.
        shadowOf(mAdapter).setEnabled(true);
        mManager = BleProfileManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void queuedCommandsRepliesTimeoutAndConnectionEventsReachListeners() throws Exception {
        // This test calls init first; commandSentBeforeInitIsWrittenAndAnswered covers the path
        // without it.
        mManager.init();
        ShadowBluetoothGatt peer = connect();
        // By the time connect returns, all three connection callbacks have fired, in this order.
        assertEquals(Arrays.asList("connecting", "connected", "ready"), mEvents);

        // A command is written; its reply, split over two notifications, reaches the listener whole.
        byte[] cmd = {0x05, 0x5A, 0x02, 0x00, 0x01, 0x0A};
        mManager.sendDataToDevice(cmd);
        // The write may need looper turns, so the test polls until the peer's latest written bytes
        // equal the command.
        waitFor(() -> Arrays.equals(cmd, peer.getLatestWrittenBytes()));
        notifyPeer(peer, mTx, 0x05, 0x5B, 0x03);
        notifyPeer(peer, mTx, 0x00, 0x01, 0x0A, 0x00);
        // The reply reaches the listener as one hex string: the 3 bytes 055b03 and the 4 bytes
        // 00010a00 joined into one 7-byte reply.
        waitFor(() -> mEvents.contains("055b0300010a00"));

        // The peer takes no write: the next command waits for the 8 s timeout, which drops the
        // partial reply gathered meanwhile.
        peer.setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
        byte[] lost = {0x05, 0x5A, 0x02, 0x00, 0x03, 0x0A};
        byte[] next = {0x05, 0x5A, 0x02, 0x00, 0x02, 0x0A};
        // lost is attempted but fails at the peer, and next has to wait behind it.
        mManager.sendDataToDevice(lost);
        mManager.sendDataToDevice(next);
        // With writes failing, the peer's latest written bytes stay at cmd, so the attempt can
        // only be seen through the value set on mRx.
        waitFor(() -> Arrays.equals(lost, mRx.getValue()));
        // 7 s of looper time is short of the timeout, so next is still waiting.
        idle(7000);
        peer.setWriteCharacteristicResult(BluetoothGatt.GATT_SUCCESS);
        // Only three bytes of a reply arrive, inside the timeout window.
        notifyPeer(peer, mTx, 0x05, 0x5B, 0x03);
        // Gives any work started by the notification time to finish before the looper runs.
        Thread.sleep(100);
        idle(0);
        // Still cmd, which proves next has not gone out before the timeout.
        assertArrayEquals(cmd, peer.getLatestWrittenBytes());
        // Another 1 s brings looper time to 7000 + 1000 = 8000 ms, so the timeout fires and next
        // is written.
        idle(1000);
        waitFor(() -> Arrays.equals(next, peer.getLatestWrittenBytes()));
        notifyPeer(peer, mTx, 0x05, 0x5B, 0x02, 0x00, 0x02, 0x0A);
        // The event must equal exactly 055b0200020a, so no bytes from the earlier three-byte
        // fragment were put in front of it.
        waitFor(() -> mEvents.contains("055b0200020a"));

        mManager.disconnectDevice();
        idle(100);
        // Events 0 to 2 are the connection callbacks and 3 and 4 are the two replies, so indices 5
        // and 6 must be the disconnect pair, in this order.
        assertEquals(Arrays.asList("disconnecting", "disconnect"), mEvents.subList(5, 7));
    }

    @Test
    public void commandSentBeforeInitIsWrittenAndAnswered() throws Exception {
        // There is no init call here, so connecting, writing and receiving the reply must all work
        // without it.
        ShadowBluetoothGatt peer = connect();
        byte[] cmd = {0x05, 0x5A, 0x02, 0x00, 0x01, 0x0A};
        mManager.sendDataToDevice(cmd);
        waitFor(() -> Arrays.equals(cmd, peer.getLatestWrittenBytes()));
        // A complete reply in one notification is passed on as one event.
        notifyPeer(peer, mTx, 0x05, 0x5B, 0x02, 0x00, 0x01, 0x0A);
        waitFor(() -> mEvents.contains("055b0200010a"));
    }

    @Test
    public void scanResultsReachScanCallback() {
        List<BluetoothDevice> found = new CopyOnWriteArrayList<>();
        BleScanCallback callback = new BleScanCallback() {
            @Override
            public void onScanDevice(BluetoothDevice device) {
                found.add(device);
            }

            @Override
            public void onScanNoSupport() {
                mEvents.add("no support");
            }

            @Override
            public void onAlreadyScan() {
                mEvents.add("already");
            }
        };
        // Queues one result with RSSI -50 for the shadow LE scanner to report once a scan starts.
        shadowOf(mAdapter.getBluetoothLeScanner()).addScanResult(new ScanResult(mDevice, null, -50, 0));
        mManager.startScanDevice(callback);
        idle(400);
        // A second start while the first scan is running must report onAlreadyScan.
        mManager.startScanDevice(callback);
        mManager.stopScanDevice();
        assertEquals(mDevice, found.get(0));
        // mEvents holds exactly one entry, so onScanNoSupport was not called and onAlreadyScan was
        // called once.
        assertEquals(Arrays.asList("already"), mEvents);
    }

    /** Connects to a peer serving the UART-style service, the listener recording each event. */
    private ShadowBluetoothGatt connect() {
        // mRx can be written and read, and mTx notifies. mRx gets a one-byte value so that
        // getValue is not null before any write.
        BluetoothGattService service = new BluetoothGattService(BleConstants.RX_SERVICE_UUID, 0);
        mRx = new BluetoothGattCharacteristic(BleConstants.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ, 0);
        mRx.setValue(new byte[]{0});
        mTx = new BluetoothGattCharacteristic(BleConstants.TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        // The standard Client Characteristic Configuration descriptor, which a client writes to
        // turn on notifications.
        mTx.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
        service.addCharacteristic(mRx);
        service.addCharacteristic(mTx);
        // The interceptor runs when the manager opens a GATT connection. It captures that GATT,
        // gives it the service to discover and allows notifications on mTx.
        shadowOf(mDevice).setGattConnectionInterceptor(gatt -> {
            mGatt = gatt;
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).allowCharacteristicNotification(mTx);
        });
        // Connection callbacks append a fixed word and onDataWrite appends the bytes as hex, so
        // tests compare event order as plain strings.
        mManager.registerListener(new BleManagerListener() {
            @Override
            public void onConnecting(BluetoothDevice device) {
                mEvents.add("connecting");
            }

            @Override
            public void onConnectSuccess(BluetoothDevice device) {
                mEvents.add("connected");
            }

            @Override
            public void onDeviceReady(BluetoothDevice device) {
                mEvents.add("ready");
            }

            @Override
            public void onDisConnecting(BluetoothDevice device) {
                mEvents.add("disconnecting");
            }

            @Override
            public void onDisConnect(BluetoothDevice device) {
                mEvents.add("disconnect");
            }

            @Override
            public void onDataWrite(byte[] data) {
                mEvents.add(HexUtil.encodeHexStr(data));
            }
        });
        mManager.connectDevice(mDevice);
        // Runs posted work so that the interceptor has set mGatt before shadowOf reads it below.
        idle(0);
        ShadowBluetoothGatt peer = shadowOf(mGatt);
        // Reports the link as up to the GATT callback; the 1 s of looper time after it is what
        // lets ready arrive before connect returns.
        peer.notifyConnection(mDevice.getAddress());
        idle(1000);
        return peer;
    }

    private void notifyPeer(ShadowBluetoothGatt peer, BluetoothGattCharacteristic tx, int... bytes) {
        byte[] value = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            // Casting each int lets callers write 0x5B and the like without byte casts; values
            // above 127 wrap to negative bytes.
            value[i] = (byte) bytes[i];
        }
        // Calls the GATT callback directly on the test thread, as if the peer had sent a
        // notification.
        peer.getGattCallback().onCharacteristicChanged(mGatt, tx, value);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of a 10 ms sleep plus a looper turn, about 2 s, before the final check
        // fails the test.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertEquals(true, condition.getAsBoolean());
    }

    private void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs everything due by then; idle(0)
        // runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
