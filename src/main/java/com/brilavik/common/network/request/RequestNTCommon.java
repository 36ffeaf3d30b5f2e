/*
 * Holds one network request's settings (URL, body, parser, listener and message) and turns a
 * response stream into a listener callback. process runs the configured parser on the calling
 * thread, stores its result and then posts an onConnection call to the given Handler, so the
 * listener runs on that Handler's thread. The state passed back is picked from CONNECTION: it
 * depends on whether a stream arrived, whether a parser is set, and whether the parser threw or
 * returned false.
 */
package com.brilavik.common.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.brilavik.common.MzLog;
import com.brilavik.common.network.parser.ParserNTCommon;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class RequestNTCommon {

	public static final class METHOD {
		public static final String GET = "GET";
		public static final String POST = "POST";
	}
	
	/**
	 * States passed to OnConnectionListener.onConnection; the comment on each value gives its
	 * meaning.
	 */
	public enum CONNECTION {
		NETWORK_SUCCESS,		/*네트워크 연결 성공*/
		NETWORK_FAIL,			/*네트워크 연결 실패*/
		SERVER_FAIL,			/*서버 접속 실패*/
		NETWORK_DATA_NULL, 		/*파서 리매핑이 실패*/
		CODE_ERROR				/*코드 오류*/
	}
	
	/**
	 * The same value serves as both the connection and the socket timeout, and it appears in
	 * toString.
	 */
	private static final int TIMEOUT = 5000;
	
	private Context context;
	
	private ParserNTCommon parser;
	
	private OnConnectionListener connectionListener;
	
	private Object result;
	
	private String url;
	private String body;
	
	private Message msg;
	
	public OnConnectionListener getConnectionListener() {
		return connectionListener;
	}


	public void setConnectionListener(OnConnectionListener connectionListener) {
		this.connectionListener = connectionListener;
	}

	/**
	 * doParser and getResult run before the post, so the result is already set when the listener
	 * runs. isParser and context are final so the Runnable can capture them. Any exception from
	 * the parser escapes to process, which reports NETWORK_FAIL.
	 */
	private void processWork(final Context context, InputStream is, Handler mHandler, final boolean isError) throws Exception{
		if (getParser() != null) {
			final boolean isParser = getParser().doParser(context, is);
			setResult(getParser().getResult());
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					if (getConnectionListener() != null) {
						if (isParser) {
							MzLog.ntlog(CONNECTION.NETWORK_SUCCESS.toString());
							getConnectionListener().onConnection(context, CONNECTION.NETWORK_SUCCESS, RequestNTCommon.this, getMsg());
						} else {
							MzLog.ntlog(CONNECTION.NETWORK_SUCCESS.toString() + " but data is null");
							if (isError) {
								errorCheck("Parser Error");
							}
							
							getConnectionListener().onConnection(context, CONNECTION.NETWORK_DATA_NULL, RequestNTCommon.this, getMsg());
						}
					}
				}
			});
		} else {
			if (isError) {
				errorCheck("code Error");
			}
			
			mHandler.post(new Runnable() {
				
				@Override
				public void run() {
					getConnectionListener().onConnection(context, CONNECTION.CODE_ERROR, RequestNTCommon.this, getMsg());
				}
			});
		}
	}
	
	/**
	 * A null stream is reported as SERVER_FAIL. An exception thrown while parsing is reported as
	 * NETWORK_FAIL, not as a parser error.
	 */
	public void process(final Context context, InputStream is, Handler mHandler, final boolean isError){
		
		if (is != null) {
			try {
				processWork(context, is, mHandler, isError);
			} catch (Exception e) {
				networkFail(mHandler, isError, CONNECTION.NETWORK_FAIL.toString());
				e.printStackTrace();
			}
		} else {
			networkFail(mHandler, isError, CONNECTION.SERVER_FAIL.toString());
		}
	}
	
	/**
	 * The kind of failure travels as a string: an errorLog equal to the name NETWORK_FAIL selects
	 * NETWORK_FAIL, and any other value selects SERVER_FAIL. Unlike processWork, this method uses
	 * the Context stored by setContext, not the one passed to process.
	 */
	private void networkFail(Handler mHandler, final boolean isError, final String errorLog){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				MzLog.ntlog(errorLog);
				if (isError) {
					errorCheck(errorLog);
				}
				
				if (getConnectionListener() != null) {
					if (CONNECTION.NETWORK_FAIL.toString().equals(errorLog)) {
						getConnectionListener().onConnection(getContext(), CONNECTION.NETWORK_FAIL, RequestNTCommon.this, getMsg());
					} else {
						getConnectionListener().onConnection(getContext(), CONNECTION.SERVER_FAIL, RequestNTCommon.this, getMsg());
					}
				}
			}
		});
	}

	/**
	 * Builds the text through getUrl, so a malformed URL prints as null.
	 */
	@Override
	public String toString() {
		StringBuffer stringBuffer = new StringBuffer();
		stringBuffer.append("Request : [");
		stringBuffer.append("url: " + getUrl() + "\n");
		stringBuffer.append("Method: " + getMethod() + "\n");
		stringBuffer.append("TimeOut: " + TIMEOUT + "\n");
		stringBuffer.append("Body: " + getBody() + "]\n");
		
		return stringBuffer.toString();
	}
	
	/**
	 * Returns GET; the method is public and non-final, so a subclass can override it to report
	 * POST.
	 */
	public String getMethod(){
		return RequestNTCommon.METHOD.GET;
	}
	public int getConnectionTimeOut(){
		return TIMEOUT;
	}
	
	public int getSocketTimeOut(){
		return TIMEOUT;
	}
	
	private void errorCheck(String errorString){
		
	}
	
	/**
	 * Forwards to the listener with the stored Context and Message, and does nothing when no
	 * listener is set.
	 */
	public void onInternetNotSupport(){
		if (getConnectionListener() != null) {
			getConnectionListener().onInternetNotSupport(getContext(), RequestNTCommon.this, getMsg());
		}
	}
	
	public String getUrlString() {
		return url;
	}
	
	/**
	 * Parses the stored string on every call; when it is malformed, it prints the stack trace and
	 * returns null.
	 */
	public URL getUrl() {
		URL ret = null;
		
		try {
			ret = new URL(url);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		
		return ret;
	}

	public void setUrl(String url) {
		MzLog.ntlog("request url : " + url);
		this.url = url;
	}

	public Object getResult() {
		return result;
	}

	public void setResult(Object result) {
		this.result = result;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public ParserNTCommon getParser() {
		return parser;
	}

	public void setParser(ParserNTCommon parser) {
		this.parser = parser;
	}
	
	public Message getMsg() {
		return msg;
	}

	public void setMsg(Message msg) {
		this.msg = msg;
	}
}
