/*
 * Wraps the Nordic BleManager as one shared instance that scans for, connects to and exchanges
 * bytes with a device offering one GATT service with a TX characteristic (notifications in) and an
 * RX characteristic (writes out). Queued commands reach mProfileHandler as MSG_WRITE and are
 * written to RX by sendData. A finished write, or a reply that ReceiveCommand accepts, removes the
 * pending SendDataRunnable timeout. MSG_REPLY messages and connection events are passed to every
 * registered BleManagerListener. Failing or dropping links cancel both queues and the timeout.
 * init() must run before the send path is used.
 */
package com.ixreno.contro.blelibrary.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import androidx.annotation.NonNull;

import com.ixreno.contro.blelibrary.callback.BleManagerCallback;
import com.ixreno.contro.blelibrary.callback.BleManagerListener;
import com.ixreno.contro.blelibrary.callback.BleReceiveDataCallback;
import com.ixreno.contro.blelibrary.callback.BleScanCallback;
import com.ixreno.contro.blelibrary.callback.BleWriteDataCallback;
import com.ixreno.contro.blelibrary.common.BleConstants;
import com.ixreno.contro.blelibrary.common.ReceiveCommand;
import com.ixreno.contro.blelibrary.common.SendCommand;
import com.ixreno.contro.blelibrary.common.SendDataRunnable;
import com.ixreno.contro.blelibrary.tool.HexUtil;
import com.ixreno.contro.blelibrary.tool.LogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.BeforeCallback;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.MtuCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;
import no.nordicsemi.android.ble.data.Data;
import no.nordicsemi.android.ble.data.DefaultMtuSplitter;
import no.nordicsemi.android.ble.observer.ConnectionObserver;
import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanRecord;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BleProfileManager extends BleManager implements BleManagerCallback, IBleProfileManger {

    private static final String TAG = BleProfileManager.class.getSimpleName();
    /**
     * Volatile is needed for the double-checked locking in getInstance, so no thread sees a partly
     * built instance.
     */
    private static volatile BleProfileManager mInstance = null;
    private Context mContext;
    /**
     * Copy-on-write lets a listener unregister while an event loop runs over the list; each loop
     * iterates over a snapshot.
     */
    private List<BleManagerListener> mCallBackList = new CopyOnWriteArrayList<>();

    private Handler mHandler;
    /**
     * Set by startScanDevice and cleared only by stopScanDevice.
     */
    private boolean mIsScanning;
    private BleScanCallback mBleProfileScanCallback;
    private BleSend mBleSend;
    /**
     * Set in isRequiredServiceSupported and nulled in onServicesInvalidated; the send methods
     * treat a null RX as not connected.
     */
    private BluetoothGattCharacteristic mTXCharacteristic, mRXCharacteristic;
    /**
     * Result of the last service check; it also decides shouldClearCacheWhenDisconnected.
     */
    private boolean mSupported;
    private int mDeviceType;
    private SendCommand mSendCommand;
    private ReceiveCommand mReceiveCommand;
    private SendDataRunnable mSendDataRunnable;


    private final BleWriteDataCallback mWriteCallback = new BleWriteDataCallback() {
        @Override
        public void onInvalidDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {

        }

        @Override
        public void onDataSent(@NonNull BluetoothDevice device, @NonNull Data data) {
            super.onDataSent(device, data);
            LogUtil.e(TAG, "onDataSent = " + HexUtil.encodeHexStr(data.getValue()));
            // A finished write removes the pending timeout so it cannot fire for data that was
            // delivered, then signals SendCommand with reCancel(true).
            if (mSendDataRunnable != null) {
                mProfileHandler.removeCallbacks(mSendDataRunnable);
            }
            if (mSendCommand != null) {
                mSendCommand.reCancel(true);
            } else {
                Log.d(TAG, "mSend is null");
            }
        }
    };

    private final BleReceiveDataCallback mReceiveCallback = new BleReceiveDataCallback() {

        @Override
        public void onInvalidDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
            LogUtil.d(TAG, "onInvalidDataReceived = " + data.toString());
        }

        @Override
        public void onDataReceived(@NonNull BluetoothDevice device, @NonNull Data data) {
            super.onDataReceived(device, data);
            LogUtil.i(TAG, "onDataReceived = " + HexUtil.encodeHexStr(data.getValue()));
            // Only a true result from addDataBuffer stops the timeout, the same way a finished
            // write does. This needs mReceiveCommand, which init() creates.
            if (mReceiveCommand.addDataBuffer(data.getValue())) {
                if (mSendDataRunnable != null) {
                    mProfileHandler.removeCallbacks(mSendDataRunnable);
                }
                if (mSendCommand != null) {
                    mSendCommand.reCancel(true);
                } else {
                    Log.d(TAG, "mSend is null");
                }
            }
        }
    };

    private MtuCallback mtuCallback = new MtuCallback() {
        @Override
        public void onMtuChanged(@NonNull BluetoothDevice device, int mtu) {
            LogUtil.i(TAG, "onMtuChanged = " + device.getName() + " ; mtu = " + mtu);

        }
    };


    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, @NonNull ScanResult result) {
            super.onScanResult(callbackType, result);

            ScanRecord scanRecord = result.getScanRecord();
            if (scanRecord != null) {
                List<ParcelUuid> serviceUuidList = scanRecord.getServiceUuids();
                if (serviceUuidList != null) {
                    // onScanDevice is called once per advertised service UUID. A device
                    // advertising two UUIDs is reported twice, and one advertising none is not
                    // reported here.
                    for (ParcelUuid uuid : serviceUuidList) {
                        if (mBleProfileScanCallback != null) {
                            mBleProfileScanCallback.onScanDevice(result.getDevice());
                        }
                    }
                }
            }

        }

        @Override
        public void onBatchScanResults(@NonNull List<ScanResult> results) {
            super.onBatchScanResults(results);
            // With a 300 ms report delay, results arrive here in batches. Every device in a batch
            // is reported whatever its UUIDs, so the same device can appear more than once.
            for (ScanResult scanResult : results) {
                if (mBleProfileScanCallback != null) {
                    mBleProfileScanCallback.onScanDevice(scanResult.getDevice());
                }
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
            // Any scan error code is reported as onScanNoSupport, and mIsScanning stays set.
            if (mBleProfileScanCallback != null) {
                mBleProfileScanCallback.onScanNoSupport();
            }
        }
    };

    /**
     * Main-looper handler that init() gives to SendCommand, ReceiveCommand and SendDataRunnable.
     * MSG_WRITE (1) writes msg.obj bytes, MSG_REPLY (2) fans msg.obj out to listeners, MSG_TIMEOUT (5)
     * arms the timeout. Other codes are ignored.
     */
    private Handler mProfileHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SendCommand.MSG_WRITE:
                    byte[] data = (byte[]) msg.obj;
                    sendData(data);
                    break;
                case ReceiveCommand.MSG_REPLY:
                    byte[] reply = (byte[]) msg.obj;
                    if (mCallBackList.size() > 0) {
                        for (BleManagerListener listener : mCallBackList) {
                            listener.onDataWrite(reply);
                        }
                    }
                    break;
                case SendCommand.MSG_TIMEOUT:
                    if (mSendDataRunnable != null) {
                        // Runs the timeout runnable after 8000 ms unless a finished write or
                        // accepted reply removes it first.
                        mProfileHandler.postDelayed(mSendDataRunnable, 8000);
                    }
                    break;
            }
        }
    };

    private BleProfileManager(Context context) {
        super(context);
        mContext = context;
        mHandler = new Handler(Looper.getMainLooper());
        // The observer is set here so that listeners receive connection events from the first
        // connect.
        this.setConnectionObserver(new BleConnectionObserver());
    }

    /**
     * Only the context from the first call is kept; later arguments are ignored.
     */
    public static BleProfileManager getInstance(Context context) {
        if (mInstance == null) {
            synchronized (BleProfileManager.class) {
                if (mInstance == null) {
                    mInstance = new BleProfileManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Call before sending (sendDataToDevice calls it when it was not). It binds the command queue,
     * the receive buffer and the timeout runnable to mProfileHandler.
     */
    @Override
    public void init() {

        // Each call builds new instances and replaces the old ones without cancelling them.
        mBleSend = new BleSend();

        mSendCommand = new SendCommand(mProfileHandler);
        mSendCommand.start();

        mReceiveCommand = new ReceiveCommand(mProfileHandler);
        mReceiveCommand.start();

        mSendDataRunnable = new SendDataRunnable(mSendCommand, mReceiveCommand, mProfileHandler);

    }

    @NonNull
    @Override
    protected BleManagerGattCallback getGattCallback() {
        return new BleGattCallback();
    }


    @Override
    public void log(int priority, @NonNull String message) {
        // Every library log line goes to LogUtil at debug level, whatever its priority.
        super.log(priority, message);
        LogUtil.d(TAG, message);

    }

    @Override
    public void registerListener(BleManagerListener listener) {
        // Duplicates are skipped, so a listener gets each event once.
        if (!mCallBackList.contains(listener)) {
            mCallBackList.add(listener);
        }
    }

    @Override
    public void unregisterListener(BleManagerListener listener) {
        mCallBackList.remove(listener);

    }

    @Override
    public BleSend getSendCommand() {
        // Created lazily so that callers get a BleSend even before init() has run.
        if (mBleSend == null) {
            mBleSend = new BleSend();
        }
        return mBleSend;
    }

    @Override
    public int getConnectState() {
        return getConnectionState();
    }

    @Override
    public void setDeviceType(int deviceType) {
        mDeviceType = deviceType;
    }

    @Override
    public int getDeviceType() {
        return mDeviceType;
    }

    @Override
    public BluetoothDevice getConnectDevice() {
        return getBluetoothDevice();
    }

    @Override
    public void clearSendData() {
        if (mSendCommand != null) {
            mSendCommand.cancel();
        }
        if (mReceiveCommand != null) {
            mReceiveCommand.cancel();
        }
    }

    @Override
    public int getMtuSize() {
        return getMtu();
    }

    @Override
    protected boolean shouldClearCacheWhenDisconnected() {
        // When the last service check failed, the library clears the device's GATT cache on
        // disconnect, so the next connection discovers services again.
        return !mSupported;
    }

    @Override
    public void startScanDevice(BleScanCallback callback) {
        // A second call replaces the callback and reports onAlreadyScan. The running scan keeps
        // its settings and is not restarted.
        if (mIsScanning) {
            LogUtil.d(TAG, "The bluetooth is already scan");
            callback.onAlreadyScan();
            mBleProfileScanCallback = callback;
            return;
        }

        mBleProfileScanCallback = callback;
        mIsScanning = true;

        // Extended advertising is allowed, low-latency mode is used, and the 300 ms report delay
        // sends results to onBatchScanResults without hardware batching.
        final ScanSettings settings = new ScanSettings.Builder()
                .setLegacy(false)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setReportDelay(300)
                .setUseHardwareBatchingIfSupported(false).build();
        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();

        final List<ScanFilter> filters = new ArrayList<>();
        // An empty filter matches every device; no UUID filtering happens at the scanner.
        filters.add(new ScanFilter.Builder().build());
        scanner.startScan(filters, settings, mScanCallback);

    }

    @Override
    public void stopScanDevice() {
        mIsScanning = false;

        final BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        scanner.stopScan(mScanCallback);
    }

    @Override
    public void connectDevice(@NonNull BluetoothDevice bluetoothDevice) {
        // A direct connection is tried up to 3 more times, 3 s apart, within a 15 s timeout. These
        // callbacks only log; listeners learn the outcome from BleConnectionObserver.
        connect(bluetoothDevice)
                .retry(3, 3000)
                .timeout(15 * 1000)
                .useAutoConnect(false)
                .before(new BeforeCallback() {
                    @Override
                    public void onRequestStarted(@NonNull BluetoothDevice device) {
                        LogUtil.d(TAG, "connect before = " + device.getName());
                    }
                })
                .done(new SuccessCallback() {
                    @Override
                    public void onRequestCompleted(@NonNull BluetoothDevice device) {
                        LogUtil.d(TAG, "connect done = " + device.getName());
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
                        LogUtil.d(TAG, "connect fail = " + device.getName());
                    }
                })
                .enqueue();
    }

    public void connectDevice(String mac) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        if (device != null) {
            connectDevice(device);
        }
    }


    @Override
    public void disconnectDevice() {
        // Disconnect has a 15 s timeout, and its callbacks only log.
        disconnect()
                .timeout(15 * 1000)
                .before(new BeforeCallback() {
                    @Override
                    public void onRequestStarted(@NonNull BluetoothDevice device) {
                        LogUtil.d(TAG, "disconnect before = " + device.getName());
                    }
                })
                .done(new SuccessCallback() {
                    @Override
                    public void onRequestCompleted(@NonNull BluetoothDevice device) {
                        LogUtil.d(TAG,"disconnect before = " + device.getName());
                    }
                })
                .fail(new FailCallback() {
                    @Override
                    public void onRequestFailed(@NonNull BluetoothDevice device, int status) {
                        LogUtil.d(TAG,"disconnect before = " + device.getName());
                    }
                })
                .enqueue();
    }

    @Override
    public void sendDataToDevice(byte[] buffer) {
        // This only logs and still queues the buffer; sendData later returns without writing if RX
        // is still null.
        if (mRXCharacteristic == null) {
            LogUtil.d(TAG, "the bluetooth is not connected");
        }
        // Lazily runs init() on the first send, so the queues exist before addCommand.
        if (mSendCommand == null) {
            init();
        }
        mSendCommand.addCommand(buffer);

    }

    /**
     * Skips the command queue and the timeout and writes straight to RX, split into MTU-sized
     * packets. It returns without writing when not connected.
     */
    public void sendDataToDeviceData(byte[] buffer) {
        if (mRXCharacteristic == null) {
            LogUtil.d(TAG, "the bluetooth is not connected");
            return;
        }
        writeCharacteristic(mRXCharacteristic, buffer)
                .with(mWriteCallback)
                .split(new DefaultMtuSplitter())
                .enqueue();

    }

    /**
     * Runs on the main looper for each MSG_WRITE. The MTU splitter sends MTU-3 bytes per packet:
     * at the default MTU of 23, 50 bytes go out as 20, 20 and 10.
     */
    private void sendData(byte[] bytes) {
        if (mRXCharacteristic == null) {
            LogUtil.d(TAG, "the bluetooth is not connected");
            return;
        }
        writeCharacteristic(mRXCharacteristic, bytes)
                .split(new DefaultMtuSplitter())
                .with(mWriteCallback)
                .split()
                .enqueue();
        Log.e(TAG,"send data = " + Arrays.toString(bytes));
    }

    private class BleGattCallback extends BleManagerGattCallback {

        @Override
        protected void initialize() {
            // Runs after the service check succeeds. It reads RX once, sends TX notifications to
            // mReceiveCallback and enables them; onDeviceReady follows once these queued requests
            // finish.
            super.initialize();
            readCharacteristic(mRXCharacteristic).with(mWriteCallback).enqueue();
            setNotificationCallback(mTXCharacteristic).with(mReceiveCallback);
            enableNotifications(mTXCharacteristic).enqueue();
        }

        @Override
        protected boolean isRequiredServiceSupported(@NonNull BluetoothGatt gatt) {
            final BluetoothGattService service = gatt.getService(BleConstants.RX_SERVICE_UUID);
            // If the service is missing, both characteristics stay null and the check fails.
            if (service != null) {
                mTXCharacteristic = service.getCharacteristic(BleConstants.TX_CHAR_UUID);
                mRXCharacteristic = service.getCharacteristic(BleConstants.RX_CHAR_UUID);
            }

            boolean writeRequest = false;
            if (mRXCharacteristic != null) {
                final int rxProperties = mRXCharacteristic.getProperties();
                // Example: properties 0x08 (PROPERTY_WRITE) give true, while 0x04 (write without
                // response only) give false, so the device counts as unsupported.
                writeRequest = (rxProperties & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0;

                // Writes are sent without response, although the check above requires the plain
                // write property.
                mRXCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            }

            mSupported = mTXCharacteristic != null && mRXCharacteristic != null && writeRequest;
            return mSupported;
        }

        @Override
        protected void onServicesInvalidated() {
            // Clearing both makes every send method treat the link as not connected until the next
            // service check.
            mRXCharacteristic = null;
            mTXCharacteristic = null;
        }
    }


    private class BleConnectionObserver implements ConnectionObserver {

        @Override
        public void onDeviceConnecting(@NonNull BluetoothDevice device) {
            if (mCallBackList.size() > 0) {
                for (BleManagerListener listener : mCallBackList) {
                    listener.onConnecting(device);
                }
            }
        }

        @Override
        public void onDeviceConnected(@NonNull BluetoothDevice device) {

            if (mCallBackList.size() > 0) {
                for (BleManagerListener listener : mCallBackList) {
                    listener.onConnectSuccess(device);
                }
            }
        }

        @Override
        public void onDeviceFailedToConnect(@NonNull BluetoothDevice device, int reason) {

            // A failed connection is reported to listeners as onDisConnect.
            if (mCallBackList.size() > 0) {
                for (BleManagerListener listener : mCallBackList) {
                    listener.onDisConnect(device);
                }
            }
            // Cancels both queues and removes the timeout, so no pending timeout runs after the
            // link is gone.
            if (mSendCommand != null) {
                mSendCommand.cancel();
            }
            if (mReceiveCommand != null) {
                mReceiveCommand.cancel();
            }
            if (mSendDataRunnable != null) {
                mProfileHandler.removeCallbacks(mSendDataRunnable);
            }

        }

        @Override
        public void onDeviceReady(@NonNull BluetoothDevice device) {
            if (mCallBackList.size() > 0) {
                for (BleManagerListener listener : mCallBackList) {
                    listener.onDeviceReady(device);
                }
            }
        }

        @Override
        public void onDeviceDisconnecting(@NonNull BluetoothDevice device) {
            if (mCallBackList.size() > 0) {
                for (BleManagerListener listener : mCallBackList) {
                    listener.onDisConnecting(device);
                }
            }
            // The same cleanup runs as soon as disconnecting starts, not only after disconnect.
            if (mSendCommand != null) {
                mSendCommand.cancel();
            }
            if (mReceiveCommand != null) {
                mReceiveCommand.cancel();
            }
            if (mSendDataRunnable != null) {
                mProfileHandler.removeCallbacks(mSendDataRunnable);
            }
        }

        @Override
        public void onDeviceDisconnected(@NonNull BluetoothDevice device, int reason) {
            if (mCallBackList.size() > 0) {
                for (BleManagerListener listener : mCallBackList) {
                    listener.onDisConnect(device);
                }
            }
            if (mSendCommand != null) {
                mSendCommand.cancel();
            }
            if (mReceiveCommand != null) {
                mReceiveCommand.cancel();
            }
            if (mSendDataRunnable != null) {
                mProfileHandler.removeCallbacks(mSendDataRunnable);
            }
        }
    }
}
