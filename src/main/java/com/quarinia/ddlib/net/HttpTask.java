/*
 * Runs doInBackground on a new thread named after the subclass and posts the outcome to the main
 * looper. One volatile flag ties together cancel, clear and both delivery points. It is read
 * before the work starts and read again on the main thread. So a cancel that lands after
 * doInBackground has finished still leads to onCancelled instead of onPostExecute.
 */
package com.quarinia.ddlib.net;

import android.os.Handler;
import android.os.Looper;

/**
 * 与 AsyncTask 相同的用法：onPreExecute 在调用线程执行，doInBackground 在后台线程执行，
 * onPostExecute / onCancelled 回到主线程。execute 不是 final，子类可以改写它的返回类型；
 * clear 之后同一个任务可以再次执行。
 */
public abstract class HttpTask<Params, Progress, Result> {

	private volatile boolean mCancelled = false;
	private Params[] mParams;
	private Thread mThread;

	public HttpTask<Params, Progress, Result> execute(Params... params) {
		mParams = params;
		final Handler handler = new Handler(Looper.getMainLooper());
		onPreExecute();
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				// If cancel already ran, doInBackground is skipped and the result stays null.
				final Result result = mCancelled ? null : doInBackground(mParams);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (mCancelled) {
							onCancelled();
						} else {
							onPostExecute(result);
						}
					}
				});
			}
		}, getClass().getSimpleName());
		mThread.start();
		return this;
	}

	public Params[] getParams() {
		return mParams;
	}

	public boolean cancel(boolean mayInterruptIfRunning) {
		// The return is true only for the first cancel since construction or since the last clear.
		boolean changed = !mCancelled;
		mCancelled = true;
		if (mayInterruptIfRunning && mThread != null) {
			mThread.interrupt();
		}
		return changed;
	}

	public boolean isCancelled() {
		return mCancelled;
	}

	/** 清除上次执行留下的取消状态，以便再次 execute */
	public void clear() {
		mCancelled = false;
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	protected void onCancelled() {
	}
}
