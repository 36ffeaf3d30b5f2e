package com.dorretec.android.util;

import android.content.Context;

/**
 * Reads the device's advertising ID through Google Play services. Call it off the main thread
 * (GetAdvertisingIdTask does).
 */
public class AdvertisingIdClient {

	public static final class AdInfo {
		private final String advertisingId;

		AdInfo(String advertisingId) {
			this.advertisingId = advertisingId;
		}

		public String getId() {
			return advertisingId;
		}
	}

	public static AdInfo getAdvertisingIdInfo(Context context) throws Exception {
		return new AdInfo(com.google.android.gms.ads.identifier.AdvertisingIdClient.getAdvertisingIdInfo(context).getId());
	}
}
