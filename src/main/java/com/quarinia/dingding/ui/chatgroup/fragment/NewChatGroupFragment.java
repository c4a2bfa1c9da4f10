/*
 * Lets the user create a chat group by choosing an avatar, naming the group and writing an intro
 * of up to 100 characters. The avatar comes from the camera or the gallery, is cropped to 300x300
 * and uploaded. The server-relative URL it returns is kept in mGroupHeadUrl. The create button
 * sends that URL with the name and intro as JSON. Both network calls report back through onSuccess
 * and onError, which branch on the TaskMethod. After a successful create, the fragment tells its
 * target fragment and pops itself off the back stack.
 */
package com.quarinia.dingding.ui.chatgroup.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
    /**
     * Holds the camera output Uri from selectCamera until the REQUEST_CAMERA result arrives, where
     * it is passed to the crop step.
     */
    private Uri mCamerUri = null;
    /**
     * Stays empty until an avatar upload succeeds, so a group created without one sends an empty
     * groupavatar; onSuccess changes it in place rather than replacing it.
     */
    private StringBuffer mGroupHeadUrl = new StringBuffer();

    @Override
    protected void localOnCreate(Bundle savedInstanceState) {

        setContentView(R.layout.layout_new_group_fragment);
        // initData must run first because it creates mImageHelper, which the dialog actions use,
        // and setListeners must run after findViewByIds because it attaches listeners to the views
        // found there.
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
        mImageHelper = new CropImageHelper(this, getContext(), true);
    }

    protected void setListeners() {

        mGroupIconIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                final String[] items = { getString(R.string.select_camera),
                        getString(R.string.select_local) };

                // The item order sets the index the listener receives: 0 opens the camera and 1
                // opens the gallery.
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.select_picture_path))
                        .setItems(items, listener).show();
            }
        });

        mCreateGroupBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getDataFromServers(TaskMethod.GROUP_CREATE);
            }
        });
        mGroupIntroTv.addTextChangedListener(mTextWatcher);
    }

    @Override
    protected boolean onBackPressed() {
        return false;
    }

    protected void getDataFromServers(TaskMethod taskMethod) {

        JSONObject jsonObject = new JSONObject();
        switch (taskMethod) {
        case GROUP_CREATE:
            try {
                // All three values are read when the button is clicked, and no empty-field check
                // is made here.
                jsonObject.put("groupavatar", mGroupHeadUrl.toString());
                jsonObject.put("groupname", mGroupNameTv.getText().toString());
                jsonObject.put("description", mGroupIntroTv.getText().toString());
                // Passing this as the callback sends the result to onSuccess or onError.
                taskMethod.newRequest(null, getContext(), NewChatGroupFragment.this, jsonObject)
                        .execute();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;

        default:
            break;
        }

    }

    @Override
    public void onPreExe(TaskMethod taskMethod) {

    }

    @Override
    public void onSuccess(TaskMethod taskMethod, Object object) {

        if (object != null) {
            switch (taskMethod) {
            case UPLOAD_IMG2:
                // 设置头像
                ImageUrl imageUrl = (ImageUrl) object;
                // Marks the hosting activity's result as OK as soon as any avatar upload succeeds.
                getContext().setResult(Activity.RESULT_OK);
                // Clearing before appending replaces an earlier upload's URL instead of joining
                // it.
                mGroupHeadUrl.delete(0, mGroupHeadUrl.length());
                mGroupHeadUrl.append(imageUrl.getUrl());
                // The stored URL is relative, so the full address is the file-server prefix
                // followed by that path.
                CustomerApp.mImageLoader.displayImage(
                        LoginUtils.getFileserver(getContext()) + mGroupHeadUrl.toString(),
                        mGroupIconIv);
                break;
            case GROUP_CREATE:
                GroupInfo groupInfo = (GroupInfo) object;
                Toast.makeText(getContext(), "建群成功！", Toast.LENGTH_SHORT).show();
                // Tells the fragment that opened this one, under its request code, that a group
                // was created, then removes this screen.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                        null);
                getFragmentManager().popBackStack();
                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean onError(TaskMethod taskMethod, int errorcoode, String errorMessage) {

        // Shows the server's message for whichever task failed.
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        return true;
    }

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
            }
        }
    };

    /**
     * 
     * 选择本地照片
     */
    public void selectLocalPicture() {

        mImageHelper.goImageChoice();
    }

    /**
     * 拍照
     */
    public void selectCamera() {

        mCamerUri = mImageHelper.goCamera();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Canceled or failed picker, camera and crop results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case CropImageHelper.REQUEST_ALBUM:
                Uri uri = null;
                if (data != null) {
                    uri = data.getData();
                }
                if (uri == null) {
                    Toast.makeText(getContext(), "请选择图片", Toast.LENGTH_SHORT).show();
                } else {
                    // Starts a 300x300 crop, whose result comes back as REQUEST_CROP.
                    mImageHelper.goZoomImage(uri, 300, 300);
                }
                break;
            case CropImageHelper.REQUEST_CAMERA: // 拍照
                // Uses the Uri saved by selectCamera, because the camera result itself is not read
                // here.
                mImageHelper.goZoomImage(mCamerUri, 300, 300);
                break;
            case CropImageHelper.REQUEST_CROP:
                // The crop screen returns the cropped image as a Bitmap in the "data" extra.
                Bitmap bitmap = (Bitmap) data.getExtras().getParcelable("data");

                Map<String, String> params = new HashMap<String, String>();
                params.put(HttpConstants.USER_NAME, LoginUtils.getUserName(getContext()));
                params.put("image", "image0001.png");
                // The upload result goes to onSuccess under UPLOAD_IMG2, which stores the returned
                // URL and shows the image.
                TaskMethod.UPLOAD_IMG2.newUploadRequest(params, getContext(), bitmap, "icon.png",
                        this, null, "2").execute(2);
                break;
            }
        }
    }

    /**
     * Maximum length of the group intro, enforced in afterTextChanged.
     */
    int num = 100;
    TextWatcher mTextWatcher = new TextWatcher() {
        private CharSequence temp;

        private int selectionStart;

        private int selectionEnd;

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Keeps the newest text so afterTextChanged can check its length.
            temp = s;
            System.out.println("s="+s);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        public void afterTextChanged(Editable s) {
            selectionStart = mGroupIntroTv.getSelectionStart();
            selectionEnd = mGroupIntroTv.getSelectionEnd();
            // Example: with 100 characters and the cursor at the end, typing one more gives a
            // selection of 101, so delete(100, 101) removes that character. The cursor is then put
            // back at 100.
            if (temp.length() > num) {
                Toast.makeText(NewChatGroupFragment.this.getContext(), "群简介最多不超过100字", Toast.LENGTH_SHORT).show();
                s.delete(selectionStart - 1, selectionEnd);
                // setText fires the watcher again, but the text is now 100 long, so the check does
                // not repeat.
                mGroupIntroTv.setText(s);
                mGroupIntroTv.setSelection(num);
            }

        }
    };
}
