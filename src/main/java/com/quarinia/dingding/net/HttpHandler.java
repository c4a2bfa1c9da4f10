package com.quarinia.dingding.net;

import android.util.Log;

import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * 请求自定义handler 用来处理设置dns
 * 
 * 
 */
public final class HttpHandler extends URLStreamHandler {
	final static private String TAG = HttpHandler.class.getSimpleName();
	protected URLConnection openConnection(URL url) throws IOException {
		URL orgUrl = url;
		URL netUrl = url;
		String dnsIp = DNS.getInstance().getIp(url.getHost());
		if (dnsIp != null) {
			String jointUrl = url.toString();
			String urlTmp = jointUrl.replaceFirst(url.getHost(), dnsIp);
			netUrl = new URL(urlTmp);
		}
		URLConnection con = new OkHttpClient().open(netUrl);
		// 设置实际访问ip时，需要设置域名
		con.setRequestProperty("Host", orgUrl.getHost());
		Log.i(TAG, "Acture address "+netUrl.toString());
		return con;
	}

	/**
	 * Same rewrite as above, but routed through the given proxy and not logged.
	 */
	protected URLConnection openConnection(URL url, Proxy proxy) throws IOException {
		URL orgUrl = url;
		URL netUrl = url;
		String dnsIp = DNS.getInstance().getIp(url.getHost());
		if (dnsIp != null) {
			String urlTmp = url.toString();
			String jointUrl = urlTmp.replaceFirst(url.getHost(), dnsIp);
			netUrl = new URL(jointUrl);
		}
		URLConnection con = new OkHttpClient().setProxy(proxy).open(netUrl);
		// 设置实际访问ip时，需要设置域名
		con.setRequestProperty("Host", orgUrl.getHost());
		return con;
	}

	@Override
	protected int getDefaultPort() {
		// The port used when a URL gives none.
		return 80;
	}
}
