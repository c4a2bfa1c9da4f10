/*
 * Shows another user's profile card as an expandable menu list, and lets the viewer chat with that
 * user, add or delete them as a friend, block or unblock them, and leave a comment. On creation it
 * reads the target user id from the intent and builds a fixed eight-item menu group plus a footer
 * of action buttons. It then requests the user detail and the user's images. Every request passes
 * the activity itself, and responses come back through onSuccess or onError, keyed by the same
 * TaskMethod value. The detail response fills the shared userCardInfo and the friend and block
 * state; these set the footer labels and tags that the click handlers read, so the add-friend
 * button does nothing until that response arrives.
 */
package com.quarinia.dingding.ui.im;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.newfound.KeyWords;
import com.quarinia.dingding.dao.usercard.UserCardInfo;
import com.quarinia.dingding.dao.usercard.UserImgs;
import com.quarinia.dingding.dao.usercard.UserSendCommentInfo;
import com.quarinia.dingding.manager.FriendManager;
import com.quarinia.dingding.manager.NoticeManager;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseActivity;
import com.quarinia.dingding.ui.im.adapter.UserCardMenuAdapter;
import com.quarinia.dingding.util.ActivityManagerUtil;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.widget.menu.MenuGroup;
import com.quarinia.dingding.widget.menu.MenuItem;
import com.quarinia.dingding.widget.menu.MenuListView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 详细资料
 */
public class UserCardActivity extends BaseActivity implements IRequestCallback, ExpandableListView.OnChildClickListener {

    private static final String TAG = UserCardActivity.class.getSimpleName();

    private MenuListView mMenuListView;


    /**
     * Target user id parsed from the "user_id" extra; it is 0 when the extra is missing or empty.
     * It is sent with every request and also forms the chat address.
     */
    private long mUserId;
    /**
     * Raw "image_id" extra, exposed only through getmImageId; it is null when the intent lacks it.
     */
    private String mImageId;
    private UserCardMenuAdapter mAdapter;

    /**
     * Friend state from the detail response: 0 means not a friend and 1 means a friend, while
     * other values leave the footer untouched. It holds 0 until that response arrives.
     */
    private int mIsFriend;
    /**
     * Block state from the detail response: 0 shows the block label, and any other value shows the
     * unblock label.
     */
    private int mIsBlack;
    /**
     * Null until the first GET_FRIEND_DETAIL success, and replaced on each later refresh.
     */
    private UserCardInfo userCardInfo;
    private LinearLayout mViewSendMessage;
    private LinearLayout mViewAddFriend;
    private Button mViewFriendBt;
    private Button mViewShieldFriend;
    /**
     * Footer holding the action buttons. It is still created and wired when viewing one's own
     * card; it is only detached from the list.
     */
    private View footview;


    /**
     * Returns the "image_id" extra exactly as initData read it.
     */
    public String getmImageId() {
        return mImageId;
    }

    @Override
    protected void localOnCreate(Bundle savedInstanceState) {
        ActivityManagerUtil.addActivity(this);
        init();
    }

    /**
     * Order matters here. initData must create mAdapter before initMenu fills it, findViewByIds
     * must find the list before initFooterView inflates into it, and the footer views must exist
     * before setListeners attaches handlers. The two requests go out last, so their responses find
     * the menu items and buttons in place.
     */
    protected void init() {

        setContentView(R.layout.layout_user_card_activity);
        initData();
        initTitle();
        findViewByIds();
        initFooterView();
        // Viewing one's own card hides the footer, so no chat, friend or block actions are
        // offered. The ids are compared as text, for example "42" from LoginUtils against mUserId
        // 42 turned into "42".
        if (LoginUtils.getUserId(this).equals(mUserId + "")) {
            mMenuListView.removeFooterView(footview);
        }
        initMenu();
        mMenuListView.setAdapter(mAdapter);
        setListeners();
        getDataFromServers(TaskMethod.GET_FRIEND_DETAIL);
        getDataFromServers(TaskMethod.GET_USER_IMGS);
    }

    protected void initTitle() {
        setLeft("");
        setTitle("详细资料");
    }

