package com.dorretec.android.share;

import android.content.Context;
import android.os.AsyncTask;

import com.brilavik.common.MzLog;
import com.dorretec.android.listner.AdvertisingIdListener;
import com.dorretec.android.util.AdvertisingIdClient;

/**
 * Reads the advertising ID off the main thread and hands it (null on failure) to the listener on
 * the main thread.
 */
public class GetAdvertisingIdTask extends AsyncTask<Void, Void, AdvertisingIdClient.AdInfo> {
	private final Context context;
	private final AdvertisingIdListener listener;

	public GetAdvertisingIdTask(Context context, AdvertisingIdListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	protected AdvertisingIdClient.AdInfo doInBackground(Void... params) {
		try {
			return AdvertisingIdClient.getAdvertisingIdInfo(context);
		} catch (Exception e) {
			MzLog.i("advertising id : " + e.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(AdvertisingIdClient.AdInfo info) {
		listener.onReceivedAdvertisingId(info);
	}
}
