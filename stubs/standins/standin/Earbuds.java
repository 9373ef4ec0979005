package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the earbuds (a true-wireless pair with the chip the com.lorvevel SDK speaks RACE
 * to): under Robolectric a paired Bluetooth device whose RFCOMM socket (see EarbudsSocketShadow) it
 * serves. The agent answers the RACE commands the SDK sends, the partner answers the ones relayed
 * to it (0x0D01), and each side keeps what it is told: settings, FOTA pages, states, its version
 * and battery. After a commit both reboot: the link drops and can be connected again. Tests and
 * the launcher configure it (versions, battery, injected replies).
 */
public class Earbuds {
    private static final String TAG = "Earbuds";
    private static final Map<String, Earbuds> sInstalled = new HashMap<>();

    /** One earbud's state. */
    public static class Side {
        public String version;
        public int battery = 100;
        public int fotaState = 0;
        /** FOTA flash pages (256 bytes) by address, and the addresses whose CRC did not match. */
        public final TreeMap<Long, byte[]> pages = new TreeMap<>();
        public final Set<Long> badPages = new HashSet<>();
        public final Map<Integer, byte[]> nvKeys = new HashMap<>();
        /** Values of the 0x2C82/0x2C83 modules: 0 touch, 1 auto power-off, 2 in-ear, 6 sidetone. */
        public final Map<Integer, byte[]> modules = new HashMap<>();
        public byte[] keyActions;
        public byte[] ancUserTrigger;
        public byte audioPath;
        public boolean dspResumed;
        public boolean leakageDetecting;
        public byte leakageResult = 1;

        Side(String version) {
            this.version = version;
            modules.put(0, new byte[]{1});
            modules.put(1, new byte[]{1, 0, 30, 0});
            modules.put(2, new byte[]{1});
            modules.put(6, new byte[]{0, 0});
        }

        /** At least one page, and every page matched its CRC. */
        public boolean imageIntact() {
            return !pages.isEmpty() && badPages.isEmpty();
        }

        /** The pages in address order. */
        public byte[] image() {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (byte[] page : pages.values()) {
                out.write(page, 0, page.length);
            }
            return out.toByteArray();
        }
    }

    private final String mAddress;
    private final BluetoothDevice mDevice;
    private final Side mAgent = new Side("1_1_1_1_1_203_20220322_R");
    private final Side mPartner = new Side("1_1_1_1_1_203_20220322_L");
    public String serialNumber = "SN04E20220322001";
    public byte ancFilterIndex = 3;
    /** Replies given instead of the normal answer, by race id; a null entry gives no answer. */
    private final Map<Integer, LinkedList<byte[]>> mInjected = new HashMap<>();
    private EarbudsSocketShadow mSocket;
    private Thread mServeThread;
    private boolean mRebootPending;
    private int mConnectCount;

    private Earbuds(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        mAddress = address;
        mDevice = adapter.getRemoteDevice(address);
        shadowOf(mDevice).setName(name);
        shadowOf(mDevice).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(mDevice);
        shadowOf(adapter).setBondedDevices(bonded);
    }

    /** Pairs earbuds of this name and address with the phone (Bluetooth on). */
    public static synchronized Earbuds install(String name, String address) {
        Earbuds earbuds = new Earbuds(name, address);
        sInstalled.put(address, earbuds);
        return earbuds;
    }

    static synchronized Earbuds find(String address) {
        return sInstalled.get(address);
    }

    static synchronized void socketClosed(EarbudsSocketShadow socket) {
        for (Earbuds earbuds : sInstalled.values()) {
            earbuds.closeLink(socket);
        }
    }

    static synchronized void uninstallAll() {
        for (Earbuds earbuds : sInstalled.values()) {
            earbuds.dropLink();
        }
        sInstalled.clear();
    }

    public String getAddress() {
        return mAddress;
    }

    public Side getAgent() {
        return mAgent;
    }

    public Side getPartner() {
        return mPartner;
    }

    public synchronized boolean isConnected() {
        return mSocket != null;
    }

    /** How many times a socket was connected to the earbuds. */
    public synchronized int getConnectCount() {
        return mConnectCount;
    }

    /** The next command of this race id (the inner one, when relayed) gets raw, or no answer for null. */
    public synchronized void injectReply(int raceId, byte[] raw) {
        LinkedList<byte[]> replies = mInjected.get(raceId);
        if (replies == null) {
            replies = new LinkedList<>();
            mInjected.put(raceId, replies);
        }
        replies.add(raw);
    }

