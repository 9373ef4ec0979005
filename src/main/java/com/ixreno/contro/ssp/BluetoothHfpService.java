/*
 * Follows the hands-free headset link and restarts BluetoothSppService whenever a headset
 * connection is seen, so the serial link to the device is rebuilt alongside it. onCreate registers
 * the broadcast receiver and puts this service into BluetoothSppService.sppList; each
 * onStartCommand requests the headset profile proxy, whose callback checks connect() and may
 * trigger reStartSppService. Headset connection-state broadcasts restart or stop the serial
 * service, while the SPP callbacks supply the active data thread and restart the link on
 * disconnect. The cached data thread is then used to send the step request.
 */
package com.ixreno.contro.ssp;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.Log;

import com.ixreno.contro.blelibrary.tool.LogUtil;

import java.util.Iterator;
import java.util.List;

public class BluetoothHfpService extends Service implements BluetoothSppService.BluetoothSppLisenter {

	/**
	 * Set only by the profile callback; null until the proxy arrives and again after it
	 * disconnects, which makes connect() return false.
	 */
	BluetoothHeadset mBluetoothHeadset;
	BluetoothAdapter mBluetoothAdapter;
	private Context mContext;
	private final String SPP_SERVICE = "com.iLing.watch.SppService";

	private boolean isHfpConnect = false;
	/**
	 * Filled only by onReceiveMessage, so it stays null until the first message arrives and step
	 * requests made before that are skipped.
	 */
	public BluetoothSppService.BluetoothDataThread mBtDataThread;
	private final String ACTIVITY_INIT = "com.iLing.watch.activityInit";
	public final int NOTIFY_ID = 834;
	BtHfpListener mBTListener;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.v("--onStartCommand---");
		// Each start asks for the proxy again; the listener closes an older proxy if a different
		// one comes back.
		intiBtConnect(BluetoothHfpService.this);
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		initReceiver(mContext);

