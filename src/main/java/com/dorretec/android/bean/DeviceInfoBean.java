package com.dorretec.android.bean;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.util.Locale;

/**
 * The device values the SDK sends with its requests.
 */
public class DeviceInfoBean {

	/**
	 * One value by name: "model", "os", "lang", "pkg" or "net" (the active network's type name, ""
	 * when offline); "" for any other name.
	 */
	public String getDeviceParam(Context ctx, String type) {
		switch (type) {
			case "model":
				return Build.MODEL;
			case "os":
				return Build.VERSION.RELEASE;
			case "lang":
				return Locale.getDefault().getLanguage();
			case "pkg":
				return ctx.getPackageName();
			case "net":
				NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				return info == null ? "" : info.getTypeName();
			default:
				return "";
		}
	}

	/** The format the SDK reads its responses in. */
	public String getResponseFormat() {
		return "json";
	}
}
