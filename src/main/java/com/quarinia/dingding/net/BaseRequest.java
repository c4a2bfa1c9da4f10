/*
 * Base for the app's requests: it hooks the AsyncBeanRequest lifecycle into the per-Context
 * APIRequestCounter and can write the raw response to a cache file. onPreExecute registers the
 * task and adds the User-Agent header, and onPostExecute and onCancelled report the end to the
 * counter. Without a context, no counter is used.
 */
package com.quarinia.dingding.net;

import android.content.Context;
import android.support.v4.util.AtomicFile;
import android.text.TextUtils;

import com.quarinia.ddlib.net.AsyncBeanRequest;
import com.quarinia.ddlib.net.AsyncHttpTask;
import com.quarinia.ddlib.net.HttpMethod;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.util.LoginUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import org.json.JSONObject;

/**
 * 所有网络请求类的基类
 * 
 * @param <T>
 */
public abstract class BaseRequest<T> extends AsyncBeanRequest<T> {
	private APIRequestCounter mApiCounter; 
	private String mFileCache;
	protected String TAG = getClass().getSimpleName();
	protected Context mContext;

	public BaseRequest(Context context, HttpMethod httpMethod, String uri) {
		this(context, httpMethod, uri, null, null);
	}

	public BaseRequest(Context context, HttpMethod httpMethod, String uri, Map<String, String> params,
			JSONObject json) {
		super(httpMethod, uri, params, json);
		initCounter(context); // 初始化
	}

	private void initCounter(Context context) {
		mContext = context;
		if (context != null) {
			mApiCounter = APIRequestCounter.getInstance(context);
		}
	}

	/**
	 * 解析返回数据前调用，一般方法重载用于对数据缓存等处理 父类
	 */
	@Override
	protected void doParseInBackground(String data) {
		// The raw string passed in is cached, not the parsed bean. getBytes() encodes it with the
		// platform default charset.
		super.doParseInBackground(data);

		// 将内容缓存到本地
		if (!TextUtils.isEmpty(mFileCache)) {
			File file = new File(mFileCache);
			AtomicFile atomicFile = new AtomicFile(file);
			FileOutputStream fos = null;
			try {
				fos = atomicFile.startWrite();
				fos.write(data.getBytes());
				atomicFile.finishWrite(fos);
			} catch (Exception e) {
				e.printStackTrace();
				if (fos != null) {
					atomicFile.failWrite(fos); // 写入失败，不覆原盖文件
				}
			}
		}

	}

	@Override
	protected void onPreExecute() {
		if(mApiCounter!=null){
			// The counter is told before the parent's onPreExecute runs, so the dialog or title
			// progress is set up first.
			mApiCounter.onPreExcute(this);
		}
		
		addHttpHeader("User-Agent", LoginUtils.getUserAgent(CustomerApp.getInstance()));

		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (mApiCounter != null)
			mApiCounter.onPostResult(this); // 结束请求动作同时异常中断
	}

	@SuppressWarnings("unchecked")
	@Override
	public BaseRequest<T> execute(Object... params) {
		// A covariant return, so callers keep the BaseRequest type.
		return (BaseRequest<T>) super.execute(params);
	}

	@Override
	protected void onPostExecute(AsyncHttpTask.Result result) {
		if (mApiCounter != null) {
			// The counter is released before the parent's handling, so a subclass that calls super
			// first, such as CustomerHttpRequest, sees the release before its own callbacks run.
			mApiCounter.onPostResult(this); // 结束请求动作
		}
		super.onPostExecute(result);
	}

	public String getFileCache() {
		return mFileCache;
	}

	/**
	 * 设置返回值缓存到本地文件的文件路径
	 * 
	 * @param mFileCache
	 */
	public void setFileCache(String mFileCache) {
		this.mFileCache = mFileCache;
	}

}
