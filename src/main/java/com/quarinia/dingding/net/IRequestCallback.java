package com.quarinia.dingding.net;

/**
 * 网络请求状态接口回调
 * 
 *
 */
public interface IRequestCallback {
	/**
	 * 网络请求出错时的回调函数
	 * 
	 * @param taskMethod
	 *            请求
	 * @param errorcode
	 *            错误类型
	 * @param errorMsg
	 *            错误信息
	 * @return 是否拦截此错误信息 不设置默认调用： Toast.makeText(context, message,
	 *         Toast.LENGTH_SHORT).show();
	 */
	boolean onError(TaskMethod taskMethod, int errorcode, String errorMsg);

	/**
	 * ClientHelper calls onError for every error, with the default text when the error has no
	 * message. Exceptions thrown from onSuccess are caught and printed by CustomerHttpRequest.
	 */
	void onPreExe(TaskMethod taskMethod);

	/**
	 * 请求接口成功时的回到函数
	 * 
	 * @param taskMethod
	 *            请求
	 * @param bean
	 *            去掉操作码之后的具体数据
	 */
	void onSuccess(TaskMethod taskMethod, Object bean);
}
