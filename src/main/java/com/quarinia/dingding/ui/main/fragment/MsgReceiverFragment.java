/*
 * Lets the user choose who receives messages by presence, age range, gender, distance and blocking
 * radius, then sends those choices as a match-conditions request. The radio-group and seek-bar
 * listeners store each selection in a field. The right title button reads those fields and the two
 * age boxes into a JSONObject and runs SET_MATCH_CONDITIONS with this fragment as the callback.
 * The callback then reports success or the error message in a toast.
 */
package com.quarinia.dingding.ui.main.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.widget.ClmSeekBar;

import org.json.JSONException;
import org.json.JSONObject;

public class MsgReceiverFragment extends BaseFragment implements
		IRequestCallback {
	private static final String TAG = "MsgReceiverFragment";
	private RadioGroup mMsgReceiverStatusValueGb;
	private EditText mMsgReceiverStartAgeEt;
	private EditText mMsgReceiverEndAgeEt;
	private RadioGroup mMsgReceiverGenderGb;
	private ClmSeekBar mDistanceSb;
	/**
	 * Sent as presence. It stays at 1 until a status radio button is checked.
	 */
	private int mPresence = 1;
	/**
	 * Gender code: 3 for all, 1 for male, 2 for female. It starts as all.
	 */
	private int mGender = 3;
	/**
	 * Holds the distance seek-bar progress. It stays 0 until the bar moves.
	 */
	private int mDistance;
	private int mEnablekeyword = 1;
	private int mCircle;
	private ClmSeekBar mCircleSb;
	private int mAgestart;
	private int mAgeend;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		init();
	}

	protected void init() {
		// The layout must be set before findViewByIds, and the views must be found before
		// setListeners, which uses those fields.
		setContentView(R.layout.layout_select_msg_receiver_fragment);
		initData();
		initTitle();
		findViewByIds();
		setListeners();
	}

	private void initTitle() {
		setTitle(R.string.msg_receiver_title);
		// An empty string leaves the left title text blank.
		setLeft("");
		setRight(R.string.finish);
	}

	protected void initData() {

	}

	protected void findViewByIds() {
		mMsgReceiverStatusValueGb = (RadioGroup) findViewById(R.id.msg_receiver_status_value_gb);
		mMsgReceiverStartAgeEt = (EditText) findViewById(R.id.msg_receiver_start_age_et);
		mMsgReceiverEndAgeEt = (EditText) findViewById(R.id.msg_receiver_end_age_et);
		mMsgReceiverGenderGb = (RadioGroup) findViewById(R.id.msg_receiver_gender_gb);
		mDistanceSb = (ClmSeekBar) findViewById(R.id.distance_sb);
		mCircleSb = (ClmSeekBar) findViewById(R.id.circle_sb);

	}

	protected void setListeners() {
		mMsgReceiverStatusValueGb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id matching neither case leaves mPresence unchanged.
				switch (checkedId) {
				case R.id.msg_receiver_status_value_rb:
					mPresence = 1;
					break;
				case R.id.msg_receiver_online_rb:
					mPresence = 2;
					break;

				}
			}
		});

		mMsgReceiverGenderGb.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.msg_receiver_all_rb:
					// 全部
					mGender = 3;
					break;
				case R.id.msg_receiver_boy_rb:
					// 男
					mGender = 1;
					break;
				case R.id.msg_receiver_girl_rb:
					// 女
					mGender = 2;
					break;

				}
			}
		});

		mDistanceSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// The label gets an "m" suffix, so progress 150 shows "150m" and stores 150.
				mDistanceSb.setSeekBarText(progress + "m");
				mDistance = progress;

			}
		});
		mCircleSb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Works like the distance bar. This value is sent as blockradius.
				mCircleSb.setSeekBarText(progress + "m");
				mCircle = progress;

			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onRightClick(View view) {
		super.onRightClick(view);

		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("presence", mPresence);
			// Both ages are sent as the raw typed text, not parsed numbers.
			jsonObject.put("agestart", mMsgReceiverStartAgeEt.getText()
					.toString());
			jsonObject.put("ageend", mMsgReceiverEndAgeEt.getText().toString());
			jsonObject.put("gender", mGender);
			jsonObject.put("distance", mDistance);
			jsonObject.put("enablekeyword", mEnablekeyword);
			jsonObject.put("blockradius", mCircle);
			// The result comes back through onSuccess or onError on this fragment.
			TaskMethod.SET_MATCH_CONDITIONS.newRequest(null, getContext(), this,
					jsonObject).execute();
		} catch (JSONException e) {
			// If a put fails, execution jumps here before execute, so no request is sent.
			e.printStackTrace();
		}
	}

	@Override
	public void onPreExe(TaskMethod method) {

	}

	@Override
	public void onSuccess(TaskMethod method, Object result) {

		// A null result shows no toast.
		if (result != null) {

			switch (method) {
			case SET_MATCH_CONDITIONS:
				// 请求成功
				Toast.makeText(getContext(), "设置成功！", Toast.LENGTH_SHORT).show();
				break;
			}

		}

	}

	@Override
	public boolean onError(TaskMethod method, final int errorcoode,
			String errorMessage) {
		// Shows the error message from the request layer, then returns true to the caller.
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

	}

	@Override
	protected boolean onBackPressed() {
		// Returns false and does nothing else.
		return false;
	}

}
