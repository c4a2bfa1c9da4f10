package com.quarinia.dingding.net;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.ui.CustomerApp;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求辅助类
 */
public class ClientHelper {
	public static String getUri(TaskMethod taskMethod) {

		return taskMethod.getHost() + taskMethod.getUrl();
	}

	public static String getUri(TaskMethod taskMethod, Map<String, String> params) {

		String path = null;
		// Null or empty params fall back to plain host plus path.
		if (params == null || params.isEmpty()) {
			return getUri(taskMethod);
		}
		List<BasicNameValuePair> pair = new ArrayList<BasicNameValuePair>();
		Set<Entry<String, String>> set = params.entrySet();
		for (Entry<String, String> entry : set) {
			pair.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
		}
		try {
			URI uri = URIUtils.createURI(null, taskMethod.getHost(), -1, taskMethod.getUrl(),
					URLEncodedUtils.format(pair, "utf-8"), null);
			path = uri.toString();
		} catch (URISyntaxException e) {
			e.printStackTrace();
			// Returns null when the URI cannot be built.
			return path;
		}
		return path;
	}

	/**
	 * 错误处理
	 * 
	 * @param context
	 * @param taskMethod
	 * @param listener
	 * @param errorcode
	 * @param errorMsg
	 */
	public static void catchError(Context context, TaskMethod taskMethod, IRequestCallback listener, int errorcode,
			String errorMsg) {
		// The listener is asked for every error, so it must be non-null. A failure without a
		// message (no network, a timeout, a reply that is not 200) is given the text of its code
		// first, the server error's for any code but 10 and 12. A listener returning true
		// suppresses the default toast.
		if (TextUtils.isEmpty(errorMsg))
			errorMsg = CustomerApp.getInstance().getString(errorcode == HTTP_CODE.SC_NET_ERROR ? R.string.net_error
					: errorcode == HTTP_CODE.SC_TIMEOUT ? R.string.timeout_error : R.string.server_error);
		if (listener.onError(taskMethod, errorcode, errorMsg) == false) {
			// Toasts appear only for the top activity. Codes 10, 11 and 12 use fixed strings,
			// USER_LOGOUT and ERROR_RETURN show the server message, and any other code shows
			// nothing.
			if (context != null && CustomerApp.getInstance().getTop() == context)
				switch (errorcode) {
				case HTTP_CODE.SC_NET_ERROR:
					Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
					break;
				case HTTP_CODE.SC_JSON_ERROR:
					Toast.makeText(context, R.string.server_error, Toast.LENGTH_SHORT).show();
					break;
				case HTTP_CODE.SC_TIMEOUT:
					Toast.makeText(context, R.string.timeout_error, Toast.LENGTH_SHORT).show();
					break;
				case HTTP_CODE.USER_LOGOUT:
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					break;
				case HTTP_CODE.ERROR_RETURN:
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
					break;
				}
		}
	}

}
