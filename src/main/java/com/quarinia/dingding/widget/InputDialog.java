/*
 * Wraps an AlertDialog.Builder around one EditText. The setters fill the builder and the field,
 * show builds and shows the dialog, and the positive listener reads the typed text through
 * getEditText. Setters take effect only when called before show.
 */
package com.quarinia.dingding.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

import com.quarinia.dingding.R;

/**
 * 单行输入对话框：标题、输入框、确定与取消
 */
public class InputDialog {
	private final AlertDialog.Builder mBuilder;
	private final EditText mEditText;

	public InputDialog(Context context) {
		mEditText = new EditText(context);
		mBuilder = new AlertDialog.Builder(context).setView(mEditText)
				.setNegativeButton(R.string.cancel, null);
	}

	public void setInputType(int type) {
		mEditText.setInputType(type);
	}

	public void setTitle(String title) {
		mBuilder.setTitle(title);
	}

	public void setContentHint(String hint) {
		mEditText.setHint(hint);
	}

	public void setContentText(String text) {
		mEditText.setText(text);
		// Puts the cursor after the preset text.
		mEditText.setSelection(mEditText.length());
	}

	public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
		mBuilder.setPositiveButton(text, listener);
	}

	/** 输入框中的文字 */
	public String getEditText() {
		return mEditText.getText().toString();
	}

	public void show() {
		mBuilder.show();
	}
}
