/*
 * Plays a tone on the notification stream. getInstance creates the shared instance, and
 * playSoundByIndex does nothing until it exists. release frees the generator and drops the
 * instance, so later plays stay silent until getInstance runs again. All three methods lock on the
 * class.
 */
package com.quarinia.dingding.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;

/**
 * 提示音。getInstance 之后 playSoundByIndex 才会出声，release 释放。
 */
public class SoundManager {

	/** 匹配成功（如收到验证码）的提示音 */
	public static final int SOUND_INDEX_SHAKE_MATCH = 0;

	/**
	 * Indexed by playSoundByIndex: only index 0 exists, and any other index throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int[] TONES = { ToneGenerator.TONE_PROP_ACK };

	private static SoundManager sInstance;

	private ToneGenerator mToneGenerator;

	/**
	 * The context is not used.
	 */
	public static synchronized SoundManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new SoundManager();
		}
		return sInstance;
	}

	/**
	 * @param index 提示音序号
	 * @param volume 音量 0-100，负数为最大音量
	 * @param durationMs 时长（毫秒），负数为提示音本身的时长
	 */
	public static synchronized void playSoundByIndex(int index, int volume, int durationMs) {
		if (sInstance == null) {
			return;
		}
		// Each play frees the previous generator and builds a new one, so a tone still sounding is
		// cut off and each call's volume takes effect.
		if (sInstance.mToneGenerator != null) {
			sInstance.mToneGenerator.release();
		}
		sInstance.mToneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION,
				volume < 0 ? ToneGenerator.MAX_VOLUME : volume);
		sInstance.mToneGenerator.startTone(TONES[index], durationMs);
	}

	public static synchronized void release() {
		if (sInstance != null && sInstance.mToneGenerator != null) {
			sInstance.mToneGenerator.release();
		}
		sInstance = null;
	}
}
