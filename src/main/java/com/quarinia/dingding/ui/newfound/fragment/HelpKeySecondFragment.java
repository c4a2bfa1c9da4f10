/*
 * Shows the second step of setting up the help key: the user's phone number, name, gender, age and
 * address, a public/private checkbox for each of the four profile fields, and two contact phone
 * numbers. On creation it requests the saved configuration with GET_HELP_CONF, and onSuccess fills
 * the views from the reply. The finish button sends everything back with SET_HELP_CONF. Listeners
 * keep mGender and the four public flags in step with the widgets, and the request builder reads
 * those fields. Changing the phone number opens HelpKeyResetPhoneFragment with request code 84,
 * and the new number and verification code come back through onActivityResult.
 */
package com.quarinia.dingding.ui.newfound.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.newfound.HelpKeyConfig;
import com.quarinia.dingding.dao.newfound.HelpKeyConfigItem;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.newfound.NewFoundActivity;
import com.quarinia.dingding.util.Utils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置救命键第二页 用来设置基础资料和常用联系人
 */
public class HelpKeySecondFragment extends BaseFragment implements IRequestCallback, View.OnClickListener{

    private static final String TAG = "HelpKeyFragment";
    // 更换手机号TextView
    private TextView mHelpSecondResetPhoneTv;
    /**
     * Sent as "verification" with SET_HELP_CONF; set through the setter and replaced by the
     * reset-phone result in onActivityResult.
     */
    private String mVerifyCode;
    // 用户输入的手机号
    private EditText mHelpSecondPhoneEt;
    /**
     * Copied into the phone field once, in findViewByIds; after that the field's text is what gets
     * sent, not this value.
     */
    private String mPhoneNumber;
    // 姓名，年龄，地址输入框
    private EditText mHelpSecondNameEt, mHelpSecondAgeEt, mHelpSecondAddressEt;
    /**
     * The GET reply checks these buttons directly, and the group listener turns the selection into
     * mGender.
     */
    private RadioButton mHelpSecondBoyRb, mHelpSecondGirlRb;
    private RadioGroup mHelpSecondGenderRg;
    // 常用联系人1 和联系人2
    private EditText mHelpSecondFirstContactEt, mHelpSecondSecondContactEt;
    private Button mHelpSecondFinishBt;
    /**
     * Each checkbox drives one of the four public flags through its listener, and the GET reply
     * sets them from each item's ispublic.
     */
    private CheckBox mHelpSecondNameTb, mHelpSecondGenderTb, mHelpSecondAgeTb, mHelpSecondAddressTb;
    /**
     * "1" for the boy button and "2" for the girl button; it stays null until one of them becomes
     * checked, whether by the user or by the reply.
     */
    private String mGender;

    // 姓名，性别，年龄，住址设置开关的状态 0表示关闭，1表示开启
    private int mNameIsPublic = 1, mGenderIsPublic = 1, mAgeIsPublic = 1, mAddressIsPublic = 1;


    /**
     * Must be called before localOnCreate runs, so the value is there when it is sent.
     */
    public void setmVerifyCode(String mVerifyCode) {
        this.mVerifyCode = mVerifyCode;
    }

    /**
     * Must be called before the views are built, because findViewByIds copies it into the field
     * only once.
     */
    public void setmPhoneNumber(String mPhoneNumber) {
        this.mPhoneNumber = mPhoneNumber;
    }

    @Override
    protected void localOnCreate(Bundle savedInstanceState) {
        setContentView(R.layout.layout_set_helpkey_second_fragment);
        // findViewByIds must run after setContentView, and setListeners must run after
        // findViewByIds, because both use the views looked up from this layout.
        initData();
        findViewByIds();
        setListeners();
        // Runs last because the reply fills the views found above. The setters must be called
        // before this fragment is created, since the phone field reads mPhoneNumber only once.
        getDataFromServers(TaskMethod.GET_HELP_CONF);
    }

