/*
 * Reads app and device identifiers through the context that SystemInfo held when this manager was
 * created, so that context must already be set.
 */
package com.evtavik.utils;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.evtavik.sys.SystemInfo;

/**
 * 设备信息
 */
public class DeviceManager {

	private final Context context = SystemInfo.getInstance().getContext();

	/** The app's version, the manifest's versionName. */
	public String getAppVersion() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			// Any failure, such as a package lookup error, gives an empty string instead of an
			// exception.
			return "";
		}
	}

	/** The device's IMEI; where the system withholds it, the device's Android id. */
	@SuppressWarnings("deprecation")
	public String getImei() {
		String imei = null;
		try {
			imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			LogUtil.i("DeviceManager", "IMEI withheld: ", e.getMessage());
		}
		// Covers both a refused permission and a null or empty id from the telephony service.
		if (TextUtils.isEmpty(imei)) {
			imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		// Never returns null; when neither id is available the result is an empty string.
		return imei == null ? "" : imei;
	}
}
