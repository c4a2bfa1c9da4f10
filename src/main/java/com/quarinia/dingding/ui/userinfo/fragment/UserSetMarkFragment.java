/*
 * Lets the user edit three keyword strings, stored under the keys buy, sale and other, that arrive
 * as fragment arguments and fill three EditTexts. Tapping a field does not type into it. It opens
 * a popup of 85 preset tags, highlights the tags already in the field and records the field's type
 * key in the shared KeyMarks object. The confirm button writes KeyMarks' collected mark string
 * back into that field. Each field's own watcher trims it at 100 characters. The finish button
 * sends all three strings as a SET_KEYWORDS request, and on success they go back to the target
 * fragment and this fragment is popped.
 */
package com.quarinia.dingding.ui.userinfo.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.newfound.KeyMarks;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetMarkFragment extends BaseFragment implements IRequestCallback {
	private static final String TAG = "UserSetMarkFragment";

	private EditText mKeywordProvideEt;
	private EditText mKeywordRequestEt;
	private EditText mKeywordMiddleEt;
	private TextView mMark_hint;
	private PopupWindow mark_popupWindow;
	private KeyMarks km;//在新发现标签的宏观类中
	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		// The order inside init matters. The layout must be set before initView looks up views,
		// and initView must fill the field references before initData writes into them.
		init();
	}

	private void init() {
		setContentView(R.layout.layout_set_mark);
		initTitle();
		initView();
		initData();
		setListeners();
	}

	private void initData() {
		km = KeyMarks.getInstance();//获取新发现的宏观类
		String buy = getArguments().getString("buy");
		String sale = getArguments().getString("sale");
		String other = getArguments().getString("other");
		mKeywordRequestEt.setText(buy);
		mKeywordProvideEt.setText(sale);
		mKeywordMiddleEt.setText(other);
		// The watchers are attached only after the argument values are set, so those starting
		// values are never trimmed or toasted, even past 100 characters.
		mKeywordRequestEt.addTextChangedListener(mTextWatcher1);
		mKeywordProvideEt.addTextChangedListener(mTextWatcher2);
		mKeywordMiddleEt.addTextChangedListener(mTextWatcher3);
	}

	private void initTitle() {
		setTitle(R.string.user_info_mark);
		setLeft("");
		setRight(R.string.finish);
	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);
		// The keys pair other with the middle field, sale with provide and buy with request, the
		// same pairing initData and onSuccess use.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("other", mKeywordMiddleEt.getText().toString());
			jsonObject.put("sale", mKeywordProvideEt.getText().toString());
			jsonObject.put("buy", mKeywordRequestEt.getText().toString());
			// The fragment itself is the callback, so the reply arrives in onSuccess or onError. A
			// JSONException from put only prints a stack trace and sends nothing.
			TaskMethod.SET_KEYWORDS.newRequest(null, getContext(),
					UserSetMarkFragment.this, jsonObject).execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	
	private void initView() {
		mMark_hint = (TextView) findViewById(R.id.mark_hint);
		String str = mMark_hint.getText().toString();
		// Colours and enlarges the two characters right after the first 用: if 用 is at index 3, the
		// span covers indexes 4 and 5. Without 用, indexOf gives -1 and the span covers indexes 0
		// and 1. A hint shorter than bend makes setSpan throw.
		int bstart = str.indexOf("用") + 1;
		int bend = bstart + 2;
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		style.setSpan(new ForegroundColorSpan(Color.RED), bstart, bend,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new AbsoluteSizeSpan(dip2px(getContext(), 18)), bstart, bend,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mMark_hint.setText(style);
		mKeywordProvideEt = (EditText) findViewById(R.id.keyword_provide_et);
		mKeywordRequestEt = (EditText) findViewById(R.id.keyword_request_et);
		mKeywordMiddleEt = (EditText) findViewById(R.id.keyword_middle_et);
	}
	public static int dip2px(Context context, float dpValue) {
	final float scale = context.getResources().getDisplayMetrics().density;
	// Scales by screen density and adds 0.5 before the int cast to round half up: 18 dp at density
	// 1.33 is 23.94 + 0.5 = 24.44, which gives 24 px.
	return (int) (dpValue * scale + 0.5f);
	}


    /**
     * One limit shared by all three watchers and checked in their afterTextChanged.
     */
    int maxLength = 100;
	TextWatcher mTextWatcher1 = new TextWatcher() {
		private int selectionStart;
		private int selectionEnd;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Keeps the latest text so that afterTextChanged can check its length.
			temp = s;
			System.out.println("s=" + s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = mKeywordRequestEt.getSelectionStart();
			selectionEnd = mKeywordRequestEt.getSelectionEnd();
			// Over the limit, this removes the character before the cursor plus any selected
			// range, then resets the text, which runs this watcher again, and puts the cursor at
			// index 100. Typing a 101st character at the end gives cursor 101, deletes range 100
			// to 101 and leaves exactly 100 characters.
			if (temp.length() > maxLength) {
				Toast.makeText(getContext(), "关键字最多不超过100字", Toast.LENGTH_SHORT).show();
				s.delete(selectionStart - 1, selectionEnd);
				mKeywordRequestEt.setText(s);
				mKeywordRequestEt.setSelection(maxLength);
			}
		}
	};
	/**
	 * Same limit logic as mTextWatcher1, bound to the provide field.
	 */
	TextWatcher mTextWatcher2 = new TextWatcher() {
		private int selectionStart;
		private int selectionEnd;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
			System.out.println("s=" + s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = mKeywordProvideEt.getSelectionStart();
			selectionEnd = mKeywordProvideEt.getSelectionEnd();
			if (temp.length() > maxLength) {
				Toast.makeText(getContext(), "关键字最多不超过100字", Toast.LENGTH_SHORT).show();
				s.delete(selectionStart - 1, selectionEnd);
				mKeywordProvideEt.setText(s);
				mKeywordProvideEt.setSelection(maxLength);
			}
		}
	};
	/**
	 * Same limit logic as mTextWatcher1, bound to the middle field.
	 */
	TextWatcher mTextWatcher3 = new TextWatcher(){
		private int selectionStart;
		private int selectionEnd;
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
			System.out.println("s=" + s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			selectionStart = mKeywordMiddleEt.getSelectionStart();
			selectionEnd = mKeywordMiddleEt.getSelectionEnd();
			if (temp.length() > maxLength) {
				Toast.makeText(getContext(), "关键字最多不超过100字", Toast.LENGTH_SHORT).show();
				s.delete(selectionStart - 1, selectionEnd);
				mKeywordMiddleEt.setText(s);
				mKeywordMiddleEt.setSelection(maxLength);
			}
		}
	};
	
	
	private void setListeners() {
		// 为EditText绑定的事件
		mKeywordProvideEt.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event) {
				// Only finger-up opens the popup, passing this field's current text and its type
				// key, which the confirm handler later reads back from KeyMarks to choose the
				// field to fill.
				if (event.getAction() == MotionEvent.ACTION_UP){
					closeInput();
					showMarkPopWindow(v,mKeywordProvideEt.getText().toString(),"provide");
				}

				// Returning true consumes every touch, so the EditText never handles the tap
				// itself.
				return true;
			}
		});
		mKeywordRequestEt.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					closeInput();
					showMarkPopWindow(v,mKeywordRequestEt.getText().toString(),"request");
				}

				return true;
			}
		} );
		mKeywordMiddleEt.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v,MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP){
					closeInput();
					showMarkPopWindow(v,mKeywordMiddleEt.getText().toString(),"middle");
				}
				return true;
			}
		} );
		
	}
	
	//初始化标签所使用的方法
	protected void showMarkPopWindow(View v,String marks,String type) {
		// A new layout is inflated on every call, but it becomes the popup's content only when no
		// popup exists yet. The tag highlighting below always works on this new view.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_mark,
				null);
		// The popup and its two button listeners are rebuilt for each showing, because onDismiss
		// sets the field back to null.
		if (mark_popupWindow == null) {
			mark_popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			TableRow main_tr = (TableRow)view.findViewById(R.id.mainFragment);
			TableRow mark_tr  = (TableRow)view.findViewById(R.id.markFragment);
			// The shared layout has two rows; this popup shows the mark row and hides the main
			// one.
			main_tr.setVisibility(View.GONE);
			mark_tr.setVisibility(View.VISIBLE);
			
			ImageView cancle = (ImageView) view.findViewById(R.id.cancle);
			TextView confirm = (TextView) view.findViewById(R.id.confirm);
			cancle.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						mark_popupWindow.dismiss();
						// Dismissing already clears the marks through onDismiss, and this call
						// clears them again.
						km.clearMark();
				}
			});
			
			confirm.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String mark = km.getMark();
					// Over 100 characters, the popup stays open and the field is left unchanged
					// along with the current selection.
					if(mark.length()>100){
						Toast.makeText(getContext(), "关键字最多不能超过100字", Toast.LENGTH_SHORT).show();
					}else{
						mark_popupWindow.dismiss();					
						// The type key saved when the popup opened picks the field to fill. An
						// unknown key fills no field, but the marks are still cleared. The mark is
						// at most 100 characters here, so the watcher that setText fires never
						// trims it.
						if(km.getType().equals("provide")){//判断标签填充目标再做区分
							mKeywordProvideEt.setText(mark);
							mKeywordProvideEt.setFocusable(true);
							mKeywordProvideEt.setFocusableInTouchMode(true);
							mKeywordProvideEt.requestFocus();//获取焦点
							if(mark.length()<=100){
								mKeywordProvideEt.setSelection(mark.length());//光标放到最后一位
							}
							final InputMethodManager m = (InputMethodManager) mKeywordProvideEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							// Toggling shows the soft keyboard if it is hidden, so the user can go
							// on typing in the filled field.
							m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						}else if(km.getType().equals("request")){
							mKeywordRequestEt.setText(mark);		
							mKeywordRequestEt.setFocusable(true);
							mKeywordRequestEt.setFocusableInTouchMode(true);
							mKeywordRequestEt.requestFocus();//获取焦点
							if(mark.length()<=100){
								mKeywordRequestEt.setSelection(mark.length());//光标放到最后一位
							}
							final InputMethodManager m = (InputMethodManager) mKeywordRequestEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						}else if(km.getType().equals("middle")){
							mKeywordMiddleEt.setText(mark);
							mKeywordMiddleEt.setFocusable(true);
							mKeywordMiddleEt.setFocusableInTouchMode(true);
							mKeywordMiddleEt.requestFocus();//获取焦点
							if(mark.length()<=100){
								mKeywordMiddleEt.setSelection(mark.length());//光标放到最后一位
							}
							final InputMethodManager m = (InputMethodManager) mKeywordMiddleEt.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
							m.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
						}
						km.clearMark();
					}
				}
			});
		}	
		//根据已有关键字初始化tv的选中状态
		String mks[] = marks.split(" ");
		// Saves which field opened the popup; the confirm handler reads it back.
		km.setType(type);
		// Each space-separated token of the field is compared with every tag in tv_id, and a match
		// is highlighted and added to KeyMarks. For "a b", both a and b are checked against all 85
		// tags. An empty field gives one empty token. The indexOf test is a substring check, so a
		// tag whose text already appears inside the mark string is not added again.
		for (int i = 0; i < mks.length; i++) {
			for (int j = 0; j < tv_id.length; j++) {
				TextView tv = (TextView) view.findViewById(tv_id[j]);
				String mark = tv.getText().toString();
				if(mks[i].equals(mark)){
					tv.setBackgroundDrawable(this.getResources().getDrawable(
							R.drawable.tv_bar2));
					tv.setTextColor(getResources().getColorStateList(
							R.color.white));
					if(km.getMark().indexOf(mark)<0){
						km.addMark(mark);
					}
				}
			}
		}
		mark_popupWindow.setFocusable(true);
		mark_popupWindow.setOutsideTouchable(false);
		mark_popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_corner));
		mark_popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0); // 设置layout在PopupWindow中显示的位置
		// The listener is set after showing and runs on every kind of dismissal. Nulling the field
		// makes the next tap build a fresh popup.
		mark_popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			public void onDismiss() {
				mark_popupWindow = null;
				// Closed with the back key too: its marks must not carry over to the next field.
				km.clearMark();
			}
		});
	}
	
	/**
	 * Ids of the 85 preset tag TextViews in layout_mark, scanned every time the popup opens.
	 */
	private int[] tv_id = { R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5,
			R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9, R.id.tv_10, R.id.tv_11,
			R.id.tv_12, R.id.tv_13, R.id.tv_14, R.id.tv_15, R.id.tv_16,
			R.id.tv_17, R.id.tv_18, R.id.tv_19, R.id.tv_20, R.id.tv_21,
			R.id.tv_22, R.id.tv_23, R.id.tv_24, R.id.tv_25, R.id.tv_26,
			R.id.tv_27, R.id.tv_28, R.id.tv_29, R.id.tv_30, R.id.tv_31,
			R.id.tv_32, R.id.tv_33, R.id.tv_34, R.id.tv_35, R.id.tv_36,
			R.id.tv_37, R.id.tv_38, R.id.tv_39, R.id.tv_40, R.id.tv_41,
			R.id.tv_42, R.id.tv_43, R.id.tv_44, R.id.tv_45, R.id.tv_46,
			R.id.tv_47, R.id.tv_48, R.id.tv_49, R.id.tv_50, R.id.tv_51,
			R.id.tv_52, R.id.tv_53, R.id.tv_54, R.id.tv_55, R.id.tv_56,
			R.id.tv_57, R.id.tv_58, R.id.tv_59, R.id.tv_60, R.id.tv_61,
			R.id.tv_62, R.id.tv_63, R.id.tv_64, R.id.tv_65, R.id.tv_66,
			R.id.tv_67, R.id.tv_68, R.id.tv_69, R.id.tv_70, R.id.tv_71,
			R.id.tv_72, R.id.tv_73, R.id.tv_74, R.id.tv_75, R.id.tv_76,
			R.id.tv_77, R.id.tv_78, R.id.tv_79, R.id.tv_80, R.id.tv_81,
			R.id.tv_82, R.id.tv_83, R.id.tv_84, R.id.tv_85};
	
	
	


	@Override
	public void onPreExe(TaskMethod method) {
		
	}

	@Override
	public void onSuccess(TaskMethod method, Object result) {
		// A null result leaves the fragment on screen and sends nothing back.
		if (result != null) {
			switch (method) {
			case SET_KEYWORDS:
				// The extras carry the fields' current text, not anything from the server reply,
				// under the keys the arguments used. They are delivered by calling the target
				// fragment's onActivityResult directly, before this fragment is popped.
				Intent intent = getIntent();
				intent.putExtra("buy", mKeywordRequestEt.getText().toString());
				intent.putExtra("sale",
						mKeywordProvideEt.getText().toString());
				intent.putExtra("other", mKeywordMiddleEt.getText().toString());
				getTargetFragment().onActivityResult(getTargetRequestCode(),
				Activity.RESULT_OK, intent);
				getFragmentManager().popBackStack();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		// Shows the error text. The fields keep their content, so pressing finish again resends
		// them.
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}
	@Override
	protected boolean onBackPressed() {
			return false;
	}
}
