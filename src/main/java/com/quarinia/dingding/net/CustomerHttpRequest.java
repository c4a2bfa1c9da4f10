/*
 * Sends a TaskMethod request, turns the server's JsonResult envelope into a result code and
 * payload, and routes it to an IRequestCallback. onDataArrival maps the envelope: 1001 parses data
 * into mClass, with arrays wrapped in a ListModel; 1003 and 1004 open the login screen; 1002 and
 * all other codes pass the message on. onPostExecute then calls onSuccess for SC_OK and
 * ClientHelper.catchError otherwise.
 */
package com.quarinia.dingding.net;

import android.content.Context;
import android.content.Intent;

import com.quarinia.ddlib.net.AsyncHttpTask;
import com.quarinia.ddlib.net.HttpMethod;
import com.quarinia.ddlib.net.JSONParser;
import com.quarinia.dingding.dao.JsonResult;
import com.quarinia.dingding.dao.ListModel;
import com.quarinia.dingding.ui.login.LoginActivity;
import com.quarinia.dingding.util.LoginUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import java.lang.reflect.Array;
import java.util.Map;

import org.json.JSONObject;

/**
 * 自定义网络请求类
 */

public class CustomerHttpRequest extends BaseRequest<JsonResult<JsonElement>> {
	private Class<?> mClass;
	private Object mBean;
	private TaskMethod mTaskMethod;
	private IRequestCallback mListener;
	private Context mContext;

	public CustomerHttpRequest(Map<String, String> data, Class<?> clazz, Context context, TaskMethod taskMethod,
			IRequestCallback listener, JSONObject postData) {
		this(HttpMethod.HttpPost, data, clazz, context, taskMethod, listener, postData);
	}

	public CustomerHttpRequest(HttpMethod httpMethod, Map<String, String> data, Class<?> clazz, Context context,
			TaskMethod taskMethod, IRequestCallback listener, JSONObject postData) {
		super(context, httpMethod, ClientHelper.getUri(taskMethod), data, postData);
		mContext = context;
		mClass = clazz;
		mTaskMethod = taskMethod;
		mListener = listener;
	}

	@Override
	protected void onPostExecute(AsyncHttpTask.Result result) {
		super.onPostExecute(result);
		switch (result.code) {
		case HTTP_CODE.SC_OK:
			onSuccess(result.result);
			break;

		case HTTP_CODE.USER_LOGOUT:
			// If auto-login succeeds, the request is cleared and run again. Either way there is no
			// break, so control falls into default and the listener also gets the error.
			if (LoginUtils.autoLogin()) {
				// 用户会话过期, 自动登录
				clear();
				execute();
			}
		default:
			if (mListener != null)
				ClientHelper.catchError(mContext, mTaskMethod, mListener, result.code, (String) result.result);
			break;

		}
	}

	void onSuccess(Object result) {

		if (mListener != null) {
			try {
				mListener.onSuccess(mTaskMethod, result);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onDataArrival(JsonResult<JsonElement> data) {

		if (data == null) {
			// A missing envelope counts as a JSON error.
			setParseResult(HTTP_CODE.SC_JSON_ERROR, null);
			return;
		}

		try {
			switch (data.getCode()) {// 逻辑错误
			case 1003:
			case 1004:
				setParseResult(data.getCode(), data.getErrorMessage());
				mContext.startActivity(new Intent(mContext, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return;
			case 1001:
				if (mClass != null) {
					JsonElement je = data.getData();
					if (je != null) {
						// For example, data [{..},{..}] with mClass Foo is parsed as Foo[] and
						// wrapped in a ListModel that carries the envelope message.
						if (je instanceof JsonArray) {// 是否属于JsonArray（<!--数组解析>）
							mBean = new ListModel();
							((ListModel) mBean).setMessage(data.getErrorMessage());
							Object[] objs = (Object[]) JSONParser.getInstance().parser(
									Array.newInstance(mClass, 0).getClass(), je);
							((ListModel) mBean).setList(objs);
						} else {
							mBean = JSONParser.getInstance().parser(data.getData(), mClass);
						}
					}
					// mBean keeps its earlier value, null at first, when data is null; the code is
					// still SC_OK.
					setParseResult(HTTP_CODE.SC_OK, mBean);
					return;
				}
				break;

			case 1002:
				if (data.getData() != null) {
					// With data, 1002 passes the whole envelope serialized again as JSON; without
					// data, only the message.
					setParseResult(data.getCode(), JSONParser.getInstance().toJson(data));
					return;
				}
				setParseResult(data.getCode(), data.getErrorMessage());
				return;
			default:
				setParseResult(data.getCode(), data.getErrorMessage());
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			setParseResult(HTTP_CODE.SC_JSON_ERROR, data.toString());
			return;
		}

		// Reached only for code 1001 with no mClass, where the message becomes the success
		// payload.
		if (mClass == null) {
			setParseResult(HTTP_CODE.SC_OK, data.getErrorMessage());
		}
	}
}
