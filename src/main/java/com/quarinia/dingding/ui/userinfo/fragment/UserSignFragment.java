/*
 * Lets the user edit a personal signature, reusing the homepage layout and its EditText. It fills
 * the field from the "sign" extra and sets a hint. The right button returns the text under "sign"
 * to the target fragment with RESULT_OK and pops the fragment.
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
import com.quarinia.dingding.ui.BaseFragment;

public class UserSignFragment extends BaseFragment {

	private EditText sign;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_user_info_homepage);
		initTitle();
		initView();
		initData();
	}

	private void initData() {
		String content=getIntent().getStringExtra("sign");
		sign.setHint("个性签名");
		if (!TextUtils.isEmpty(content)) {
			sign.setText(content);
		}
	}

	private void initTitle() {
		setTitle(R.string.sign);
		setRight(R.string.finish);
		setLeft("");
	}

	@Override
	protected void onRightClick(View view) {
		// At most 100 chars are accepted; with 101 a toast appears and the fragment stays open.
		if(sign.getText().toString().length()>100){
			Toast.makeText(getContext(), "签名内容不能超过100字", Toast.LENGTH_SHORT).show();
		}else{
			Intent intent=new Intent();
			intent.putExtra("sign",sign.getText().toString());
			// A target fragment must be set, since the result goes straight to its
			// onActivityResult before the pop.
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
			getFragmentManager().popBackStack();
		}
	}

	private void initView() {
		sign = (EditText) findViewById(R.id.homepage);
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

}
