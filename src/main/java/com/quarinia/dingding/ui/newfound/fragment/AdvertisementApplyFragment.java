/*
 * Collects an advertisement application through an expandable menu list and submits it to the
 * server along with two uploaded document images. initMenu builds one group of rows that is read
 * back by child position: name 0, address 1, business 2, title 3, range 5 and contact 6. Clicks on
 * text rows open showInputDialog, which writes the entered text back as the row's sub text. The
 * address row instead opens a city picker whose result returns through onActivityResult. Images go
 * from camera or album to a crop screen and then to an upload request; onSuccess stores the
 * returned URLs for applyAdvertisement to send with the form.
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
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.Toast;

import com.lanraria.Contants;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.login.ImageUrl;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.service.LocationServer;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.newfound.adapter.AdvertisementApplyMenuAdapter;
import com.quarinia.dingding.ui.userinfo.CropImageActivity;
import com.quarinia.dingding.util.CropImageHelper;
import com.quarinia.dingding.util.JumpCenter;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;
import com.quarinia.dingding.widget.InputDialog;
import com.quarinia.dingding.widget.menu.IMenuItem;
import com.quarinia.dingding.widget.menu.MenuGroup;
import com.quarinia.dingding.widget.menu.MenuItem;
import com.quarinia.dingding.widget.menu.MenuListView;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请广告
 **/
