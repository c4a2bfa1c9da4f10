/*
 * Shows a chat group's details and lets the current user apply to join, leave, or disband it, and
 * lets the owner edit the description and avatar. Startup reads the GroupInfo passed in the
 * arguments and then requests the full detail from the server. onSuccess is the single callback
 * for every request: it dispatches on TaskMethod to fill the views, turn the bottom button into
 * leave or apply-to-join, or pop the fragment. Avatar changes run from a choice dialog to the
 * camera or album, then to cropping, then to upload. The uploaded URL is held in mGroupHeadUrl
 * until the owner taps finish and GROUP_UPDATE is sent.
 */
package com.quarinia.dingding.ui.chatgroup.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.dao.group.GroupMemberInfo;
import com.quarinia.dingding.dao.login.ImageUrl;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.chatgroup.adapter.GroupMemberAdapter;
import com.quarinia.dingding.util.CropImageHelper;
import com.quarinia.dingding.util.LoginUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天群详情
 */
public class ChatGroupDetailFragment extends BaseFragment implements
		IRequestCallback {
	private static final String TAG = "ChatGroupDetailFragment";
	private TableRow tr_member;
	private CropImageHelper mImageHelper;
	/**
	 * Set by selectCamera and read back when the camera result arrives; it stays null if the
	 * camera path was never started.
	 */
	private Uri mCamerUri = null;
	private ImageView mGroupDetailImg;
	// 组名
	private TextView mGroupDetailNameTv;
	// 加入/退出按钮
	private Button mGroupDetailExitBt;
	// 群介绍
	private TextView mGroupDetailIntroTv;
	private EditText mGroupDetailIntroTv2;
	// 群成员
	private GridView mGroupDetailMemberGv;
	private TextView mGroupDetailMemberNumberTv;
	private GroupMemberAdapter mGroupMemberAdapter;
	/**
	 * Holds the path of the last uploaded avatar; while empty, an update sends the group's
	 * existing avatar instead.
	 */
	private StringBuffer mGroupHeadUrl = new StringBuffer();
	/**
	 * True while the right button reads "编辑", so a tap enters edit mode; false while it reads
	 * "完成", so a tap saves.
	 */
	private boolean isEdit =true;
	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		// The order matters: views must be found before initData attaches the adapter, and
		// mGroupInfo must be read before the detail request uses its groupid.
		setContentView(R.layout.layout_join_group_detail);
		findViewByIds();
		initData();
		setListeners();
		getDataFromServers(TaskMethod.GET_GROUP_DETAIL);
	}

	protected void findViewByIds() {
		tr_member = (TableRow)findViewById(R.id.tr_member);
		mGroupDetailImg = (ImageView) findViewById(R.id.group_detail_img);
		mGroupDetailNameTv = (TextView) findViewById(R.id.group_detail_name_tv);
		mGroupDetailIntroTv = (TextView) findViewById(R.id.group_detail_intro_tv);
		mGroupDetailIntroTv2 = (EditText) findViewById(R.id.group_detail_intro_tv2);
		mGroupDetailMemberNumberTv = (TextView) findViewById(R.id.group_detail_member_number_tv);
		mGroupDetailMemberGv = (GridView) findViewById(R.id.group_detail_member_gv);
		mGroupDetailExitBt = (Button) findViewById(R.id.group_detail_exit_bt);
		// Kept hidden until the detail response shows whether the current user is a member.
		mGroupDetailExitBt.setVisibility(View.GONE);
	}

	private GroupInfo mGroupInfo;

	protected void initData() {
		setTitle(R.string.group_detail_title);
		setLeft("");
		// The "groupInfo" argument must be present; it supplies groupid and owner until the
		// server's copy replaces it in onSuccess.
		mGroupInfo = (GroupInfo) getArguments().getSerializable("groupInfo");
		// The owner is turned into a string with +"" so it can be compared with the stored user
		// id; only a match gets the edit button and avatar picking.
		if (LoginUtils.getUserId(getContext()).equals(mGroupInfo.getOwner()+"")) {
			// 如果群是该用户自己创建的，那么添加编辑按钮。
			String edit = "编辑";
			setRight(edit);
			// 默认不可编辑状态
			mGroupDetailIntroTv.setVisibility(View.VISIBLE);
			mGroupDetailIntroTv2.setVisibility(View.GONE);
			// Created only for the owner; the camera and album helpers below reach it only through
			// this click listener, so they never run with it null.
			mImageHelper = new CropImageHelper(this, getContext(), true);
			mGroupDetailImg.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] items = {
							getString(R.string.select_camera),
							getString(R.string.select_local)
					};
					new AlertDialog.Builder(getContext())
							.setTitle(
									getString(R.string.select_picture_path))
							.setItems(
									items,
									listener).show();
				}
			});
		}
		// The adapter receives this fragment; its members are filled later, when the detail
		// response arrives.
		mGroupMemberAdapter = new GroupMemberAdapter(getContext(), this);
		mGroupDetailMemberGv.setAdapter(mGroupMemberAdapter);

	}

	@Override
	protected void onRightClick(View v) {
		// 该按钮，如果群是用户自己创建的，那么当前按钮显示“编辑”，
		// 否则，不显示该按钮。
		// 可进入群信息编辑状态，显示“完成”
		if (isEdit) {
			//变为完成
			String finish = "完成";
			setRight(finish);
			mGroupDetailIntroTv.setVisibility(View.GONE);
			mGroupDetailIntroTv2.setVisibility(View.VISIBLE);
			isEdit = false;
		}else {
			//变为编辑
			String edit = "编辑";
			setRight(edit);
			isEdit = true;
			mGroupDetailIntroTv.setVisibility(View.VISIBLE);
			mGroupDetailIntroTv2.setVisibility(View.GONE);
			// Leaving edit mode saves: the update carries groupid, the avatar and the edited text
			// from the EditText.
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("groupid", mGroupInfo.getGroupid());
				// If no image was uploaded, mGroupHeadUrl is "" and the group's current avatar is
				// sent, so saving without a new picture keeps the old one.
				jsonObject.put("groupavatar",(mGroupHeadUrl.toString().equals("")? mGroupInfo.getGroupavatar() : mGroupHeadUrl.toString()));
				jsonObject.put("description", mGroupDetailIntroTv2.getText().toString());

				// A successful update shows a toast and pops this fragment in onSuccess.
				TaskMethod.GROUP_UPDATE.newRequest(null, getContext(), this,
						jsonObject).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index into the dialog items: 0 is the camera entry and 1 is the local
			// album entry.
			switch (which) {
			case 0:
				// 相机
				selectCamera();
				break;
			case 1:
				// 本地选取
				selectLocalPicture();
				break;
			}
		}
	};

	/**
	 * 选取本地图片照片
	 */
	public void selectLocalPicture() {
		mImageHelper.goImageChoice();
	}

	/** 选择照相 */
	public void selectCamera() {
		mCamerUri = mImageHelper.goCamera();
	}
	
	protected void initView() {

		// The stored avatar is a path relative to the file server, so it is prefixed with the file
		// server address before loading.
		if (!TextUtils.isEmpty(mGroupInfo.getGroupavatar())){
			CustomerApp.mImageLoader.displayImage(
					LoginUtils.getFileserver(getContext())+mGroupInfo.getGroupavatar(),
					mGroupDetailImg, CustomerApp.options);
		}
		mGroupDetailNameTv.setText(mGroupInfo.getGroupname());
		mGroupDetailIntroTv.setText(mGroupInfo.getDescription());
		mGroupDetailIntroTv2.setText(mGroupInfo.getDescription());
	}

	protected void setListeners() {
		mGroupDetailExitBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label chooses the action; "申请加入" is set only by onSuccess when the user is
				// not among the members.
				if (mGroupDetailExitBt.getText().toString().equals("申请加入")){
					getDataFromServers(TaskMethod.GROUP_JOIN_APPLY);
				} else {
					// An owner who leaves disbands the group, but only after confirming in a
					// dialog; other members exit directly.
					if (LoginUtils.getUserId(getContext()).equals(mGroupInfo.getOwner() + "")) {
						showExitDialog();
					} else {
						getDataFromServers(TaskMethod.GROUP_EXIT);
					}
				}
			}
		});
	}

	private void showExitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle("提示");
		builder.setMessage(R.string.is_exit);
		builder.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getDataFromServers(TaskMethod.GROUP_DISBAND);
						dialog.cancel();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		AlertDialog logout_dialog = builder.create();
		logout_dialog.show();
	}

	/**
	 * 按请求类型组装参数并发送请求
	 */
	protected void getDataFromServers(TaskMethod taskMethod) {
		JSONObject jsonObject = new JSONObject();
		// Every case sends groupid, and join-apply also sends a fixed reason; any other method,
		// such as an upload, goes out with an empty object.
		switch (taskMethod) {
		// 群信息查看
		case GET_GROUP_DETAIL:
			try {
				jsonObject.put("groupid", mGroupInfo.getGroupid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case GROUP_EXIT:
			try {
				jsonObject.put("groupid", mGroupInfo.getGroupid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case GROUP_DISBAND:
			try {
				jsonObject.put("groupid", mGroupInfo.getGroupid());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case GROUP_JOIN_APPLY:
			try {
				jsonObject.put("groupid", mGroupInfo.getGroupid());
				jsonObject.put("reason", "请求加群");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
		taskMethod.newRequest(null, getContext(), this, jsonObject)
				.execute();
	}

	/** 请求开始前的处理 */
	public void onPreExe(TaskMethod taskMethod) {
	}

	/** 请求结束后的处理 */
	public void onSuccess(TaskMethod taskMethod, Object result) {
		// A null result is ignored for every request type.
		if (null == result) {
			return;
		}
		switch (taskMethod) {
		case GET_GROUP_DETAIL:
			// Replaces the argument GroupInfo with the server copy, which the later update, exit
			// and disband requests then use.
			mGroupInfo = (GroupInfo) result;
			if (mGroupInfo != null) {
				List<GroupMemberInfo> groupMembers = mGroupInfo.getMembers();
				// 显示群信息。
				initView();
				mGroupMemberAdapter.setOwener(mGroupInfo.getOwner() + "");
				mGroupMemberAdapter.addItem(groupMembers);
				mGroupDetailMemberNumberTv.setText(String
						.valueOf(mGroupInfo.getMembers().size()));
				// 可退出聊天群。
				for (GroupMemberInfo member : groupMembers) {
					if (member.getUserid().equals(LoginUtils.getUserId(getContext()))) {
						mGroupDetailExitBt.setVisibility(View.VISIBLE);
						break;
					}
				}
				// Still GONE means the user is not a member, so the button becomes apply-to-join
				// and the member row is hidden.
				if (mGroupDetailExitBt.getVisibility() == View.GONE ){
					mGroupDetailExitBt.setText("申请加入");
					tr_member.setVisibility(View.GONE);
					mGroupDetailExitBt.setVisibility(View.VISIBLE);
				}
			}

			break;
		case GROUP_EXIT:
			// 通知更新群列表
			Intent mIntent = new Intent("get_group");
			Bundle bundle = new Bundle();
			mIntent.putExtras(bundle);
			getContext().sendBroadcast(mIntent);

			// 退出群成功。
			Toast.makeText(getContext(), "退群成功！", Toast.LENGTH_SHORT).show();
			// A target fragment must have been set by the caller; it receives RESULT_OK before
			// this fragment is popped.
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
			getFragmentManager().popBackStack();
			break;

		case GROUP_DISBAND:
			// 通知更新群列表
			Intent mIntent2 = new Intent("get_group");
			Bundle bundle2 = new Bundle();
			mIntent2.putExtras(bundle2);
			getContext().sendBroadcast(mIntent2);
			// 解散群成功。
			Toast.makeText(getContext(), "解散群成功！", Toast.LENGTH_SHORT).show();
			getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
			getFragmentManager().popBackStack();
			break;
		case GROUP_UPDATE:
			Toast.makeText(getContext(), "修改成功", Toast.LENGTH_SHORT).show();
			getFragmentManager().popBackStack();
			break;
		case GROUP_JOIN_APPLY:
			Toast.makeText(getContext(), "申请加入群已发送", Toast.LENGTH_SHORT).show();

			break;
		case UPLOAD_IMG2:
			ImageUrl imgUrl = (ImageUrl) result;
			getContext().setResult(Activity.RESULT_OK);
			// The new URL replaces any earlier upload. The image is shown at once but is saved to
			// the group only when the owner taps finish.
			mGroupHeadUrl.delete(0, mGroupHeadUrl.length());
			mGroupHeadUrl.append(imgUrl.getUrl());
			CustomerApp.mImageLoader.displayImage(
					LoginUtils.getFileserver(getContext()) + mGroupHeadUrl.toString(),
					mGroupDetailImg);
			break;
		default:
			break;
		}
	}

	/** 请求异常后的处理 */
	public boolean onError(TaskMethod taskMethod, int status, String message) {
		// Shows the server's message for any failed request and returns true.
		Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only successful results are handled, so a cancelled camera, album or crop does nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 相册
			case CropImageHelper.REQUEST_ALBUM:
				Uri uri = null;
				if (data != null) {
					uri = data.getData();
				}
				// An album result with no data URI asks the user to pick an image and goes no
				// further.
				if (uri == null) {
					Toast.makeText(getContext(), "请选择图片", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				// Both the album and camera paths crop to 300 by 300 and come back here as
				// REQUEST_CROP.
				mImageHelper.goZoomImage(uri, 300, 300);
				break;
			// 相机
			case CropImageHelper.REQUEST_CAMERA:
				// Uses the URI stored by selectCamera, since the camera result carries no image
				// location here.
				mImageHelper.goZoomImage(mCamerUri, 300, 300);
				break;
			// 裁剪图片
			case CropImageHelper.REQUEST_CROP:
				// The crop step returns the image as a Bitmap in the "data" extra.
				Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");
				Map<String, String> textParams = new HashMap<String, String>();
				textParams.put(HttpConstants.USER_NAME,
						LoginUtils.getUserName(getContext()));
				textParams.put("image", "image0001.png");
				// The upload includes the user name; its result returns to onSuccess as
				// UPLOAD_IMG2, which stores the URL.
				TaskMethod.UPLOAD_IMG2.newUploadRequest(textParams, getContext(),
						bitmap, "icon.png", ChatGroupDetailFragment.this, null, "2")
						.execute(2);
				break;
			}
		}
	}
}
