/*
 * Serializable group record: id, name, avatar, description, owner, members, time of the last chat
 * and unread count. owner and members have no setters. members starts as an empty list, and
 * getMembers returns that same list, so members are added or removed through it.
 */
package com.quarinia.dingding.dao.group;

import com.quarinia.dingding.dao.BaseModel;

import java.util.ArrayList;
import java.util.List;

public class GroupInfo extends BaseModel {

	private static final long serialVersionUID = 1L;
	private long groupid;
	private String groupname;
	private String groupavatar;
	private String description;
	private long owner;//群主 userid
	private List<GroupMemberInfo> members = new ArrayList<GroupMemberInfo>();
	private String chattime;//最后一条消息的时间
	/**
	 * A new GroupInfo has groupid, owner and noticenum at 0 until they are set, because Java
	 * numeric fields default to zero.
	 */
	private int noticenum;//未读消息条数

	public long getGroupid() {
		return groupid;
	}
	public void setGroupid(long groupid) {
		this.groupid = groupid;
	}
	public String getGroupname() {
		return groupname;
	}
	public void setGroupname(String groupname) {
		this.groupname = groupname;
	}
	public String getGroupavatar() {
		return groupavatar;
	}
	public void setGroupavatar(String groupavatar) {
		this.groupavatar = groupavatar;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public long getOwner() {
		return owner;
	}
	public List<GroupMemberInfo> getMembers() {
		return members;
	}
	public String getChattime() {
		return chattime;
	}
	public void setChattime(String chattime) {
		this.chattime = chattime;
	}
	public int getNoticenum() {
		return noticenum;
	}
	public void setNoticenum(int noticenum) {
		this.noticenum = noticenum;
	}
}