public class AdvertisementApplyFragment extends BaseFragment implements
        IRequestCallback, OnChildClickListener {
    private static final String TAG = "AdvertisementApplyFragment";
    public static final String IMAGE_PATH = "ImgCach";
    private Uri mCamerUri = null;
    /**
     * File name the camera writes its photo to; onActivityResult rebuilds the same path from
     * FILE_CROP and this name to find the photo.
     */
    private static String crop_img = Contants.picName;
    public static final File FILE_SDCARD = Environment
            .getExternalStorageDirectory();
    /**
     * Shared folder under external storage that holds the camera photo; selectCamera creates it
     * when absent.
     */
    public static final File FILE_CROP = new File(FILE_SDCARD, IMAGE_PATH);

    private CropImageHelper mImageHelper;
    /**
     * Which document the next cropped image is uploaded as: "3" sends it through UPLOAD_IMG3 and
     * "4" through UPLOAD_IMG4. Any other value uploads nothing.
     */
    private String mUploadImageType;
    private AdvertisementApplyMenuAdapter mAdapter;
    private MenuListView mMenuListView;
    private Button mViewLogout;
    /**
     * Stays null until the matching upload succeeds, and applyAdvertisement then sends an empty
     * string for it.
     */
    private StringBuffer mAdvertisementLicenseUrl;
    private StringBuffer mAdvertisementIdCardUrl;
    /**
     * Collects both uploaded URLs under "card" and "license". The same object is attached as user
     * data to child 7 after each upload, so one row sees both results.
     */
    private JSONObject jo = new JSONObject();
    /**
     * Colon-separated picker result; the part before the first colon is submitted as the address.
     */
    private String mSelectLocation;
    /**
     * "0" means no range, and applyAdvertisement then sends 0 without reading the range row.
     */
    private String mRange = "0";
    private String mReceiver = "1";
    private String mGender = "1";
    private String mAgeStart = "0";
    private String mAgeEnd = "100";

    /**
     * A value of "0" clears the range row (child 5) and makes it unclickable, so a stale distance
     * cannot be shown or edited. Any other value only re-enables the row, and the distance itself
     * is still typed in through the dialog.
     */
    public void setmRange(String mRange) {
        this.mRange = mRange;
        MenuItem item = (MenuItem) mAdapter.getChild(0, 5);
        if (mRange.equals("0")) {
            item.setSub("");
            item.setClickable(false);
        } else {
            item.setClickable(true);
        }

        mAdapter.notifyDataSetChanged();
    }

    public void setmReceiver(String mReceiver) {
        this.mReceiver = mReceiver;
    }

    public void setmGender(String mGender) {
        this.mGender = mGender;
    }

    /**
     * Both bounds are kept as strings and are only parsed in applyAdvertisement, where a
     * non-numeric value makes the submit fail with a toast.
     */
    public void setmAge(String ageStart, String ageEnd) {
        mAgeStart = ageStart;
        mAgeEnd = ageEnd;
    }

    /**
     * 获取上传哪张证件照的标志：上传身份证或营业执照
     */
    public String getmUploadImageType() {
        return mUploadImageType;
    }

    @Override
    protected void localOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_advertisement_apply_fragment);
        init();
    }

    /**
     * The order matters: the adapter is built in initData before initMenu fills it. The list view
     * is found before the footer is added to it. The footer is added before the adapter is
     * attached, which list views on older Android versions require.
     */
    protected void init() {
        initData();
        initTitle();
        initView();
        initFooterView();
        initMenu();
        mMenuListView.setAdapter(mAdapter);

        setListeners();
    }

    private void initTitle() {
        setTitle(R.string.newfound_apply_advertisement);
        setLeft("");
    }

    private void initView() {
        mMenuListView = (MenuListView) findViewById(R.id.menu_lsv);
    }

    protected void initFooterView() {
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.newfound_logout, mMenuListView, false);
        mMenuListView.addFooterView(view);
        // Assumes the inflated footer layout's second child is the button, which is then
        // relabelled as the apply button.
        mViewLogout = (Button) ((ViewGroup) view).getChildAt(1);
        mViewLogout.setText(R.string.apply_right_now);
    }

    protected void initData() {
        mAdapter = new AdvertisementApplyMenuAdapter(getContext(), this);
        mImageHelper = new CropImageHelper(this, getContext(), true);
    }

    protected void findViewByIds() {
        mMenuListView = (MenuListView) findViewById(R.id.menu_lsv);
    }

    protected void setListeners() {
        mViewLogout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == mViewLogout) {
                    applyAdvertisement();
                }
            }
        });
        mMenuListView.setOnChildClickListener(this);
    }

    /**
     * Row order here fixes the child positions used everywhere else, so inserting a row shifts
     * every getChild index. Rows created with setType and setClickable(false) carry no title and
     * are not text fields. Their id is what onChildClick and showInputDialog switch on, not their
     * position.
     */
    private void initMenu() {
        MenuGroup group = new MenuGroup();
        group.setId(0);
        group.setName("申请广告");

        // 商圈的名称
        MenuItem item = new MenuItem();
        item.setId(0);
        item.setTitle(getString(R.string.apply_advertisement_name));
        item.setClickable(true);

        item.setSub("");

        group.addSubMenu(item);

        // 商圈的地址
        item = new MenuItem();
        item.setId(1);
        item.setTitle(getString(R.string.apply_advertisement_address));
        item.setClickable(true);

        item.setSub("");
        group.addSubMenu(item);

        // 经营的业务
        item = new MenuItem();
        item.setId(2);
        item.setTitle(getString(R.string.apply_advertisement_business));
        item.setSub("");
        item.setClickable(true);

        group.addSubMenu(item);

        // 广告小标题
        item = new MenuItem();
        item.setId(3);
        item.setClickable(true);

        item.setTitle(getString(R.string.apply_advertisement_toast));
        item.setSub("");

        group.addSubMenu(item);

        // Non-clickable row placed at position 4. This is why the range row that follows (id 4) is
        // read as child 5 and the contact row as child 6.
        item = new MenuItem();
        item.setId(8);
        item.setType(2);
        item.setClickable(false);
        group.addSubMenu(item);

        // 广告发送范围km
        item = new MenuItem();
        item.setId(4);
        item.setClickable(true);

        item.setTitle(getString(R.string.apply_advertisement_send));
        item.setSub("");
        group.addSubMenu(item);

        // 广告主的联系电话
        item = new MenuItem();
        item.setId(5);
        item.setClickable(true);

        item.setTitle(getString(R.string.apply_advertisement_contact));
        item.setSub("");
        group.addSubMenu(item);

        item = new MenuItem();
        item.setId(6);
        item.setType(1);
        item.setClickable(false);

        group.addSubMenu(item);

        item = new MenuItem();
        item.setId(7);
        item.setType(3);

        item.setClickable(false);
        group.addSubMenu(item);

        item = new MenuItem();
        item.setId(9);
        item.setType(4);

        item.setClickable(false);

        group.addSubMenu(item);

        item = new MenuItem();
        item.setId(10);
        item.setType(5);
        item.setClickable(false);
        group.addSubMenu(item);

        mAdapter.addMenuGroup(group);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws the rows so that sub texts or clickable flags changed while the fragment was
        // away are shown.
        mAdapter.notifyDataSetChanged();
    }

    public void selectLocalPicture() {
        mImageHelper.goImageChoice();
    }

    /**
     * Only acts when external storage is mounted; otherwise the tap does nothing. The camera
     * writes to FILE_CROP/crop_img, and the REQUEST_CAMERA result then sends that file on to
     * cropping.
     */
    public void selectCamera() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                File filePath = FILE_CROP;
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }

                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                File f = new File(filePath, crop_img);
                Uri u = Uri.fromFile(f);

                intent.putExtra("orientation", 0);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
                startActivityForResult(intent, CropImageHelper.REQUEST_CAMERA);

            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reads the current sub texts from the menu rows by position, turns them into the JSON body,
     * and sends the ADVERTISEMENT_APPLY request. The reply arrives in onSuccess or onError.
     */
    protected void applyAdvertisement() {
        MenuItem menuItem = (MenuItem) mAdapter.getChild(0, 0);

        String business_name = menuItem.getSub().toString();

        menuItem = (MenuItem) mAdapter.getChild(0, 1);

        menuItem.getSub().toString();

        menuItem = (MenuItem) mAdapter.getChild(0, 2);

        String business_business = menuItem.getSub().toString();

        menuItem = (MenuItem) mAdapter.getChild(0, 3);

        String business_toast = menuItem.getSub().toString();

        menuItem = (MenuItem) mAdapter.getChild(0, 5);

        String business_send = menuItem.getSub().toString();

        menuItem = (MenuItem) mAdapter.getChild(0, 6);

        String business_connect = menuItem.getSub().toString();
        JSONObject object = new JSONObject();
        // A range text of "25 km" becomes "25 " after removing "km", then 25 after trim. An empty
        // or non-numeric range, receiver, gender or age string throws NumberFormatException, which
        // is caught below: nothing is sent and the user is asked to check the entries.
        try {
            object.put("name", business_name);
            // Example: a picker result of "A:B" sends address "A". An empty result is stored as
            // ":", which split(":") turns into zero parts, so no address key is sent at all.
            if (mSelectLocation != null && mSelectLocation.split(":") != null
                    && mSelectLocation.split(":").length > 0) {
                object.put("address", mSelectLocation.split(":")[0]);
            }
            object.put("business", business_business);
            object.put("company", "");
            object.put("adword", business_toast);
            // 发送范围显示为 "数值 km"，提交时去掉单位
            object.put("range", mRange.equals("0") ? 0
                    : Integer.parseInt(business_send.replace("km", "").trim()));
            object.put("matchtype", Integer.parseInt(mReceiver));

            object.put("linkman", "");
            object.put("mobile", business_connect);
            // Each document URL is sent as an empty string until its upload has succeeded.
            object.put("license",
                    mAdvertisementLicenseUrl == null ? ""
                            : mAdvertisementLicenseUrl.toString());
            object.put("idcard",
                    mAdvertisementIdCardUrl == null ? ""
                            : mAdvertisementIdCardUrl.toString());
            object.put("gender", Integer.valueOf(mGender));
            // Coordinates come from the shared location service at submit time, not from the
            // chosen city.
            object.put("latitude", LocationServer.getInstance().getLatitude());
            object.put("longitude", LocationServer.getInstance().getLontitude());
            object.put("agestart", Integer.valueOf(mAgeStart));
            object.put("ageend", Integer.valueOf(mAgeEnd));
            TaskMethod.ADVERTISEMENT_APPLY.newRequest(null, getContext(), this,
                    object).execute();

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (NumberFormatException e) {
            Toast.makeText(getContext(), "您输入的广告申请信息有错误，请核实",
                    Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Remembers which document is wanted before the chooser opens. The crop result may arrive much
     * later and still needs that type.
     */
    public void uploadPicture(String type) {
        this.mUploadImageType = type;
        String[] items = new String[] { getString(R.string.select_camera),
                getString(R.string.select_local) };
        new AlertDialog.Builder(getContext())
                .setTitle(getString(R.string.select_picture_path))
                .setItems(items, listener).show();
    }

    /**
     * Item 0 of the chooser starts the camera and item 1 the album, matching the order of the
     * items array in uploadPicture.
     */
    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case 0:// 拍摄
                selectCamera();
                break;
            case 1:// 从本地选择
                selectLocalPicture();
                break;
            }
        }
    };

    /**
     * Switches on the menu id, not on the row position. Id 4 therefore edits child 5 (range) and
     * id 5 edits child 6 (contact). An unknown id returns before any dialog is shown. Each branch
     * preloads the row's current text and sets a positive listener that writes the edited text
     * back.
     */
    private void showInputDialog(int id) {

        final InputDialog inputdialog = new InputDialog(getContext());
        String title = null;
        String contentHint = null;
        String contentString = null;

        DialogInterface.OnClickListener positiveButtonListener = null;
        switch (id) {
        case 0:
            inputdialog.setInputType(InputType.TYPE_CLASS_TEXT);
            title = getString(R.string.apply_advertisement_name);

            contentString = mAdapter.getChild(0, 0).getSub().toString();
            positiveButtonListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String content = inputdialog.getEditText();
                    mAdapter.getChild(0, 0).setSub(content);
                    mAdapter.notifyDataSetChanged();
                }
            };
            break;
        case 1:
            inputdialog.setInputType(InputType.TYPE_CLASS_TEXT);
            title = getString(R.string.apply_advertisement_address);

            contentString = mAdapter.getChild(0, 1).getSub().toString();
            positiveButtonListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String content = inputdialog.getEditText();
                    mAdapter.getChild(0, 1).setSub(content);
                    mAdapter.notifyDataSetChanged();
                }
            };
            break;
        case 2:
            inputdialog.setInputType(InputType.TYPE_CLASS_TEXT);
            title = getString(R.string.apply_advertisement_business);

            contentString = mAdapter.getChild(0, 2).getSub().toString();
            positiveButtonListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String content = inputdialog.getEditText();
                    mAdapter.getChild(0, 2).setSub(content);
                    mAdapter.notifyDataSetChanged();
                }
            };
            break;
        case 3:
            inputdialog.setInputType(InputType.TYPE_CLASS_TEXT);
            title = getString(R.string.apply_advertisement_toast);

            contentString = mAdapter.getChild(0, 3).getSub().toString();
            positiveButtonListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String content = inputdialog.getEditText();
                    mAdapter.getChild(0, 3).setSub(content);
                    mAdapter.notifyDataSetChanged();
                }
            };
            break;
        case 4:
            inputdialog.setInputType(InputType.TYPE_CLASS_NUMBER);
            title = getString(R.string.apply_advertisement_send);

            // The "km" suffix is removed so that only the number is edited. Example: "25 km"
            // preloads "25 ", and confirming "30" stores "30 km", which applyAdvertisement strips
            // again.
            contentString = mAdapter.getChild(0, 5).getSub() == null ? "" : mAdapter
                    .getChild(0, 5).getSub().toString();
            if (mAdapter.getChild(0, 5).getSub() == null) {
                contentString = "";
            } else {
                if (mAdapter.getChild(0, 5).getSub().toString().indexOf("km") != -1) {
                    contentString = mAdapter.getChild(0, 5).getSub().toString()
                            .replace("km", "");
                }
            }

            positiveButtonListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String content = inputdialog.getEditText();
                    mAdapter.getChild(0, 5).setSub(content + " km");
                    mAdapter.notifyDataSetChanged();
                }
            };
            break;
        case 7:
            inputdialog.setInputType(InputType.TYPE_CLASS_TEXT);
            title = getString(R.string.apply_advertisement_match);

            contentString = mAdapter.getChild(0, 7).getSub().toString();
            positiveButtonListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String content = inputdialog.getEditText();
                    mAdapter.getChild(0, 7).setSub(content);
                    mAdapter.notifyDataSetChanged();
                }
            };
            break;
        case 5:
            inputdialog.setInputType(InputType.TYPE_CLASS_NUMBER);
            title = getString(R.string.apply_advertisement_contact);

            contentString = mAdapter.getChild(0, 6).getSub() == null ? "" : mAdapter
                    .getChild(0, 6).getSub().toString();
            positiveButtonListener = new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String phonenum = inputdialog.getEditText();
                    // The contact text is kept only when it passes the mobile-number or landline
                    // check; otherwise a toast is shown and the row keeps its old value.
                    if (!Utils.checkMobilePhoneNo(phonenum)
                            && !Utils.checkTel(phonenum)) {
                        Toast.makeText(getContext(), "请输入正确的联系方式", Toast.LENGTH_SHORT)
                                .show();

                    } else {
                        String content = inputdialog.getEditText();
                        mAdapter.getChild(0, 6).setSub(content);
                        mAdapter.notifyDataSetChanged();
                    }
                }
            };
            break;
        default:
            return;
        }
        inputdialog.setTitle(title);
        // contentHint is never assigned in any branch, so the dialog always receives null as its
        // hint.
        inputdialog.setContentHint(contentHint);
        inputdialog.setContentText(contentString);
        inputdialog.setPositiveButton(getString(R.string.ok),
                positiveButtonListener);
        inputdialog.show();
    }

    @Override
    public boolean onChildClick(ExpandableListView arg0, View arg1,
            int groupPosition, int childPosition, long arg4) {

        // Returns true for every child, so the list's default click handling never runs. Ids not
        // listed here, such as the custom rows, simply ignore the tap.
        IMenuItem item = mAdapter.getChild(groupPosition, childPosition);
        int id = item.getMenuId();
        switch (id) {

        case 0:
        case 2:
        case 3:
        case 4:
        case 5:
        case 7:
            showInputDialog(id);
            break;
        case 1:
            Bundle bundle = new Bundle();
            // Request code 94 is the value onActivityResult matches to take the picked location.
            bundle.putInt("request_code", 94);
            JumpCenter
                    .jump2CityActivity(getContext(), this, true, bundle);
            break;
        }
        return true;
    }

    @Override
    public void onPreExe(TaskMethod method) {
    }

    @Override
    public void onSuccess(TaskMethod method, Object result) {
        // A null result is ignored for every method, so neither URL nor form state changes.
        if (result == null) {
            return;
        }
        switch (method) {
        case UPLOAD_IMG3:
            // A new buffer replaces any earlier one, so uploading again keeps only the latest URL.
            mAdvertisementIdCardUrl = new StringBuffer();

            ImageUrl imageUrl = (ImageUrl) result;
            Toast.makeText(getContext(), "上传成功！", Toast.LENGTH_SHORT).show();
            getContext().setResult(Activity.RESULT_OK);
            mAdvertisementIdCardUrl.append(imageUrl.getUrl());
            try {
                jo.put("card", mAdvertisementIdCardUrl.toString());
                ((MenuItem) mAdapter.getChild(0, 7)).setUserData(jo);

                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case UPLOAD_IMG4:
            mAdvertisementLicenseUrl = new StringBuffer();
            ImageUrl imageUrl1 = (ImageUrl) result;
            Toast.makeText(getContext(), "上传成功！", Toast.LENGTH_SHORT).show();
            getContext().setResult(Activity.RESULT_OK);
            mAdvertisementLicenseUrl.append(imageUrl1.getUrl());
            try {
                jo.put("license", mAdvertisementLicenseUrl.toString());
                ((MenuItem) mAdapter.getChild(0, 7)).setUserData(jo);
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        case ADVERTISEMENT_APPLY:
            Toast.makeText(getContext(), "广告申请成功！", Toast.LENGTH_SHORT).show();
            // Leaves this screen once the application is accepted.
            getFragmentManager().popBackStack();
            break;

        default:
            break;
        }
    }

    @Override
    public boolean onError(TaskMethod method, int errorcoode,
            String errorMessage) {
        // Every failure gets the same form-error toast, uploads included. Returning true reports
        // the error as handled.
        Toast.makeText(getContext(), "您输入的广告申请信息有错误，请核实",
                Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are dropped before the request code is checked, so a
        // cancelled crop uploads nothing.
        if (resultCode != Activity.RESULT_OK)
            return;
        switch (requestCode) {
        // Sends the photo file the camera just wrote on to the crop screen. Its result comes back
        // below as REQUEST_CROP.
        case CropImageHelper.REQUEST_CAMERA:
            File f = new File(FILE_CROP, crop_img);
            Intent intent = new Intent(getContext(), CropImageActivity.class);
            intent.putExtra("path", f.getAbsolutePath());
            startActivityForResult(intent, CropImageHelper.REQUEST_CROP);
            break;
        case CropImageHelper.REQUEST_ALBUM:
            // A URI with an authority comes from a content provider and needs the DATA column
            // looked up to get a file path. One without an authority is used as a plain file path.
            Uri uri = data.getData();
            String path = uri.getPath();

            if (!TextUtils.isEmpty(uri.getAuthority())) {
                // 查询选择图片

                Cursor cursor = getContext()
                        .getContentResolver()
                        .query(uri, new String[] { MediaStore.Images.Media.DATA },
                                null, null, null);
                // 返回 没找到选择图片（没有光标、没有行或没有DATA列）
                if (null == cursor || !cursor.moveToFirst()
                        || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0) {
                    if (null != cursor)
                        cursor.close();
                    Toast.makeText(getContext(), "图片没找到", Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
                // 光标已在开头 获取图片路径
                path = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DATA));
                cursor.close();
                Log.i(TAG, "path=" + path);

                intent = new Intent(getContext(), CropImageActivity.class);
                intent.putExtra("path", path);
                startActivityForResult(intent, CropImageHelper.REQUEST_CROP);

            } else {
                Log.i(TAG, "path=" + path);
                intent = new Intent(getContext(), CropImageActivity.class);
                intent.putExtra("path", uri.getPath());
                startActivityForResult(intent, CropImageHelper.REQUEST_CROP);
            }

            break;
        case CropImageHelper.REQUEST_CROP:
            // The crop screen returns the cropped file's path, which is decoded to a bitmap and
            // uploaded. mUploadImageType decides whether the result is stored as the ID card or as
            // the license.
            String imagepath = data.getStringExtra("path");
            Map<String, String> params = new HashMap<String, String>();
            Bitmap bitmap;
            params.put(HttpConstants.USER_NAME,
                    LoginUtils.getUserName(getContext()));
            params.put("image", "image0001.png");
            Log.i(TAG, "截取到的图片路径是 = " + imagepath);
            bitmap = BitmapFactory.decodeFile(imagepath);
            if (mUploadImageType.equals("3")) {
                TaskMethod.UPLOAD_IMG3
                        .newUploadRequest(params, getContext(), bitmap,
                                "icon.png", this, null, mUploadImageType)
                        .execute(2);
            } else if (mUploadImageType.equals("4")) {
                TaskMethod.UPLOAD_IMG4
                        .newUploadRequest(params, getContext(), bitmap,
                                "icon.png", this, null, mUploadImageType)
                        .execute(2);
            }
            break;
        case 94:
            // 返回值以冒号分隔，第一段用于提交，第二段用于显示
            mSelectLocation = data.getStringExtra("key_value");
            // An empty result becomes ":" so that split(":", -1) still yields two parts. The -1
            // keeps trailing empty strings; without it, ":" would give zero parts and index 1
            // would fail.
            mSelectLocation = TextUtils.isEmpty(mSelectLocation) ? ":"
                    : mSelectLocation;
            // The display part (after the colon) goes into the address row, while the whole value
            // is kept for submission.
            mAdapter.getChild(0, 1).setSub(
                    mSelectLocation.split(":", -1)[1]);
            mAdapter.notifyDataSetChanged();

            break;
        }

    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }
}
