package com.quarinia.dingding.receiver;

/**
 * 处理好友申请回调
 * 
 */
public interface IFriendApplyHandler {
	/**
	 * Called when a friend application arrives; implementations handle it.
	 */
	void onReceiveApply();
}
