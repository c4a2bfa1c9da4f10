/*
 * Shows an expandable list with four sections: news, system messages, joined groups and friends.
 * init builds the sections, registers a broadcast receiver, asks the server for the group and
 * friend lists, and queues a read of the local message store. Each server reply in onSuccess
 * rebuilds its section's rows, then getHistoryChat copies the latest stored message into those
 * rows. Every store read runs on one background executor. Its results are posted to the main
 * thread through a Handler, followed by a notifyDataSetChanged. Broadcasts and results from the
 * chat screens trigger the same reloads. getSystemMessage must add the first child of sections 0
 * and 1 before msgReceive updates those children.
 */
package com.quarinia.dingding.ui.im.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.friend.FriendInfo;
import com.quarinia.dingding.dao.friend.SearchFriendInfo;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.dao.group.SearchGroupInfo;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.global.HttpConstants;
import com.quarinia.dingding.manager.FriendManager;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.FragmentTransform;
import com.quarinia.dingding.ui.chatgroup.ChatingGroupActivity;
import com.quarinia.dingding.ui.chatgroup.fragment.NewChatGroupFragment;
import com.quarinia.dingding.ui.chatgroup.fragment.SearchChatGroupFragment;
import com.quarinia.dingding.ui.im.ChatingActivity;
import com.quarinia.dingding.ui.im.IMChatListActivity;
import com.quarinia.dingding.ui.im.adapter.MGFAdapter;
import com.quarinia.dingding.util.JumpCenter;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;
import com.quarinia.dingding.widget.TitleButton;
import com.quarinia.dingding.widget.menu.IMenuItem;
import com.quarinia.dingding.widget.menu.MenuGroup;
import com.quarinia.dingding.widget.menu.MenuItem;
import com.quarinia.dingding.widget.menu.MenuListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives server replies for the group and friend list requests, and handles clicks on list rows.
 */
