/*
 * Binds a list of recent-chat entries to rows of the chat message item layout, one row per
 * HistoryChatBean. getView inflates or reuses a row and keeps its child views in a CellHolder
 * stored as the view's tag. It then passes the row and its bean to initViewWidget, which fills the
 * time, unread badge, preview text, title and avatar according to the bean's category. The list
 * and the click and long-click listeners come from outside through setters. setNoticeList must run
 * before the adapter is asked for its count, because the list starts null.
 */
package com.quarinia.dingding.ui.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinia.ddlib.view.RoundImageView;
import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.dao.im.JsonMessage;
import com.quarinia.dingding.util.DateUtils;
import com.quarinia.dingding.util.LoginUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class DingDingChatAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater mInflater;
    /**
     * Held by reference, not copied; after replacing or changing it the caller has to call
     * notifyDataSetChanged for the list view to redraw.
     */
    private List<HistoryChatBean> noticeList;
    private View.OnClickListener contacterOnClick;
    private View.OnLongClickListener contacterOnLongClick;

    public DingDingChatAdapter(Context context) {
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * 设置消息列表
     *
     * @param list
     */
    public void setNoticeList(List<HistoryChatBean> list) {
        this.noticeList = list;
    }

    @Override
    public int getCount() {
        return noticeList.size();
    }

    @Override
    public Object getItem(int position) {
        return noticeList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay with an entry when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final HistoryChatBean notice = noticeList.get(position);
        CellHolder cell;
        // A null convertView means no recycled row is available; otherwise the holder stored with
        // setTag saves the findViewById calls.
        if (convertView == null) {
            cell = new CellHolder();
            convertView = mInflater.inflate(R.layout.layout_chat_message_item, null);
            cell.avatarImageView = (RoundImageView) convertView
                    .findViewById(R.id.avatarImageView);
            cell.timeView = (TextView) convertView.findViewById(R.id.time);
            cell.titleView = (TextView) convertView.findViewById(R.id.title);
            cell.desView = (TextView) convertView.findViewById(R.id.des);
            cell.paopao = (TextView) convertView.findViewById(R.id.paopao);
            convertView.setTag(cell);
        } else {
            cell = (CellHolder) convertView.getTag();
        }
        // The bean is stored on the description view's tag, so a listener shared by every row can
        // find which entry a view belongs to.
        cell.desView.setTag(notice);
        initViewWidget(cell, notice);
        // Set on every bind rather than only at inflation, so a recycled row picks up listeners
        // assigned after it was created.
        convertView.setOnClickListener(contacterOnClick);
        convertView.setOnLongClickListener(contacterOnLongClick);
        return convertView;
    }

    public void setOnClickListener(View.OnClickListener onClickListener) {
        this.contacterOnClick = onClickListener;
    }

    public void setOnLongClickListener(View.OnLongClickListener onLongClickListener) {
        this.contacterOnLongClick = onLongClickListener;
    }

    /**
     * 设置View的属性
     *
     * @param holder
     * @param notice
     */
    private void initViewWidget(CellHolder holder, HistoryChatBean notice) {
        // An empty time becomes "0", the epoch; a non-empty one must parse as a decimal long or
        // parseLong throws.
        holder.timeView.setText(DateUtils.getFormatHourTime(Long.parseLong(TextUtils.isEmpty(notice.getNoticeTime()) ? "0"
                : notice.getNoticeTime())));
        Integer ppCount = notice.getNoticeSum();
        // Both branches set visibility because a recycled row may still show the badge of its
        // previous entry; for example a sum of 3 shows "3", while null or 0 hides the badge.
        if (ppCount != null && ppCount > 0) {
            holder.paopao.setText(ppCount + "");
            holder.paopao.setVisibility(View.VISIBLE);
        } else {
            holder.paopao.setVisibility(View.GONE);
        }
        // Categories 1 to 4 show a fixed label, and 5 and 6 carry a JSON message whose body is
        // shown. If parsing throws, the raw content stays. Any other category leaves the text
        // empty.
        String content = "";
        if (notice.getmCate() == 1 || notice.getmCate() == 2 || notice.getmCate() == 3 || notice.getmCate() == 4) {
            content = "系统通知";
        } else if (notice.getmCate() == 5 || notice.getmCate() == 6) {
            content = notice.getContent();
            try {
                JsonMessage jsonMessage = JsonMessage.parse(content);
                content = jsonMessage.body;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        holder.desView.setText(content);
        String title = "";
        // Categories 1 to 4 get the built-in avatar here, 5 and 6 the default one of a user or a
        // group until the loader below replaces it.
        if (notice.getmCate() == 1) {
            title = "系统通知";
            holder.avatarImageView.setImageResource(R.drawable.message_img);
        } else if (notice.getmCate() == 2 || notice.getmCate() == 3 || notice.getmCate() == 4) {
            title = "资讯";
            holder.avatarImageView.setImageResource(R.drawable.message_img);
        } else if (notice.getmCate() == 5) {
            title = notice.getNickname();
            holder.avatarImageView.setImageResource(R.drawable.default_avatar);
        } else if (notice.getmCate() == 6) {
            title = notice.getGroupName();
            holder.avatarImageView.setImageResource(R.drawable.create_grounp_icon);
        }
        holder.titleView.setText(title);
        // The avatar is a path relative to the file server. A non-empty avatar replaces the
        // built-in image even for categories 1 to 4; an empty one stops a load for the row before.
        if (!TextUtils.isEmpty(notice.getAvatar()))
            ImageLoader.getInstance().displayImage(LoginUtils.getFileserver(context) + notice.getAvatar(), holder.avatarImageView, DisplayImageOptions.createSimple());
        else
            ImageLoader.getInstance().cancelDisplayTask(holder.avatarImageView);
    }

    /**
     * Views of one row, looked up once at inflation; MGFAdapter also uses this holder for its
     * chat-style rows.
     */
    static class CellHolder {
        TextView titleView;
        RoundImageView avatarImageView;
        TextView timeView;
        TextView newDate;
        TextView desView;
        TextView paopao;
    }

}