		// Registered here so this service receives messages and disconnects from whichever data
		// thread is running; each stopSppService removes one entry and each startSppService adds
		// one back.
		BluetoothSppService.sppList.add(this);
		Log.v("hede", "--onCreate---");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// One unregister call drops all four registrations of this receiver.
		unregisterReceiver(BTReceiver);
		stopSppService(BluetoothHfpService.this);
		if (mBluetoothHeadset != null) {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.HEADSET) {
				// Keeps only one proxy open at a time.
				if (mBluetoothHeadset != null && mBluetoothHeadset != proxy) {
					mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
				}
				mBluetoothHeadset = (BluetoothHeadset) proxy;

				// The serial service is restarted only when the headset already reports a
				// connected device, so the socket is opened after the hands-free link exists.
				if (connect()) {
					reStartSppService();
				}

			}
		}

		public void onServiceDisconnected(int profile) {
			if (profile == BluetoothProfile.HEADSET) {
				LogUtil.v("onServiceDisconnected-------");
				mBluetoothHeadset = null;

			}
		}
	};

	// Request the headset profile proxy from the default adapter
	private void intiBtConnect(Context context) {
		if (mBluetoothAdapter == null) {
			mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		}

		// The proxy is delivered asynchronously to mProfileListener, not returned here.
		mBluetoothAdapter.getProfileProxy(context, mProfileListener,
				BluetoothProfile.HEADSET);
	}

	public void initReceiver(Context context) {
		LogUtil.v("initData-------");
		IntentFilter aclConnectedFilter = new IntentFilter(
				BluetoothDevice.ACTION_ACL_CONNECTED);
		IntentFilter aclDisconnectRequestedFilter = new IntentFilter(
				BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		IntentFilter aclDisconnectedFilter = new IntentFilter(
				BluetoothDevice.ACTION_ACL_DISCONNECTED);

		IntentFilter audioStateFilter = new IntentFilter();
		audioStateFilter
				.addAction(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
		audioStateFilter
				.addAction(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
		audioStateFilter.addAction(ACTIVITY_INIT);

		// The ACL and audio-state events reach the receiver but match none of its branches, so
		// they are ignored.
		registerReceiver(BTReceiver, aclConnectedFilter);
		registerReceiver(BTReceiver, aclDisconnectRequestedFilter);
		registerReceiver(BTReceiver, aclDisconnectedFilter);
		registerReceiver(BTReceiver, audioStateFilter);

	}

	/**
	 * Looks only at the first connected device: an empty list gives false, and a list whose first
	 * device reports STATE_CONNECTED gives true, whatever follows it.
	 */
	public boolean connect() {
		if (mBluetoothHeadset == null) {
			return false;
		}

		List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();

		if (devices == null) {
			return false;
		}

		Iterator<BluetoothDevice> iterator = devices.iterator();

		if (iterator.hasNext()) {
			BluetoothDevice device = iterator.next();
			LogUtil.v(device.getName() + "%%%%%%%");

			int state = mBluetoothHeadset.getConnectionState(device);
			return state == BluetoothProfile.STATE_CONNECTED;

		} else {
			return false;
		}

	}

	private final BroadcastReceiver BTReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action
					.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {

				final BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// A missing extra yields -1, which matches neither branch and does nothing.
				int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
				LogUtil.v("HEADSET STATE -> " + state);
				if (state == BluetoothProfile.STATE_CONNECTED) {// 连接上
					reStartSppService();

				} else if (state == BluetoothProfile.STATE_DISCONNECTED) {// 断开
					stopSppService(context);

				}
			} else if (action.equalsIgnoreCase(ACTIVITY_INIT)) {
				// The step request is sent only if a data thread has already been cached.
				if (mBtDataThread != null) {
					mBtDataThread.writeData(
							BtSocketRead.B_AT_STEP, false);// 读取步数

				}
			}
		}
	};

	public interface BtHfpListener {
		void onHfpConnect();

		void onHfpDisconnect();
	}

	public void setListener(BtHfpListener listener) {
		mBTListener = listener;
	}

	private void startSppService(Context context) {
		BluetoothSppService.sppList.add(this);
		Intent intent = new Intent(context, BluetoothSppService.class);
		intent.setAction(SPP_SERVICE);
		context.startService(intent);

	}

	private void stopSppService(Context context) {
		BluetoothSppService.sppList.remove(this);
		Intent intent = new Intent(context, BluetoothSppService.class);
		intent.setAction(SPP_SERVICE);
		context.stopService(intent);

	}

	/**
	 * Runs off the main thread because of the sleeps: stop the service, wait 3 s, start it, wait 2
	 * s, then send the step request through the cached data thread if one is present.
	 */
	private void reStartSppService() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				try {
					stopSppService(BluetoothHfpService.this);
					Thread.sleep(3000);
					startSppService(BluetoothHfpService.this);
					Thread.sleep(2000);
					if (mBtDataThread != null) {
						mBtDataThread.writeData(
								BtSocketRead.B_AT_STEP, false);// 读取步数

					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

			}

		};
		task.execute();

	}

	public BluetoothSppService.BluetoothDataThread getBtDataThread() {
		return mBtDataThread;
	}

	@Override
	public void onReceiveMessage(BluetoothSppService.BluetoothDataThread bluetoothDataThread,
								 String inStr, byte[] readBuffer) {
		// Every received chunk refreshes the cached thread, so it always points at the thread that
		// last delivered data.
		mBtDataThread = bluetoothDataThread;
	}

	@Override
	public void onFinishSppService() {

	}

	@Override
	public void onDisconnect() {
		Log.v("hede", "--onDisconnect---");
		// No restart is attempted while the adapter is disabled, which avoids restarting over and
		// over while Bluetooth is off.
		if (mBluetoothAdapter.isEnabled()) {
			reStartSppService();
		}

	}

}
