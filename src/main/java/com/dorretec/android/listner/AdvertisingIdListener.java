package com.dorretec.android.listner;

import com.dorretec.android.util.AdvertisingIdClient;

/**
 * Hears the advertising ID that GetAdvertisingIdTask read, or null when it could not be read.
 */
public interface AdvertisingIdListener {
	public void onReceivedAdvertisingId(AdvertisingIdClient.AdInfo info);
}
