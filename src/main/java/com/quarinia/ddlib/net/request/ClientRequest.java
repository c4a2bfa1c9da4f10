/*
 * Holds what one HTTP call needs (URL, headers, query map or JSON body, timeouts) and runs it on
 * one of two transports. Status, body and cookie are stored in fields for the owning task to read.
 * execute asks the subclass for a URL, then uses HttpURLConnection for uploads and Apache
 * HttpClient otherwise. Subclasses add the method-specific steps through doExecute or doExecute1.
 * mState serves both as HTTP status and as library code: it starts at 200, and failures set 400 or
 * SC_TIMEOUT.
 */
package com.quarinia.ddlib.net.request;

import com.quarinia.ddlib.net.AsyncHttpTask;
import com.quarinia.ddlib.net.EntityUtils;
import com.quarinia.ddlib.net.RequestStatus;
import com.quarinia.ddlib.utils.CommonLog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.json.JSONObject;

public abstract class ClientRequest {
	protected JSONObject mJsonObject;
	protected Map<String, String> mPostData;
	protected String mUri;
	protected AsyncHttpTask mTask;
	protected int mState;
	protected String TAG = getClass().getSimpleName();
	/**
	 * Connect and read timeouts in milliseconds, 10 seconds each by default. Zero means no limit
	 * on both transports.
	 */
	private int mconnTimeout = 10000;
	private int mTimeout = 10000;
	public Map<String, String> mHttpHeaders = new HashMap<String, String>();
	private String mEncoding = "UTF-8";
	protected HttpResponse mHttpResponse;
	private String mstrCookie;
	private String mstrResult;
	/**
	 * Picks the transport in execute: true selects HttpURLConnection, false selects Apache
	 * HttpClient.
	 */
	private boolean mIsUpload = false;

	public ClientRequest(AsyncHttpTask task) {
		this.mState = HttpStatus.SC_OK;
		this.mTask = task;
	}

	public ClientRequest(AsyncHttpTask task,boolean isUpload) {
		this.mState = HttpStatus.SC_OK;
		this.mTask = task;
		mIsUpload = isUpload;
	}

	public String getCookie() {
		return mstrCookie;
	}

	public void addHttpHeader(String name, String value) {
		mHttpHeaders.put(name, value);
	}

	/**
	 * Merges the map, so a header with an existing name replaces the old value.
	 */
	public void addHttpHeader(Map<String, String> params) {
		mHttpHeaders.putAll(params);
	}

	public String getUrl() {
		return mUri;
	}

	public void setUrl(String mUri) {
		this.mUri = mUri;
	}

	public int getState() {
		return mState;
	}

	public String getResult() {
		return mstrResult;
	}

	public void execute() {

		URL url = createUrl();
		// A null URL is reported as 400, and no connection is attempted.
		if (url == null) {
			mState = HttpStatus.SC_BAD_REQUEST;
		} else {
			if(mIsUpload){
				urlConnectionExecute(url);
			}else{
				httpClientExecute(url);
			}
			
			CommonLog.i(TAG, "Http status = " + mState);
		}
	}

	/**
	 * Creates a fresh client for every call. doExecute1 must leave mHttpResponse set. The body is
	 * read only on 200, so for other codes mstrResult keeps whatever it held before.
	 */
	public void httpClientExecute(URL url) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, mconnTimeout);

			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, mTimeout);

			CommonLog.i(TAG, "params =" + mPostData);
			CommonLog.i(TAG, "params_1 =" + mJsonObject);

			doExecute1(httpClient);

			mState = mHttpResponse.getStatusLine().getStatusCode();
			CommonLog.i(TAG, "Http status = " + mState);
			if (mState == HttpStatus.SC_OK) {
				mstrResult = EntityUtils.toString(mHttpResponse.getEntity());
				CommonLog.i(TAG, "response =" + mstrResult);
			}
		} catch (SocketTimeoutException ste) {
			ste.printStackTrace();
			mState = RequestStatus.SC_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			mState = RequestStatus.SC_TIMEOUT;
		} finally {
			// Closes the client's connections, with any reply left unread.
			httpClient.getConnectionManager().shutdown();
		}
	}

	public void urlConnectionExecute(URL url) {
		try {
			URLConnection connection = url.openConnection();
			connection.setConnectTimeout(mconnTimeout);
			connection.setReadTimeout(mTimeout);
			connection.setUseCaches(false);

			CommonLog.i(TAG, "url=" + url.toString());
			// only header names are logged, values may hold cookies
			CommonLog.i(TAG, "headers=" + mHttpHeaders.keySet());
			// Added before the caller's headers, and addRequestProperty appends, so a caller's
			// Accept-Encoding becomes a second value instead of replacing this one.
			connection.addRequestProperty("Accept-Encoding", "gzip, deflate");

			Set<Entry<String, String>> entrys = mHttpHeaders.entrySet();
			Iterator<Entry<String, String>> it = entrys.iterator();
			while (it.hasNext()) {
				Entry<String, String> entry = it.next();
				connection.addRequestProperty(entry.getKey(), entry.getValue());
			}

			CommonLog.i(TAG, "params =" + mPostData);
			CommonLog.i(TAG, "params_1 =" + mJsonObject);

			// A non-HTTP connection skips the method hook and keeps the current mState.
			if (connection instanceof HttpURLConnection) {
				doExecute((HttpURLConnection) connection);
				mState = ((HttpURLConnection) connection).getResponseCode();
			}

			CommonLog.i(TAG, "Http status = " + mState);
			// On 200 the body comes from the connection. Otherwise the error stream is read as
			// UTF-8, so server error text still reaches the task as its result.
			if (mState == HttpStatus.SC_OK) {
				mstrResult = EntityUtils.toString(connection);
				CommonLog.i(TAG, "response =" + mstrResult);
			} else {
				if(connection instanceof HttpURLConnection){
					InputStream istream = ((HttpURLConnection)connection).getErrorStream();
					mstrResult = EntityUtils.inputStream2String(istream,"utf-8");
					CommonLog.e(mstrResult);
				}
				
			}
		} catch (SocketTimeoutException ste) {
			mState = RequestStatus.SC_TIMEOUT;
		} catch (Exception e) {
			e.printStackTrace();
			mState = RequestStatus.SC_TIMEOUT;
		}
	}

	public void setConnTimeout(int connTimeout) {
		this.mconnTimeout = connTimeout;
	}

	public void setSoTimeout(int soTimeout) {
		this.mTimeout = soTimeout;
	}

	public void setRequestEncoding(String encoding) {
		this.mEncoding = encoding;
	}

	protected String getEncoding() {
		return this.mEncoding;
	}

	/**
	 * One map feeds both the GET query string and the POST form body, and the reference is stored
	 * rather than a copy.
	 */
	public void setQuery(Map<String, String> query) {
		this.mPostData = query;
	}

	public void setmJsonObject(JSONObject mJsonObject) {
		this.mJsonObject = mJsonObject;
	}

	/**
	 * Receives the configured connection before its response code is read, and is where the method
	 * is set and any body written.
	 */
	abstract void doExecute(HttpURLConnection connection);

	/**
	 * Must send the request and set mHttpResponse, which httpClientExecute reads immediately
	 * afterwards.
	 */
	abstract void doExecute1(HttpClient httpClient);

	/**
	 * Returns null for an address that cannot be parsed.
	 */
	protected abstract URL createUrl();
}
