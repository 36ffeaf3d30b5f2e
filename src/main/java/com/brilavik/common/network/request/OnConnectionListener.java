package com.brilavik.common.network.request;

import android.content.Context;
import android.os.Message;

/**
 * Hears how a RequestNTCommon ended, on the thread of the Handler given to process.
 */
public interface OnConnectionListener {
	public void onConnection(Context context, RequestNTCommon.CONNECTION connection, RequestNTCommon request, Message msg);

	public void onInternetNotSupport(Context context, RequestNTCommon request, Message msg);
}