    protected void initFooterView() {
        // Inflated with the list as parent but attachToRoot false, so layout params come from the
        // list while addFooterView does the attaching.
        footview = LayoutInflater.from(this).inflate(R.layout.layout_user_card_bottom, mMenuListView, false);
        mMenuListView.addFooterView(footview);
        // These lookups search the footer view, not the activity layout, because the buttons live
        // in layout_user_card_bottom.
        mViewSendMessage = (LinearLayout) footview.findViewById(R.id.send_message_bt);
        mViewAddFriend = (LinearLayout) footview.findViewById(R.id.add_friend_ll);
        mViewFriendBt = (Button) footview.findViewById(R.id.add_friend_bt);
        mViewShieldFriend = (Button) footview.findViewById(R.id.shield_friend_bt);
    }


    protected void initData() {
        // A missing or empty id becomes "0"; a non-numeric value makes Long.parseLong throw
        // NumberFormatException and creation fails.
        String userId = getIntent().getStringExtra("user_id");
        if (TextUtils.isEmpty(userId)) {
            userId = "0";
        }
        mUserId = Long.parseLong(userId);
        mImageId = getIntent().getStringExtra("image_id");
        mAdapter = new UserCardMenuAdapter(this);
    }

    protected void findViewByIds() {
        mMenuListView = (MenuListView) findViewById(R.id.menu_lsv);
    }


