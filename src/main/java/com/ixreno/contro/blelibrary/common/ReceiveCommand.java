package com.ixreno.contro.blelibrary.common;

import android.os.Handler;

import com.ixreno.contro.blelibrary.tool.HexUtil;
import com.ixreno.contro.blelibrary.tool.LogUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Gathers notifications into whole replies and hands each to the handler as code 2 from its own
 * thread. A reply is RACE-framed: 0x05, type, length (2 bytes, little endian, counting the id and
 * the payload), id (2 bytes), payload; bytes before a 0x05 start byte are dropped.
 */
public class ReceiveCommand extends Thread {

    private static final String TAG = ReceiveCommand.class.getSimpleName();
    public static final int MSG_REPLY = 2;
    private static final byte START_BYTE = 0x05;
    private static final int HEADER_SIZE = 4;

    private final Handler mHandler;
    private final LinkedBlockingQueue<byte[]> mReplyQueue = new LinkedBlockingQueue<>();
    private final ByteArrayOutputStream mBuffer = new ByteArrayOutputStream();

    public ReceiveCommand(Handler handler) {
        super(TAG);
        mHandler = handler;
        setDaemon(true);
    }

    /**
     * Adds a notification; true when it completed at least one reply.
     */
    public synchronized boolean addDataBuffer(byte[] data) {
        if (data == null) {
            return false;
        }
        mBuffer.write(data, 0, data.length);
        byte[] buf = mBuffer.toByteArray();
        int start = 0;
        boolean whole = false;
        while (start < buf.length) {
            if (buf[start] != START_BYTE) {
                start++;
                continue;
            }
            if (buf.length - start < HEADER_SIZE) {
                break;
            }
            int size = HEADER_SIZE + ((buf[start + 2] & 0xFF) | ((buf[start + 3] & 0xFF) << 8));
            if (buf.length - start < size) {
                break;
            }
            mReplyQueue.offer(Arrays.copyOfRange(buf, start, start + size));
            start += size;
            whole = true;
        }
        mBuffer.reset();
        mBuffer.write(buf, start, buf.length - start);
        return whole;
    }

    /**
     * Drops the partial reply and the replies not handed on yet.
     */
    public synchronized void cancel() {
        mBuffer.reset();
        mReplyQueue.clear();
    }

    @Override
    public void run() {
        try {
            while (true) {
                byte[] reply = mReplyQueue.take();
                LogUtil.d(TAG, "reply = " + HexUtil.encodeHexStr(reply));
                mHandler.obtainMessage(MSG_REPLY, reply).sendToTarget();
            }
        } catch (InterruptedException e) {
            LogUtil.d(TAG, "receive thread stopped");
        }
    }
}
