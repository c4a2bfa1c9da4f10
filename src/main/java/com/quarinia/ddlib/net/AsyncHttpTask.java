/*
 * Runs a ClientRequest on a background thread and reports status and body in one reused Result
 * object. doInBackground gets the request from the subclass. It then either executes the request
 * or, in debug mode, takes a canned string from DummyUtil. A 200 body is then handed to
 * doParseInBackground, which may rewrite both code and result through setParseResult.
 */
package com.quarinia.ddlib.net;

import android.text.TextUtils;

import com.quarinia.ddlib.net.request.ClientRequest;
import com.quarinia.ddlib.utils.CommonLog;
import com.quarinia.ddlib.utils.DummyUtil;

public abstract class AsyncHttpTask extends
		HttpTask<Object, Integer, AsyncHttpTask.Result> {

	public static class Result {
		public int code;
		public Object result;
	}

	private String TAG = getClass().getSimpleName();

	public AsyncHttpTask() {
		mResult = new Result();
	}

	private Result mResult;
	private ClientRequest mRequest;

	/**
	 * 将访问结果抛出
	 */
	@Override
	protected Result doInBackground(Object... params) {
		mRequest = getHttpRequestBase();
		CommonLog.d(TAG, "Http url = " + mRequest.getUrl());
		// Cancellation is checked only before the request runs, and a cancelled task returns null
		// instead of a Result.
		if (isCancelled())
			return null;

		if (DummyUtil.isDebug()) {
			mResult.result = DummyUtil.getApiString(mRequest.getUrl());
			mResult.code = RequestStatus.SC_OK;
		} else {
			mRequest.execute();
			int responsecode = mRequest.getState();
			String strCookie = null;
			mResult.code = responsecode;
			strCookie = mRequest.getCookie();
			if (!TextUtils.isEmpty(strCookie)) {
				onGetCookies(strCookie);
			}
			mResult.result = mRequest.getResult();
		}
		// Any other code skips parsing, so the Result keeps the raw state and whatever text the
		// request stored.
		if (mResult.code == RequestStatus.SC_OK)
			doParseInBackground((String) mResult.result);
		return mResult;
	}

	protected void onGetCookies(String cookies) {
	}

	protected void doParseInBackground(String result) {
		setParseResult(RequestStatus.SC_OK, result);
	}

	protected void setParseResult(int resultCode, Object objData) {
		mResult.code = resultCode;
		mResult.result = objData;
	}

	protected abstract ClientRequest getHttpRequestBase();

}