    /** Ends the link from the earbuds' side. */
    public synchronized void dropLink() {
        if (mSocket != null) {
            closeLink(mSocket);
        }
    }

    /** Runs the main looper until the condition holds (10 s at most); the SDK's work runs there. */
    public static boolean idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    // == the link ===================================================================================

    synchronized void serve(final EarbudsSocketShadow socket) {
        dropLink();
        mSocket = socket;
        mConnectCount++;
        mServeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                serveLoop(socket);
            }
        }, "Earbuds-" + mAddress);
        mServeThread.setDaemon(true);
        mServeThread.start();
    }

    /** Reads whole commands from the phone and writes the answers, on one thread. */
    private void serveLoop(EarbudsSocketShadow socket) {
        PipedInputStream sink = socket.getOutputStreamSink();
        PipedOutputStream feeder = socket.getInputStreamFeeder();
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try {
            int n;
            while ((n = sink.read(buf)) > 0) {
                pending.write(buf, 0, n);
                byte[] data = pending.toByteArray();
                int pos = 0;
                while (data.length - pos >= 4) {
                    if (data[pos] != 0x05) {
                        pos++;
                        continue;
                    }
                    int total = 4 + le16(data, pos + 2);
                    if (data.length - pos < total) {
                        break;
                    }
                    byte[] cmd = Arrays.copyOfRange(data, pos, pos + total);
                    pos += total;
                    byte[] reply;
                    boolean reboot;
                    synchronized (this) {
                        if (mSocket != socket) {
                            return;
                        }
                        reply = answer(cmd);
                        reboot = mRebootPending;
                    }
                    if (reply != null) {
                        feeder.write(reply);
                        feeder.flush();
                    }
                    if (reboot) {
                        reboot(socket);
                        return;
                    }
                }
                pending.reset();
                pending.write(data, pos, data.length - pos);
            }
        } catch (IOException e) {
            Log.d(TAG, "link ended: " + e);
        } finally {
            closeLink(socket);
        }
    }

    private synchronized void closeLink(EarbudsSocketShadow socket) {
        if (mSocket != socket) {
            return;
        }
        mSocket = null;
        try {
            socket.getInputStreamFeeder().close();
            socket.getOutputStreamSink().close();
        } catch (IOException e) {
            Log.d(TAG, "close: " + e);
        }
        if (mServeThread != null && mServeThread != Thread.currentThread()) {
            mServeThread.interrupt();
        }
        mServeThread = null;
    }

    /** After the commit: a side whose image is intact takes state 0x0101; the link drops. */
    private synchronized void reboot(EarbudsSocketShadow socket) {
        mRebootPending = false;
        for (Side side : new Side[]{mAgent, mPartner}) {
            if (side.imageIntact()) {
                side.fotaState = 0x0101;
            }
        }
        closeLink(socket);
    }

    // == the commands ===============================================================================

    private byte[] answer(byte[] cmd) {
        if (cmd.length < 6 || (cmd[1] & 0xFF) != 0x5A) {
            return null;
        }
        if (le16(cmd, 4) == 0x0D01) {
            byte[] inner = Arrays.copyOfRange(cmd, 8, cmd.length);
            byte[] innerReply = inner.length >= 6 ? answer(mPartner, inner) : null;
            return innerReply == null ? null : packet(0x5D, 0x0D01, concat(new byte[]{0x05, 0x00}, innerReply));
        }
        return answer(mAgent, cmd);
    }

    private byte[] answer(Side side, byte[] cmd) {
        int id = le16(cmd, 4);
        LinkedList<byte[]> injected = mInjected.get(id);
        if (injected != null && !injected.isEmpty()) {
            return injected.poll();
        }
        byte[] p = Arrays.copyOfRange(cmd, 6, cmd.length);
        switch (id) {
            case 0x0900: // audio path: [module id 2][path]
                side.audioPath = p[2];
                return packet(0x5B, id, new byte[]{p[0], p[1], 0});
            case 0x0A01: // write NV key: [id 2][data]
                side.nvKeys.put(le16(p, 0), Arrays.copyOfRange(p, 2, p.length));
                return packet(0x5B, id, new byte[]{0});
            case 0x0A0A: // key actions to RAM
                side.keyActions = p;
                return packet(0x5B, id, new byte[]{0});
            case 0x0E02: // resume DSP
                side.dspResumed = true;
                return packet(0x5B, id, new byte[]{0});
            case 0x0E13: { // leakage detection: [mode][enable]
                side.leakageDetecting = p[1] == 1;
                byte[] r = new byte[15];
                r[13] = mAgent.leakageResult;
                r[14] = mPartner.leakageResult;
                return packet(0x5D, id, r);
            }
            case 0x0E14: // ANC user trigger: [..][mode]..
                side.ancUserTrigger = p;
                return packet(0x5B, id, new byte[]{0, p[1], ancFilterIndex});
            case 0x2C82: // set module: [module 2][value]
                side.modules.put(le16(p, 0), Arrays.copyOfRange(p, 2, p.length));
                return packet(0x5B, id, new byte[]{0, p[0], p[1]});
            case 0x2C83: { // get module: [module 2]
                byte[] value = side.modules.get(le16(p, 0));
                if (value == null) {
                    return packet(0x5B, id, new byte[]{(byte) 0xFF, p[0], p[1]});
                }
                return packet(0x5B, id, concat(new byte[]{0, p[0], p[1]}, value));
            }
            case 0x1C01: // check integrity: [storage type]
                return packet(0x5B, id, new byte[]{(byte) (side.imageIntact() ? 0 : 1), p[0]});
            case 0x1C03: // cancel
                return packet(0x5B, id, new byte[]{0});
            case 0x1C06: // write state: [state 2]
                side.fotaState = le16(p, 0);
                return packet(0x5B, id, new byte[]{0});
            case 0x1C07: { // version: [role]
                byte[] version = (p[0] == 0 ? mAgent : mPartner).version.getBytes(StandardCharsets.US_ASCII);
                return packet(0x5D, id, concat(new byte[]{0, p[0], (byte) version.length}, version));
            }
            case 0x1C13: // TWS write state: [agent 2][partner 2]
                mAgent.fotaState = le16(p, 0);
                mPartner.fotaState = le16(p, 2);
                return packet(0x5D, id, new byte[]{0});
            case 0x1C14: // TWS query state
                return packet(0x5D, id, new byte[]{0, (byte) mAgent.fotaState, (byte) (mAgent.fotaState >> 8),
                        (byte) mPartner.fotaState, (byte) (mPartner.fotaState >> 8)});
            case 0x1C19: // TWS FOTA preparation: [role]
                return packet(0x5D, id, new byte[]{0, p[0]});
            case 0x1C08: // commit, then reboot
                mRebootPending = true;
                return packet(0x5B, id, new byte[]{0});
            case 0x0CD6: // TWS battery: [role]
                return packet(0x5D, id, new byte[]{0, (byte) mAgent.battery, (byte) mPartner.battery});
            case 0x0402: { // program page: [storage type][CRC][address 4][256 data]
                long address = le32(p, 2);
                byte[] data = Arrays.copyOfRange(p, 6, 6 + 256);
                side.pages.put(address, data);
                if (crc8(data) == p[1]) {
                    side.badPages.remove(address);
                } else {
                    side.badPages.add(address);
                }
                return packet(0x5B, id, new byte[]{0, p[0], p[2], p[3], p[4], p[5]});
            }
            case 0x0404: { // erase: [storage type][address 4][length 4]
                long address = le32(p, 1);
                long end = address + le32(p, 5);
                side.pages.subMap(address, end).clear();
                side.badPages.removeIf(a -> a >= address && a < end);
                return packet(0x5B, id, new byte[]{0, p[0], p[1], p[2], p[3], p[4]});
            }
            case 0x0304: { // serial number
                byte[] sn = serialNumber.getBytes(StandardCharsets.US_ASCII);
                return packet(0x5B, id, concat(new byte[]{0, (byte) sn.length}, sn));
            }
            default:
                return packet(0x5B, id, new byte[]{(byte) 0xFF});
        }
    }

    /** CRC-8, polynomial 0x07, initial 0. */
    public static byte crc8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 0x80) != 0 ? ((crc << 1) ^ 0x07) & 0xFF : (crc << 1) & 0xFF;
            }
        }
        return (byte) crc;
    }

    /** A whole RACE packet. */
    public static byte[] packet(int type, int raceId, byte[] payload) {
        int len = payload.length + 2;
        return concat(new byte[]{0x05, (byte) type, (byte) len, (byte) (len >> 8),
                (byte) raceId, (byte) (raceId >> 8)}, payload);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    private static int le16(byte[] b, int i) {
        return (b[i] & 0xFF) | ((b[i + 1] & 0xFF) << 8);
    }

    private static long le32(byte[] b, int i) {
        return (le16(b, i) | ((long) le16(b, i + 2) << 16)) & 0xFFFFFFFFL;
    }
}
