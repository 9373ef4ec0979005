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

	BluetoothHeadset mBluetoothHeadset;
	BluetoothAdapter mBluetoothAdapter;
	private Context mContext;
	private final String SPP_SERVICE = "com.iLing.watch.SppService";

	private boolean isHfpConnect = false;
	public BluetoothSppService.BluetoothDataThread mBtDataThread;
	private final String ACTIVITY_INIT = "com.iLing.watch.activityInit";
	public final int NOTIFY_ID = 834;
	BtHfpListener mBTListener;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.v("--onStartCommand---");
		intiBtConnect(BluetoothHfpService.this);
		return super.onStartCommand(intent, flags, startId);

	}

	@Override
	public void onCreate() {
		super.onCreate();
		mContext = this;
		initReceiver(mContext);

		BluetoothSppService.sppList.add(this);
		Log.v("hede", "--onCreate---");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(BTReceiver);
		stopSppService(BluetoothHfpService.this);
		if (mBluetoothHeadset != null) {
			mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
		public void onServiceConnected(int profile, BluetoothProfile proxy) {
			if (profile == BluetoothProfile.HEADSET) {
				if (mBluetoothHeadset != null && mBluetoothHeadset != proxy) {
					mBluetoothAdapter.closeProfileProxy(BluetoothProfile.HEADSET, mBluetoothHeadset);
				}
				mBluetoothHeadset = (BluetoothHeadset) proxy;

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

		mBluetoothAdapter.getProfileProxy(context, mProfileListener,
				BluetoothProfile.HEADSET);
	}

	public void initReceiver(Context context) {
		LogUtil.v("initData-------");
		IntentFilter acl_connectfilter = new IntentFilter(
				BluetoothDevice.ACTION_ACL_CONNECTED);
		IntentFilter ACL_DISCONNECT_REQUESTED = new IntentFilter(
				BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
		IntentFilter ACL_DISCONNECTED = new IntentFilter(
				BluetoothDevice.ACTION_ACL_DISCONNECTED);

		IntentFilter audioStateFilter = new IntentFilter();
		audioStateFilter
				.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
		audioStateFilter
				.addAction("android.bluetooth.headset.profile.action.AUDIO_STATE_CHANGED");
		audioStateFilter.addAction(ACTIVITY_INIT);

		registerReceiver(BTReceiver, acl_connectfilter);
		registerReceiver(BTReceiver, ACL_DISCONNECT_REQUESTED);
		registerReceiver(BTReceiver, ACL_DISCONNECTED);
		registerReceiver(BTReceiver, audioStateFilter);

	}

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
			if (state == BluetoothProfile.STATE_CONNECTED) {
				return true;
			} else {
				return false;
			}

		} else {
			return false;
		}

	}

	private final BroadcastReceiver BTReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();

			if (action
					.equals("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {

				final BluetoothDevice devices = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
				LogUtil.v("HEADSET STATE -> " + state);
				if (state == 2) {// 连接上
					reStartSppService();

				} else if (state == 0) {// 断开
					stopSppService(arg0);

				}
			} else if (action.equalsIgnoreCase(ACTIVITY_INIT)) {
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

	public void setListener(BtHfpListener mL) {
		mBTListener = mL;
	}

	private void startSppService(Context mContext) {
		BluetoothSppService.sppList.add(this);
		Intent intent = new Intent(mContext, BluetoothSppService.class);
		intent.setAction(SPP_SERVICE);
		mContext.startService(intent);

	}

	private void stopSppService(Context mContext) {
		BluetoothSppService.sppList.remove(this);
		Intent intent = new Intent(mContext, BluetoothSppService.class);
		intent.setAction(SPP_SERVICE);
		mContext.stopService(intent);

	}

	private void reStartSppService() {
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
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
		mBtDataThread = bluetoothDataThread;
	}

	@Override
	public void onFinishSppService() {

	}

	@Override
	public void onDisconnect() {
		Log.v("hede", "--onDisconnect---");
		if (mBluetoothAdapter.isEnabled()) {
			reStartSppService();
		}

	}

}
