/*
 * Repeats HTTP tasks at fixed intervals through one Handler inside a singleton. schedule gives
 * each task its own message code and posts it at once. Handling that message clears and
 * re-executes the task, then posts the same code again after the delay, so the loop runs until the
 * entry is removed.
 */
package com.quarinia.ddlib.net;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * 用于管理所有定时任务
 */

public enum TaskFreshLoop {
	INSTANCE;
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			for (MessageObtain schedule : mSchedules) {
				if (schedule.handlemsg(msg)) {
					break;
				}
			}
		}
	};

	/**
	 * Grows by one on each schedule call and is never reused, so every entry answers to distinct
	 * messages.
	 */
	private int current_max = 0;

	private ArrayList<MessageObtain> mSchedules = new ArrayList<MessageObtain>();

	private class MessageObtain {
		private int mWhat = 0;

		AsyncHttpTask mTask = null;
		private long mDelay;

		public MessageObtain(AsyncHttpTask task, long delayMillis) {
			mTask = task;
			mDelay = delayMillis;
			mWhat = current_max;
			current_max++;
		}

		public void schedule() {
			mHandler.sendEmptyMessage(mWhat);
		}

		boolean handlemsg(Message msg) {
			if (msg.what == mWhat) {
				mTask.clear();
				mTask.execute();
				mHandler.sendEmptyMessageDelayed(mWhat, mDelay);
				return true;
			}
			return false;
		}

		public boolean isEqualTask(AsyncHttpTask task) {
			return mTask == task;
		}

	}

	public void schedule(AsyncHttpTask task, long delayMillis) {
		MessageObtain schedule = new MessageObtain(task, delayMillis);
		mSchedules.add(schedule);
		schedule.schedule();
	}

	/**
	 * Once the entry is gone, a message already queued for it finds no match and is ignored, which
	 * ends the loop. If a task was scheduled twice, only its first entry is removed.
	 */
	public void unschedule(AsyncHttpTask task) {
		for (MessageObtain schedule : mSchedules) {
			if (schedule.isEqualTask(task)) {
				mSchedules.remove(schedule);
				break;
			}
		}
	}
}
