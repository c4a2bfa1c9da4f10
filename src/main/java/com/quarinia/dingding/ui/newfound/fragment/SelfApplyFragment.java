/*
 * Collects a personal verification application (name, gender, organization, job, mobile number and
 * an ID-card photo) and submits it. The photo comes from the camera or the gallery, passes through
 * CropImageActivity, and is then compressed and uploaded as UPLOAD_IMG3. The returned url is kept
 * in mSelfIdCardUrl and displayed. Submitting checks the fields in a fixed order and sends
 * APPLY_AUTH_PERSONAL. On success it reports RESULT_OK to the target fragment and pops itself off
 * the back stack. Activity results and network callbacks both come back into this fragment, which
 * is why it implements IRequestCallback.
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
import android.widget.RadioGroup;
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

public class SelfApplyFragment extends BaseFragment implements IRequestCallback,android.view.View.OnClickListener{
	public static final String TAG = "SelfApplyFragment";
	

	public static final String IMAGE_PATH = "ImgCach";	//拍照缓存目录
	/**
	 * The camera writes its photo under this name in FILE_CROP, and the REQUEST_CAMERA branch of
	 * onActivityResult rebuilds the same path, so both places depend on this one name.
	 */
	private static String crop_img = Contants.picName;// 拍照发送的图片文件名

	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	/**
	 * This directory may not exist yet; selectCamera creates it before handing a file inside it to
	 * the camera.
	 */
	public static final File FILE_CROP = new File(FILE_SDCARD,IMAGE_PATH);
	
	/**图片选择*/
	private CropImageHelper mImageHelper;
	
	
	private EditText mApplySelfTrueNameEt;
	private RadioGroup mApplySelfGenderRg;
	private EditText mApplySelfWorkOfficeEt;
	private EditText mApplySelfWorkJobEt;
	private EditText mApplySelfPhoneEt;
	private ImageView mApplySelfIdCardIv;
	private ImageView mApplySelfIdCardAdd;
	private ImageView apply_self_id_card_show;
	private Button mApplySelfBt;
	/**
	 * Holds the relative url returned by the ID-card upload. It stays empty until an upload
	 * succeeds, and submit refuses to proceed while it is empty. The file server prefix is added
	 * only when the image is displayed.
	 */
	private StringBuffer mSelfIdCardUrl = new StringBuffer();
	/**
	 * Stays 0 until a radio button is checked, then becomes 1 for boy or 2 for girl. It is sent as
	 * a string, so an untouched group submits "0".
	 */
	private int mGenderType;
	/**
	 * Set to "3" before the picture chooser opens, then passed to the upload request once cropping
	 * finishes.
	 */
	private String mUpLoadImageType;
	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		init();
	}

	public void init(){
		// The layout must be inflated before findViewByIds looks up views. setListeners must run
		// after findViewByIds, because it uses the fields that call fills.
		setContentView(R.layout.layout_apply_self_fragment);
		initData();
		findViewByIds();
		setListeners();
	}
	
	protected void findViewByIds() {
		mApplySelfTrueNameEt = (EditText) findViewById(R.id.apply_self_true_name_et);
		mApplySelfGenderRg = (RadioGroup) findViewById(R.id.apply_self_gender_rg);
		mApplySelfWorkOfficeEt = (EditText) findViewById(R.id.apply_self_work_office_et);
		mApplySelfWorkJobEt = (EditText) findViewById(R.id.apply_self_work_job_et);
		mApplySelfPhoneEt = (EditText) findViewById(R.id.apply_self_phone_et);
		mApplySelfIdCardIv = (ImageView) findViewById(R.id.apply_self_id_card_iv);
		mApplySelfIdCardAdd = (ImageView) findViewById(R.id.apply_self_id_card_add);
		mApplySelfBt = (Button) findViewById(R.id.apply_self_bt);
		apply_self_id_card_show=(ImageView) findViewById(R.id.apply_self_id_card_show);
		
	}

	
	protected void initData() {
		setTitle(R.string.newfound_apply_self_title);
		setLeft("");
		// Gallery selection is delegated to this helper, which is given this fragment.
		mImageHelper = new CropImageHelper(this, getContext(), true);

	}

	
	protected void setListeners(){
		mApplySelfIdCardIv.setOnClickListener(this);
		mApplySelfIdCardAdd.setOnClickListener(this);
		apply_self_id_card_show.setOnClickListener(this);
		mApplySelfBt.setOnClickListener(this);
		// Checking a button only records the code in mGenderType; the value is read when the form
		// is submitted.
		mApplySelfGenderRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.apply_self_boy_rb:
					mGenderType = 1;
					break;
				case R.id.apply_self_girl_rb:
					mGenderType = 2;
					break;
				default:
					break;
				}
				
				
			}
		});
	}
	
	/**选择相册*/
	public void selectLocalPicture() {
		mImageHelper.goImageChoice();
	}

	/**选择拍照*/
	public void selectCamera() {
		String state = Environment.getExternalStorageState();
		// If external storage is not mounted, nothing happens and the user gets no message.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File path = FILE_CROP;
				if (!path.exists()) {
					path.mkdirs();
				}
				Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");// 跳到相机程序
				File file = new File(path, crop_img);
				Uri uri = Uri.fromFile(file);
				intent.putExtra("orientation", 0);
				// EXTRA_OUTPUT makes the camera write the full image to this file. The camera
				// branch of onActivityResult therefore reads the file and ignores the returned
				// intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
				startActivityForResult(intent,
						CropImageHelper.REQUEST_CAMERA);
			}catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**上传图像*/
	public void uploadPicture() {
		String[] items = new String[] {getString(R.string.select_camera),getString(R.string.select_local)};
		new AlertDialog.Builder(getContext()).setTitle(getString(R.string.select_picture_path)).setItems(items, listener).show();
	}

	/**
	 * The values of which follow the order of items in uploadPicture: 0 is camera, 1 is gallery.
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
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

	public void onPreExe(TaskMethod method) {
		
	}

	public void onSuccess(TaskMethod method, Object result) {
		// A null result is ignored for every method.
		if (result != null) {
			switch (method) {
			case UPLOAD_IMG3:
				// Making the add icon visible marks that a photo is uploaded. onClick checks this
				// visibility to choose between viewing the photo and uploading again.
				mApplySelfIdCardAdd.setVisibility(View.VISIBLE);
				// The buffer is cleared before the append, so a re-upload replaces the stored url
				// instead of concatenating onto it.
				mSelfIdCardUrl.delete(0, mSelfIdCardUrl.length());
				ImageUrl imageUrl = (ImageUrl) result;
				Toast.makeText(getContext(), "上传成功！", Toast.LENGTH_SHORT).show();
				getContext().setResult(Activity.RESULT_OK); 
				mSelfIdCardUrl.append(imageUrl.getUrl());
				CustomerApp.mImageLoader.displayImage(LoginUtils.getFileserver(getContext())+mSelfIdCardUrl.toString(), (mApplySelfIdCardIv));
				break;
			case APPLY_AUTH_PERSONAL:
				Toast.makeText(getContext(), "您的申请已提交，请耐心等待审核", Toast.LENGTH_SHORT).show();
				// This relies on whoever opened this fragment having set a target fragment and
				// request code.
				getTargetFragment().onActivityResult(getTargetRequestCode(),Activity.RESULT_OK, null);
				getFragmentManager().popBackStack();
				break;

			default:
				break;
			}
		}
	}

	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		// Every failure, whichever request caused it, is shown only as the server's message in a
		// toast.
		Toast.makeText(getContext(),errorMessage,Toast.LENGTH_SHORT).show();
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.apply_self_id_card_iv:
			// Once a photo is uploaded, tapping it opens the viewer; before that, tapping starts
			// an upload.
			if (mApplySelfIdCardAdd.getVisibility() == View.VISIBLE) {
				showImg(mSelfIdCardUrl.toString());
			}else {
				mUpLoadImageType = "3";
				uploadPicture();
			}
			break;
		case R.id.apply_self_id_card_add:
			mUpLoadImageType = "3";
			uploadPicture();
			break;
		case R.id.apply_self_id_card_show:
			showImg("card");
			break;
		case R.id.apply_self_bt:
			// The checks run in this order: name, office, job, phone present, phone format, ID
			// photo. The first one that fails shows a toast and stops the submit.
			String trueName = mApplySelfTrueNameEt.getText().toString();
			if (TextUtils.isEmpty(trueName)) {
				Toast.makeText(getContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			String officeName = mApplySelfWorkOfficeEt.getText().toString();
			if (TextUtils.isEmpty(officeName)) {
				Toast.makeText(getContext(), "请填写所在机构", Toast.LENGTH_SHORT).show();
				return;
			}
			String jobName = mApplySelfWorkJobEt.getText().toString();
			if (TextUtils.isEmpty(jobName)) {
				Toast.makeText(getContext(), "请填写所属职业", Toast.LENGTH_SHORT).show();
				return;
			}
			String phoneNum = mApplySelfPhoneEt.getText().toString();
			if (TextUtils.isEmpty(phoneNum)) {
				Toast.makeText(getContext(), "手机号不能为空", Toast.LENGTH_SHORT).show();
				return;
			}
			if (!Utils.checkMobilePhoneNo(phoneNum)) {
				Toast.makeText(getContext(),
					R.string.user_info_phone_toast, Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(mSelfIdCardUrl)) {
				Toast.makeText(getContext(), "请上传身份证照片", Toast.LENGTH_SHORT).show();
				return;
			}
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("idcard", mSelfIdCardUrl);
				jsonObject.put("name", trueName);
				jsonObject.put("gender", mGenderType+"");
				jsonObject.put("company", officeName);
				jsonObject.put("job", jobName);
				jsonObject.put("mobile", phoneNum);
				// The request is sent inside the try block, so it is skipped if building the JSON
				// fails.
				TaskMethod.APPLY_AUTH_PERSONAL.newRequest(null, getContext(), this, jsonObject).execute();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results from the gallery, camera or crop screen are dropped here.
		if (resultCode != Activity.RESULT_OK)
			return;
		Uri uri;
		switch (requestCode) {
		case CropImageHelper.REQUEST_ALBUM:
			uri = data.getData();
			// A uri with an authority is resolved to a file path through its "_data" column. A uri
			// without one is treated as a direct file path.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				// 查询选择图片
				Cursor cursor = getContext().getContentResolver()
						.query(uri,
								new String[] { "_data" },
								null, null, null);
				// 返回 没找到选择图片（没有光标、没有行或没有_data列）
				if (null == cursor || !cursor.moveToFirst() || cursor.getColumnIndex("_data") < 0) {
					// The cursor is closed on this failure path as well as after a successful
					// read.
					if (null != cursor)
						cursor.close();
					Toast.makeText(getContext(), "图片没找到", Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// 光标已在开头 获取图片路径
				String path = cursor.getString(cursor
						.getColumnIndex("_data"));
				cursor.close();
				Log.i(TAG,"path=" + path);
				Intent intent = new Intent(getContext(), CropImageActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, CropImageHelper.REQUEST_CROP);
			} else {
				Log.i(TAG,"path=" + uri.getPath());
				Intent intent = new Intent(getContext(), CropImageActivity.class);
				intent.putExtra("path", uri.getPath());
				startActivityForResult(intent, CropImageHelper.REQUEST_CROP);
			}

			break;
		case CropImageHelper.REQUEST_CAMERA:
			// The photo is read from the file that selectCamera passed as EXTRA_OUTPUT.
			File temp = new File(FILE_CROP, crop_img);
			Intent intent = new Intent(getContext(), CropImageActivity.class);
			intent.putExtra("path", temp.getAbsolutePath());
			startActivityForResult(intent, CropImageHelper.REQUEST_CROP);
			break;

		case CropImageHelper.REQUEST_CROP:

			// CropImageActivity returns the cropped image's file path in the "path" extra.
			String path = data.getStringExtra("path");
			Map<String,String> params=new HashMap<String, String>();
			params.put(HttpConstants.USER_NAME, LoginUtils.getUserName(getContext()));
			params.put("image", "image0001.png");
			Log.i(TAG,"截取到的图片路径是 = " + path);

			// The cropped file is decoded and compressed, then uploaded using the type chosen in
			// onClick. The result arrives in onSuccess under UPLOAD_IMG3.
			Bitmap cropBtimap = BitmapFactory.decodeFile(path);
			cropBtimap = Utils.compressImage(cropBtimap);

			TaskMethod.UPLOAD_IMG3.newUploadRequest(
				params, getContext(), cropBtimap, "icon.png", this,null,
				mUpLoadImageType).execute(2);
			
			break;
		default:
			break;
		}
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}
	
	/**
	 * Opens PhotoViewer with the given value as "imgurl", started through the host activity.
	 */
	protected void showImg(String url){
		Intent intent=new Intent(getContext(),PhotoViewer.class);
		intent.putExtra("imgurl", url);
		getContext().startActivity(intent);
	}
}
