/*
 * Stand-in for UMeng's WXCallbackActivity (the page WeChat calls back into after a share or a
 * login). There is no WeChat here, so nothing calls back: it is a plain activity.
 */
package com.umeng.socialize.weixin.view;

import android.app.Activity;

public class WXCallbackActivity extends Activity {
}