public class IMChatListFragment extends BaseFragment implements IRequestCallback,
        ExpandableListView.OnChildClickListener {

    private MenuListView mMenuListView;
    private MGFAdapter mAdapter;

    /**
     * The four sections, shown in the order initMenus adds them (0 news, 1 system, 2 groups, 3
     * friends); onChildClick and the getChild calls rely on those positions.
     */
    private MenuGroup mNewsMsg = new MenuGroup();
    private MenuGroup mSystemMsg = new MenuGroup();
    private MenuGroup mGroup = new MenuGroup();
    private MenuGroup mFriend = new MenuGroup();

    /**
     * Hold the lists from the latest server reply; each reply replaces them.
     */
    private List<FriendInfo> friendlist;
    private List<GroupInfo> grouplist;
    private TitleButton mCreatGroup;

    /**
     * Registered in initData and unregistered in onDestroy.
     */
    private ChatterReceiver receiver = null;
    // One thread for all reads of the message store, so they run in the order they are asked for.
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();


    @Override
    protected void localOnCreate(Bundle savedInstanceState) {
        init();
    }

    /**
     * The order matters: initData creates mAdapter before initMenus adds sections to it and before
     * setAdapter; findViewByIds must run before setAdapter. The two server requests reply later in
     * onSuccess, and getSystemMessage only queues a background read.
     */
    public void init() {
        setContentView(R.layout.layout_msg_gro_fri_fragment);
        initData();
        initTitle();
        findViewByIds();
        initMenus();
        mMenuListView.setAdapter(mAdapter);
        setListenders();

        getDataFromServers(TaskMethod.GET_JOIN_GROUP_LIST);
        getDataFromServers(TaskMethod.GET_FRIEND_LIST);

        getSystemMessage();
    }

    protected void initData() {
        receiver = new ChatterReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("chat.newmessage");
        filter.addAction("group.newmessage");
        filter.addAction("system.newmessage");
        filter.addAction("update_friend");
        filter.addAction("update_group");
        filter.addAction("update_system");
        filter.addAction("get_group");
        filter.addAction("get_friend");

        // From API 33 a runtime receiver must state whether it is exported; NOT_EXPORTED limits it
        // to broadcasts from this app. On older versions, senders must hold the app's message
        // permission instead.
        if (Build.VERSION.SDK_INT >= 33)
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        else
            getActivity().registerReceiver(receiver, filter, HttpConstants.MESSAGE_PERMISSION, null);
        // Created here because initMenus and setAdapter in init both need it.
        mAdapter = new MGFAdapter(getContext());
    }

    protected void initTitle() {
        setTitle(R.string.app_name);
        setLeft("");

        getRightButton().setPadding(10, 10, 10, 10);

        getRightButton().setImageResource(R.drawable.search_group_icon);
        ((ViewGroup.MarginLayoutParams) getRightButton().getLayoutParams()).rightMargin = 0;
        // Changing the margin through the existing LayoutParams does not relayout the button by
        // itself, so a layout pass is requested.
        getRightButton().requestLayout();

        mCreatGroup = new TitleButton(getActivity());
        mCreatGroup.setBackgroundResource(R.drawable.login_bt_selector2);
        mCreatGroup.setPadding(10, 10, 10, 10);
        mCreatGroup.setImageResource(R.drawable.grounpnew_icon);
        mCreatGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment newChatGroupFragment = new NewChatGroupFragment();
                // Request code 91 is handled in onActivityResult, which reloads the group list on
                // RESULT_OK.
                newChatGroupFragment.setTargetFragment(IMChatListFragment.this, 91);
                FragmentTransform.showFragments(getFragmentManager(), newChatGroupFragment, IMChatListActivity.FRAGMENT_NEW_CHAT_GROUP, true);
            }
        });
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER_VERTICAL;
        // Index getChildCount() - 1 inserts the button just before the title bar's current last
        // child.
        getTitleBarView().addView(mCreatGroup, getTitleBarView().getChildCount() - 1, params);

        setRight(null);
    }

    protected void findViewByIds() {
        mMenuListView = (MenuListView) findViewById(R.id.menu_lsv);
    }

    private void initMenus() {
        // Every section gets id 0; only the order of addMenuGroup sets each section's position.
        mNewsMsg.setId(0);
        mNewsMsg.setName("资讯");
        mAdapter.addMenuGroup(mNewsMsg);

        mSystemMsg.setId(0);
        mSystemMsg.setName("系统消息");
        mAdapter.addMenuGroup(mSystemMsg);

        mGroup.setId(0);
        mGroup.setName("群组");
        mAdapter.addMenuGroup(mGroup);

        mFriend.setId(0);
        mFriend.setName("好友");
        mAdapter.addMenuGroup(mFriend);
    }

    protected void setListenders() {
        mMenuListView.setOnChildClickListener(this);
    }

    @Override
    protected void onRightClick(View view) {
        super.onRightClick(view);
        Fragment searchChatGroupFragment = new SearchChatGroupFragment();
        searchChatGroupFragment.setTargetFragment(this, 92);
        FragmentTransform.showFragments(getFragmentManager(), searchChatGroupFragment, IMChatListActivity.FRAGMENT_SEARCH_CHAT_GROUP, true);
    }

    @Override
    public void onPreExe(TaskMethod method) {

    }

    @Override
    public void onSuccess(TaskMethod method, Object result) {
        // A null result is ignored, so the section keeps its old rows.
        if (result != null) {
            switch (method) {
                case GET_JOIN_GROUP_LIST:
                    // Rows are cleared before rebuilding, so a repeated reply does not duplicate
                    // them.
                    if (mGroup.getMenuItems() != null) {
                        mGroup.getMenuItems().clear();
                    }
                    SearchGroupInfo searchGroupInfo = (SearchGroupInfo) result;
                    grouplist = searchGroupInfo.getList();

                    // A type 3, non-clickable header row goes first, and only when there is at
                    // least one group. getGroupChilds skips index 0 because of this header. For
                    // example, 2 groups give 3 children, and indices 1 and 2 hold the GroupInfo
                    // objects.
                    MenuItem groupItem = new MenuItem();
                    groupItem.setType(3);
                    groupItem.setClickable(false);
                    groupItem.setUserData("群组");
                    if (grouplist.size() > 0) {
                        mGroup.addSubMenu(groupItem);
                    }

                    for (GroupInfo groupInfo : grouplist) {
                        MenuItem groupItem1 = new MenuItem();
                        groupItem1.setType(1);
                        groupItem1.setClickable(true);
                        groupItem1.setUserData(groupInfo);
                        mGroup.addSubMenu(groupItem1);
                    }
                    mAdapter.notifyDataSetChanged();
                    // The rebuilt rows carry no last-message data, so the stored history is merged
                    // again after each reply.
                    getHistoryChat();
                    break;
                case GET_FRIEND_LIST:
                    if (mFriend.getMenuItems() != null) {
                        mFriend.getMenuItems().clear();
                    }
                    SearchFriendInfo searchFriendInfo = (SearchFriendInfo) result;
                    friendlist = searchFriendInfo.getList();
                    MenuItem friendItem = new MenuItem();
                    friendItem.setType(3);
                    friendItem.setClickable(false);
                    friendItem.setUserData("好友");
                    // The same header rule as the group section: a header is added only for a
                    // non-empty list, and rows start at index 1.
                    if (friendlist.size() > 0) {
                        mFriend.addSubMenu(friendItem);
                    }
                    for (FriendInfo friendInfo : friendlist) {
                        // Each friend from the reply is also written to local storage through
                        // FriendManager.
                        FriendManager.getInstance(getContext()).saveOrUpdateFriend(friendInfo);
                        MenuItem friendItem1 = new MenuItem();
                        friendItem1.setType(2);
                        friendItem1.setClickable(true);
                        friendItem1.setUserData(friendInfo);
                        mFriend.addSubMenu(friendItem1);
                    }
                    mAdapter.notifyDataSetChanged();
                    getHistoryChat();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onError(TaskMethod method, int errorcoode, String errorMessage) {
        return false;
    }

    /**
     * Only the group list request is paged, so every other method sends an empty JSON object. The
     * reply comes back to onSuccess or onError, because this fragment is passed as the callback.
     */
    protected void getDataFromServers(TaskMethod method) {
        JSONObject params=new JSONObject();
        switch (method) {
            case GET_JOIN_GROUP_LIST:
                try {
                    // A JSONException from put is only printed, and the request is still sent.
                    params.put("pagesize", HttpConstants.PAGE_SIZE);
                    params.put("page", HttpConstants.PAGE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        method.newRequest(null, getContext(), this,params).execute();
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The switch relies on the section order set in initMenus. In sections 2 and 3 the header
        // at child 0 has a String as user data rather than a GroupInfo or FriendInfo.
        IMenuItem item = mAdapter.getChild(groupPosition, childPosition);
        switch (groupPosition) {
            case 0://资讯
                // Child 0 of the news section holds the HistoryChatBean set by getSystemMessage or
                // msgReceive.
                HistoryChatBean newsMsg = (HistoryChatBean) item
                        .getUserData();
                Bundle bundle = new Bundle();
                bundle.putSerializable("HistoryChatBean", newsMsg);
                JumpCenter.jump2MsgInfomaionActivity(getActivity(), false, bundle);
                break;
            case 1://系统消息
                // The clicked item is not used; every system message child opens the same list
                // screen.
                JumpCenter.jump2SysMsgListActivity(getActivity(), null);
                break;
            case 2://消息群组
            {
                GroupInfo groupInfo = (GroupInfo) item
                        .getUserData();
                Bundle bundle2 = new Bundle();
                bundle2.putSerializable("groupInfo", groupInfo);
                Intent groupIntent = new Intent(getActivity(),
                        ChatingGroupActivity.class);
                groupIntent.putExtras(bundle2);
                // Request code 89 reloads the group list when the chat returns RESULT_OK.
                startActivityForResult(groupIntent, 89);
            }
            break;
            case 3://消息好友
                FriendInfo friendInfo = (FriendInfo) item
                        .getUserData();
                Intent friendIntent = new Intent(getActivity(), ChatingActivity.class);
                friendIntent.putExtra("nickName", friendInfo.getFriendnickname());
                // The chat target is the friend id joined to the server id with "@". For example,
                // friend id 42 and server id "host" give "42@host".
                friendIntent.putExtra("to",
                        friendInfo.getFriendid() + "@"
                                + LoginUtils.getXmppserversid(getContext()));
                // Request code 86 reloads the friend list when the chat returns RESULT_OK.
                startActivityForResult(friendIntent, 86);
                break;
            default:
                break;
        }
        // Returning true marks every child click as handled.
        return true;
    }

    //收到新消息后更新
    protected void msgReceive() {
        // The Handler binds to the calling thread's looper, so this method must be called on the
        // main thread. The receiver's onReceive runs there, because it was registered without a
        // scheduler Handler.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mAdapter.notifyDataSetChanged();
            }
        };
        // The task is queued behind any earlier store reads, so it sees their effects in order.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<HistoryChatBean> newsMessages = MessageManager.getInstance(getActivity()).getNewsMsg();
                final List<HistoryChatBean> sysMessages = MessageManager.getInstance(getActivity()).getNewsSystemMsg();
                final List<HistoryChatBean> groupMessages = MessageManager.getInstance(getActivity()).getRecentContactsGroupWithLastMsg();
                final List<HistoryChatBean> friendMessages = MessageManager.getInstance(getActivity()).getFriendLastMsg();
                // The rows are changed on the main thread, which draws them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // This updates the existing first child of sections 0 and 1 in place rather
                        // than adding one. getSystemMessage's task ran before on the same executor
                        // and posted the adding of those children first.
                        MenuItem newsitem = (MenuItem) mAdapter.getChild(0, 0);
                        // When the store has no news, the existing news child keeps its current
                        // data.
                        if (newsMessages.size() > 0) {
                            newsitem.setUserData(newsMessages.get(0));
                        }
                        MenuItem system = (MenuItem) mAdapter.getChild(1, 0);
                        if (sysMessages.size() > 0) {
                            system.setUserData(sysMessages.get(0));
                        } else {
                            // An empty system store gives the same placeholder (category 1) that
                            // getSystemMessage uses.
                            HistoryChatBean sysmsg = new HistoryChatBean();
                            sysmsg.setmCate(1);
                            system.setUserData(sysmsg);
                        }

                        // The return values are not used; these calls only apply the setters to
                        // the row data read from sections 2 and 3.
                        createGroupList(getGroupChilds(mAdapter, 2), groupMessages);
                        createFriendList(getFriendChilds(mAdapter, 3), friendMessages);
                    }
                });
                // The message goes to the same queue after the posted Runnable, so
                // notifyDataSetChanged runs after the rows have changed.
                handler.sendEmptyMessage(0);
            }
        });
    }


    // 获取系统消息
    private void getSystemMessage() {
        // Called once, from init. It adds exactly one child to each of sections 0 and 1, so
        // msgReceive and onChildClick can always read child index 0 there.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mAdapter.notifyDataSetChanged();
            }
        };
        // This task is the first store read queued on the executor, so it runs before any
        // msgReceive task.
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<HistoryChatBean> sysMessages = MessageManager.getInstance(getActivity()).getNewsSystemMsg();
                final List<HistoryChatBean> newsMessages = MessageManager.getInstance(getActivity()).getNewsMsg();
                // The children are added on the main thread, which draws the list.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (sysMessages.size() > 0) {

                            MenuItem sysItem = new MenuItem();
                            sysItem.setType(4);
                            sysItem.setClickable(true);
                            sysItem.setUserData(sysMessages.get(0));
                            mSystemMsg.addSubMenu(sysItem);
                        } else {
                            // An empty system store still gets a clickable row, with a placeholder
                            // of category 1.
                            HistoryChatBean sysmsg = new HistoryChatBean();
                            MenuItem sysItem = new MenuItem();
                            sysItem.setType(4);
                            sysItem.setClickable(true);
                            sysmsg.setmCate(1);
                            sysItem.setUserData(sysmsg);
                            mSystemMsg.addSubMenu(sysItem);
                        }
                        if (newsMessages.size() > 0) {
                            MenuItem sysItem = new MenuItem();
                            sysItem.setType(4);
                            sysItem.setClickable(true);
                            sysItem.setUserData(newsMessages.get(0));
                            mNewsMsg.addSubMenu(sysItem);
                        } else {
                            // An empty news store gets a placeholder whose content is set to "".
                            HistoryChatBean newmsg = new HistoryChatBean();
                            MenuItem sysItem = new MenuItem();
                            sysItem.setType(4);
                            sysItem.setClickable(true);
                            newmsg.setContent("");
                            sysItem.setUserData(newmsg);
                            mNewsMsg.addSubMenu(sysItem);
                        }
                    }
                });
                // Queued after the posted Runnable, so the adapter refreshes once both new
                // children are present.
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Copies last-message data into the existing group and friend rows without adding or removing
     * rows.
     */
    private void getHistoryChat() {
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                mAdapter.notifyDataSetChanged();
            }
        };
        singleThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final List<HistoryChatBean> groupMessages = MessageManager.getInstance(getActivity()).getRecentContactsGroupWithLastMsg();
                final List<HistoryChatBean> friendMessages = MessageManager.getInstance(getActivity()).getFriendLastMsg();
                // The sections are read and changed on the main thread, where onSuccess rebuilds them.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        createGroupList(getGroupChilds(mAdapter, 2), groupMessages);
                        createFriendList(getFriendChilds(mAdapter, 3), friendMessages);
                    }
                });
                handler.sendEmptyMessage(0);
            }
        });
    }

    protected List<GroupInfo> createGroupList(List<GroupInfo> list, List<HistoryChatBean> groupMessages) {
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < groupMessages.size(); j++) {
                if (list.get(i).getGroupid() == Long.valueOf(groupMessages.get(j).getGroupId().split("@")[0]).longValue()) {
                    list.get(i).setChattime(groupMessages.get(j).getNoticeTime());
                    // Image content is shown as the label "[图片]" instead of the raw content.
                    if (Utils.isImg(groupMessages.get(j).getContent())) {
                        list.get(i).setDescription("[图片]");
                    } else {
                        list.get(i).setDescription(groupMessages.get(j).getContent());
                    }
                    list.get(i).setNoticenum(groupMessages.get(j).getNoticeSum());
                }
            }
        }
        return list;
    }

    /**
     * A friend matches a message by equal nickname, or by friend id equal to the part before "@"
     * in the sender or receiver. For example, id 42 matches from "42@host". As with groups, the
     * last matching message wins, and a null nickname allows only the id checks.
     */
    protected List<FriendInfo> createFriendList(List<FriendInfo> list, List<HistoryChatBean> friendMessages) {
        HistoryChatBean bean = new HistoryChatBean();
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < friendMessages.size(); j++) {
                bean = friendMessages.get(j);
                if (list.get(i).getFriendnickname() != null) {
                    if (list.get(i).getFriendnickname().equals(friendMessages.get(j).getNickname()) ||
                            (list.get(i).getFriendid() + "").equals(friendMessages.get(j).getFrom().split("@")[0]) ||
                            (list.get(i).getFriendid() + "").equals(friendMessages.get(j).getTo().split("@")[0])) {
                        list.get(i).setCreatedon(friendMessages.get(j)
                                .getNoticeTime());
                        if (Utils.isImg(friendMessages.get(j).getContent())) {
                            list.get(i).setDes("[图片]");
                        } else {
                            list.get(i).setDes(friendMessages.get(j).getContent());
                        }
                        list.get(i).setNoticenum(friendMessages.get(j).getNoticeSum());
                    }
                } else {

                    if ((list.get(i).getFriendid() + "").equals(friendMessages.get(j).getFrom().split("@")[0]) ||
                            (list.get(i).getFriendid() + "").equals(friendMessages.get(j).getTo().split("@")[0])) {
                        list.get(i).setCreatedon(friendMessages.get(j)
                                .getNoticeTime());
                        if (Utils.isImg(friendMessages.get(j).getContent())) {
                            list.get(i).setDes("[图片]");
                        } else {
                            list.get(i).setDes(friendMessages.get(j).getContent());
                        }
                        list.get(i).setNoticenum(friendMessages.get(j).getNoticeSum());
                    }
                }
            }
        }
        return list;
    }

    /**
     * Starts at index 1 to skip the header row added in onSuccess. An empty section has count 0,
     * so the result is an empty list. Every child after the header must carry a GroupInfo for the
     * cast to succeed.
     */
    protected List<GroupInfo> getGroupChilds(MGFAdapter mAdapter, int groupPosition) {
        List<GroupInfo> list = new ArrayList<>();
        int count = mAdapter.getChildrenCount(groupPosition);
        for (int i = 1; i < count; i++) {
            IMenuItem item = mAdapter.getChild(groupPosition, i);
            GroupInfo groupInfo = (GroupInfo) item.getUserData();
            list.add(groupInfo);
        }
        return list;
    }

    /**
     * The same scheme as getGroupChilds: the header is skipped, and every later child must carry a
     * FriendInfo.
     */
    protected List<FriendInfo> getFriendChilds(MGFAdapter mAdapter,
                                               int groupPosition) {
        List<FriendInfo> list = new ArrayList<FriendInfo>();
        int count = mAdapter.getChildrenCount(groupPosition);
        for (int i = 1; i < count; i++) {
            IMenuItem item = mAdapter.getChild(groupPosition, i);
            FriendInfo friendInfo = (FriendInfo) item.getUserData();
            list.add(friendInfo);
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver is unregistered before the executor shuts down. A broadcast after shutdown
        // would submit to a shut-down executor, which throws RejectedExecutionException.
        getActivity().unregisterReceiver(receiver);
        // shutdown lets queued reads finish but accepts no new tasks.
        singleThreadExecutor.shutdown();
    }

    private class ChatterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Message and update broadcasts only reload rows from the local store.
            if ("chat.newmessage".equals(action)
                    || "group.newmessage".equals(action)
                    || "system.newmessage".equals(action)
                    || "update_friend".equals(action)
                    || "update_system".equals(action)
                    || "update_group".equals(action)) {
                msgReceive();
            } else if ("get_group".equals(action)) {
                // Group and friend broadcasts also fetch the list from the server again. Its reply
                // later rebuilds the section, then merges the history once more.
                msgReceive();
                getDataFromServers(TaskMethod.GET_JOIN_GROUP_LIST);
            } else if ("get_friend".equals(action)) {
                msgReceive();
                getDataFromServers(TaskMethod.GET_FRIEND_LIST);
            }
        }
    }

    /**
     * Only a successful reconnect resets the title; a failure leaves it as it is.
     */
    protected void handReConnect(boolean isSuccess) {
        if (isSuccess) {
            setTitle(R.string.app_name);
        }
    }


    @Override
    protected boolean onBackPressed() {
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK leads to a reload. Codes 89 and 91 reload groups, 86 reloads friends, and
        // any other code is ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 89:
                    getDataFromServers(TaskMethod.GET_JOIN_GROUP_LIST);
                    break;
                case 86:
                    getDataFromServers(TaskMethod.GET_FRIEND_LIST);
                    break;
                case 91:
                    getDataFromServers(TaskMethod.GET_JOIN_GROUP_LIST);
                    break;
                default:
                    break;
            }
        }
    }
}
