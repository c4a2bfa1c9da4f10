/*
 * Lets the user edit homepage text. It fills an EditText from the "homepage" intent extra. When
 * the right title button is pressed, it checks the length and hands the text back to the target
 * fragment with RESULT_OK, then pops itself off the back stack. Its request callbacks do nothing.
 */
package com.quarinia.dingding.ui.userinfo.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;

public class UserHomePageFragment extends BaseFragment implements IRequestCallback {

	private EditText homepage;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_user_info_homepage);
		initTitle();
		initView();
		initData();
	}

	private void initData() {
		String content=getIntent().getStringExtra("homepage");
		if (!TextUtils.isEmpty(content)) {
			homepage.setText(content);
		}
	}

	private void initTitle() {
		setTitle(R.string.user_info_homepage);
		setRight(R.string.finish);
		setLeft("");
	}

	@Override
	protected void onRightClick(View view) {
		// The limit counts Java chars. With 100 chars the text is sent back; with 101 only a toast
		// appears and the fragment stays open.
		if(homepage.getText().toString().length()>100){
			Toast.makeText(getContext(), "主页内容不能超过100字", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent=new Intent();
			intent.putExtra("homepage",homepage.getText().toString());
			// The result is delivered straight to the target fragment's onActivityResult, so the
			// opener must have set a target fragment. The pop comes after, so the result is
			// delivered first.
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
			getFragmentManager().popBackStack();
		}
	}

	private void initView() {
		homepage = (EditText) findViewById(R.id.homepage);
	}

	@Override
	protected boolean onBackPressed() {
		// Back sends nothing to the target fragment; only the right button returns the text.
		return false;
	}

	@Override
	public void onPreExe(TaskMethod method) {

	}

	@Override
	public void onSuccess(TaskMethod method, Object obj) {

	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode,
			String errorMessage) {
		return false;
	}

}
