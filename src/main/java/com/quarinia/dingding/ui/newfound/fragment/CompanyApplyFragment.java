/*
 * Runs a company certification form with four text fields and two photos: the contact's ID card
 * and the business license. Each photo goes through a chooser dialog (camera or album), then
 * CropImageActivity, then an UPLOAD_IMG1 upload. The server's relative URL is kept in a
 * StringBuffer and shown in the matching ImageView. mUploadImageType ("3" for ID card, "4" for
 * license) is set before the chooser opens and read when the crop result is uploaded and when the
 * upload succeeds, so it decides which slot the result fills. Submitting checks every field and
 * both URLs, then sends APPLY_AUTH_COMPANY.
 */
package com.quarinia.dingding.ui.newfound.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanraria.Contants;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.login.ImageUrl;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.CustomerApp;
import com.quarinia.dingding.ui.userinfo.CropImageActivity;
import com.quarinia.dingding.ui.userinfo.PhotoViewer;
import com.quarinia.dingding.util.CropImageHelper;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CompanyApplyFragment extends BaseFragment implements
		IRequestCallback, View.OnClickListener {

	public static final String TAG = "CompanyApplyFragment";
	private Uri mCamerUri = null;

	private CropImageHelper mImageHelper;
	private ImageView mApplyCompanyIdCardIv;
	private Button mApplyCompanyBt;
	private EditText mApplyCompanyNameEt;
	private EditText mApplyCompanyAddressEt;
	private EditText mApplyCompanyContactNameEt;
	private EditText mApplyCompanyContactPhoneEt;
	private ImageView mApplyCompanyIdCardIvAdd;
	private ImageView mApplyCompanyLicenseIv;
	private ImageView mApplyCompanyLicenseIvAdd;
	/**
	 * Holds "3" or "4" from the last photo click; it is passed to the upload and later picks which
	 * URL buffer and ImageView onSuccess updates.
	 */
	private String mUploadImageType;
	/**
	 * Holds the relative URL of the last uploaded ID card photo; onSuccess clears and refills it,
	 * and an empty buffer blocks submission.
	 */
	private StringBuffer mCompanyIdCardUrl = new StringBuffer();
	private StringBuffer mCompanyLicenseUrl = new StringBuffer();
	/**
	 * File name the camera writes to under FILE_CROP. The REQUEST_CAMERA branch rebuilds the same
	 * path, so each new photo overwrites the previous one.
	 */
	private static String crop_img = Contants.picName;
	public static final String IMAGE_PATH = "ImgCach";
	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	/**
	 * Directory for camera output on external storage; selectCamera creates it on first use.
	 */
	public static final File FILE_CROP = new File(FILE_SDCARD, IMAGE_PATH);
	private ImageView apply_company_id_card_show;
	private ImageView apply_company_license_show;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {

		init();
	}

	public void init() {

		// The layout must be set before findViewByIds looks up views, and views must exist before
		// setListeners attaches to them, so this order is required.
		setContentView(R.layout.layout_apply_company_fragment);

		initData();
		findViewByIds();
		setListeners();
	}

	protected void findViewByIds() {
		mApplyCompanyNameEt = (EditText) findViewById(R.id.apply_company_name_et);
		mApplyCompanyAddressEt = (EditText) findViewById(R.id.apply_company_address_et);
		mApplyCompanyContactNameEt = (EditText) findViewById(R.id.apply_company_contact_name_et);
		mApplyCompanyContactPhoneEt = (EditText) findViewById(R.id.apply_company_phone_et);
		mApplyCompanyIdCardIv = (ImageView) findViewById(R.id.apply_company_id_card_iv);
		mApplyCompanyIdCardIvAdd = (ImageView) findViewById(R.id.apply_company_id_card_iv_add);
		mApplyCompanyLicenseIv = (ImageView) findViewById(R.id.apply_company_license_iv);
		mApplyCompanyLicenseIvAdd = (ImageView) findViewById(R.id.apply_company_license_iv_add);
		mApplyCompanyBt = (Button) findViewById(R.id.apply_company_bt);
		apply_company_id_card_show = (ImageView) findViewById(R.id.apply_company_id_card_show);
		apply_company_license_show = (ImageView) findViewById(R.id.apply_company_license_show);
	}

	protected void initData() {
		setTitle(R.string.newfound_apply_company_title);
		setLeft("");
		// The helper receives this fragment; its album pick returns here under REQUEST_ALBUM.
		mImageHelper = new CropImageHelper(this, getContext(), true);
	}

	protected void setListeners() {
		mApplyCompanyIdCardIv.setOnClickListener(this);
		mApplyCompanyLicenseIv.setOnClickListener(this);
		mApplyCompanyBt.setOnClickListener(this);
		mApplyCompanyIdCardIvAdd.setOnClickListener(this);
		mApplyCompanyLicenseIvAdd.setOnClickListener(this);
		apply_company_license_show.setOnClickListener(this);
		apply_company_id_card_show.setOnClickListener(this);
	}

	/**
	 * local
	 */
	public void selectLocalPicture() {
		mImageHelper.goImageChoice();
		
	}

	/**
	 * 相机
	 */
	public void selectCamera() {

		// When external storage is not mounted, nothing happens and no message is shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				File filePath = FILE_CROP;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, crop_img);
				Uri u = Uri.fromFile(f);
				intent.putExtra(MediaStore.Images.ImageColumns.ORIENTATION, 0);
				// The camera writes the full image to this file URI. The REQUEST_CAMERA branch
				// ignores the returned intent and reopens this path instead.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, CropImageHelper.REQUEST_CAMERA);
				
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	public void uploadPicture() {
		// The item order must match the listener: index 0 opens the camera and index 1 opens the
		// album.
		String[] items = new String[] {
				getString(R.string.select_camera),
				getString(R.string.select_local) };
		new AlertDialog.Builder(getContext())
				.setTitle(getString(R.string.select_picture_path))
				.setItems(items, listener).show();
	}

	public void onPreExe(TaskMethod method) {
		
	}

	public void onSuccess(TaskMethod method, Object result) {
		// A null result skips every branch, so nothing changes in the UI.
		if (result != null) {
			switch (method) {
			case UPLOAD_IMG1:
				ImageUrl imageUrl = (ImageUrl) result;
				Toast.makeText(getContext(), "上传成功！", Toast.LENGTH_SHORT).show();
				// Marks the hosting activity's result as OK after each successful upload, not only
				// after a submission.
				getContext().setResult(Activity.RESULT_OK);
				if (mUploadImageType.equals("3")) {
					// Showing the add icon records that this slot has a photo. Later clicks on the
					// main image then open a preview instead of starting a new upload.
					mApplyCompanyIdCardIvAdd.setVisibility(View.VISIBLE);
					// Clearing before appending keeps only the latest URL, so a re-upload replaces
					// the earlier one.
					mCompanyIdCardUrl.delete(0, mCompanyIdCardUrl.length());
					mCompanyIdCardUrl.append(imageUrl.getUrl());
					CustomerApp.mImageLoader
							.displayImage(
									LoginUtils.getFileserver(getContext())
											+ mCompanyIdCardUrl.toString(),
									mApplyCompanyIdCardIv);
				} else if (mUploadImageType.equals("4")) {
					mApplyCompanyLicenseIvAdd.setVisibility(View.VISIBLE);
					mCompanyLicenseUrl.delete(0, mCompanyLicenseUrl.length());
					mCompanyLicenseUrl.append(imageUrl.getUrl());
					CustomerApp.mImageLoader
							.displayImage(
									LoginUtils.getFileserver(getContext())
											+ mCompanyLicenseUrl.toString(),
									mApplyCompanyLicenseIv);
				}
				break;

			case APPLY_AUTH_COMPANY:
				Toast.makeText(getContext(), "您的申请已提交，请耐心等待审核",
						Toast.LENGTH_SHORT).show();
				// The caller must have set a target fragment; it receives the request code it
				// chose and RESULT_OK before this fragment is popped.
				getTargetFragment().onActivityResult(getTargetRequestCode(),
						Activity.RESULT_OK, null);
				getFragmentManager().popBackStack();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * 请求失败
	 */
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		// Every failure, from upload or submission, only shows the server's message.
		Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in screen order, and the first empty or invalid value shows its toast and
		// returns, so no request is sent. The ID card photo is checked before the license photo.
		case R.id.apply_company_bt:
			String companyName = mApplyCompanyNameEt.getText().toString();
			if (TextUtils.isEmpty(companyName)) {
				Toast.makeText(getContext(), "企业名称不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			String companyAddress = mApplyCompanyAddressEt.getText().toString();
			if (TextUtils.isEmpty(companyAddress)) {
				Toast.makeText(getContext(), "企业地址不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			String contactName = mApplyCompanyContactNameEt.getText()
					.toString();
			if (TextUtils.isEmpty(contactName)) {
				Toast.makeText(getContext(), "联系人不能为空", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			String phoneNum = mApplyCompanyContactPhoneEt.getText().toString();
			if (TextUtils.isEmpty(phoneNum)) {
				Toast.makeText(getContext(), "联系人手机号不能为空",
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The number must also pass Utils.checkMobilePhoneNo, which checks the format, not
			// just whether the field is empty.
			if (!Utils.checkMobilePhoneNo(phoneNum)) {
				Toast.makeText(getContext(), R.string.user_info_phone_toast,
						Toast.LENGTH_SHORT).show();
				return;
			}

			// StringBuffer is a CharSequence, so a buffer with no successful upload counts as
			// empty here.
			if (TextUtils.isEmpty(mCompanyIdCardUrl)) {
				Toast.makeText(getContext(), "请上传联系人身份证照片",
						Toast.LENGTH_SHORT).show();
				return;
			}

			if (TextUtils.isEmpty(mCompanyLicenseUrl)) {
				Toast.makeText(getContext(), "请上传营业执照照片", Toast.LENGTH_SHORT)
						.show();
				return;
			}

			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("idcard", mCompanyIdCardUrl);
				jsonObject.put("license", mCompanyLicenseUrl);
				jsonObject.put("linkman", contactName);
				jsonObject.put("company", companyName);
				jsonObject.put("address", companyAddress);
				jsonObject.put("mobile", phoneNum);
				// The response returns to onSuccess under APPLY_AUTH_COMPANY. A JSONException is
				// only logged, so no request is sent.
				TaskMethod.APPLY_AUTH_COMPANY.newRequest(null, getContext(),
						this, jsonObject).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			break;

		case R.id.apply_company_id_card_iv:
			// The add icon being hidden means no upload has succeeded yet. For example, the first
			// tap starts the chooser, and a tap after upload opens the stored URL in PhotoViewer.
			if (mApplyCompanyIdCardIvAdd.getVisibility() != View.VISIBLE) {
				mUploadImageType = "3";
				uploadPicture();
			} else {
				showImg(mCompanyIdCardUrl.toString());
			}
			break;
		// The add icon always restarts the upload flow, even when a photo already exists.
		case R.id.apply_company_id_card_iv_add:
			mUploadImageType = "3";
			uploadPicture();

			break;
		case R.id.apply_company_id_card_show:
			// Passes the fixed string "card" rather than an uploaded URL.
			showImg("card");
			break;
		case R.id.apply_company_license_iv:
			if (mApplyCompanyLicenseIvAdd.getVisibility() != View.VISIBLE) {
				mUploadImageType = "4";
				uploadPicture();
			} else {
				showImg(mCompanyLicenseUrl.toString());
			}
			break;
		case R.id.apply_company_license_iv_add:
			mUploadImageType = "4";
			uploadPicture();
			break;
		case R.id.apply_company_license_show:
			showImg("company");
			break;
		default:
			break;
		}
	}
	/**
	 * Opens PhotoViewer with the given string in the "imgurl" extra.
	 */
	protected void showImg(String url) {
		Intent intent = new Intent(getContext(), PhotoViewer.class);
		intent.putExtra("imgurl", url);
		getContext().startActivity(intent);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from camera, album or crop are ignored, so the flow stops
		// without a message.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri;
			switch (requestCode) {
			case CropImageHelper.REQUEST_ALBUM:
				//相册选择
				uri = data.getData();
				// A URI with an authority, such as a content URI, is resolved to a file path
				// through the DATA column. A URI without one, such as a file URI, uses its path
				// directly.
				if (!TextUtils.isEmpty(uri.getAuthority())) {
					Cursor cursor = getContext().getContentResolver().query(uri,
							new String[] { MediaStore.Images.Media.DATA }, null,
							null, null);
					// A null or empty cursor, or one without the DATA column, shows a toast and
					// stops the flow, so nothing is cropped or uploaded.
					if (null == cursor || !cursor.moveToFirst()
							|| cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
						if (null != cursor)
							cursor.close();
						Toast.makeText(getContext(), "图片没找到", Toast.LENGTH_SHORT)
								.show();
						// This break leaves the switch, so no crop activity is started.
						break;
					}
					String path = cursor.getString(cursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					cursor.close();
					Log.i(TAG, "path=" + path);
					Intent intent = new Intent(getContext(),
							CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, CropImageHelper.REQUEST_CROP);
				} else {
					Log.i(TAG, "path=" + uri.getPath());

					Intent intent = new Intent(getContext(),
							CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, CropImageHelper.REQUEST_CROP);
				}
				break;
			case CropImageHelper.REQUEST_CAMERA:
				//相机拍照
				File f = new File(FILE_CROP, crop_img);
				Intent intent = new Intent(getContext(),
						CropImageActivity.class);
				intent.putExtra("path", f.getAbsolutePath());
				startActivityForResult(intent, CropImageHelper.REQUEST_CROP);
				break;
			case CropImageHelper.REQUEST_CROP:
				//剪裁成功的图片返回数据
				String pathimg = data.getStringExtra("path");
				Map<String, String> params = new HashMap<String, String>();
				params.put(HttpConstants.USER_NAME,
						LoginUtils.getUserName(getContext()));
				params.put("image", "image0001.png");
				Log.i(TAG, "截取到的图片路径是 = " + pathimg);
				// decodeFile returns null if the file cannot be decoded, and that value is passed
				// to the upload as is.
				Bitmap bitmap = BitmapFactory.decodeFile(pathimg);
				// mUploadImageType is passed with the upload and read again in onSuccess. Clicking
				// the other photo slot before the upload finishes changes which slot the result
				// fills.
				TaskMethod.UPLOAD_IMG1.newUploadRequest(params, getContext(), bitmap,
						"icon.png", this, null, mUploadImageType).execute(2);
				
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * 选择提示对话框
	 * */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

		public void onClick(DialogInterface dialog, int which) {
			// which follows the item order built in uploadPicture; any other index does nothing.
			switch (which) {
			case 0:
				selectCamera();
				break;
			case 1:
				selectLocalPicture();
				break;
			}
		}
	};

	@Override
	protected boolean onBackPressed() {
		return false;
	}
}
