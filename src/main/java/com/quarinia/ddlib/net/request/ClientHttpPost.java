/*
 * Sends a POST whose body is either a JSON object or a form-encoded map, with JSON taking
 * precedence when both are set. doExecute writes that body to an HttpURLConnection, the transport
 * used when the request is built as an upload. doExecute1 builds an Apache HttpPost from the
 * stored headers and keeps the response for ClientRequest to read. An I/O or protocol failure on
 * either path sets the state to 400.
 */
package com.quarinia.ddlib.net.request;

import com.quarinia.ddlib.net.AsyncHttpTask;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class ClientHttpPost extends ClientRequest {

	public ClientHttpPost(AsyncHttpTask task) {
		super(task);
	}

	@Override
	void doExecute(HttpURLConnection connection) {
		try {
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			// Content-Type must be set before connect(), because request properties can no longer
			// change once the connection is open.
			connection.setRequestProperty("Content-Type", mJsonObject != null ? "application/json" : "application/x-www-form-urlencoded");
			connection.connect();
			if (mJsonObject != null) {
				OutputStreamWriter wr = new OutputStreamWriter(
						connection.getOutputStream(), "UTF-8");
				wr.write(mJsonObject.toString());
				wr.flush();
				wr.close();
			} else if (mPostData != null) {
				List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

				Set<Entry<String, String>> entrys = mPostData.entrySet();
				Iterator<Entry<String, String>> it = entrys.iterator();
				while (it.hasNext()) {
					Entry<String, String> entry = it.next();
					params.add(new BasicNameValuePair(entry.getKey(), entry
							.getValue()));
				}
				// This writer uses the platform default charset. The pairs are already
				// percent-encoded as UTF-8, so the text written is plain ASCII.
				OutputStreamWriter wr = new OutputStreamWriter(
						connection.getOutputStream());
				String writeStr = URLEncodedUtils.format(params,"UTF-8");
				wr.write(writeStr);
				wr.flush();
				wr.close();
			}
		} catch (ProtocolException e) {
			// ClientRequest reads the response code right after this hook, and that value replaces
			// this 400 whenever the read succeeds.
			super.mState = HttpStatus.SC_BAD_REQUEST;
		} catch (IOException e) {
			e.printStackTrace();
			super.mState = HttpStatus.SC_BAD_REQUEST;
		}
	}

	@Override
	protected URL createUrl() {
		URL url = null;

		try {
			url = new URL(mUri);
		} catch (MalformedURLException e) {
		}
		return url;
	}

	@Override
	void doExecute1(HttpClient httpClient) {
		try {
			// Only a JSON body is attached on this path; without a JSON object the POST carries
			// headers alone.
			HttpPost httpRequest = new HttpPost(mUri);
			Set<Entry<String, String>> entrys = mHttpHeaders.entrySet();
			Iterator<Entry<String, String>> it = entrys.iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				httpRequest.addHeader(entry.getKey(), entry.getValue());
			}
			if (mJsonObject != null) {
				httpRequest.setEntity(new StringEntity(mJsonObject.toString(),
						HTTP.UTF_8));
			}

			mHttpResponse = httpClient.execute(httpRequest);
			// mHttpResponse must be set here because httpClientExecute reads its status and entity
			// next.
			super.mState = mHttpResponse.getStatusLine().getStatusCode();
		} catch (ProtocolException e) {
			super.mState = HttpStatus.SC_BAD_REQUEST;
		} catch (IOException e) {
			e.printStackTrace();
			super.mState = HttpStatus.SC_BAD_REQUEST;
		}
	}
}
