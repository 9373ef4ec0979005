/*
 * Keeps at most one RFCOMM link current. connect starts a daemon thread that opens the socket,
 * makes the single writer thread and then reads until the link ends. readLoop buffers the bytes
 * and cutPackets splits them into whole packets, which are posted to the race listeners. connect,
 * disconnect and a failed write each increment mLinkSeq. setState, readLoop and runLink ignore a
 * thread whose sequence number is no longer current, so an older link changes no state and
 * delivers no packets.
 */
package com.lorvevel.liblinker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.lorvevel.libbase.RaceCommand.packet.RacePacket;
import com.lorvevel.liblinker.model.LinkParam;
import com.lorvevel.libutils.Converter;
import com.lorvevel.libutils.LorvevelLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The RFCOMM link to the earbuds. It connects and reads on its own threads, cuts what it reads
 * into whole RACE packets by their length field and hands each to the bound listeners on the
 * main looper; packets to send are written in order by one writer thread.
 */
public class LorvevelLinker {
    private static final String TAG = "LorvevelLinker";
    private static final LorvevelLogger gLogger = new LorvevelLogger();

    /**
     * This is the standard Serial Port Profile UUID.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static final int STATE_DISCONNECTED = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;
    public static final int STATE_FAILED = 3;

    /** Gets every whole RACE packet read from the link (main looper). */
    public interface RaceListener {
        void onRaceReceived(int raceType, int raceId, byte[] packet);
    }

    /** Gets the link's state changes (main looper). */
    public interface ConnectionListener {
        void onConnectionStateChanged(int state);
    }

    private final Context mContext;
    private final Handler mMainHandler;
    /**
     * Copy-on-write lists let the main looper loop over a snapshot while listeners are added or
     * removed from other threads.
     */
    private final List<RaceListener> mRaceListeners = new CopyOnWriteArrayList<>();
    private final List<ConnectionListener> mConnectionListeners = new CopyOnWriteArrayList<>();

    private volatile int mState = STATE_DISCONNECTED;
    private volatile BluetoothSocket mSocket;
    private volatile OutputStream mOutputStream;
    /**
     * It is only read or changed while holding this object's lock (in runLink, send and
     * closeLink).
     */
    private ExecutorService mWriter;
    private String mAddress;
    /** Counts links; a thread of an older link reports nothing. */
    private volatile int mLinkSeq = 0;

    public LorvevelLinker(Context context) {
        mContext = context;
        mMainHandler = new Handler(context.getMainLooper());
    }

    public Context getContext() {
        return mContext;
    }

    public String getAddress() {
        return mAddress;
    }

    public boolean isConnected() {
        return mState == STATE_CONNECTED;
    }

    public void addRaceListener(RaceListener listener) {
        if (!mRaceListeners.contains(listener)) {
            mRaceListeners.add(listener);
        }
    }

    public void removeRaceListener(RaceListener listener) {
        mRaceListeners.remove(listener);
    }

