package com.ixreno.contro.blelibrary.common;

import android.os.Handler;

import com.ixreno.contro.blelibrary.tool.LogUtil;

/**
 * Runs when a command got no answer in time: the partial reply is dropped and the queue goes on
 * with the next command. The handler is the one the timeout is posted on (code 5).
 */
public class SendDataRunnable implements Runnable {

    private static final String TAG = SendDataRunnable.class.getSimpleName();

    private final SendCommand mSendCommand;
    private final ReceiveCommand mReceiveCommand;

    public SendDataRunnable(SendCommand sendCommand, ReceiveCommand receiveCommand, Handler handler) {
        mSendCommand = sendCommand;
        mReceiveCommand = receiveCommand;
    }

    @Override
    public void run() {
        LogUtil.e(TAG, "command timeout");
        mReceiveCommand.cancel();
        mSendCommand.reCancel(true);
    }
}
