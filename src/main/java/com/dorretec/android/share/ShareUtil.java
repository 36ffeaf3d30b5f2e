/*
 * Keeps the publisher, media and section identifiers, the cached advertising ID and a
 * config-period flag in one shared instance, and adds preference, device and time helpers around
 * them. setAdViewCode stores the identifiers and then calls requestConf. requestConf sends a full
 * config request, a package target request or no request, then signals completion. The completion
 * handler runs checkInterval, which compares the time since the last stored ad time with a
 * per-slot interval to decide whether ad info may be used. The advertising ID methods read the
 * "ad_id" preference on worker threads, run GetAdvertisingIdTask and write any fetched ID back to
 * preferences off the calling thread.
 */
package com.dorretec.android.share;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.dorretec.android.bean.DeviceInfoBean;
import com.dorretec.android.listner.AdvertisingIdListener;
import com.dorretec.android.util.AdPreferences;
import com.dorretec.android.util.AdvertisingIdClient;
import com.brilavik.common.MzLog;

import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class ShareUtil {

	private static ShareUtil mShareInstance = null;

	/**
	 * Integer codes passed as adViewType to requestConf, which forwards them unchanged to
	 * Track.requestConf.
	 */
	public static final class AdViewType {

		public static final int ADINTERSTITIAL = 0;
		public static final int BANNER = 1;
		public static final int ENDING = 2;
		public static final int VIDEO = 3;
		public static final int NETUS3D = 4;
	}

	/**
	 * Values passed as codeType; the value also becomes part of the ad time key built in
	 * checkInterval.
	 */
	public static final class CODETYPE {
		public final static String CODE_JAVA = "java";
		public final static String CODE_HTML = "html";
	}

	public static String mTag = "ShardUtil";
	/**
	 * Last known advertising ID, empty until it is read from the "ad_id" preference or fetched;
	 * worker threads write to it.
	 */
	public String advertise_ID = "";
	/**
	 * Replaced on each advertising ID call; the fetch callbacks persist the ID only when this is
	 * non-null at that moment.
	 */
	public AdPreferences preference = null;
	/**
	 * Set by setAdViewCode; requestConf does nothing while publisher or media is empty, and all
	 * three are joined into preference keys.
	 */
	public String m_media = "";
	public String m_section = "";
	public String m_publisher = "";
	public DeviceInfoBean DeviceBean = null;
	/**
	 * While true, requestConf skips the full config request and takes the package target branch
	 * instead.
	 */
	public boolean isInit = false;

	/**
	 * Bound to the main looper, so the delayed isInit reset runs there whatever thread called
	 * requestConf.
	 */
	public Handler mConfhandler = new Handler(Looper.getMainLooper());

	/**
	 * Creates the shared instance on the first call; later calls return the same object.
	 */
	public static ShareUtil getInstance() {
		if (mShareInstance == null) {
			mShareInstance = new ShareUtil();
		}
		return mShareInstance;
	}

	/**
	 * Creates the DeviceInfoBean on first use and lets it resolve the requested parameter type.
	 */
	public String getDeviceInfo(Context ctx, String type) {
		if (DeviceBean == null) {
			DeviceBean = new DeviceInfoBean();
		}
		return DeviceBean.getDeviceParam(ctx, type);
	}

	/**
	 * Synchronous and reads storage only: with no stored "ad_id", it returns whatever advertise_ID
	 * already held, which starts as an empty string.
	 */
	public String getgoogleAdvertiseID(final Context ctx) {
		preference = new AdPreferences(ctx);
		if (preference != null && preference.exist("ad_id")) {
			advertise_ID = preference.getString("ad_id");
		}
		return advertise_ID;
	}

	public String getResponseFormat() {
		if (DeviceBean == null) {
			DeviceBean = new DeviceInfoBean();
		}
		return DeviceBean.getResponseFormat();
	}

	/**
	 * Does not wait for a result; the preference read thread and the fetch task start together, in
	 * no fixed order.
	 */
	public void getAdvertisingId(final Context ctx) {
		new Thread(new Runnable() {

			@Override
			public void run() {

				preference = new AdPreferences(ctx);
				if (preference != null && preference.exist("ad_id")) {
					advertise_ID = preference.getString("ad_id");
				}
			}
		}).start();

		GetAdvertisingIdTask task = new GetAdvertisingIdTask(ctx, new AdvertisingIdListener() {

			@Override
			public void onReceivedAdvertisingId(AdvertisingIdClient.AdInfo info) {
				// A null info leaves advertise_ID unchanged; a non-null one overwrites it and is
				// saved to preferences on a new thread.
				if (info != null) {
					advertise_ID = info.getId();
					if (preference != null) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								preference.setString("ad_id", advertise_ID);
							}
						}).start();
					}
				}
			}
		});
		task.execute();
	}

	/**
	 * The listener runs on mainHandler's thread, either at once with a stored "ad_id" or after a
	 * fetch and save; it is not called when the fetch yields null or preference is null.
	 */
	public void getAdvertisingIdForResult(final Handler mainHandler, final Context ctx, final OnAdvertisingIdListener listener) {

		final GetAdvertisingIdTask task = new GetAdvertisingIdTask(ctx, new AdvertisingIdListener() {

			@Override
			public void onReceivedAdvertisingId(AdvertisingIdClient.AdInfo info) {
				if (info != null) {
					advertise_ID = info.getId();
					if (preference != null) {
						new Thread(new Runnable() {

							@Override
							public void run() {
								preference.setString("ad_id", advertise_ID);
								mainHandler.post(new Runnable() {

									@Override
									public void run() {
										listener.onAdvertisingId(advertise_ID);
									}
								});
							}
						}).start();
					}
				}
			}
		});

		// preference is assigned here before the task can run, because the task is only started
		// after this check finds no stored ID.
		new Thread(new Runnable() {

			@Override
			public void run() {
				preference = new AdPreferences(ctx);
				if (preference != null) {
					if (preference.exist("ad_id")) {
						advertise_ID = preference.getString("ad_id");
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								listener.onAdvertisingId(advertise_ID);
							}
						});
					} else {
						mainHandler.post(new Runnable() {

							@Override
							public void run() {
								// execute is posted to mainHandler rather than called on this
								// worker thread.
								task.execute();
							}
						});
					}
				}
			}
		}).start();
	}

	/**
	 * Period in ms comes from the "conf_period" preference, defaulting to 10 * 60 * 1000 = 600000
	 * ms; a non-numeric value throws and lands in the catch block.
	 */
	public void requestConf(final Context context, final int adViewType, final int mediaType, final String codeType,
			final RequestConfCompleteListener listener) {
		try {
			long periodMillis = 0;
			if (Track.getInstance().getPreferences(context, "conf_period").length() > 0) {
				periodMillis = Long.parseLong(Track.getInstance().getPreferences(context, "conf_period"));
			} else {
				periodMillis = 10 * 60 * 1000;
			}
			MzLog.i("conf_period : " + periodMillis);
			// With an empty publisher or media the method returns without calling the listener.
			if (!"".equals(m_publisher) && !"".equals(m_media)) {

				if (!isInit) {

					Track.getInstance().requestConf(context, m_publisher, m_media, m_section, adViewType, mediaType,
							codeType, new Track.TrackCompleteListener() {

								@Override
								public void onTrackComplete() {
									listener.onReqeustConfComplete();
								}
							});

					// Set as soon as the request is issued, not when it completes, so calls made
					// meanwhile take the else branch.
					isInit = true;
					// isInit is reset on the main looper after periodMillis ms, so the next call
					// after that sends a full request again.
					mConfhandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							isInit = false;
						}
					}, periodMillis);

				} else {

					boolean usePkgTarget = false;

					// Package targeting needs both a non-empty period key (e.g. publisher "p1",
					// media "m1" gives "pkg_target_periodp1m1") and a true "pkg_flag" boolean for
					// the same pair.
					if ((Track.getInstance().getPreferences(context, "pkg_target_period" + m_publisher + m_media) != null && !""
							.equals(Track.getInstance().getPreferences(context, "pkg_target_period" + m_publisher + m_media)))) {
						usePkgTarget = Track.getInstance().getAppPreferencesBoolean(context, "pkg_flag" + m_publisher + m_media);
					}

					if (usePkgTarget) {
						MzLog.i("패키지 타겟 리스트사용");
						Calendar calendar = Calendar.getInstance();

						if ((Track.getInstance().getPreferences(context, "pkg_target_period" + m_publisher + m_media) != null && !""
								.equals(Track.getInstance().getPreferences(context, "pkg_target_period" + m_publisher + m_media)))) {

							long currentMille = calendar.getTimeInMillis();
							// The stored value is an epoch time in ms; a request is sent only once
							// the current time is past it, e.g. saved 1000 and current 1500 sends
							// one.
							long saveMille = Long.valueOf(Track.getInstance().getPreferences(context, "pkg_target_period" + m_publisher + m_media));
							MzLog.i("currentMille : " + currentMille);
							MzLog.i("saveMille : " + saveMille);

							if (currentMille > saveMille) {
								MzLog.i("패키지 타겟 리스트 요청");
								Track.getInstance().SendTagetRequest(context, m_publisher, m_media, codeType, new Track.TrackCompleteListener() {

									@Override
									public void onTrackComplete() {

										listener.onReqeustConfComplete();
									}
								});
							} else {
								MzLog.i("패키지 타겟 리스트 요청할 시간이 아님");
								listener.onReqeustConfComplete();
							}

						} else {
							MzLog.i("아무값도 없어 패키지 타겟 리스트 요청");
							Track.getInstance().SendTagetRequest(context, m_publisher, m_media, codeType, new Track.TrackCompleteListener() {

								@Override
								public void onTrackComplete() {

									listener.onReqeustConfComplete();
								}
							});
						}
					} else {
						MzLog.i("패키지 타겟 리스트 미사용");
						listener.onReqeustConfComplete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			MzLog.i("Exception :패키지 타겟 리스트 요청");
			Track.getInstance().SendTagetRequest(context, m_publisher, m_media, codeType, new Track.TrackCompleteListener() {

				@Override
				public void onTrackComplete() {

					listener.onReqeustConfComplete();
				}
			});
		}
	}

	public interface RequestConfCompleteListener {
		public void onReqeustConfComplete();
	}

	public interface OnAdvertisingIdListener {
		public void onAdvertisingId(String id);
	}

	public interface AdViewCodeCompleteListener {
		public void AdViewCodeComplete(boolean isAdInfo);
	}

	/**
	 * Builds a query fragment from the stored ID, e.g. "&d_adid=abc"; it reads preferences on the
	 * calling thread.
	 */
	public String getAdid(Context context) {

		return "&d_adid=" + getgoogleAdvertiseID(context);
	}

	/**
	 * Appends a fresh random int that may be negative, e.g. "&na=-12345".
	 */
	public String getRandParam() {
		return "&na=" + Integer.toString(new Random().nextInt());
	}

	/**
	 * term names the preferences file and what the key; a missing key returns "".
	 */
	public String getPreferences(Context context, String term, String what) {
		SharedPreferences pref;
		pref = context.getSharedPreferences(term, Context.MODE_PRIVATE);
		return pref.getString(what, "");
	}

	/**
	 * commit writes synchronously, so the caller blocks until the value is stored.
	 */
	public void savePreferences(Context context, String term, String what, String how) {
		SharedPreferences prefs = context.getSharedPreferences(term, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(what, how);
		editor.commit();
	}

	public void removePreferences(Context context, String term, String what) {
		SharedPreferences prefs = context.getSharedPreferences(term, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.remove(what);
		editor.commit();
	}

	public void removeAllPreferences(Context context, String term) {
		SharedPreferences prefs = context.getSharedPreferences(term, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.clear();
		editor.commit();
	}

	public Account[] getAccount(Context context) {

		AccountManager am = AccountManager.get(context);
		Account[] accounts = am.getAccounts();
		return accounts;
	}

	/**
	 * Subtracting the parse of midnight cancels the time zone offset, giving seconds since
	 * midnight, e.g. "01:02:03" gives 3723; empty or unparsable input gives -1.
	 */
	public long getHHtoSec(String dateT) {
		long sectime = -1;
		if ("".equals(dateT.trim())) {
			return sectime;
		}

		SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		Date d = null;
		try {
			d = formatter.parse("00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
			return sectime;
		}
		Date d2 = null;
		try {

			d2 = formatter.parse(dateT);

		} catch (ParseException e) {
			e.printStackTrace();
			return sectime;
		}
		long diff = d2.getTime() - d.getTime();
		sectime = diff / 1000;
		return sectime;
	}

	/**
	 * Returns "1" only when the stored value is exactly "1", otherwise "0", including when the key
	 * is missing.
	 */
	public String getIsGPS(Context context) {

		String status = "0";
		String is = getPreferences(context, "Loaction", "Loaction");

		if (is != null) {

			if ("1".equals(is)) {
				status = "1";
			}
		}

		return status;
	}

	/**
	 * Strips spaces, e.g. a model "Pixel 7" becomes "Pixel7".
	 */
	public String getModel() {
		String model = android.os.Build.MODEL;
		model = model.replaceAll(" ", "");
		return model;
	}

	/**
	 * Joins model, OS release and a fixed SDK version tag with spaces.
	 */
	public String getDeviceHeader() {

		StringBuilder buf = new StringBuilder();
		buf.append(getModel()).append(" ").append(android.os.Build.VERSION.RELEASE).append(" ").append("Android MezzoSDKVer=2.0");
		return buf.toString();
	}

	/**
	 * Whitespace-only strings count as present.
	 */
	public boolean stringCheck(String str) {
		boolean isCheck = false;
		if (str != null && !"".equals(str)) {
			isCheck = true;
		}
		return isCheck;
	}

	/**
	 * Logs only when MzLog.ISLOG is set, in megabytes with two decimals.
	 */
	public void getMemory() {

		if (MzLog.ISLOG) {
			final long freeMemory = Runtime.getRuntime().freeMemory();
			final long totalMemory = Runtime.getRuntime().totalMemory();
			final long maxMemory = Runtime.getRuntime().maxMemory();
			MzLog.i("Meba_S-plus " + String.format("Total  Memory : %6.2f MB%n", totalMemory / (1024. * 1024.)));
			MzLog.i("Meba_S-plus " + String.format("Free  Memory : %6.2f MB%n", freeMemory / (1024. * 1024.)));
			MzLog.i("Meba_S-plus " + String.format("Max  Memory : %6.2f MB%n", maxMemory / (1024. * 1024.)));
		}
	}

	/**
	 * Identifiers must be stored before requestConf, which checks them and whose completion
	 * handler builds keys from them.
	 */
	public void setAdViewCode(final Context context, String publisher, String media, String section, int adViewType, final int type,
			final String codeType, final AdViewCodeCompleteListener listener) {
		m_publisher = publisher;
		m_media = media;
		m_section = section;
		requestConf(context, adViewType, type, codeType, new RequestConfCompleteListener() {
			@Override
			public void onReqeustConfComplete() {

				listener.AdViewCodeComplete(checkInterval(context, type, codeType));
			}
		});
	}

	/**
	 * Returns false only when the seconds since the stored time are at most the interval; an
	 * exception yields true.
	 */
	private boolean checkInterval(Context context, int mediaType, String codeType) {
		boolean isAdInfo = true;

		try {

			SimpleDateFormat sdfNow = new SimpleDateFormat("yyyy-MM-dd a hh:mm:ss", Locale.getDefault());

			String time = sdfNow.format(new Date());

			// For publisher "p", media "m", section "s", mediaType 1 and codeType "java" the key
			// is "ad_timepms_1_java".
			String timeKey = "ad_time" + m_publisher + m_media + m_section + "_" + mediaType + "_" + codeType;

			// With no stored time the check is skipped, so the first call for a key returns true.
			if (!"".equals(Track.getInstance().getPreferences(context, timeKey))) {
				String savetime = Track.getInstance().getPreferences(context, timeKey);

				if (savetime == null || "".equals(savetime)) {

					Track.getInstance().savePreferences(context, timeKey, time);
					return isAdInfo;
				}

				Date tempTime = sdfNow.parse(savetime, new ParsePosition(0));
				// a time stored under another locale does not parse: start the interval anew
				if (tempTime == null) {
					Track.getInstance().savePreferences(context, timeKey, time);
					return isAdInfo;
				}

				// Whole seconds, truncated; e.g. 20.9 s elapsed counts as 20.
				long mSubDate = (Calendar.getInstance().getTime().getTime() - tempTime.getTime()) / 1000;

				MzLog.d("interval_sec : " + m_publisher + ", " + m_media + ", " + m_section + ", " + mediaType + ", " + codeType);

				// A non-numeric interval throws here, skipping the save below and returning true.
				int restInterval_sec = Integer.valueOf(Track.getInstance().getInterval(context, m_publisher, m_media, m_section, mediaType,
						codeType));

				MzLog.d("interval_sec : " + restInterval_sec);

				if (mSubDate <= restInterval_sec) {
					isAdInfo = false;
					MzLog.i("It need interval Time (" + (restInterval_sec - mSubDate) + ")sec");
				} else {
					MzLog.i("sectime : " + mSubDate);
				}
			}

			// Saved even when the check failed, so a blocked call restarts the wait: with interval
			// 30 and 20 s elapsed, a call 15 s later is blocked again.
			Track.getInstance().savePreferences(context, timeKey, time);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return isAdInfo;
	}
}
