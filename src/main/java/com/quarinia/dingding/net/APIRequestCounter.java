/*
 * Tracks in-flight requests per Context, with one shared counter per Context held in a static map,
 * and shows a loading dialog while counted requests run. A BaseRequest gets its counter when it is
 * built, calls onPreExcute before it starts and calls onPostResult when it ends or is cancelled.
 * Each counted end posts a message that lowers the count 100 ms later and dismisses the dialog at
 * zero. Cancelling the dialog cancels every tracked task. The map entry is dropped once the task
 * list empties, so the next request gets a fresh counter.
 */
package com.quarinia.dingding.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;

import com.quarinia.ddlib.net.AsyncHttpTask;
import com.quarinia.dingding.R;
import com.quarinia.dingding.ui.BaseFragmentActivity;
import com.quarinia.dingding.ui.CustomerApp;

import java.util.HashMap;
import java.util.Vector;

/**
 * 封装Dialog和TitleBarProgressBar ，需与CustomerApp、 BaseActivity结合使用
 */
public class APIRequestCounter {
	/**
	 * Entries stay until onPostResult empties a counter's task list, so until then the map keeps
	 * its Context reachable.
	 */
	private static HashMap<Context, APIRequestCounter> sMap = new HashMap<Context, APIRequestCounter>();
	private int mnRequestCount = 0;
	private Dialog mDialogLoading;
	private Context mContext;

	private OnCancelListener mCancelListener;
	private Vector<AsyncHttpTask> mTasks = new Vector<AsyncHttpTask>();

	private APIRequestCounter(Context context) {
		// A dialog is created only for an Activity that is not finishing; otherwise mContext and
		// mDialogLoading stay null and the counter only tracks tasks.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			mContext = context;
			mDialogLoading = createDialog(context);
			mDialogLoading.setOnCancelListener(new OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel();
				}
			});
		}
	}

	public static APIRequestCounter getInstance(Context context) {
		if (context == null) {
			throw new NullPointerException();
		}
		APIRequestCounter counter = sMap.get(context);
		if (counter == null) {
			counter = new APIRequestCounter(context);
			sMap.put(context, counter);
		}

		return counter;
	}

	public void showDialog() {
		showDialog(2);
	}

	/**
	 * Mode 2 shows the dialog unconditionally; mode 0 shows it only when this context is the top
	 * activity, and then also hides the title bar progress.
	 */
	private void showDialog(int model) {
		if (mDialogLoading != null && !mDialogLoading.isShowing()) {
			if (model == 2) { // 资源加载
				mDialogLoading.show();
			} else if (CustomerApp.getInstance().getTop() == mContext) { // 其它
				mDialogLoading.show();
				if (mContext instanceof BaseFragmentActivity) {
					((BaseFragmentActivity) mContext).setTitleProgressVisibility(false); // 屏蔽系统自动创建和取消TitleProgress
				}
			}
		}
	}

	public void onPreExcute(AsyncHttpTask request) {
		// Every task is added, mode 3 included, so cancel() also reaches silent requests.
		mTasks.add(request);
		int model = taskModel(request);
		// 模式3为静默请求，不计数也不显示进度
		if (model == 3) {
			return;
		}
		mnRequestCount++;

		// Mode 1 uses the title bar progress instead of the dialog, and shows it only when the
		// dialog is not already up.
		if (model == 1 && mContext instanceof BaseFragmentActivity) {
			((BaseFragmentActivity) mContext).setTitleProgressVisibility(mDialogLoading != null
					&& mDialogLoading.isShowing() ? false : true);
		}
		if (model == 0 || model == 2) {
			showDialog(model);
		}
	}

	public void requestRelease() {
		// The decrement runs on the handler 100 ms later, so a request started within that window
		// raises the count first and the dialog stays up.
		mHandler.sendEmptyMessageDelayed(0, 100);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			mnRequestCount--;
			// Mode 3 requests are neither counted nor released; the count is still clamped at zero.
			mnRequestCount = mnRequestCount < 0 ? 0 : mnRequestCount;

			// mDialogLoading is non-null only when mContext is an Activity, so the cast holds once
			// the null check passes.
			if ((mnRequestCount == 0) && mDialogLoading != null && mDialogLoading.isShowing()
					&& !(((Activity) mContext).isFinishing()))
				try {
					mDialogLoading.dismiss();
				} catch (Exception e) {
				}
		}
	};

	/**
	 * 请求的第一个参数为显示模式，未设置时为0
	 */
	private int taskModel(AsyncHttpTask request) {
		// The first execute parameter, if any, must be an integer or an integer string: execute(3)
		// and execute("3") both give mode 3.
		Object[] params = request.getParams();
		if (params != null && params.length > 0) {
			return Integer.valueOf(params[0].toString());
		}
		return 0;
	}

	public void onPostResult(AsyncHttpTask request) {
		mTasks.remove(request);
		if (taskModel(request) != 3)
			requestRelease();
		if (mTasks.size() == 0) {
			sMap.remove(mContext);

			if (mContext instanceof BaseFragmentActivity) {
				((BaseFragmentActivity) mContext).setTitleProgressVisibility(false); // 屏蔽系统自动创建和取消TitleProgress
			}
		}
	}

	public void setOnCancelListener(OnCancelListener cancelListener) {
		this.mCancelListener = cancelListener;
	}

	public void cancel() {
		while (mTasks.size() > 0) {
			AsyncHttpTask task = mTasks.elementAt(0);
			task.cancel(true);
			mTasks.remove(task);
		}
		if (mCancelListener != null)
			mCancelListener.onCancel(mDialogLoading);
	}

	public static Dialog createDialog(Context context) {
		Dialog dialog = new Dialog(context, R.style.dialog);
		dialog.setContentView(R.layout.loading_progress);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		return dialog;
	}

	public static void cancelAll(Context context) {
		APIRequestCounter counter = sMap.get(context);
		if (counter != null) {
			counter.cancel();
		}
	}

}
