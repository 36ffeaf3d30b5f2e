package jp.dorretia.mediba;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class DorretiaIDSync {
	/**
	 *  DSP 側 UID 同期用パラメータクラス
	 */
	public static class Parameters {
		private Context context = null;
		private String appId = "";
		private String userAgent = "";
		private String publishUrl = "";
		private String registUrl = "";
		private String dspUid = "";
		private String sspUid = "";
		private String deviceModel = "";
	
		public Parameters(Context context,
				String appId,
				String userAgent) {
			this.context = context;
			this.appId = appId;
			this.userAgent = userAgent;
			
			// UserAgent からデバイスモデル名抽出
			Pattern pattern = Pattern.compile(".*;(.*?)Build");
			Matcher matcher = pattern.matcher(this.userAgent);
			// Greedy ".*;" makes group 1 the text after the last semicolon before "Build", so
			// "Linux; U; Android 4.0; SC-02C Build/IML74K" gives "SC-02C". With no match the model
			// stays "".
			if (matcher.find()) {
				this.deviceModel = matcher.group(1).trim();
			}
		}
	
		/** DSP 側のユーザ ID 発行 URL */
		public void setPublishUrl(String publishUrl) {this.publishUrl = publishUrl;}
	
		/** DSP 側のユーザ ID 通知 URL */
		public void setRegistUrl(String registUrl) {this.registUrl = registUrl;}
	
		/** DSP ユーザ ID
		 * SDK 内部では DSP ユーザ ID は外部のものを優先し、それ以外は本ライブラリ内で発行する。
		 * @param dspUid
		 */
		public void setDspUid(String dspUid) {this.dspUid = dspUid;}
	
		/** SSP ユーザ ID */
		public void setSspUid(String sspUid) {this.sspUid = sspUid;}
	}
	
	/** パラメータ */
	private Parameters parameters = null;
	
	/** UID 同期タスク保持用 */
	private DspUidSyncTask syncTask = null;

	/**
	 * コンストラクタ
	 * @param parameters
	 */
	public DorretiaIDSync(Parameters parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * DSP 側ユーザ ID 同期
	 */
	public void syncDspUid() {
		syncTask = new DspUidSyncTask();
		// Each call starts a new thread and replaces the stored reference. Earlier threads keep
		// running.
		syncTask.start();
	}

	final class DspUidSyncTask extends Thread {
		private boolean initialized = false;
		
		/** ConfigFile クラスオブジェクト */
		private ConfigFile configFile = null;

		/** ConfigFile からロードされた値 */
		private LinkedHashMap<String, String> uidValues = null;
		
		/** Publish/Notify URL へアクセスする際のタイムアウト */
		private int timeoutMillis = 1000;
		
		/** DSP ユーザ ID */
		private String dspUid = "";

		final public void run() {
			// ConfigFile 未生成なら生成
			if (configFile == null) {
				configFile = new ConfigFile(parameters.context);
			}
			
			// アプリ ID, デバイスモデルをパラメータとして渡す
			configFile.init(parameters.appId, parameters.deviceModel);
			
			// ファイルロード
			configFile.load();
			
			// dspuid を読み込む
			uidValues = configFile.getValues();
			// A missing "dspuid" key counts as no stored ID.
			dspUid = uidValues.containsKey("dspuid") ? uidValues.get("dspuid") : "";

			if (parameters.dspUid == null || parameters.dspUid.equals("")) {
				if(dspUid == null || dspUid.equals("")) {
					// DSP から発行されたユーザ ID を発行する
					int result = fetchPublishStatus();
					
					// The notify request is sent only after a 200 from the publish URL. If the
					// body was empty, dspUid is still "" when the macro is expanded.
					if(result == HttpStatus.SC_OK) {
						// HTTP 200 OK の場合
						requestRegistUrl();
					}
				} else {
					// すでに発行済みで保存された DSP ユーザ ID があれば通知
					requestRegistUrl();
				}
			} else {
				// An ID set from outside is only saved when it differs from the stored one. No
				// notify request is sent in this branch.
				if(!parameters.dspUid.equals(dspUid)) {
					// 外部でセットされた DSP ユーザ ID があればそれを使う
					dspUid = parameters.dspUid;
					
					// 得られた ID を保存する
					saveDspUid(parameters.dspUid);
				}
			}
		}
		
		/**
		 * 発行通知。
		 * @return HTTP Status Code
		 */
		private int fetchPublishStatus() {
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
	
			// タイムアウト、ユーザ エージェント 設定
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
			httpParams.setParameter(CoreProtocolPNames.USER_AGENT, parameters.userAgent);
	
			// -1 stays as the result only when the request threw before a status was read.
			int statusCode = -1;
			
			// dsp_uid を得る際、サーバ接続を行う。
			HttpGet httpGet = new HttpGet(parameters.publishUrl);
			
			try {
				HttpResponse response = httpClient.execute(httpGet);
				
				// ステータスを取得。
				int status = response.getStatusLine().getStatusCode();
				if(status == HttpStatus.SC_OK) {
					// ステータスが HTTP 200 ならレスポンスボディを読み込む
					String fetched = EntityUtils.toString(response.getEntity());
					if (fetched != null && !fetched.equals("")) {
						// 取得した dspuid を保持
						dspUid = fetched;
						
						// 得られた dspuid を保存する
						saveDspUid(fetched);
					}
				}
				// Non-200 statuses are returned as well, but only a 200 with a non-empty body
				// stores a new ID.
				statusCode = status;
			} catch (Exception e) {
			}
			httpClient.getConnectionManager().shutdown();
			
			return statusCode;
		}

		/**
		 * 通知。 
		 * @return HTTP Status Code。
		 */
		private int requestRegistUrl() {
			String notifyUrl = parameters.registUrl;
	
			// サーバ リクエストを行う。
			int statusCode = -1;
	
			HttpClient httpClient = new DefaultHttpClient();
			HttpParams httpParams = httpClient.getParams();
	
			// タイムアウト、ユーザ エージェント 設定
			HttpConnectionParams.setConnectionTimeout(httpParams, timeoutMillis);
			httpParams.setParameter(CoreProtocolPNames.USER_AGENT, parameters.userAgent);
	
			// URL マクロ展開
			notifyUrl = notifyUrl.replaceAll("\\$\\{SSP_USER_ID\\}", parameters.sspUid);
			notifyUrl = notifyUrl.replaceAll("\\$\\{DSP_USER_ID\\}", dspUid);
			
			HttpGet httpGet = new HttpGet(notifyUrl);
			try {
				HttpResponse response = httpClient.execute(httpGet);
				
				// ステータスを取得。
				statusCode = response.getStatusLine().getStatusCode();
			} catch (Exception e) {
			}
			httpClient.getConnectionManager().shutdown();
			return statusCode;
		}
		
		/**
		 * DSP ユーザ ID の保存。
		 * @param uid
		 */
		private void saveDspUid(String uid) {
			if (configFile != null) {
				// The values are read again before "dspuid" is put, so other stored keys are
				// written back with it.
				uidValues = configFile.getValues();
				uidValues.put("dspuid", uid);
				configFile.save(uidValues);
			}
		}
	}
}