    public void addConnectionListener(ConnectionListener listener) {
        if (!mConnectionListeners.contains(listener)) {
            mConnectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(ConnectionListener listener) {
        mConnectionListeners.remove(listener);
    }

    /**
     * If a link is connecting or connected to the same address, the call does nothing. A different
     * address first disconnects the old link; the lock is reentrant.
     */
    public synchronized void connect(LinkParam param) {
        if (mState == STATE_CONNECTING || mState == STATE_CONNECTED) {
            if (param.getAddress().equals(mAddress)) {
                return;
            }
            disconnect();
        }
        mAddress = param.getAddress();
        // The number is taken before anything else, so any thread from an earlier link already
        // sees a mismatch.
        final int seq = ++mLinkSeq;
        setState(seq, STATE_CONNECTING);
        final String address = mAddress;
        Thread connectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                runLink(seq, address);
            }
        }, "LorvevelLinker-" + seq);
        connectThread.setDaemon(true);
        connectThread.start();
    }

    /** Connects, then reads until the link ends (on the link's own thread). */
    private void runLink(int seq, String address) {
        BluetoothSocket socket;
        InputStream in;
        try {
            // The blocking calls run outside the lock, so disconnect or connect can run meanwhile.
            // Any exception here ends in STATE_FAILED.
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
            socket = device.createInsecureRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            in = socket.getInputStream();
            synchronized (this) {
                // If disconnect or another connect ran while socket.connect blocked, the new
                // socket is closed here rather than installed.
                if (seq != mLinkSeq) {
                    socket.close();
                    return;
                }
                mSocket = socket;
                mOutputStream = socket.getOutputStream();
                mWriter = Executors.newSingleThreadExecutor(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "LorvevelLinker-writer");
                        t.setDaemon(true);
                        return t;
                    }
                });
            }
        } catch (Exception e) {
            gLogger.d(TAG, "connect " + address + " failed: " + e);
            setState(seq, STATE_FAILED);
            return;
        }
        setState(seq, STATE_CONNECTED);
        readLoop(seq, in);
        synchronized (this) {
            // Only the current link closes itself. If the number has moved on, the caller that
            // moved it has already closed or replaced the link, and the following setState is
            // ignored.
            if (seq == mLinkSeq) {
                closeLink();
            }
        }
        setState(seq, STATE_DISCONNECTED);
    }

    private void readLoop(int seq, InputStream in) {
        // pending keeps the bytes of a partial packet from one read to the next.
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try {
            int n;
            while ((n = in.read(buf)) > 0) {
                if (seq != mLinkSeq) {
                    return;
                }
                pending.write(buf, 0, n);
                byte[] data = pending.toByteArray();
                int used = cutPackets(data);
                // Only the unused tail is kept. For example, if 25 bytes arrive and cutPackets
                // uses 20, the last 5 wait for the next read.
                pending.reset();
                pending.write(data, used, data.length - used);
            }
        } catch (IOException e) {
            gLogger.d(TAG, "read ended: " + e.getMessage());
        }
    }

    /** Hands on each whole packet in data; returns how many bytes were used. */
    private int cutPackets(byte[] data) {
        int pos = 0;
        while (pos < data.length) {
            // Bytes before a start byte are skipped and counted as used, so they are dropped.
            if (data[pos] != RacePacket.START_CHANNEL_BYTE) {
                pos++; // not the start of a packet: skip it
                continue;
            }
            if (data.length - pos < 4) {
                break;
            }
            // The length is little endian at offsets 2 and 3. For example, 0x06 0x00 gives len 6
            // and a total of 10 bytes. If only 8 bytes remain from pos, the loop stops and returns
            // pos, so those 8 bytes are kept.
            int len = (data[pos + 2] & 0xFF) | ((data[pos + 3] & 0xFF) << 8);
            int total = 4 + len;
            if (data.length - pos < total) {
                break;
            }
            byte[] packet = new byte[total];
            System.arraycopy(data, pos, packet, 0, total);
            pos += total;
            // A whole packet shorter than HEADER_SIZE is consumed but not handed on.
            if (total >= RacePacket.HEADER_SIZE) {
                dispatch(packet);
            }
        }
        return pos;
    }

    private void dispatch(final byte[] packet) {
        gLogger.d(TAG, "rx: " + Converter.byte2HexStr(packet));
        // Each listener gets the same array on the main looper.
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (RaceListener listener : mRaceListeners) {
                    listener.onRaceReceived(RacePacket.typeOf(packet), RacePacket.idOf(packet), packet);
                }
            }
        });
    }

    /** Queues the packet for the writer; false when there is no link. */
    public synchronized boolean send(RacePacket packet) {
        if (mState != STATE_CONNECTED || mWriter == null) {
            gLogger.d(TAG, "send while not connected, race id " + packet.getRaceId());
            return false;
        }
        // The stream and sequence number are taken when the packet is queued, so the task writes
        // to the link it was queued for. The single thread keeps writes in the order that send was
        // called.
        final byte[] raw = packet.getRaw();
        final OutputStream out = mOutputStream;
        final int seq = mLinkSeq;
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    gLogger.d(TAG, "tx: " + Converter.byte2HexStr(raw));
                    out.write(raw);
                    out.flush();
                } catch (IOException e) {
                    gLogger.d(TAG, "write failed: " + e.getMessage());
                    synchronized (LorvevelLinker.this) {
                        // If the link was already replaced or closed, the failure reports nothing.
                        if (seq != mLinkSeq) {
                            return;
                        }
                        // The increment retires the reader thread, so its own setState is ignored.
                        // Only the setState below posts STATE_DISCONNECTED, using the new number
                        // seq + 1.
                        mLinkSeq++;
                        closeLink();
                    }
                    setState(seq + 1, STATE_DISCONNECTED);
                }
            }
        });
        return true;
    }

    public synchronized void disconnect() {
        // The number moves on even with no link. DISCONNECTED is posted only if the state was
        // different.
        int seq = ++mLinkSeq;
        closeLink();
        setState(seq, STATE_DISCONNECTED);
    }

    /**
     * The caller must hold the lock. Writes still queued after shutdown run, but their sequence
     * number is stale, so their failures report nothing.
     */
    private void closeLink() {
        if (mWriter != null) {
            mWriter.shutdown();
            mWriter = null;
        }
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                gLogger.d(TAG, "close: " + e.getMessage());
            }
            mSocket = null;
        }
        mOutputStream = null;
    }

    private void setState(final int seq, final int state) {
        synchronized (this) {
            // A stale thread or an unchanged state posts nothing. Posting happens outside the
            // lock.
            if (seq != mLinkSeq || mState == state) {
                return;
            }
            mState = state;
        }
        gLogger.d(TAG, "state " + state);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionListener listener : mConnectionListeners) {
                    listener.onConnectionStateChanged(state);
                }
            }
        });
    }
}
