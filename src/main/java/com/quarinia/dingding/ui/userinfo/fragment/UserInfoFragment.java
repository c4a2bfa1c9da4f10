/*
 * Shows and edits the signed-in user's profile as one group of menu rows in an expandable list. On
 * create it builds the rows and requests the user detail and photo list. onSuccess stores the
 * detail in LoginUtils and Config, then fills the rows. Row clicks open dialogs or child
 * fragments, and each answer comes back through onActivityResult by request code to rewrite one
 * row and a field. Saving, from the right title button or the edit-mode footer, reads rows and
 * fields into a JSON request; on success it stores the values, then either opens the main activity
 * or returns a result to the target fragment. setmIsEdit must be called before creation, because
 * edit mode sets the title buttons, footer and hint only once, during init.
 */
package com.quarinia.dingding.ui.userinfo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.login.ImageUrl;
import com.quarinia.dingding.dao.newfound.KeyWords;
import com.quarinia.dingding.dao.newfound.UserDetail;
import com.quarinia.dingding.dao.usercard.UserImgs;
import com.quarinia.dingding.db.LocationDingDingProvider;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.userinfo.adapter.UserAdapter;
import com.quarinia.dingding.util.CropImageHelper;
import com.quarinia.dingding.util.DateUtils;
import com.quarinia.dingding.util.JumpCenter;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;
import com.quarinia.dingding.widget.InputDialog;
import com.quarinia.dingding.widget.menu.IMenuItem;
import com.quarinia.dingding.widget.menu.MenuGroup;
import com.quarinia.dingding.widget.menu.MenuItem;
import com.quarinia.dingding.widget.menu.MenuListView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the callback for every request it starts and as the child-click listener for all menu
 * rows.
 */