    protected void findViewByIds() {
        // 显示更改手机号按钮
        mHelpSecondResetPhoneTv = (TextView) findViewById(R.id.help_second_reset_phone_tv);
        // Wraps the resource string in underline and blue font tags so the text looks like a link.
        mHelpSecondResetPhoneTv.setText(Html.fromHtml("<u><font color=blue>"
                + getContext().getString(R.string.set_helpkey_second_reset_phone) + "</font></u>"));
        // 手机号
        mHelpSecondPhoneEt = (EditText) findViewById(R.id.help_second_phone_et);
        // Replaced later if the GET reply carries a mobile number or the reset-phone screen
        // returns one.
        mHelpSecondPhoneEt.setText(mPhoneNumber);
        mHelpSecondNameEt = (EditText) findViewById(R.id.help_second_name_et);
        mHelpSecondAgeEt = (EditText) findViewById(R.id.help_second_age_et);
        mHelpSecondAddressEt = (EditText) findViewById(R.id.help_second_address_et);
        mHelpSecondGenderRg = (RadioGroup) findViewById(R.id.help_second_gender_rg);
        mHelpSecondBoyRb = (RadioButton) findViewById(R.id.help_second_boy_rb);
        mHelpSecondGirlRb = (RadioButton) findViewById(R.id.help_second_girl_rb);
        mHelpSecondNameTb = (CheckBox) findViewById(R.id.name_tb);
        mHelpSecondGenderTb = (CheckBox) findViewById(R.id.gender_tb);
        mHelpSecondAgeTb = (CheckBox) findViewById(R.id.age_tb);
        mHelpSecondAddressTb = (CheckBox) findViewById(R.id.address_tb);
        // 常用联系人
        mHelpSecondFirstContactEt = (EditText) findViewById(R.id.second_helpkey_first_contact_et);
        mHelpSecondSecondContactEt = (EditText) findViewById(R.id.second_helpkey_second_contact_et);
        mHelpSecondFinishBt = (Button) findViewById(R.id.second_helpkey_finish_bt);

        // Any checked id other than the two gender buttons leaves mGender unchanged.
        mHelpSecondGenderRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.help_second_boy_rb:
                        mGender = "1";
                        break;
                    case R.id.help_second_girl_rb:
                        mGender = "2";
                        break;
                    default:
                        break;
                }
            }
        });

        // Checked maps to 1 and unchecked to 0; the next three listeners follow the same pattern
        // for gender, age and address.
        mHelpSecondNameTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mNameIsPublic = 1;
                } else {
                    mNameIsPublic = 0;
                }
            }
        });

        mHelpSecondGenderTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mGenderIsPublic = 1;
                } else {
                    mGenderIsPublic = 0;
                }
            }
        });

        mHelpSecondAgeTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mAgeIsPublic = 1;
                } else {
                    mAgeIsPublic = 0;
                }
            }
        });

        mHelpSecondAddressTb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mAddressIsPublic = 1;
                } else {
                    mAddressIsPublic = 0;
                }
            }
        });
    }

    protected void initData() {
        setTitle(R.string.newfound_help_key);
        setLeft("");
    }

    protected void setListeners() {
        // Only the reset-phone link and the finish button route clicks to onClick below.
        mHelpSecondResetPhoneTv.setOnClickListener(this);
        mHelpSecondFinishBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.help_second_reset_phone_tv:
                // 跳转到更换手机号页面
                HelpKeyResetPhoneFragment helpKeyResetPhoneFragment = new HelpKeyResetPhoneFragment();
                // Request code 84 must match the case in onActivityResult, or the new phone number
                // will be dropped.
                helpKeyResetPhoneFragment.setTargetFragment(this, 84);
                // Shown through the activity's fragment manager under the reset-phone tag.
                FragmentTransform.showFragments(getContext().getmFragmentManager(),
                        helpKeyResetPhoneFragment, NewFoundActivity.FRAGMENT_NEWFOUND_HELP_KEY_RESET_PHONE, true);
                break;
            // 设置完成按钮，点击调用发送设置接口
            case R.id.second_helpkey_finish_bt:
                // 联系人1和联系人2至少填一个
                if (TextUtils.isEmpty(mHelpSecondFirstContactEt.getText())
                        && TextUtils.isEmpty(mHelpSecondSecondContactEt.getText())) {
                    Toast.makeText(getContext(), "常用联系人手机号至少填一个", Toast.LENGTH_SHORT).show();
                } else {
                    getDataFromServers(TaskMethod.SET_HELP_CONF);
                }
                break;
            default:
                break;
        }
    }

    protected void getDataFromServers(TaskMethod method) {
        // For GET_HELP_CONF this object stays empty and is sent as it is.
        JSONObject jsonObject = new JSONObject();
        switch (method) {
            case SET_HELP_CONF:
                try {
                    // 发送设置的手机号
                    jsonObject.put("mobile", mHelpSecondPhoneEt.getText().toString());
                    // 手机验证码
                    jsonObject.put("verification", mVerifyCode);
                    // 常用联系人1
                    jsonObject.put("linkman1", mHelpSecondFirstContactEt.getText()
                            .toString());
                    // 常用联系人2
                    jsonObject.put("linkman2", mHelpSecondSecondContactEt.getText()
                            .toString());
                    // 项目列表
                    JSONArray jsonArray = new JSONArray();
                    // 项目 姓名
                    JSONObject nickNameJsonObject = new JSONObject();
                    // Each entry carries item, value and ispublic, where ispublic is 1 for checked
                    // and 0 for unchecked.
                    nickNameJsonObject.put("item", "name");
                    nickNameJsonObject.put("value", mHelpSecondNameEt.getText().toString());
                    nickNameJsonObject.put("ispublic", mNameIsPublic);
                    jsonArray.put(nickNameJsonObject);
                    // 项目 性别
                    JSONObject genderJsonObject = new JSONObject();
                    // The key is the same HttpConstants.GENDER constant that onSuccess compares
                    // against, so sending and loading agree on the gender item.
                    genderJsonObject.put("item", HttpConstants.GENDER);
                    genderJsonObject.put("value", mGender);
                    genderJsonObject.put("ispublic", mGenderIsPublic);
                    jsonArray.put(genderJsonObject);
                    // 项目 年龄
                    JSONObject ageJsonObject = new JSONObject();
                    ageJsonObject.put("item", "age");
                    ageJsonObject.put("value", mHelpSecondAgeEt.getText().toString());
                    ageJsonObject.put("ispublic", mAgeIsPublic);
                    jsonArray.put(ageJsonObject);
                    // 项目 地址
                    JSONObject addressJsonObject = new JSONObject();
                    addressJsonObject.put("item", "address");
                    addressJsonObject.put("value", mHelpSecondAddressEt.getText()
                            .toString());
                    addressJsonObject.put("ispublic", mAddressIsPublic);
                    jsonArray.put(addressJsonObject);

                    // The array always holds four entries, in the order name, gender, age,
                    // address.
                    jsonObject.put("items", jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // One request is sent per call, and its result comes back to this fragment through
        // onPreExe, onSuccess or onError.
        method.newRequest(null, getContext(), this, jsonObject).execute();
    }

    /**
     * Returns true when Utils.checkMobilePhoneNo accepts the number; otherwise it shows the
     * input_correct_phone_no toast and returns false.
     */
    private boolean checkPhoneNumber(String num) {
        boolean result = false;
        if (Utils.checkMobilePhoneNo(num)) {
            result = true;
        } else {
            Toast.makeText(getContext(), R.string.input_correct_phone_no, Toast.LENGTH_SHORT)
                    .show();
        }
        return result;
    }

    @Override
    public void onPreExe(TaskMethod method) {
    }

    @Override
    public void onSuccess(TaskMethod method, Object result) {
        // A null result is ignored for both methods.
        if (result != null) {
            switch (method) {
                case SET_HELP_CONF:
                    Toast.makeText(getContext(), "设置救命键成功！", Toast.LENGTH_SHORT).show();
                    // Reports RESULT_OK, with no Intent, to the fragment that set itself as this
                    // one's target, using the request code it chose. The target must have been set
                    // before this fragment is shown.
                    getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
                    // Leaves this screen, then records in Config that the help key has been set.
                    getFragmentManager().popBackStack();
                    Config.setHelpKey(getContext(), true);
                    break;
                case GET_HELP_CONF:
                    // Items are matched by their item string, and unknown names are skipped. If
                    // two entries share a name, the later one overwrites the earlier one's values
                    // in the views.
                    HelpKeyConfig helpKeyConfig = (HelpKeyConfig) result;
                    List<HelpKeyConfigItem> helpKeyConfigItemList = helpKeyConfig.getItems();
                    for (HelpKeyConfigItem helpKeyConfigItem : helpKeyConfigItemList) {
                        if(helpKeyConfigItem.getItem().equals("name")){
                            mHelpSecondNameEt.setText(helpKeyConfigItem.getValue());
                            // When the checked state actually changes, the listener set in
                            // findViewByIds updates the matching flag. An ispublic of 1 checks the
                            // box, and any other value, such as 0, unchecks it.
                            mHelpSecondNameTb.setChecked(helpKeyConfigItem.getIspublic() == 1 ? true
                                    : false);
                        }else if(helpKeyConfigItem.getItem().equals(HttpConstants.GENDER)){
                            // Any value other than "1", for example "2", selects the girl button.
                            // Checking a radio button fires the group listener, which sets mGender
                            // to match.
                            if(helpKeyConfigItem.getValue().equals("1")){
                                mHelpSecondBoyRb.setChecked(true);
                                mHelpSecondGirlRb.setChecked(false);
                            }else {
                                mHelpSecondBoyRb.setChecked(false);
                                mHelpSecondGirlRb.setChecked(true);
                            }
                            mHelpSecondGenderTb.setChecked(helpKeyConfigItem.getIspublic() == 1 ? true
                                    : false);
                        }else if(helpKeyConfigItem.getItem().equals("age")){
                            mHelpSecondAgeEt.setText(helpKeyConfigItem.getValue());
                            mHelpSecondAgeTb.setChecked(helpKeyConfigItem.getIspublic() == 1 ? true
                                    : false);
                        }else if(helpKeyConfigItem.getItem().equals("address")){
                            mHelpSecondAddressEt.setText(helpKeyConfigItem.getValue());
                            mHelpSecondAddressTb.setChecked(helpKeyConfigItem.getIspublic() == 1 ? true
                                    : false);
                        }
                    }
                    // Runs after the item loop and overwrites the phone field, including the value
                    // copied from mPhoneNumber.
                    mHelpSecondPhoneEt.setText(helpKeyConfig.getMobile());
                    mHelpSecondFirstContactEt.setText(helpKeyConfig.getLinkman1());
                    mHelpSecondSecondContactEt.setText(helpKeyConfig.getLinkman2());
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
        // Shows the server's message for either method and returns true whatever the method or
        // error code.
        Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case 84:
                    // Reads the "phoneNumber" and "mVerifyCode" extras. The verification code is
                    // replaced even when the number is empty, while an empty or missing number
                    // leaves the phone field as it was.
                    String phoneNumber = data.getStringExtra("phoneNumber");
                    mVerifyCode = data.getStringExtra("mVerifyCode");
                    if(!TextUtils.isEmpty(phoneNumber))
                        mHelpSecondPhoneEt.setText(phoneNumber);
                    break;
            }
        }
    }


    @Override
    protected boolean onBackPressed() {
        return false;
    }


}
