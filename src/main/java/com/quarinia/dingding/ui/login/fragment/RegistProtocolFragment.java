/*
 * Shows the registration agreement in a WebView, loaded from the file server address plus
 * "agreement.html". The WebView is set to allow zoom, use a single-column layout and use a small
 * default font. The request callbacks are empty because this screen sends no requests of its own.
 */
package com.quarinia.dingding.ui.login.fragment;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.util.LoginUtils;

/**
 * 注册协议页面
 */
public class RegistProtocolFragment extends BaseFragment implements IRequestCallback {

    private WebView mRegistProtocolWv;

    /**
     * Appended directly to LoginUtils.getFileserver with no separator, so the server string must
     * supply any trailing slash.
     */
    private static final String AGREE_HTML_URL = "agreement.html";

    /**
     * Passed to WebSettings.setDefaultFontSize, which takes values from 1 to 72.
     */
    private static final int default_font_size = 5;

    @Override
    protected void localOnCreate(Bundle savedInstanceState) {
        // The layout must be set before initView can find the WebView by id.
        setContentView(R.layout.layout_regist_protocol_fragment);
        initView();
    }
    
    public void initView() {
        setTitle(R.string.protocol);
        setLeft("");
        mRegistProtocolWv = (WebView) findViewById(R.id.regist_protocol_wv);
        WebSettings webSettings = mRegistProtocolWv.getSettings();
        // 支持缩放
        webSettings.setSupportZoom(true);
        // 单列布局
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置webview加载的页面的字体大小
        webSettings.setDefaultFontSize(default_font_size);

        mRegistProtocolWv.loadUrl(LoginUtils.getFileserver(getContext()) + AGREE_HTML_URL);
    }

    @Override
    public void onPreExe(TaskMethod method) {

    }

    @Override
    public void onSuccess(TaskMethod method, Object result) {

    }

    @Override
    public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
        return false;
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}