public class UserInfoFragment extends BaseFragment implements IRequestCallback,
        ExpandableListView.OnChildClickListener {
    public static final String TAG = "UserInfoFragment";
    private MenuListView mMenuListView;
    private UserAdapter mAdapter;
    private TextView mJustLookTv;
    /**
     * Drives album choice, camera capture and cropping; its REQUEST_ALBUM, REQUEST_CAMERA and
     * REQUEST_CROP codes are handled in onActivityResult.
     */
    private CropImageHelper mImageHelper;
    /**
     * Avatar URL sent on save. It is null until an upload succeeds, or "" after a reset. onSuccess
     * stores it locally only when it is non-null, so a reset is stored and an untouched avatar is
     * not.
     */
    private String mHeadUrl;
    /** 用户相机对接 */
    private Uri mCamerUri = null;
    /** 是否处于编辑状态 */
    private boolean mIsEdit = false;
    private ImageView hint_remove;
    /**
     * Hint table shown only in edit mode; init hides it otherwise, and tapping hint_remove hides
     * it.
     */
    private TableLayout hint_tl;
    /**
     * Raw homepage text as loaded or as returned by UserHomePageFragment. When it is empty the row
     * shows a hint string but this field stays empty, so the hint is never what gets saved.
     */
    private String homepage;
    /**
     * Raw signature. When it is empty, row 2 shows a placeholder while this field stays empty.
     */
    private String sign;

    /** 设置编辑状态 */
    public void setmIsEdit(boolean isEdit) {
        // Has effect only if called before the fragment is created. init reads the flag once to
        // choose the title buttons, footer and hint, and setListeners expects the footer to exist
        // when the flag is true.
        this.mIsEdit = isEdit;
    }

    @Override
    protected void localOnCreate(Bundle savedInstanceState) {
        init();
    }

    private void init() {
        // Order matters: initData creates the adapter that initMenus fills, and initView must find
        // mMenuListView before initFooterView adds a footer to it.
        setContentView(R.layout.layout_userinfo_fragment);
        initData();
        initTitle();
        initView();
        // The footer exists only in edit mode, so mJustLookTv stays null otherwise; setListeners
        // checks the same flag before using it.
        if (mIsEdit) {
            // 初始化底部试图
            initFooterView();
        } else {// 非编辑页面不显示用户信息提示
            hint_tl.setVisibility(View.GONE);
        }
        // 加载界面
        initMenus();
        // The footer is added before setAdapter, because older ListView versions throw when
        // addFooterView is called after an adapter is set.
        mMenuListView.setAdapter(mAdapter);

        setListeners();
        // Both answers arrive in onSuccess: the detail fills rows and local login data, and the
        // photo list goes to the adapter. Until then the rows show their empty defaults.
        getDataFromServers(TaskMethod.GET_USER_DETAIL);
        getDataFromServers(TaskMethod.GET_USER_IMGS);

    }

    private void initData() {
        mAdapter = new UserAdapter(getContext());
        mImageHelper = new CropImageHelper(this, getContext(), true);
        // Used by refreshMenuData to turn the server's region code into the text shown in the
        // address row.
        mLocationDingDingProvider = new LocationDingDingProvider(getContext());
    }

    private void initTitle() {
        setTitle(R.string.user_info_title);
        setRight(R.string.finish);
        // In edit mode the left button reads as a skip with its icon removed, and onLeftClick then
        // leaves for the main activity. Otherwise the button gets empty text.
        if (mIsEdit) {
            setLeft(R.string.jump);
            getLeftButton().setCompoundDrawables(null, null, null, null);
        } else
            setLeft("");
    }

    /**
     * 底部进入主界面
     */
    protected void initFooterView() {
        // Inflated with the list as parent but not attached, so it gets the list's layout params
        // and addFooterView does the attaching.
        View footer = LayoutInflater.from(getContext()).inflate(
                R.layout.layout_user_info_bottom, mMenuListView, false);
        mMenuListView.addFooterView(footer);
        mJustLookTv = (TextView) footer.findViewById(R.id.just_look_tv);
        mJustLookTv.setText("完    成");

    }

    private void initView() {
        mMenuListView = (MenuListView) findViewById(R.id.menu_lsv);
        hint_tl = (TableLayout) findViewById(R.id.hint_tl);
        hint_remove = (ImageView) findViewById(R.id.hint_remove);
    }

    private void setListeners() {
        if (mIsEdit) {
            // The footer saves the same way as the right title button.
            mJustLookTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    updateUserInfo();
                }
            });
        }
        mMenuListView.setOnChildClickListener(this);
        hint_remove.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hint_tl.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the single group. onChildClick dispatches on each row's menu id, but display updates
     * elsewhere address rows by child position, so reordering these addSubMenu calls changes which
     * row those updates hit. Positions: 0 avatar, 1 nickname, 2 signature, 3 photos, 4 level, 5
     * mobile, 6 user type, 7 gender, 8 age, 9 address, 10 homepage, 11 keywords.
     */
    private void initMenus() {
        MenuGroup group = new MenuGroup();
        group.setId(0);
        group.setName("用户");
        // 头像
        MenuItem menuitem = new MenuItem();
        menuitem.setTitle(getString(R.string.user_info_head));
        menuitem.setId(0);
        menuitem.setType(1); // 图片类型
        menuitem.setClickable(true);
        // 设置头像
        menuitem.setUserData(LoginUtils.getUserImageUrl(getContext()));
        group.addSubMenu(menuitem);
        // 用户名
        menuitem = new MenuItem();
        menuitem.setId(1);
        menuitem.setTitle(getString(R.string.nick_name));
        menuitem.setClickable(true);
        menuitem.setSub("");
        group.addSubMenu(menuitem);
        // 个性签名
        menuitem = new MenuItem();
        menuitem.setId(11);
        menuitem.setTitle(getString(R.string.sign));
        menuitem.setClickable(true);
        menuitem.setSub("");
        group.addSubMenu(menuitem);
        // 用户照片
        menuitem = new MenuItem();
        menuitem.setTitle(getString(R.string.user_info_imgs));
        menuitem.setId(10);
        menuitem.setType(3);
        menuitem.setClickable(true);
        group.addSubMenu(menuitem);
        // 等级勋章
        menuitem = new MenuItem();
        menuitem.setId(9);
        menuitem.setTitle(getString(R.string.newfound_brank));
        // Level has id 9, and onChildClick has no case for it, so tapping this row does nothing.
        menuitem.setClickable(false);
        menuitem.setSub("");
        group.addSubMenu(menuitem);
        // 手机号
        menuitem = new MenuItem();
        menuitem.setId(2);
        menuitem.setTitle(getString(R.string.user_info_phone));
        menuitem.setSub(getString(R.string.user_info_phone_hint));
        menuitem.setClickable(true);
        String mobile = LoginUtils.getMobile(getContext());
        // Masks the four characters from mid - 2 to mid + 1. For 12345678901, mid is 5 and
        // positions 3 to 6 become stars, giving 123****8901; a 4-digit number is masked
        // completely. A null or shorter number keeps the hint. refreshMenuData later replaces this
        // with the mobile from the server.
        if (mobile != null && mobile.length() >= 4) {
            int len = mobile.length();
            int mid = len / 2;
            char[] c = mobile.toCharArray();
            for (int i = -2; i < 2; i++) {
                c[mid + i] = '*';
            }
            mobile = String.valueOf(c);
            menuitem.setSub(TextUtils.isEmpty(mobile) ? "" : mobile);
        }
        group.addSubMenu(menuitem);
        // 用户类型
        menuitem = new MenuItem();
        menuitem.setId(3);
        menuitem.setTitle(getString(R.string.user_info_type));
        menuitem.setClickable(true);
        menuitem.setSub("");
        group.addSubMenu(menuitem);
        // 性别
        menuitem = new MenuItem();
        menuitem.setId(4);
        menuitem.setTitle(getString(R.string.user_info_gender));
        menuitem.setSub("");
        group.addSubMenu(menuitem);
        menuitem.setClickable(true);
        // 年龄
        menuitem = new MenuItem();
        menuitem.setId(5);
        menuitem.setTitle(getString(R.string.user_info_age));
        menuitem.setSub("");
        group.addSubMenu(menuitem);
        menuitem.setClickable(true);
        // 地址
        menuitem = new MenuItem();
        menuitem.setId(6);
        menuitem.setTitle(getString(R.string.user_info_address));
        menuitem.setSub("");
        group.addSubMenu(menuitem);
        menuitem.setClickable(true);
        // 主页
        menuitem = new MenuItem();
        menuitem.setId(7);
        menuitem.setTitle(getString(R.string.user_info_homepage));
        menuitem.setSub("");
        group.addSubMenu(menuitem);
        menuitem.setClickable(true);
        // 热词
        menuitem = new MenuItem();
        menuitem.setId(8);
        menuitem.setType(2);
        menuitem.setTitle(getString(R.string.user_info_mark));
        menuitem.setSub("");
        group.addSubMenu(menuitem);
        menuitem.setClickable(true);

        mAdapter.addMenuGroup(group);
    }

    /**
     * Handles only the two fetch methods and ignores any other TaskMethod. The detail request has
     * no JSON body; the photo request sends the stored user id as userid.
     */
    protected void getDataFromServers(TaskMethod method) {
        switch (method) {
            case GET_USER_DETAIL:
                method.newRequest(null, getContext(), this, null)
                        .execute(Integer.valueOf(2));
                break;
            case GET_USER_IMGS:
                try {
                    JSONObject json = new JSONObject();
                    json.put("userid", LoginUtils.getUserId(getContext()));
                    method.newRequest(null, getContext(), this, json).execute(
                            Integer.valueOf(2));
                } catch (JSONException e) {
                    // If the JSON can't be built, the request is skipped and the photos row stays
                    // as it was.
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onRightClick(View v) {
        super.onRightClick(v);
        // The right button saves in both modes; onSuccess chooses how to leave.
        updateUserInfo();
    }

    @Override
    protected boolean onLeftClick(View v) {
        // Consumes the click only in edit mode; otherwise it returns false and does nothing here.
        if (mIsEdit) {// 这是是编辑页面，点击左上角表示跳过，直接进入首页
            Bundle b = new Bundle();
            JumpCenter.jump2MainActivity(getContext(), false, b);
            getContext().finish();
            return true;
        }
        return false;
    }

    /**
     * 获取城市
     */
    protected void getCityList() {
        Bundle b = new Bundle();
        // onActivityResult matches request code 94 and reads the chosen city from the key_value
        // extra.
        b.putInt("request_code", 94);
        JumpCenter.jump2CityActivity(getContext(), this, true, b);
    }

    /**
     * 选择本地相册
     */
    public void selectLocalPicture() {
        mImageHelper.goImageChoice();
    }

    /**
     * 选择相机
     */
    public void selectCamera() {
        // The capture URI is kept because the REQUEST_CAMERA branch crops from this field, not
        // from the result intent.
        mCamerUri = mImageHelper.goCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored by every branch, so the rows keep their current
        // values.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case CropImageHelper.REQUEST_ALBUM:// 本地相册
                    Uri newUri = null;
                    if (data != null) {
                        newUri = data.getData();
                    }
                    if (newUri == null) {
                        Toast.makeText(getContext(), "请选择图片", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        // Album and camera images both go through the crop step at 300 by 300; its
                        // REQUEST_CROP result is then uploaded.
                        mImageHelper.goZoomImage(newUri, 300, 300);
                    }
                    break;
                case CropImageHelper.REQUEST_CROP:// 修改用户头像
                    // The cropped bitmap arrives in the "data" extra. The upload's answer is
                    // handled in onSuccess under UPLOAD_IMG1, which sets mHeadUrl and the avatar
                    // row.
                    Bitmap bitmap = data.getExtras().getParcelable("data");
                    Map<String, String> params = new HashMap<String, String>();
                    params.put(HttpConstants.USER_NAME,
                            LoginUtils.getUserName(getContext()));
                    params.put("image", "image0001.png");
                    TaskMethod.UPLOAD_IMG1.newUploadRequest(params, getContext(),
                            bitmap, "icon.png", this, null, "1").execute(
                            Integer.valueOf(2));
                    break;
                case CropImageHelper.REQUEST_CAMERA:// 相机
                    mImageHelper.goZoomImage(mCamerUri, 300, 300);
                    break;
                case 94:
                    // The city screen returns "code:name". For example, "A:B" shows B in the
                    // address row (mAdd + 7 = 9), and the whole string is kept so updateUserInfo
                    // can send A as the region.
                    mSelectLocation = data.getStringExtra("key_value");
                    mSelectLocation = TextUtils.isEmpty(mSelectLocation) ? ":"
                            : mSelectLocation;
                    // 保留空段，避免空地址时越界
                    mAdapter.getChild(0, mAdd + 7).setSub(
                            mSelectLocation.split(":", -1)[1]);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 8:
                    // Request code 8 computes age as the year difference plus one, so a birth year
                    // 30 years before the current year gives 31. showAge computes the same
                    // difference without the plus one.
                    Calendar d = (Calendar) data.getSerializableExtra("date");
                    int year = DateUtils.getCalendar(
                            DateUtils.getTodayString("yyyy-MM-dd")).get(
                            Calendar.YEAR);
                    mAge = Math.abs(year - d.get(Calendar.YEAR)) + 1;
                    mAdapter.getChild(0, mAdd + 6)
                            .setSub(mAge + "");
                    mAdapter.notifyDataSetChanged();
                    break;
                case 13:
                    // Request 13 comes from UserHomePageFragment; the homepage row is mAdd + 8 =
                    // 10.
                    homepage = data.getStringExtra("homepage");
                    if (!TextUtils.isEmpty(homepage)) {
                        mAdapter.getChild(0, mAdd + 8).setSub(homepage);
                    } else
                        mAdapter.getChild(0, mAdd + 8).setSub(
                                getString(R.string.user_info_homepage_hint));
                    mAdapter.notifyDataSetChanged();
                    break;
                case 14:
                    // Request 14 comes from UserSignFragment; child 2 is the signature row.
                    sign = data.getStringExtra("sign");
                    if (!TextUtils.isEmpty(sign)) {
                        mAdapter.getChild(0, 2).setSub(sign);
                    } else
                        mAdapter.getChild(0, 2).setSub("个性签名");
                    mAdapter.notifyDataSetChanged();
                    break;
                case 7:
                    // Request 7 comes from UserSetMarkFragment. The adapter keeps sale as provide,
                    // buy as request and other as middle, the same mapping onChildClick uses when
                    // it passes them to showMark.
                    String buy = data.getStringExtra("buy");
                    String sale = data.getStringExtra("sale");
                    String other = data.getStringExtra("other");
                    mAdapter.setmProvide(sale);
                    mAdapter.setmRequest(buy);
                    mAdapter.setmMiddle(other);
                    mAdapter.notifyDataSetChanged();
                    break;
                case 11://更新UserImages
                    // Request 11 fires when UserSetImgFragment returns; the photo list is fetched
                    // again rather than passed back.
                    getDataFromServers(TaskMethod.GET_USER_IMGS);
                    break;
            }

        }
    }

    /**
     * Created in initData.
     */
    private LocationDingDingProvider mLocationDingDingProvider;

    /**
     * Region as "code:name", set by the city screen or by refreshMenuData; updateUserInfo splits
     * it on ':'.
     */
    private String mSelectLocation;
    /**
     * User type sent as type: 1 for self and 2 for organization, which is the dialog index plus
     * one.
     */
    private int mOffice = 1;
    /**
     * setGender stores the dialog index plus one, and showGender preselects mGender - 1.
     */
    private int mGender = 1;// 1 男 2 女 3 保密
    /**
     * Age in years, shown in row mAdd + 6 = 8 and sent as age. It comes from the server, showAge
     * or request code 8.
     */
    private int mAge;

    /**
     * Indexes 0, 1 and 2 map to male, female and secret, and to mGender 1, 2 and 3. The adapter
     * also receives the index, and the label goes to row mAdd + 5 = 7. Any other index leaves the
     * row text empty.
     */
    private void setGender(int which) {
        mGender = which + 1;
        String type = "";
        switch (which) {
            case 0:
                type = getString(R.string.male);
                break;
            case 1:
                type = getString(R.string.female);
                break;
            case 2:
                type = getString(R.string.gender_secret);
                break;
        }
        mAdapter.setmGenderResourceType(which);
        mAdapter.getChild(0, mAdd + 5).setSub(type);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Maps level index 0 to 3 to its label; any other index returns "A".
     */
    private String getBrank(int which) {
        String type = "A";
        switch (which) {
            case 0:
                type = getContext().getString(R.string.pay_brank_a);
                break;
            case 1:
                type = getString(R.string.pay_brank_b);
                break;
            case 2:
                type = getString(R.string.pay_brank_c);
                break;
            case 3:
                type = getString(R.string.pay_brank_d);
                break;
        }
        return type;
    }

    /**
     * Stores the index as mBrank, which updateUserInfo sends as level. Outside edit mode the label
     * is also written to child 2.
     */
    private void setBrank(int which) {
        mBrank = which;
        String type = "";
        switch (which) {
            case 0:
                type = getString(R.string.pay_brank_a);
                break;
            case 1:
                type = getString(R.string.pay_brank_b);
                break;
            case 2:
                type = getString(R.string.pay_brank_c);
                break;
            case 3:
                type = getString(R.string.pay_brank_d);
                break;
        }
        if (!mIsEdit) { // 不是编辑状态
            mAdapter.getChild(0, 2).setSub(type);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Index 0 (self) makes the gender and age rows (mAdd + 5 and mAdd + 6) clickable, and index 1
     * (organization) marks them not clickable. The label goes to the user-type row, mAdd + 4 = 6.
     */
    private void setOffice(int which) {
        mOffice = which + 1;
        String type = "";
        switch (which) {
            case 0:
                type = getString(R.string.office_self);
                ((MenuItem) mAdapter.getChild(0, mAdd + 5)).setClickable(true);
                ((MenuItem) mAdapter.getChild(0, mAdd + 6)).setClickable(true);
                break;
            case 1:
                type = getString(R.string.office_ogernazation);
                ((MenuItem) mAdapter.getChild(0, mAdd + 5)).setClickable(false);
                ((MenuItem) mAdapter.getChild(0, mAdd + 6)).setClickable(false);
                break;
        }
        mAdapter.getChild(0, mAdd + 4).setSub(type);
        mAdapter.notifyDataSetChanged();
    }

    private void showUserOffice() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                getContext());
        builderSingle.setTitle(R.string.user_info_type);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                getContext(),
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.office_self));// 0
        arrayAdapter.add(getString(R.string.office_ogernazation));// 1

        // Preselects the stored type; mOffice 1 checks index 0.
        builderSingle.setSingleChoiceItems(arrayAdapter, mOffice - 1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setOffice(which);
                        dialog.dismiss();
                    }
                });
        builderSingle.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builderSingle.show();
    }

    private void showGender() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                getContext());
        builderSingle.setTitle(R.string.user_info_gender);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                getContext(),
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.male));// 0
        arrayAdapter.add(getString(R.string.female));// 1
        arrayAdapter.add(getString(R.string.gender_secret));// 2

        // Preselects the stored gender; mGender 3 checks index 2, secret.
        builderSingle.setSingleChoiceItems(arrayAdapter, mGender - 1,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setGender(which);
                        dialog.dismiss();
                    }
                });
        builderSingle.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builderSingle.show();
    }

    private void showBrank() {
        AlertDialog.Builder builderSingle = new AlertDialog.Builder(
                getContext());
        builderSingle.setTitle(R.string.newfound_brank);
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                getContext(),
                android.R.layout.select_dialog_singlechoice);
        arrayAdapter.add(getString(R.string.pay_brank_a));// 0
        arrayAdapter.add(getString(R.string.pay_brank_b));// 1
        arrayAdapter.add(getString(R.string.pay_brank_c));// 2
        arrayAdapter.add(getString(R.string.pay_brank_d));// 3

        // Always preselects the first level, whatever mBrank holds.
        builderSingle.setSingleChoiceItems(arrayAdapter, 0,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setBrank(which);
                        dialog.dismiss();
                    }
                });
        builderSingle.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builderSingle.show();
    }

    private void showMark(String buy, String sale, String other) {
        UserSetMarkFragment fragment = new UserSetMarkFragment();
        Bundle b = new Bundle();
        b.putString("buy", buy);
        b.putString("sale", sale);
        b.putString("other", other);
        fragment.setArguments(b);
        // Request code 7 sends this fragment's answer to the keyword branch of onActivityResult.
        fragment.setTargetFragment(UserInfoFragment.this, 7);
        FragmentTransform.showFragments(getFragmentManager(), fragment,
                "userinfo_fragment_mark", true);
    }

    private void showImgs() {
        UserSetImgFragment fragment = new UserSetImgFragment();
        Bundle b = new Bundle();
        fragment.setArguments(b);
        // Request code 11 makes the return fetch the photo list again.
        fragment.setTargetFragment(UserInfoFragment.this, 11);
        FragmentTransform.showFragments(getFragmentManager(), fragment,
                "userinfo_fragment_img", true);
    }

    /**
     * 日历选择
     */
    private void showAge() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        View view = View.inflate(getContext(), R.layout.date_time_dialog, null);
        final DatePicker datePicker = (DatePicker) view
                .findViewById(R.id.date_picker);
        builder.setView(view);
        // Starts the picker on the first day of a fixed year. DatePicker months are zero-based, so
        // 0 is January.
        datePicker
                .init(1990, 0, 1, null);

        builder.setTitle("选取出生日期");
        builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Only years are compared. A birth year after the current one is rejected with a
                // toast. Any earlier or equal year is accepted, so the current year gives age 0.
                // The dialog closes in both cases.
                int year = DateUtils.getCalendar(
                        DateUtils.getTodayString("yyyy-MM-dd")).get(
                        Calendar.YEAR);
                if (year < datePicker.getYear())
                    Toast.makeText(getContext(), "出生日期不能超过当前日期",
                            Toast.LENGTH_SHORT).show();
                else {
                    mAge = Math.abs(year - datePicker.getYear());
                    mAdapter.getChild(0, mAdd + 6)
                            .setSub(mAge + "");
                    mAdapter.notifyDataSetChanged();
                }
                dialog.cancel();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
    }

    private void showHomePage() {
        UserHomePageFragment fragment = new UserHomePageFragment();
        Bundle b = new Bundle();
        // Passes the raw homepage, not the row text, so an empty homepage does not prefill the
        // hint.
        b.putString("homepage", homepage);
        fragment.setArguments(b);
        fragment.setTargetFragment(UserInfoFragment.this, 13);
        FragmentTransform.showFragments(getFragmentManager(), fragment,
                "userinfo_fragment_homepage", true);
    }

    private void showSign() {
        UserSignFragment fragment = new UserSignFragment();
        Bundle b = new Bundle();
        b.putString("sign", sign);
        fragment.setArguments(b);
        fragment.setTargetFragment(UserInfoFragment.this, 14);
        FragmentTransform.showFragments(getFragmentManager(), fragment,
                "userinfo_fragment_sign", true);
    }

    /**
     * Name sent by the last save. onSuccess stores this value locally, so updateUserInfo sets it
     * before sending the request.
     */
    private String nickName = "";
    /**
     * Level sent as level; from setBrank, or parsed from the server level with empty giving 0.
     */
    private int mBrank = 0;
    /**
     * Child positions from the level row onward are written as mAdd + k, so mAdd + 2 = 4 is level
     * and mAdd + 9 = 11 is keywords. This value must match the row order built in initMenus.
     */
    private int mAdd = 2;

    /**
     * Reads the nickname and mobile back from rows 1 and mAdd + 3; a null row text becomes "".
     * Everything else comes from fields. It then posts IMPROVE_PERSONINFO, and onSuccess stores
     * the values and leaves.
     */
    private void updateUserInfo() {
        nickName = mAdapter.getChild(0, 1).getSub() == null ? ""
                : mAdapter.getChild(0, 1).getSub().toString();
        String mobile;
        mobile = mAdapter.getChild(0, mAdd + 3).getSub() == null ? ""
                : mAdapter.getChild(0, mAdd + 3).getSub()
                .toString();
        JSONObject json = new JSONObject();
        try {
            json.put("avatar", mHeadUrl);
            // A rejected name stops the save before any request is sent; the partly filled JSON is
            // dropped.
            if (!Utils.checkUserName(nickName, getContext()))
                return;
            json.put("username", nickName);
            json.put("nickname", nickName);
            json.put("level", mBrank);
            json.put("mobile", mobile);
            json.put("type", mOffice);
            json.put("gender", mGender);
            json.put("age", mAge);
            // split(":") drops trailing empty parts, so an unset ":" gives an empty array and
            // region is left out. "A:B" and "A:" both send A.
            if (null != mSelectLocation
                    && null != mSelectLocation.split(":")
                    && mSelectLocation.split(":").length > 0)
                json.put("region", mSelectLocation.split(":")[0]);
            json.put("homepage", homepage);
            json.put("signature", sign);
            TaskMethod.IMPROVE_PERSONINFO.newRequest(null, getContext(), this,json).execute(Integer.valueOf(2));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies the server detail into fields, and into rows by child position. Gender 1 and 2 show
     * male and female, and any other value shows secret; type 1 shows self, and any other value
     * shows organization.
     */
    private void refreshMenuData(UserDetail detail) {
        mGender = detail.getGender();
        mOffice = detail.getType();
        mAge = detail.getAge();
        // The adapter takes gender as an index, so gender 1 becomes 0.
        mAdapter.setmGenderResourceType(mGender - 1);
        ((MenuItem) mAdapter.getChild(0, 0)).setUserData(LoginUtils
                .getUserImageUrl(getContext()));
        mAdapter.getChild(0, 1).setSub(detail.getNickname());
        sign = detail.getSignature();
        if (!TextUtils.isEmpty(sign))
            mAdapter.getChild(0, 2).setSub(sign);
        else
            mAdapter.getChild(0, 2).setSub("个性签名");
        mAdapter.getChild(0, mAdd + 3).setSub(detail.getMobile());
        mAdapter.getChild(0, mAdd + 4).setSub(mOffice == 1 ? getString(R.string.office_self)
                : getString(R.string.office_ogernazation));
        mAdapter.getChild(0, mAdd + 5).setSub(mGender == 1 ? getString(R.string.male)
                : (mGender == 2 ? getString(R.string.female)
                : getString(R.string.gender_secret)));
        mAdapter.getChild(0, mAdd + 6).setSub(detail.getAge() + "");
        String loc = "";
        // Only regions of at least six characters are looked up; shorter or empty regions leave
        // the address row empty.
        if (!TextUtils.isEmpty(detail.getRegion())
                && detail.getRegion().length() >= 6) {
            Log.e("UserInfoFragment", "---------->" + detail.getRegion());
            loc = mLocationDingDingProvider.getQueryLocation(detail.getRegion());
            Log.e("UserInfoFragment", "---------->" + loc);
        }
        mAdapter.getChild(0, mAdd + 7).setSub(loc);
        // Kept in the same "code:name" form that request code 94 produces; no region gives ":".
        mSelectLocation = (detail.getRegion() == null ? "" : detail.getRegion()) + ":" + loc;
        homepage = detail.getHomepage();
        if (!TextUtils.isEmpty(homepage))
            mAdapter.getChild(0, mAdd + 8).setSub(homepage);
        else
            mAdapter.getChild(0, mAdd + 8).setSub(
                    getString(R.string.user_info_homepage_hint));
        // The level row shows the server value followed by 级; a level of 3 shows 3 级.
        mAdapter.getChild(0, mAdd + 2)
                .setSub(detail.getLevel() + " 级");
        // The save sends the level back as the server holds it.
        mBrank = TextUtils.isEmpty(detail.getLevel()) ? 0 : Integer.parseInt(detail.getLevel());
        // A missing keyword object sets all three keyword sets to empty strings.
        KeyWords words = detail.getKeywords();
        mAdapter.setmProvide(words != null ? words.getSale() : "");
        mAdapter.setmRequest(words != null ? words.getBuy() : "");
        mAdapter.setmMiddle(words != null ? words.getOther() : "");
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public void onPreExe(TaskMethod method) {

    }

    @Override
    public void onSuccess(TaskMethod method, Object data) {
        // A null payload is ignored for every method, leaving rows and stored values unchanged.
        if (data == null)
            return;
        switch (method) {
            case UPLOAD_IMG1:
                ImageUrl imageUrl = (ImageUrl) data;
                // Sets the host activity's result to OK as soon as an avatar is uploaded, before
                // the profile is saved.
                getContext().setResult(Activity.RESULT_OK);
                mHeadUrl = imageUrl.getUrl();
                ((MenuItem) mAdapter.getChild(0, 0))
                        .setUserData(mHeadUrl);
                mAdapter.notifyDataSetChanged();
                break;
            case IMPROVE_PERSONINFO:
                // Stores the values that were submitted, not values from the server response:
                // mOffice, nickName, mBrank and mGender as they were when the save was sent.
                LoginUtils.setOfficeType(getContext(), mOffice);
                Toast.makeText(getContext(), "保存成功", Toast.LENGTH_SHORT).show();
                LoginUtils.setNickName(getContext(), nickName);
                LoginUtils.setLevel(getContext(), String.valueOf(mBrank));
                LoginUtils.setGender(getContext(), mGender + "");
                Config.setUserGender(getContext(), mGender + "");
                if (null != mHeadUrl) {
                    LoginUtils.setUserImageUrl(getContext(),
                            mHeadUrl);
                    Config.setUserAvatar(getContext(), mHeadUrl);
                }
                if (mIsEdit) {// 编辑页面进入，则跳转到首页
                    Bundle b = new Bundle();
                    JumpCenter.jump2MainActivity(getContext(), false, b);
                    getContext().finish();
                } else {
                    // Outside edit mode a target fragment must be set. It receives this fragment's
                    // request code with RESULT_OK before the back stack is popped.
                    getTargetFragment().onActivityResult(getTargetRequestCode(),
                            Activity.RESULT_OK, getIntent());
                    getFragmentManager().popBackStack();
                }
                break;
            case GET_USER_DETAIL:
                UserDetail detail = (UserDetail) data;
                Log.e("UserInfoFragment", "---------------->"
                        + detail.getRegion());
                // The server's auth status, type, avatar, name, level and gender are stored in
                // LoginUtils and Config before the rows are filled.
                LoginUtils.setAuthstatus(getContext(), detail.getAuthstatus());
                LoginUtils.setOfficeType(getContext(), detail.getType());
                LoginUtils.setUserImageUrl(getContext(), detail.getAvatar());
                LoginUtils.setNickName(getContext(), detail.getNickname());
                LoginUtils.setLevel(getContext(), detail.getLevel());
                LoginUtils.setGender(getContext(), detail.getGender() + "");
                Config.setUserAvatar(getContext(), detail.getAvatar());
                Config.setUserGender(getContext(), detail.getGender() + "");
                refreshMenuData(detail);
                break;
            case GET_USER_IMGS:
                UserImgs imgs = (UserImgs) data;
                // The adapter keeps the photo list, and notify redraws the list.
                mAdapter.setUserImgs(imgs);
                mAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
        // Any failure only shows the returned message in a toast; no field or row changes.
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * Avatar source choices, indexed like the items array in onChildClick: 0 camera, 1 album, 2
     * reset. Reset sets mHeadUrl to "". The next save then sends an empty avatar, and because ""
     * is not null, onSuccess stores it locally.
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
                case 2:
                    // 恢复默认头像
                    mHeadUrl = "";
                    ((MenuItem) mAdapter.getChild(0, 0)).setUserData(mHeadUrl);
                    mAdapter.setmGenderResourceType(mGender - 1);
                    mAdapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Looks up the dialog by menu id. Each case sets the input type, title, hint, prefilled text
     * and a listener that writes the edited text back into its row. Any other id returns without
     * showing a dialog.
     */
    private void showInputDialog(int groupid) {
        final InputDialog inputdialog = new InputDialog(getContext());
        DialogInterface.OnClickListener listener = null;
        String title = null;
        String hint = null;
        String content = "";
        switch (groupid) {
            case 1:
                inputdialog.setInputType(InputType.TYPE_CLASS_TEXT);
                title = getString(R.string.nick_name);
                content = mAdapter.getChild(0, 1).getSub() == null ? ""
                        : mAdapter.getChild(0, 1).getSub().toString();
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = inputdialog.getEditText();
                        // An invalid name leaves the row unchanged.
                        if (!Utils.checkUserName(name, getContext()))
                            return;
                        mAdapter.getChild(0, 1).setSub(name);
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            case 2:
                inputdialog.setInputType(InputType.TYPE_CLASS_NUMBER);
                title = getString(R.string.user_info_phone);
                hint = getString(R.string.user_info_phone_hint);
                content = mAdapter.getChild(0, mAdd + 3).getSub() == null ? ""
                        : mAdapter.getChild(0, mAdd + 3).getSub().toString();
                // Text that is not numeric, such as the masked 123****8901 or the hint, is not
                // prefilled.
                if (!Utils.checkIsNumeric(content))
                    content = "";
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String phoneNumber = inputdialog.getEditText();
                        // Empty input is accepted and clears the number. Non-empty input must pass
                        // checkMobilePhoneNo, or a toast is shown and the row is unchanged.
                        if (!phoneNumber.equals("")
                                && !Utils.checkMobilePhoneNo(phoneNumber)) {
                            Toast.makeText(getContext(),
                                    R.string.user_info_phone_toast,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            mAdapter.getChild(0, mAdd + 3)
                                    .setSub(phoneNumber);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                };
                break;
            case 7:
                inputdialog.setInputType(InputType.TYPE_CLASS_TEXT);
                title = getString(R.string.user_info_homepage);
                // Prefills from the homepage row and writes the raw text back there, without
                // touching the homepage field.
                content = mAdapter.getChild(0, mAdd + 8).getSub().toString();
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAdapter.getChild(0, mAdd + 8).setSub(
                                inputdialog.getEditText());
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            case 8:
                inputdialog.setInputType(InputType.TYPE_CLASS_TEXT);
                title = getString(R.string.user_info_mark);
                hint = getString(R.string.user_info_mark_hint);
                // Edits row mAdd + 9 = 11, the keywords row.
                content = mAdapter.getChild(0, mAdd + 9).getSub().toString();
                listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mAdapter.getChild(0, mAdd + 9).setSub(
                                inputdialog.getEditText());
                        mAdapter.notifyDataSetChanged();
                    }
                };
                break;
            default:
                return;
        }
        inputdialog.setTitle(title);
        inputdialog.setContentHint(hint);
        inputdialog.setContentText(content);
        inputdialog.setPositiveButton(getString(R.string.ok), listener);
        inputdialog.show();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        // Dispatches on the row's menu id, not its position, so these cases must match the ids set
        // in initMenus.
        IMenuItem item = mAdapter.getChild(groupPosition, childPosition);
        int menuid = item.getMenuId();
        switch (menuid) {
            case 0:
                String items[] = {getString(R.string.select_camera),
                        getString(R.string.select_local),
                        getString(R.string.reset_avatar)};
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        getContext());
                builder.setTitle(getString(R.string.select_picture_path));
                // listener here is the avatar-source field, not the local variable in
                // showInputDialog.
                builder.setItems(items, listener);
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            // Ids 1 and 2, nickname and mobile, open the text dialog; ids 7 and 8 open fragments
            // instead.
            case 1:
            case 2:
                showInputDialog(menuid);
                break;
            case 3:
                showUserOffice();
                break;
            case 4:
                showGender();
                break;
            case 5:
                showAge();
                break;
            case 6:
                getCityList();
                break;
            case 7:
                showHomePage();
                break;
            case 8:
                showMark(mAdapter.getmRequest(), mAdapter.getmProvide(),
                        mAdapter.getmMiddle());
                break;
            case 10:
                showImgs();
                break;
            case 11:
                showSign();
                break;
            default:
                break;
        }
        // Always consumes the click, including ids with no case, such as 9 for level.
        return true;
    }

}