    protected void setListeners() {
        // The adapter forwards clicks from inside its item views to commentOnClickJ, which reacts
        // only to the comment-write icon.
        mAdapter.setOnClickListener(commentOnClickJ);
        mMenuListView.setOnChildClickListener(this);
        mViewSendMessage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == mViewSendMessage) {

                    // userCardInfo is set only by the GET_FRIEND_DETAIL response; before it arrives
                    // the chat opens without the nickname. "to" is built as user id, "@", server
                    // id; for example 42 and "im" give "42@im".
                    Intent friendIntent = new Intent(UserCardActivity.this, ChatingActivity.class);
                    friendIntent.putExtra("nickName", userCardInfo == null ? null : userCardInfo.getUserprofile().getNickname());
                    friendIntent.putExtra("to",
                            mUserId + "@" + LoginUtils.getXmppserversid(UserCardActivity.this));
                    startActivity(friendIntent);
                }
            }
        });

        // mIsFriend is read here during init, before the detail response has set it.
        if (mIsFriend != 2) {
            mViewAddFriend.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag is set only by the detail response. "1" (not a friend) sends an
                    // apply request, and "0" (already a friend) asks for confirmation before
                    // deleting. Any other tag, or none yet, does nothing.
                    String tag = String.valueOf(v.getTag());
                    if (v == mViewAddFriend) {
                        if (tag.equals("1")) {
                            getDataFromServers(TaskMethod.FRIEND_APPLY);
                        } else if (tag.equals("0")) {
                            showDeleteDialog();
                        }
                    }
                }
            });
        } else {
            mViewAddFriend.setOnClickListener(null);
        }
        // Chooses the request from the button's current label, so these strings must match the
        // labels set in onSuccess exactly. A label matching neither string sends nothing.
        mViewShieldFriend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (v == mViewShieldFriend) {
                    if (mViewShieldFriend.getText().equals("屏蔽好友")) {
                        getDataFromServers(TaskMethod.FRIEND_BLOCK);
                    } else if (mViewShieldFriend.getText().equals("取消屏蔽")) {
                        getDataFromServers(TaskMethod.FRIEND_CANCLE_BLOCK);
                    }
                }

            }
        });


    }

    /**
     * Asks for confirmation. Only the positive button sends FRIEND_DELETE, whose success case
     * removes local data and closes this screen; both buttons then just cancel the dialog.
     */
    private void showDeleteDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(UserCardActivity.this);
        builder.setTitle(null);
        builder.setMessage("确认删除好友？");
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                getDataFromServers(TaskMethod.FRIEND_DELETE);
                dialog.cancel();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog delete_dialog = builder.create();
        delete_dialog.show();
    }

    /**
     * Builds the JSON body for the given method and sends it. The detail and image requests carry
     * the target as "userid", every friend action carries it as "touserid", and an apply also adds
     * a fixed reason text. A method without a case here, such as the comment calls, sends nothing;
     * editTextDialog sends those itself.
     */
    protected void getDataFromServers(TaskMethod method) {
        JSONObject jsonObject = new JSONObject();
        switch (method) {
            case GET_FRIEND_DETAIL:
                try {
                    jsonObject.put("userid", mUserId);
                    // execute sits inside the try, so a JSONException from put skips the request
                    // entirely.
                    method.newRequest(null, this, this, jsonObject)
                            .execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FRIEND_APPLY:
                try {
                    jsonObject.put("touserid", mUserId);
                    jsonObject.put("reason", "请求加您为好友");
                    method.newRequest(null, this, this, jsonObject)
                            .execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FRIEND_APPROVE:
                try {
                    jsonObject.put("touserid", mUserId);
                    method.newRequest(null, this, this, jsonObject)
                            .execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FRIEND_BLOCK:
                try {
                    jsonObject.put("touserid", mUserId);
                    method.newRequest(null, this, this, jsonObject)
                            .execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FRIEND_CANCLE_BLOCK:
                try {
                    jsonObject.put("touserid", mUserId);
                    method.newRequest(null, this, this, jsonObject)
                            .execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case FRIEND_DELETE:
                try {
                    jsonObject.put("touserid", mUserId);
                    method.newRequest(null, this, this, jsonObject)
                            .execute();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case GET_USER_IMGS:

                JSONObject jsonobject = new JSONObject();
                try {
                    jsonobject.put("userid", mUserId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Unlike the other cases, this request is sent even if put failed, just with an
                // empty body.
                method.newRequest(null, this, this, jsonobject)
                        .execute();
                break;

        }
    }

    /**
     * Builds one group with id 0, whose children onSuccess reads back by position. The positions
     * are: 0 an untitled type 1 item, 1 the signature, 2 the account type, 3 the homepage, 4 the
     * item titled by user_info_mark, 5 the item titled by newfound_group_new_message, and 6 and 7
     * untitled items of types 3 and 4. Reordering or inserting additions shifts these positions
     * and makes onSuccess fill the wrong items. Every item here is non-clickable.
     */
    private void initMenu() {
        MenuGroup group = new MenuGroup();
        group.setId(0);
        group.setName("个人名片");
        MenuItem item = new MenuItem();
        item.setId(0);
        item.setType(1);
        item.setClickable(false);
        group.addSubMenu(item);
        
        MenuItem item1 = new MenuItem();
        item1.setId(7);
        item1.setType(7);
        item1.setClickable(false);
        item1.setTitle("个性签名");
        item1.setSub("");
        group.addSubMenu(item1);
        
        MenuItem item2 = new MenuItem();
        item2.setId(1);
        item2.setTitle("账号类型");
        item2.setSub("");
        item2.setClickable(false);
        group.addSubMenu(item2);

        MenuItem item3 = new MenuItem();
        item3.setType(6);
        item3.setId(2);
        item3.setClickable(false);
        item3.setTitle("个人主页");
        item3.setSub("");
        group.addSubMenu(item3);

        MenuItem item4 = new MenuItem();
        item4.setId(3);
        item4.setType(5);
        item4.setClickable(false);
        item4.setTitle(getString(R.string.user_info_mark));
        item4.setSub("");
        group.addSubMenu(item4);

        MenuItem item5 = new MenuItem();
        item5.setId(4);
        item5.setType(2);
        item5.setClickable(false);
        item5.setTitle(getString(R.string.newfound_group_new_message));
        item5.setSub("");
        group.addSubMenu(item5);

        MenuItem item6 = new MenuItem();
        item6.setId(5);
        item6.setType(3);
        item6.setClickable(false);
        group.addSubMenu(item6);

        MenuItem item7 = new MenuItem();
        item7.setId(6);
        item7.setType(4);
        item7.setClickable(false);
        group.addSubMenu(item7);


        mAdapter.addMenuGroup(group);
    }

    /**
     * Attached through the adapter. It opens the input dialog for this card's user in comment
     * mode, not reply mode.
     */
    private View.OnClickListener commentOnClickJ = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.comments_write_iv) {
                editTextDialog(mUserId, false);
            }
        }
    };


    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Child clicks do nothing: the looked-up child is discarded, and returning true marks the
     * click as handled.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View v,
                                int groupPosition, int childPosition, long id) {
        mAdapter.getChild(groupPosition, childPosition);
        return true;
    }

    @Override
    public void onPreExe(TaskMethod method) {
    }

    @Override
    public void onSuccess(TaskMethod method, Object result) {
        // A null result is ignored for every method, so no label, toast or finish happens.
        if (result != null) {
            switch (method) {
                case GET_FRIEND_DETAIL:
                    userCardInfo = (UserCardInfo) result;
                    mIsFriend = userCardInfo.getIsfriend();
                    mIsBlack = userCardInfo.getBlack();
                    String type = "";
                    // For isfriend 0, tag "1" makes the add button send an apply; for 1, tag "0"
                    // makes it open the delete dialog. Any other value keeps the previous text and
                    // tag.
                    if (mIsFriend == 0) {
                        mViewFriendBt.setText("加为好友");
                        mViewAddFriend.setTag("1");
                    } else if (mIsFriend == 1) {
                        mViewFriendBt.setText("删除好友");
                        mViewAddFriend.setTag("0");
                    }

                    if (mIsBlack == 0) {
                        mViewShieldFriend.setText("屏蔽好友");
                    } else {
                        mViewShieldFriend.setText("取消屏蔽");
                    }

                    // The positions, not the local names, decide which item gets the data:
                    // getChild(0, 3) is the homepage item and getChild(0, 7) the last untitled
                    // one. Position 4 receives no user data, and position 2 gets only its subtitle
                    // below.
                    MenuItem item0 = (MenuItem) mAdapter.getChild(0, 0);
                    item0.setUserData(userCardInfo);
                    MenuItem item5 = (MenuItem) mAdapter.getChild(0, 5);
                    item5.setUserData(userCardInfo);
                    MenuItem item6 = (MenuItem) mAdapter.getChild(0, 6);
                    item6.setUserData(userCardInfo);
                    MenuItem item7 = (MenuItem) mAdapter.getChild(0, 7);
                    item7.setUserData(userCardInfo);
                    MenuItem item4 = (MenuItem) mAdapter.getChild(0, 3);
                    item4.setUserData(userCardInfo);
                    MenuItem item = (MenuItem) mAdapter.getChild(0, 1);
                    item.setUserData(userCardInfo);

                    // Account type 1 shows "个人" and 2 shows "机构"; any other value leaves the
                    // subtitle empty.
                    if (userCardInfo.getUserprofile().getType() == 1) {
                        type = "个人";
                    } else if (userCardInfo.getUserprofile().getType() == 2) {
                        type = "机构";
                    }
                    mAdapter.getChild(0, 2).setSub(type);
                    // Without keywords, the adapter keeps whatever keyword values it already had.
                    KeyWords keywords = userCardInfo.getUserprofile().getKeywords();
                    if (keywords != null) {
                        mAdapter.setmProvide(keywords.getSale());
                        mAdapter.setmMiddle(keywords.getOther());
                        mAdapter.setmRequest(keywords.getBuy());
                    }
                    // Only item fields changed, not the list itself, so without this call the rows
                    // would keep showing the old values.
                    mAdapter.notifyDataSetChanged();
                    break;

                // After a comment or reply is sent, the detail is fetched again. That rebuilds the
                // labels and item data through the case above.
                case USER_SEND_COMMENT:
                    UserSendCommentInfo info = (UserSendCommentInfo) result;
                    getDataFromServers(TaskMethod.GET_FRIEND_DETAIL);
                    break;
                case USER_REPLY_COMMENT:
                    getDataFromServers(TaskMethod.GET_FRIEND_DETAIL);
                    break;
                case FRIEND_APPLY:
                    Toast.makeText(this, "好友申请已发送", Toast.LENGTH_SHORT).show();
                    break;
                // Block and unblock flip the label directly instead of refetching, so the next
                // click sends the opposite request.
                case FRIEND_BLOCK:
                    Toast.makeText(this, "已屏蔽", Toast.LENGTH_SHORT).show();
                    mViewShieldFriend.setText("取消屏蔽");
                    break;
                case FRIEND_CANCLE_BLOCK:
                    Toast.makeText(this, "已取消屏蔽", Toast.LENGTH_SHORT).show();
                    mViewShieldFriend.setText("屏蔽好友");
                    break;
                case FRIEND_DELETE:
                    // Removes the local friend record and broadcasts "get_friend" with an empty
                    // bundle. It then clears notice history for the same "id@server" address used
                    // to open chats, and closes the card.
                    FriendManager.getInstance(this).delFriend(mUserId + "");
                    Intent intent = new Intent("get_friend");
                    Bundle bundle = new Bundle();
                    intent.putExtras(bundle);
                    sendBroadcast(intent);
                    NoticeManager.getInstance(UserCardActivity.this).delNoticeHisWithSb(mUserId + "@" + LoginUtils.getXmppserversid(UserCardActivity.this));
                    Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();
                    this.finish();
                    break;
                // The image list goes straight to the adapter, independent of whether the detail
                // has arrived.
                case GET_USER_IMGS:
                    UserImgs userImgs = (UserImgs) result;
                    mAdapter.setImgs(userImgs.getList());
                    break;

            }
        }
    }


    @Override
    public boolean onError(TaskMethod method, int errorCode, String errorMessage) {
        // Every failure, whatever the method, only shows the server message; no state or label is
        // rolled back.
        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shows a comment or reply input dialog. With isReply false, userId is the user being
     * commented on and goes out as "touserid"; with true, it is sent as "id" on a reply. Success
     * of either request refetches the detail in onSuccess.
     */
    public void editTextDialog(final long userId, final boolean isReply) {

        /* 取得窗口属性 */
        WindowManager wm = (WindowManager) getSystemService(getApplicationContext().WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        DisplayMetrics DM = new DisplayMetrics();
        display.getMetrics(DM);
        // 屏幕的宽度
        final int mWidth = display.getWidth();
        int mHeight = display.getHeight();
        LayoutInflater li = LayoutInflater.from(this);
        // The layout is inflated twice. This copy is only the initial dialog view; the second copy
        // below replaces the window content after show(). The listeners are bound to the second
        // copy, which is the one displayed.
        final View msgview1 = li.inflate(R.layout.edit_dialog, null);
        final AlertDialog ab = new AlertDialog.Builder(this).create();
        ab.setView(msgview1);
        ab.show();
        View msgview = li.inflate(R.layout.edit_dialog, null);

        WindowManager.LayoutParams lp = ab.getWindow().getAttributes();
        // Sizes are in pixels: on a 1080x1920 screen the dialog is 1040 wide and 960 high.
        lp.width = mWidth - 40; // 宽度
        lp.height = mHeight / 2; // 高
        lp.gravity = Gravity.CENTER;
        Window window = ab.getWindow();
        window.setAttributes(lp);

        window.setContentView(msgview);

        final EditText contentEt = (EditText) msgview.findViewById(R.id.contentEt);
        contentEt.setHint(isReply ? "请输入回复内容" : "请输入评论内容");
        final Button contentSureBt = (Button) msgview.findViewById(R.id.contentSureBt);
        contentSureBt.setText(isReply ? "回复" : "评论");
        final Button contentCancelBt = (Button) msgview.findViewById(R.id.contentCancelBt);
        contentSureBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    String content = contentEt.getText().toString();
                    // Empty input keeps the dialog open and shows a toast. Non-empty text is sent,
                    // and the dialog closes at once without waiting for the response.
                    if (!TextUtils.isEmpty(content)) {
                        JSONObject jsonObject = new JSONObject();
                        if (!isReply) {
                            jsonObject.put("commentcontent", content);
                            jsonObject.put("touserid", userId);
                            TaskMethod.USER_SEND_COMMENT.newRequest(null, UserCardActivity.this, UserCardActivity.this, jsonObject).execute();
                        } else {
                            jsonObject.put("replycontent", content);
                            jsonObject.put("id", userId);
                            TaskMethod.USER_REPLY_COMMENT.newRequest(null, UserCardActivity.this, UserCardActivity.this, jsonObject).execute();
                        }
                        ab.dismiss();
                    } else {
                        Toast.makeText(UserCardActivity.this, "输入内容不能为空", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        contentCancelBt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                closeInput();
                ab.dismiss();
            }
        });
        // A back press or a touch outside also dismisses the dialog, but without calling
        // closeInput as the cancel button does.
        ab.setCancelable(true);
        ab.setCanceledOnTouchOutside(true);
    }

}
