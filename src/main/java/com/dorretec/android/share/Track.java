package com.dorretec.android.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.parser.ParserPkgAgList;
import com.brilavik.common.network.request.OnConnectionListener;
import com.brilavik.common.network.request.RequestNTCommon;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Talks to the ad server: its config (period, interval, package flag) and the package target list,
 * and keeps what they say in its own SharedPreferences file. Listeners hear the end on the main
 * thread, also when a request failed.
 */
public class Track {

	/** The ad server, unless the preference "server_url" names another. */
	public static final String DEFAULT_SERVER_URL = "http://localhost:18080";

	private static final String PREF_NAME = "dorretec_track";

	/** Used while the server has not given a conf_period, as ShareUtil does. */
	private static final long DEFAULT_CONF_PERIOD = 10 * 60 * 1000;

	private static Track mTrack = null;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public interface TrackCompleteListener {
		public void onTrackComplete();
	}

	public static Track getInstance() {
		if (mTrack == null) {
			mTrack = new Track();
		}
		return mTrack;
	}

	public String getPreferences(Context context, String key) {
		return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public void savePreferences(Context context, String key, String value) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}

	public boolean getAppPreferencesBoolean(Context context, String key) {
		return "true".equals(getPreferences(context, key));
	}

	/**
	 * The seconds the server asks between two ads of this kind, "0" before it has said.
	 */
	public String getInterval(Context context, String publisher, String media, String section, int mediaType, String codeType) {
		String interval = getPreferences(context, "interval" + publisher + media + section + "_" + mediaType + "_" + codeType);
		return interval.length() > 0 ? interval : "0";
	}

	/**
	 * Gets the server's config for this publisher, media and section and stores it; when its
	 * package flag is set, the package target list is fetched before the listener hears the end.
	 */
	public void requestConf(final Context context, final String publisher, final String media, final String section,
			final int adViewType, final int mediaType, final String codeType, final TrackCompleteListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				boolean pkgFlag = false;
				try {
					InputStream is = open(new URL(getServerUrl(context) + "/ad/conf?publisher=" + publisher + "&media=" + media
							+ "&section=" + section + "&adviewtype=" + adViewType + "&mediatype=" + mediaType + "&codetype=" + codeType));
					JSONObject conf = new JSONObject(new String(is.readAllBytes(), StandardCharsets.UTF_8));
					is.close();
					savePreferences(context, "conf_period", conf.getString("conf_period"));
					savePreferences(context, "interval" + publisher + media + section + "_" + mediaType + "_" + codeType, conf.getString("interval"));
					pkgFlag = conf.getBoolean("pkg_flag");
					savePreferences(context, "pkg_flag" + publisher + media, String.valueOf(pkgFlag));
				} catch (Exception e) {
					MzLog.i("conf : " + e.getMessage());
				}

				if (pkgFlag) {
					SendTagetRequest(context, publisher, media, codeType, listener);
				} else {
					mainHandler.post(new Runnable() {

						@Override
						public void run() {
							listener.onTrackComplete();
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Fetches the package target list through RequestNTCommon; on success the time the list is due
	 * again (now + conf_period, epoch ms) is stored as pkg_target_period + publisher + media.
	 */
	public void SendTagetRequest(final Context context, final String publisher, final String media, final String codeType,
			final TrackCompleteListener listener) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				final RequestNTCommon request = new RequestNTCommon();
				request.setContext(context);
				request.setUrl(getServerUrl(context) + "/ad/pkg?publisher=" + publisher + "&media=" + media + "&codetype=" + codeType);
				request.setParser(new ParserPkgAgList());
				request.setConnectionListener(new OnConnectionListener() {

					@Override
					public void onConnection(Context ctx, RequestNTCommon.CONNECTION connection, RequestNTCommon req, Message msg) {
						if (connection == RequestNTCommon.CONNECTION.NETWORK_SUCCESS) {
							String period = getPreferences(context, "conf_period");
							long due = System.currentTimeMillis() + (period.length() > 0 ? Long.parseLong(period) : DEFAULT_CONF_PERIOD);
							savePreferences(context, "pkg_target_period" + publisher + media, String.valueOf(due));
						}
						listener.onTrackComplete();
					}

					@Override
					public void onInternetNotSupport(Context ctx, RequestNTCommon req, Message msg) {
						listener.onTrackComplete();
					}
				});

				InputStream is = null;
				try {
					is = open(request.getUrl());
				} catch (Exception e) {
					MzLog.ntlog("package target list : " + e.getMessage());
				}
				// a null stream is reported as SERVER_FAIL
				request.process(context, is, mainHandler, false);
			}
		}).start();
	}

	private String getServerUrl(Context context) {
		String url = getPreferences(context, "server_url");
		return url.length() > 0 ? url : DEFAULT_SERVER_URL;
	}

	private InputStream open(URL url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		return conn.getInputStream();
	}
}
