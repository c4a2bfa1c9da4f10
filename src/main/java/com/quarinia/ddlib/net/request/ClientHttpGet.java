/*
 * Supplies the GET form of ClientRequest, whose work lies in building the URL: the query map is
 * appended as a UTF-8 form-encoded query string. Both execute hooks have empty bodies.
 */
package com.quarinia.ddlib.net.request;

import com.quarinia.ddlib.net.AsyncHttpTask;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.client.HttpClient;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class ClientHttpGet extends ClientRequest {

	public ClientHttpGet(AsyncHttpTask task) {
		super(task);
	}

	@Override
	void doExecute(HttpURLConnection connection) {

	}
	
	@Override
	protected URL createUrl() {
		String url = mUri;
		if (mPostData != null && !mPostData.isEmpty()) {
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			Set<Entry<String, String>> entrys = mPostData.entrySet();
			Iterator<Entry<String, String>> it = entrys.iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				params.add(new BasicNameValuePair(entry.getKey(), entry
						.getValue()));
			}
			// A "?" is always added, so the uri itself must not already carry a query string.
			url += "?"+ URLEncodedUtils.format(params, "utf-8");
		}
		URL murl = null;

		try {
			// A malformed address yields null, which ClientRequest.execute reports as
			// SC_BAD_REQUEST without any network call.
			murl = new URL(url);
		} catch (MalformedURLException e) {
		}
		return murl;
	}

	@Override
	void doExecute1(HttpClient httpClient) {

	}

}
