/*
 * Shows a usage guide by loading guide.html from the file server into a WebView. The WebView
 * allows zoom, uses single-column layout and has a default font size of 5.
 */
package com.quarinia.dingding.ui.newfound.fragment;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.util.LoginUtils;

public class UseHelpFragment extends BaseFragment{

	private WebView helpWebView;
	private static final int default_font_size = 5;
	private static final String HELP_HTML_URL = "guide.html";

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_use_help_fragment);
		initView();
	}
	
	public void initView(){
		setTitle(R.string.newfound_use_doc);
		setLeft("");
		helpWebView = (WebView) findViewById(R.id.helpActivity_webview_id);
	    WebSettings webSettings =   helpWebView.getSettings();
	    
	    webSettings.setSupportZoom(true);
	    webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
	    
	    webSettings.setDefaultFontSize(default_font_size);
	    // The page address is the file server base with the file name appended directly, so that
	    // base must already end with a path separator.
	    helpWebView.loadUrl(LoginUtils.getFileserver(getContext())+HELP_HTML_URL);
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

}
