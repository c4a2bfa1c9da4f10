/*
 * Builds an HTTP request through chained setters and turns the response body into the subclass's
 * type argument T. setMethod must run first, because it creates the ClientRequest (GET, POST or
 * upload) that every other setter writes into; until then each setter only prints a notice to
 * standard error. The parent task executes that request and, on a 200, calls doParseInBackground.
 * That method passes the raw text through when T is String and otherwise parses it with
 * JSONParser. Each outcome lands in the shared Result through setParseResult.
 */
package com.quarinia.ddlib.net;

import android.text.TextUtils;

import com.quarinia.ddlib.net.request.ClientHttpGet;
import com.quarinia.ddlib.net.request.ClientHttpPost;
import com.quarinia.ddlib.net.request.ClientRequest;
import com.quarinia.ddlib.net.request.ClientUploadFile;
import com.quarinia.ddlib.utils.CommonLog;

import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Map;

import org.json.JSONObject;

public abstract class AsyncBeanRequest<T> extends AsyncHttpTask {

	private T mObject = null;

	ClientRequest mRequest = null;

	public AsyncBeanRequest() {

	}

	/**
	 * Order matters: setMethod builds mRequest before setUri, setParams and setJsonObject write
	 * into it. The same params map is used both as headers and as the query or form data.
	 */
	public AsyncBeanRequest(HttpMethod httpmethod, String uri,
			Map<String, String> params, JSONObject jsonObject) {
		setMethod(httpmethod, params);
		setUri(uri);
		setParams(params);
		setJsonObject(jsonObject);
	}

	public AsyncBeanRequest(HttpMethod httpmethod) {
		this(httpmethod, (String) null);
	}

	public AsyncBeanRequest(HttpMethod httpmethod, String uri) {
		this(httpmethod, uri, null, null);
	}

	/**
	 * Only HttpGet, HttpPost and HttpUpload create a request; any other method leaves mRequest as
	 * it was. HttpUpload is the only choice that sends through HttpURLConnection.
	 */
	public AsyncBeanRequest<T> setMethod(HttpMethod httpmethod,
			Map<String, String> params) {
		switch (httpmethod) {
		case HttpGet:
			mRequest = new ClientHttpGet(this);
			break;
		case HttpPost:
			mRequest = new ClientHttpPost(this);
			break;
		case HttpUpload:
			mRequest = new ClientUploadFile(this,true);
			break;
		default:
			break;
		}
		if (params != null) {
			mRequest.addHttpHeader(params);
		}
		return this;
	}

	@Override
	protected void doParseInBackground(String result) {
		CommonLog.v("json:" + result);
		// find the concrete generic type argument of the subclass
		Class<?> clazz = getClass();
		Type type = clazz.getGenericSuperclass();
		while (!(type instanceof ParameterizedType)) {
			clazz = clazz.getSuperclass();
			type = clazz.getGenericSuperclass();
		}
		Type types[] = ((ParameterizedType) type).getActualTypeArguments();

		// An empty or null body is recorded as SC_JSON_ERROR with no data.
		if (TextUtils.isEmpty(result)) {
			setParseResult(RequestStatus.SC_JSON_ERROR, null);
		} else if (types[0] == String.class) {
			onDataArrival((T) result);
		} else {
			try {
				JSONParser parser = JSONParser.getInstance();
				mObject = (T) parser.parser(result, types[0]);
			} catch (Exception e) {
				e.printStackTrace();
				// The raw text stays as the result next to SC_JSON_ERROR, and onDataArrival is
				// skipped.
				setParseResult(RequestStatus.SC_JSON_ERROR, result);
				return;
			}
			onDataArrival(mObject);
		}
	}

	/**
	 * Subclasses may override this to inspect or replace the parsed object. If an override never
	 * calls setParseResult, the Result still holds the raw HTTP body with the 200 status.
	 */
	protected void onDataArrival(T object) {
		setParseResult(RequestStatus.SC_OK, object);
	}

	@Override
	protected void onGetCookies(String cookies) {

	}

	public AsyncBeanRequest<T> addHttpHeader(String name, String value) {
		if (mRequest == null) {
			System.err.append("please call setMethod first");
		} else {
			mRequest.addHttpHeader(name, value);
		}
		return this;
	}

	public AsyncBeanRequest<T> setJsonObject(JSONObject jsonObject) {
		if (mRequest == null) {
			System.err.append("please call setMethod first");
		} else {
			mRequest.setmJsonObject(jsonObject);
		}
		return this;
	}

	public AsyncBeanRequest<T> setParams(Map<String, String> params) {
		if (mRequest == null) {
			System.err.append("please call setMethod first");
		} else {
			mRequest.setQuery(params);
		}
		return this;
	}

	/**
	 * Stored as a plain "Cookie" header in a map, so a second call replaces the earlier value
	 * rather than adding to it.
	 */
	public AsyncBeanRequest<T> addCookie(String strCookie) {
		if (mRequest == null) {
			System.err.append("please call setMethod first");
		} else {
			mRequest.addHttpHeader("Cookie", strCookie);
		}
		return this;
	}

	/**
	 * Takes effect only when setMethod was given HttpUpload, since only that creates a
	 * ClientUploadFile.
	 */
	public AsyncBeanRequest<T> uploadFile(final String field, String fileName,
			InputStream inStream, String type) {
		if (mRequest == null) {
			System.err.append("please call setMethod first");
		} else if (!(mRequest instanceof ClientUploadFile)) {
			System.err.append("this is not a upload task");
		} else {
			((ClientUploadFile) mRequest).setFile(field, fileName, inStream,
					type);
		}
		return this;
	}

	public void clearCookies() {

	}

	/**
	 * AsyncHttpTask.doInBackground takes this request and executes it.
	 */
	@Override
	protected ClientRequest getHttpRequestBase() {
		return mRequest;
	}

	public AsyncBeanRequest<T> setUri(String uri) {
		if (mRequest == null) {
			System.err.append("please call setMethod first");
		} else {
			mRequest.setUrl(uri);
		}
		return this;
	}

	public AsyncBeanRequest<T> setConnTimeout(int connTimeout) {
		if (mRequest == null) {
			System.err.append("please call setMethod first");
		} else {
			mRequest.setConnTimeout(connTimeout);
		}
		return this;
	}

	public AsyncBeanRequest<T> setSoTimeout(int soTimeout) {
		if (mRequest == null) {
			System.err.append("please call setMethod first");
		} else {
			mRequest.setSoTimeout(soTimeout);
		}
		return this;
	}

	public AsyncBeanRequest<T> setEncoding(String encoding) {
		if (mRequest == null) {
			System.err.append("please call setMethod first");
		} else {
			mRequest.setRequestEncoding(encoding);
		}
		return this;
	}

}
