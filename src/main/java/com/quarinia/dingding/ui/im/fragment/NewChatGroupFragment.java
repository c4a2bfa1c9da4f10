/*
 * Lets the user choose a group picture, name and description, then asks the server to create the
 * group. Tapping the icon offers camera or album. The chosen image returns through
 * onActivityResult, is cropped to 300 by 300 and is uploaded as UPLOAD_IMG2. The upload reply
 * fills mGroupHeadUrl, which the create button later sends along with the typed text as
 * GROUP_CREATE. Every server reply lands in onSuccess or onError, switched on the TaskMethod.
 */
package com.quarinia.dingding.ui.im.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.dao.login.ImageUrl;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.util.CropImageHelper;
import com.quarinia.dingding.util.LoginUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NewChatGroupFragment extends BaseFragment implements IRequestCallback {
	private static final String TAG = "NearGuyFragment";

	private ImageView mGroupIconIv;
	private EditText mGroupNameTv;
	private EditText mGroupIntroTv;

	private Button mCreateGroupBt;

	private CropImageHelper mImageHelper;
	private Uri mCamerUri = null;
	/**
	 * Written by the upload reply and read by the create request; it stays empty if no picture was
	 * uploaded, so groupavatar is then sent empty.
	 */
	private StringBuffer mGroupHeadUrl = new StringBuffer();

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_new_group_fragment);

		// findViewByIds must run before setListeners, because setListeners attaches listeners to
		// the views it finds.
		initData();
		findViewByIds();
		setListeners();
	}

	protected void findViewByIds() {
		mGroupIconIv = (ImageView) findViewById(R.id.group_icon_iv);
		mGroupNameTv = (EditText) findViewById(R.id.group_name_et);
		mGroupIntroTv = (EditText) findViewById(R.id.group_intro_et);
		mCreateGroupBt = (Button) findViewById(R.id.create_group_bt);
	}

	protected void initData() {
		setTitle(R.string.group_create_title);
		setLeft("");
		mImageHelper = new CropImageHelper(this,getContext(),true);
	}

	protected void setListeners() {
		mGroupIconIv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String[] items = { getString(R.string.select_camera), getString(R.string.select_local) };
				new AlertDialog.Builder(getContext()).setTitle(getString(R.string.select_picture_path)).setItems(items, listener).show();
			}
		});

		mCreateGroupBt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 getDataFromServers(TaskMethod.GROUP_CREATE);
			}
		});
	}
	
	protected void getDataFromServers(TaskMethod method) {
		JSONObject jsonObject = new JSONObject();
		switch (method) {
			case GROUP_CREATE:
				try {
					jsonObject.put("groupavatar", mGroupHeadUrl.toString());
					jsonObject.put("groupname", mGroupNameTv.getText().toString());
					jsonObject.put("description", mGroupIntroTv.getText().toString());
					method.newRequest(null, getContext(), NewChatGroupFragment.this, jsonObject).execute();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			break;
			default:
				break;
		}
	}
	

	@Override
	public void onPreExe(TaskMethod method) {

	}

	@Override
	public void onSuccess(TaskMethod method, Object result) {
		if(result != null){
			switch (method) {
			case GROUP_CREATE:
				GroupInfo mGroup = (GroupInfo) result;
				Toast.makeText(getContext(), "建群成功！", Toast.LENGTH_SHORT).show();
				// Reports RESULT_OK with its own request code to the fragment that set itself as
				// target, before this fragment leaves the back stack.
				getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
				getFragmentManager().popBackStack();
				break;
			case UPLOAD_IMG2:
				ImageUrl imageUrl = (ImageUrl) result;
				getContext().setResult(Activity.RESULT_OK);
				// Clearing first makes a second upload replace the address rather than append to
				// it; for example, file server "fs" and url "img/a.png" give "fs/img/a.png".
				mGroupHeadUrl.delete(0, mGroupHeadUrl.length());
				mGroupHeadUrl.append(LoginUtils.getFileserver(getContext())).append("/").append(imageUrl.getUrl());
				CustomerApp.mImageLoader.displayImage(mGroupHeadUrl.toString(), mGroupIconIv);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	/**
	 * As an instance field it is already set when the icon dialog delivers a tap; which is the
	 * index into items, 0 for camera and 1 for album.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0:
				selectCamera();
				break;
			case 1:
				selectLocalPicture();
				break;
			default:
				break;
			}

		}
	};

	public void selectLocalPicture() {
		mImageHelper.goImageChoice();
	}

	public void selectCamera() {
		// Kept because the camera branch of onActivityResult crops from this stored Uri rather
		// than from the returned Intent.
		mCamerUri = mImageHelper.goCamera();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks stop here, so no crop or upload starts.
		if (resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case CropImageHelper.REQUEST_CAMERA:// 相机
			mImageHelper.goZoomImage(mCamerUri, 300, 300);
			break;

		case CropImageHelper.REQUEST_ALBUM:// 相册
			Uri mUri = null;
			if (data != null) {
				mUri = data.getData();
			}
			// No Intent or no data Uri means no image came back, so the user is prompted and the
			// crop step is skipped.
			if (mUri == null) {
				Toast.makeText(getContext(), "请选择图片", Toast.LENGTH_SHORT).show();
				return;
			}
			mImageHelper.goZoomImage(mUri, 300, 300);
			break;
			
		case CropImageHelper.REQUEST_CROP:// cropped image
			Bitmap mBitmap = null;
			Bundle extras = data.getExtras();
			// The cropped picture is read as a Bitmap from the "data" extra of the crop result.
			mBitmap = (Bitmap) extras.getParcelable("data");
			
			Map<String, String> params = new HashMap<String, String>();
			params.put(HttpConstants.USER_NAME, LoginUtils.getUserName(getContext()));
			params.put("image", "image0001.png");
			// The reply arrives in onSuccess under UPLOAD_IMG2, which sets the group picture
			// address and shows it in the icon.
			TaskMethod.UPLOAD_IMG2
			.newUploadRequest(params, getContext(), mBitmap, "icon.png", this, null,"2")
			.execute(2);
			break;
		default:
			break;
		}
	}
}
