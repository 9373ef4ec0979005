/*
 * Starts BluetoothHfpService once the system reports that boot has completed, so headset
 * monitoring begins without the app being opened; any other action that reaches this receiver is
 * only logged.
 */
package com.ixreno.contro.ssp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixreno.contro.blelibrary.tool.LogUtil;

public class BluetoothBroadcastHfp extends BroadcastReceiver {

	private final String ACTIVITY_INIT = "com.iLing.watch.activityInit";

	public final int NOTIFY_ID = 834;
	private final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";
	private static final String HFP_SERVICE = "com.iLing.watch.HfpService";
	private static final int STATE_DISCONNECTED = 0;
	private static final int STATE_CONNECTED = 2;

	@Override
	public void onReceive(Context context,Intent intent){
		// Any exception thrown while handling, including one from starting the service, is
		// swallowed so the broadcast cannot crash the process.
		try {
			String action=intent.getAction();
			if (action==null) {
				return;
			}
	        
			LogUtil.v("&&&BluetoothBroadcastHfp&&&"+action);
			if (action.equalsIgnoreCase(ACTION_BOOT)) {
				startHfpService(context);
			}
		} catch (Exception e) {
		}
	}

	private void startHfpService(Context context) {
		// The explicit component decides which service runs; the action string is simply carried
		// along with the intent.
		Intent intent = new Intent(context, BluetoothHfpService.class);
		intent.setAction(HFP_SERVICE);
		context.startService(intent);

	}
	private void stopHfpService(Context context) {
		Intent intent = new Intent(context, BluetoothHfpService.class);
		intent.setAction(HFP_SERVICE);
		context.stopService(intent);
		
	}

}
