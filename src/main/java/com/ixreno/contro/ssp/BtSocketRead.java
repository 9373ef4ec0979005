package com.ixreno.contro.ssp;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.ixreno.contro.blelibrary.tool.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * AT commands of the SPP link and the reading of the device's replies.
 */
public class BtSocketRead {

	public static byte[] B_AT_SN = "AT+SN\r\n".getBytes();// 读取序列号
	public static byte[] B_AT_STEP = "AT+STEP\r\n".getBytes();// 读取步数
	public static byte[] B_AT_GET_STEP = "AT+GET_STEP\r\n".getBytes();// 回复步数请求
	public static byte[] B_AT_GS_STATUS = "AT+GS_STATUS\r\n".getBytes();// 读取目标步数状态

	private Context mContext;

	public BtSocketRead(Context context) {
		mContext = context;
	}

	/**
	 * 时间同步: AT+TIME=yyyyMMddHHmmss from the phone's clock.
	 */
	public byte[] sendTimeSyns() {
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
		return ("AT+TIME=" + time + "\r\n").getBytes();
	}

	/**
	 * The step count held in two reply bytes, high byte at iHigh, low byte at iLow.
	 */
	public int getStepInfo(byte[] iReadBuffer, int iHigh, int iLow) {
		return ((iReadBuffer[iHigh] & 0xFF) << 8) | (iReadBuffer[iLow] & 0xFF);
	}

	/**
	 * 闹钟提醒: plays the default alarm sound.
	 */
	public void playSound(Context context) {
		Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
		Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
		if (ringtone != null) {
			ringtone.play();
		} else {
			LogUtil.v("no alarm sound");
		}
	}
}
