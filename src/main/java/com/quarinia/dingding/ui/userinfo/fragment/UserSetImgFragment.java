/*
 * Manages the user's photo grid. On create it builds the caches, the adapter and the crop helper,
 * requests the image list from the server, and sizes each cell to a quarter of the screen width.
 * After loading, an empty UserImg is appended as the add-photo cell. Tapping an item with a URL
 * opens PhotoViewer; tapping one without a URL offers camera or album. A chosen or captured
 * picture goes through CropImageActivity, and the cropped file is decoded and uploaded. The list,
 * upload and delete requests all report back through onSuccess, which refreshes the adapter. The
 * isShowDelete flag, toggled by the right title button, is pushed into the adapter.
 */
package com.quarinia.dingding.ui.userinfo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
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
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.lanraria.Contants;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.usercard.UserImg;
import com.quarinia.dingding.dao.usercard.UserImgs;
import com.quarinia.dingding.imgcache.ImageFileCache;
import com.quarinia.dingding.imgcache.ImageMemoryCache;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.userinfo.CropImageActivity;
import com.quarinia.dingding.ui.userinfo.PhotoViewer;
import com.quarinia.dingding.ui.userinfo.adapter.UserImgAdapter;
import com.quarinia.dingding.util.CropImageHelper;
import com.quarinia.dingding.util.LoginUtils;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSetImgFragment extends BaseFragment implements IRequestCallback {

	/**
	 * Name of the folder under external storage that FILE_CROP points to, where the camera writes
	 * its photo.
	 */
	public static final String IMAGE_PATH = "ImgCach";// 图片地址
	/**
	 * The same file name is used by selectCamera when launching the camera and by the
	 * REQUEST_CAMERA branch when reading the photo back.
	 */
	private static String crop_img = Contants.picName;

	public static final File FILE_SDCARD = Environment
			.getExternalStorageDirectory();
	public static final File FILE_CROP = new File(FILE_SDCARD, IMAGE_PATH);

	private GridView user_img_gv;
	private PopupWindow img_popupWindow;
	private LinearLayout splash_pro_contaner;

	
	private ImageFileCache fileCache;
	private int mHeight;
	private int mWidth;
	
	private UserImgAdapter mImgAdapter;
	
	private ImageView back, iv;
	private Bitmap b;
	private ImageMemoryCache memoryCache;
	private String TAG=UserSetImgFragment.class.getSimpleName();

	private CropImageHelper mImageHelper;
	public List<UserImg> list;

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		init();
	}

	private void init() {
		setContentView(R.layout.layout_user_info_imgs);
		// initData must run before setAdapter and setListeners, because both use mImgAdapter,
		// which it creates.
		initData();
		initTitle();
		initView();
		user_img_gv.setAdapter(mImgAdapter);
		setListeners();
		getDataFromServers(TaskMethod.GET_USER_IMGS);
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);  
		Display display = wm.getDefaultDisplay();  
		DisplayMetrics dm = new DisplayMetrics();  
		display.getMetrics(dm);  
		mWidth = display.getWidth();
		mHeight = display.getHeight();
		// Each grid cell's height is a quarter of the display width; e.g. a 1080 px wide screen
		// gives 270 px cells.
		mImgAdapter.setHeight(mWidth/4);
		   
	}

	private void setListeners() {
		user_img_gv.setOnItemClickListener(new myOnItemClickListener());
		mImgAdapter.setIRequestCallback(this);
	}

	private void initView() {
		user_img_gv = (GridView) findViewById(R.id.user_img_gv);
	}

	private void initData() {
		memoryCache = new ImageMemoryCache(getContext());
		fileCache = new ImageFileCache();
		mImgAdapter = new UserImgAdapter(getContext());
		mImageHelper = new CropImageHelper(this, getContext(), true);
	}

	private void initTitle() {
		setTitle(R.string.user_info_imgs);
		setRight(R.string.edit);
		setLeft("");
	}
	
	@Override
	protected void onRightClick(View view) {
		// Toggles between normal mode (button reads edit) and delete mode (button reads finish).
		if(isShowDelete){
			isShowDelete=false;
			setRight(R.string.edit);
		}else{
			isShowDelete=true;
			setRight(R.string.finish);
		}
		// notifyDataSetChanged makes the visible rows redraw with or without their delete
		// controls.
		mImgAdapter.setIsShowDelete(isShowDelete);
		mImgAdapter.notifyDataSetChanged();
		super.onRightClick(view);
	
	}

	@Override
	protected boolean onLeftClick(View view) {
		// Reports RESULT_OK with null data to the target fragment, then pops. As elsewhere, a
		// target fragment must be set.
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				Activity.RESULT_OK, null);
		getFragmentManager().popBackStack();
		return true;
	}

	/**
	 * 请求服务
	 */
	protected void getDataFromServers(TaskMethod method) {
		// Only GET_USER_IMGS builds a request here; any other method is ignored.
		switch (method) {
		case GET_USER_IMGS:
			JSONObject jsonobject = new JSONObject();
			try {
				jsonobject.put("userid", LoginUtils.getUserId(getContext()));
			} catch (JSONException e) {
				// If put throws, the trace is printed and the request still goes out without a
				// userid.
				e.printStackTrace();
			}
			method.newRequest(null, getContext(), UserSetImgFragment.this,
					jsonobject).execute();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPreExe(TaskMethod method) {
	}

	@Override
	public void onSuccess(TaskMethod method, Object obj) {
		if (obj != null) {
			switch (method) {
			case UPLOAD_IMG:
				// A count of 1 means only the placeholder cell was shown, so the list is cleared
				// and fetched again instead of inserted into.
				if (mImgAdapter.getCount() == 1) {
					mImgAdapter.clear();
					getDataFromServers(TaskMethod.GET_USER_IMGS);
				}else{
					UserImg img=(UserImg) obj;
					List<UserImg>list=mImgAdapter.getAll();
					// Inserting at count-1 keeps the placeholder last. E.g. with 3 photos plus the
					// placeholder, count is 4, so the new photo goes to index 3, ahead of the
					// placeholder.
					list.add(mImgAdapter.getCount()-1, img);
					mImgAdapter.notifyDataSetChanged();
				}
				
				break;
			case GET_USER_IMGS:
				UserImgs imgs = (UserImgs) obj;
				// The public list field is set from the response. The next lines append an empty
				// UserImg as the add-photo cell before the data is handed to the adapter.
				list=imgs.getList();
				List<UserImg> userImglist = imgs.getList();
				userImglist.add(new UserImg());
				mImgAdapter.addItem(userImglist);
				break;
			case DEL_USER_IMG:
				// After a deletion the grid is emptied, delete mode is turned off, the title is
				// reset to edit, and the list is fetched again.
				mImgAdapter.clear();
				isShowDelete=false;
				setRight(R.string.edit);
				mImgAdapter.setIsShowDelete(isShowDelete);
				getDataFromServers(TaskMethod.GET_USER_IMGS);
				break;
			}
		}
	}

	@Override
	public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK results are handled, so a cancelled picker, camera or crop does nothing.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case CropImageHelper.REQUEST_ALBUM:// 选择图片
				Uri uri=data.getData();
				// A URI with an authority is resolved to a file path through the MediaStore DATA
				// column. Otherwise the URI path itself is used as the file path. No cursor, no row
				// or no DATA column means the picture is not found.
				if(!TextUtils.isEmpty(uri.getAuthority())){
					Cursor cursor=getContext().getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
					if(null==cursor || !cursor.moveToFirst() || cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA)<0){
						if(null!=cursor)
							cursor.close();
						Toast.makeText(getContext(), "图片没找到", Toast.LENGTH_SHORT).show();
						return;
					}
					// The resolved path goes to CropImageActivity. Its result returns here under
					// REQUEST_CROP.
					String path=cursor.getString(cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA));
					cursor.close();
					Log.i(TAG, "path="+path);
					Intent intent=new Intent(getContext(), CropImageActivity.class);
					intent.putExtra("path", path);
					startActivityForResult(intent, CropImageHelper.REQUEST_CROP);
				}else{
					Log.i(TAG, "path="+uri.getPath());
					Intent intent=new Intent(getContext(), CropImageActivity.class);
					intent.putExtra("path", uri.getPath());
					startActivityForResult(intent, CropImageHelper.REQUEST_CROP);
				}
				
				break;
			case CropImageHelper.REQUEST_CAMERA:// 拍照
				// The camera wrote to this fixed file through the EXTRA_OUTPUT set in
				// selectCamera, so the path is rebuilt here rather than read from data.
				File f = new File(FILE_CROP, crop_img);
				Intent intent=new Intent(getContext(), CropImageActivity.class);
				intent.putExtra("path", f.getAbsolutePath());
				startActivityForResult(intent, CropImageHelper.REQUEST_CROP);
				break;
			case CropImageHelper.REQUEST_CROP:
				String path=data.getStringExtra("path");
				Log.i(TAG, "截取到的图片路径是 = "+path);
				// The whole cropped file is decoded into a Bitmap and uploaded as "icon.png". The
				// server's answer arrives in onSuccess under UPLOAD_IMG.
				Bitmap cropBtimap=BitmapFactory.decodeFile(path);
				TaskMethod.UPLOAD_IMG.newUploadRequest(null,
						getContext(), cropBtimap ,"icon.png", this, null,null).execute(2);
				break;
			}
		}
	}

	protected void showImg(String imgurl) {
		Intent intent = new Intent(getContext(), PhotoViewer.class);
		intent.putExtra("imgurl", imgurl);
		getContext().startActivity(intent);
	}

	protected void deleteImg(int id) {
		// The image id is sent under the key "id". On success the DEL_USER_IMG branch reloads the
		// grid; a JSONException only prints a trace and nothing is sent.
		try {
			TaskMethod.DEL_USER_IMG.newRequest(null, getContext(),
					UserSetImgFragment.this, new JSONObject().put("id", id))
					.execute();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	protected void selectImg() {
		// The item order fixes the dialog indexes: 0 is the camera and 1 is the local album,
		// matching the switch in listener.
		String[] items = new String[] { getString(R.string.select_camera),
				getString(R.string.select_local) };
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(getString(R.string.select_picture_path));
		builder.setItems(items, listener);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Dialog回调监听
	 */
	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// which is the index of the tapped list item; the cancel button has its own listener.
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

	/**
	 * 选择图片
	 */
	public void selectLocalPicture() {
		mImageHelper.goImageChoice();
	}

	/**
	 * 拍照
	 */
	public void selectCamera() {
		String status = Environment.getExternalStorageState();
		// Without mounted external storage nothing happens and the user gets no message.
		if (status.equals(Environment.MEDIA_MOUNTED)) {
			try {
				File filePath = FILE_CROP;
				// The folder is created first so the camera app has somewhere to write the photo
				// file.
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, crop_img);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, CropImageHelper.REQUEST_CAMERA);
			} catch (ActivityNotFoundException e) {
				// Thrown when no app handles image capture; it is only logged.
				e.printStackTrace();
			}
		}
	}

	@Override
	protected boolean onBackPressed() {
		// Back also reports RESULT_OK with null data to the target fragment, but unlike
		// onLeftClick it does not pop the back stack itself.
		getTargetFragment().onActivityResult(getTargetRequestCode(),
				Activity.RESULT_OK, null);
		return false;
	}

	/**
	 * Shared by onRightClick, the DEL_USER_IMG branch and the adapter's delete display.
	 */
	public boolean isShowDelete=false;
	class myOnItemClickListener implements OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			UserImg item = mImgAdapter.getItem(position);
			LinearLayout layout_img_del=(LinearLayout) view.findViewById(R.id.layout_img_del);

				// Taps are ignored while this cell's delete layout is visible.
				if (layout_img_del.getVisibility()!=View.VISIBLE) {
					// A non-empty URL opens the viewer; the placeholder cell has no URL, so
					// tapping it opens the camera or album chooser.
					if (!TextUtils.isEmpty(item.getUrl())) {
						showImg(item.getUrl());
					} else {
						selectImg();
					}
				}
		}
	}
}
