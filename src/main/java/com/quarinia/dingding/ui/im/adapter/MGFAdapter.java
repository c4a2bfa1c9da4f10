/*
 * Renders the children of a grouped menu list, where each child's type decides whether it is a
 * group, a friend, a system or news entry, or a plain section title. getChildViewUserType gets the
 * child and its type from the base adapter, then inflates or reuses a row and fills it from the
 * child's user data. Group, friend and system rows share the chat message item layout and
 * DingDingChatAdapter's CellHolder, while titles use their own layout. Avatars come from the
 * memory and file caches when present, otherwise from ImageLoader. Built-in images are used when
 * no usable path exists.
 */
package com.quarinia.dingding.ui.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarinia.ddlib.view.RoundImageView;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.friend.FriendInfo;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.imgcache.ImageFileCache;
import com.quarinia.dingding.imgcache.ImageMemoryCache;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.util.Utils;
import com.quarinia.dingding.widget.menu.IMenuItem;
import com.quarinia.dingding.widget.menu.MenuGroupAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MGFAdapter extends MenuGroupAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Built once per adapter and passed to Utils.getBitmap on every avatar lookup.
     */
    private ImageMemoryCache memoryCache;
    private ImageFileCache fileCache;

    public MGFAdapter(Context context) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(context);

        this.memoryCache = new ImageMemoryCache(mContext);
        this.fileCache = new ImageFileCache();
    }

    @Override
    public int getChildTypeCount() {
        // Declares five kinds of child views so the list recycles a row only into a child of the
        // same type. The branches below rely on that, since a title row's holder has only
        // titleView set.
        return 5;
    }

    @Override
    protected View getChildViewUserType(int groupPosition, int childPosition,
                                        boolean isLastChild, View convertView, ViewGroup parent) {
        IMenuItem menuItem = getChild(groupPosition, childPosition);
        int type = getChildType(groupPosition, childPosition);
        // Each branch casts the user data to the class its type stands for; a mismatch between
        // type and data throws ClassCastException.
        if (type == 1) {// 处理组
            GroupInfo groupInfo = (GroupInfo) menuItem.getUserData();
            DingDingChatAdapter.CellHolder cell;
            if (convertView == null) {
                cell = new DingDingChatAdapter.CellHolder();
                convertView = mInflater.inflate(R.layout.layout_chat_message_item, null);
                cell.avatarImageView = (RoundImageView) convertView.findViewById(R.id.avatarImageView);
                cell.timeView = (TextView) convertView.findViewById(R.id.time);
                cell.titleView = (TextView) convertView.findViewById(R.id.title);
                cell.desView = (TextView) convertView.findViewById(R.id.des);
                cell.paopao = (TextView) convertView.findViewById(R.id.paopao);
                convertView.setTag(cell);
            } else {
                cell = (DingDingChatAdapter.CellHolder) convertView.getTag();
            }
            // Only visibility is set here; no count is written into the badge.
            if (groupInfo.getNoticenum()>0) {
                cell.paopao.setVisibility(View.VISIBLE);
            }else{
                cell.paopao.setVisibility(View.GONE);
            }
            // A path is used only if it is non-empty and Utils.isImg accepts it; otherwise the
            // built-in group icon replaces any picture left on a recycled row.
            if (!TextUtils.isEmpty(groupInfo.getGroupavatar()) && Utils.isImg(groupInfo.getGroupavatar())) {
                Bitmap b = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext) + groupInfo.getGroupavatar());
                if (b != null) {
                    cell.avatarImageView.setImageBitmap(b);
                } else {
                    ImageLoader.getInstance().displayImage(LoginUtils.getFileserver(mContext) + groupInfo.getGroupavatar(), cell.avatarImageView,
                            DisplayImageOptions.createSimple());
                }

            } else {
                cell.avatarImageView.setImageResource(R.drawable.create_grounp_icon);
            }
            cell.titleView.setText(groupInfo.getGroupname());
            cell.desView.setText(groupInfo.getDescription());
            if (!TextUtils.isEmpty(groupInfo.getChattime())) {
                // Chat time is an epoch-millis string shown as yyyy-MM-dd. If it is empty, the
                // text is cleared.
                cell.timeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.valueOf(groupInfo.getChattime()))));
            } else {
                cell.timeView.setText("");
            }
        } else if (type == 2) {// 处理个人
            FriendInfo friendInfo = (FriendInfo) menuItem.getUserData();
            DingDingChatAdapter.CellHolder cell;
            if (convertView == null) {
                cell = new DingDingChatAdapter.CellHolder();
                convertView = mInflater.inflate(R.layout.layout_chat_message_item, null);
                cell.avatarImageView = (RoundImageView) convertView.findViewById(R.id.avatarImageView);
                cell.timeView = (TextView) convertView.findViewById(R.id.time);
                cell.titleView = (TextView) convertView.findViewById(R.id.title);
                cell.desView = (TextView) convertView.findViewById(R.id.des);
                cell.paopao = (TextView) convertView.findViewById(R.id.paopao);
                convertView.setTag(cell);
            } else {
                cell = (DingDingChatAdapter.CellHolder) convertView.getTag();
            }
            if(friendInfo.getNoticenum()>0){
                cell.paopao.setVisibility(View.VISIBLE);
            }else{
                cell.paopao.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(friendInfo.getFriendavatar()) && Utils.isImg(friendInfo.getFriendavatar())) {
                // The cache key and the ImageLoader address are the same full string: the server
                // address plus the relative avatar path.
                Bitmap b = Utils.getBitmap(memoryCache, fileCache, LoginUtils.getFileserver(mContext) + friendInfo.getFriendavatar());
                if (b != null) {
                    cell.avatarImageView.setImageBitmap(b);
                } else {
                    ImageLoader.getInstance().displayImage(LoginUtils.getFileserver(mContext) + friendInfo.getFriendavatar(), cell.avatarImageView,
                            DisplayImageOptions.createSimple());
                }

            } else {
                // Without a usable avatar the gender picks the image: 1 gives the boy image, 2 the
                // girl image, anything else the default avatar.
                if (friendInfo.getFriendgender() == 1) {
                    cell.avatarImageView.setImageResource(R.drawable.boy);
                } else if (friendInfo.getFriendgender() == 2) {
                    cell.avatarImageView.setImageResource(R.drawable.girl);
                } else {
                    cell.avatarImageView.setImageResource(R.drawable.default_avatar);
                }
            }
            cell.titleView.setText(friendInfo.getFriendnickname());
            cell.desView.setText(friendInfo.getDes());
            // The creation time, not a chat time, fills the date slot for friends, using the same
            // epoch-millis to yyyy-MM-dd formatting as groups.
            if (!TextUtils.isEmpty(friendInfo.getCreatedon())) {
                cell.timeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.valueOf(friendInfo.getCreatedon()))));
            } else {
                cell.timeView.setText("");
            }
        } else if (type == 4) {// 系统消息
            HistoryChatBean systemMsg = (HistoryChatBean) menuItem.getUserData();
            DingDingChatAdapter.CellHolder cell;
            if (convertView == null) {
                cell = new DingDingChatAdapter.CellHolder();
                convertView = mInflater.inflate(R.layout.layout_chat_message_item, null);
                cell.avatarImageView = (RoundImageView) convertView.findViewById(R.id.avatarImageView);
                cell.timeView = (TextView) convertView.findViewById(R.id.time);
                cell.titleView = (TextView) convertView.findViewById(R.id.title);
                cell.desView = (TextView) convertView.findViewById(R.id.des);
                cell.paopao = (TextView) convertView.findViewById(R.id.paopao);
                convertView.setTag(cell);
            } else {
                cell = (DingDingChatAdapter.CellHolder) convertView.getTag();
            }
            // Category 1 is the system message row, whose text depends only on whether notices are
            // pending; every other category is shown as news.
            if (systemMsg.getmCate()==1) {
                cell.titleView.setText("系统消息");
                cell.avatarImageView.setImageResource(R.drawable.message_img);
                // getNoticeSum may be null, so it is checked before comparing; for example null or
                // 0 gives the no-messages text and hides the badge.
                if(systemMsg.getNoticeSum()!=null&&systemMsg.getNoticeSum()>0){
                    cell.desView.setText("您有系统新消息");
                    cell.paopao.setVisibility(View.VISIBLE);
                }else{
                    cell.desView.setText("暂无消息");
                    cell.paopao.setVisibility(View.GONE);
                }
            }else{
                cell.titleView.setText("资讯");
                cell.avatarImageView.setImageResource(R.drawable.message_img);
                if(systemMsg.getNoticeSum()!=null&&systemMsg.getNoticeSum()>0){
                    cell.paopao.setVisibility(View.VISIBLE);
                }else{
                    cell.paopao.setVisibility(View.GONE);
                }
                try {
                    if(systemMsg.getContent()!=null){
                        // News content is a JSON object whose "title" field becomes the
                        // description. optString gives an empty string when the field is missing.
                        // Malformed JSON is only logged and leaves the text unchanged.
                        JSONObject jo = new JSONObject(systemMsg.getContent());
                        if (jo!=null) {
                            cell.desView.setText(jo.optString("title"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // An empty notice time clears the date; otherwise it must be a numeric epoch-millis
            // string.
            if (!TextUtils.isEmpty(systemMsg.getNoticeTime())) {
                cell.timeView.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.valueOf(systemMsg.getNoticeTime()))));
            }else{
                cell.timeView.setText("");
            }

        } else {// 处理组标题
            // Any type other than 1, 2 and 4 is a section header whose user data is the String to
            // show.
            String title = (String) menuItem.getUserData();
            DingDingChatAdapter.CellHolder cell;
            if (convertView == null) {
                cell = new DingDingChatAdapter.CellHolder();
                // The header layout differs from the chat rows, so only titleView is looked up and
                // the other holder fields stay null.
                convertView = mInflater.inflate(R.layout.layout_msg_title, null);
                cell.titleView = (TextView) convertView.findViewById(R.id.group_tv);
                convertView.setTag(cell);

            } else {
                cell = (DingDingChatAdapter.CellHolder) convertView.getTag();
            }
            cell.titleView.setText(title);

        }

        return convertView;
    }

}
