package com.ixreno.contro.blelibrary.common;

import android.os.Handler;

import com.ixreno.contro.blelibrary.tool.HexUtil;
import com.ixreno.contro.blelibrary.tool.LogUtil;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * Command queue on its own thread. One command at a time goes to the handler as code 5 (arm the
 * 8 s timeout) and code 1 (write); the next one waits until reCancel(true), which comes when the
 * last one's write is acknowledged, when a whole reply arrives, or when 8 s pass with neither.
 */
public class SendCommand extends Thread {

    private static final String TAG = SendCommand.class.getSimpleName();
    public static final int MSG_WRITE = 1;
    public static final int MSG_TIMEOUT = 5;

    private final Handler mHandler;
    private final LinkedBlockingQueue<byte[]> mCommandQueue = new LinkedBlockingQueue<>();
    private final Object mLock = new Object();
    private boolean mIsAnswered = true;

    public SendCommand(Handler handler) {
        super(TAG);
        mHandler = handler;
        setDaemon(true);
    }

    public void addCommand(byte[] command) {
        mCommandQueue.offer(command);
    }

    /**
     * true: the command in flight was answered, so the next may go.
     */
    public void reCancel(boolean answered) {
        synchronized (mLock) {
            mIsAnswered = answered;
            mLock.notifyAll();
        }
    }

    /**
     * Drops the waiting commands and stops waiting for the one in flight.
     */
    public void cancel() {
        mCommandQueue.clear();
        reCancel(true);
    }

    @Override
    public void run() {
        try {
            while (true) {
                byte[] command = mCommandQueue.take();
                synchronized (mLock) {
                    mIsAnswered = false;
                }
                LogUtil.d(TAG, "send command = " + HexUtil.encodeHexStr(command));
                // The timeout is armed first, so the write's acknowledgement always finds it.
                mHandler.sendEmptyMessage(MSG_TIMEOUT);
                mHandler.obtainMessage(MSG_WRITE, command).sendToTarget();
                synchronized (mLock) {
                    while (!mIsAnswered) {
                        mLock.wait();
                    }
                }
            }
        } catch (InterruptedException e) {
            LogUtil.d(TAG, "send thread stopped");
        }
    }
}
