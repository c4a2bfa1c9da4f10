package com.quarinia.dingding.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * @类名: WXEntryActivity 微信回调页面
 */
public class WXEntryActivity extends WXCallbackActivity{

}
