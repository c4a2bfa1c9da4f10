/*
 * Plain serializable bean for one friend entry, with no validation on any setter: a numeric id,
 * the friend's id, avatar, nickname, creation time, a description, an unread count and a gender
 * code.
 */
package com.quarinia.dingding.dao.friend;

import com.quarinia.dingding.dao.BaseModel;

public class FriendInfo extends BaseModel {
	private static final long serialVersionUID = 5957149742430985687L;
	private long id;
	/**
	 * A String kept apart from the numeric id above; nothing in this class links the two.
	 */
	private String friendid;
	private String friendavatar;
	private String friendnickname;
	private String createdon;  //创建时间
	private String des;
	private int noticenum;//未读消息条数
    /**
     * An int code whose values are not interpreted anywhere in this class.
     */
    private int friendgender;

	public int getFriendgender() {
		return friendgender;
	}
	public void setFriendgender(int friendgender) {
		this.friendgender = friendgender;
	}
	public int getNoticenum() {
		return noticenum;
	}
	public void setNoticenum(int noticenum) {
		this.noticenum = noticenum;
	}
	public String getDes() {
		return des;
	}
	public void setDes(String des) {
		this.des = des;
	}
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	public String getFriendid() {
		return friendid;
	}
	public void setFriendid(String friendid) {
		this.friendid = friendid;
	}
	public String getFriendavatar() {
		return friendavatar;
	}
	public void setFriendavatar(String friendavatar) {
		this.friendavatar = friendavatar;
	}
	public String getFriendnickname() {
		return friendnickname;
	}
	public void setFriendnickname(String friendnickname) {
		this.friendnickname = friendnickname;
	}
	public String getCreatedon() {
		return createdon;
	}
	public void setCreatedon(String createdon) {
		this.createdon = createdon;
	}

	
}
