/*
 * Callbacks reporting a voice message's playback for its bubble view: start, stop, completion,
 * failure and download.
 */
package com.quarinia.dingding.ui.im;

import android.view.View;

/**
 * 语音消息播放过程回调
 */
public interface VoiceBubbleListener {
	
	/**播放开始*/
	void playStart(View view);
	
	/**播放停止*/
	void playStoped(View view);
	
	/**播放完成*/
	void playCompletion(View view);
	
	/** 播放失败 */
	void playFail(View view);
	
	void playDownload(View view);

}
