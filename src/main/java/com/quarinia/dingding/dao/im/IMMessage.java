/*
 * Serializable chat message with sender, receiver, group, time, location, direction, send result,
 * type, category, source and the peer's profile. Its only logic is compareTo on the time string;
 * every other member is a plain getter or setter.
 */
package com.quarinia.dingding.dao.im;

import java.io.Serializable;

/**
 * A chat message as kept in im_msg_his / im_msg_grp_his. Sorted by time, oldest first.
 */
public class IMMessage implements Serializable, Comparable<IMMessage> {

	private static final long serialVersionUID = 1L;
	private String content;
	private String fromSubJid;
	private String fromTo;
	private String fromUserId;//群消息的发送者
	private String groupId;
	private String groupName;
	private String group_avatar;
	/**
	 * time is the sort key for compareTo, so how it is formatted decides the order.
	 */
	private String time;
	private double lat;
	private double lng;
	/**
	 * Java ints start at 0, so an unset isReceived, mCate, source or isfriend reads as 0.
	 */
	private int isReceived;//0 收到 1 发出
	private int sendResult;
	/**
	 * mType is a free string and mCate a plain int; nothing in the class checks them against the
	 * values listed in these notes.
	 */
	private String mType;//text image joingroup addfriend ...
	private int mCate;//1 系统 2 公告 3 广告 4 新闻 5 聊天 6 群聊
	private int source;//0 聊天 1 匹配 2 救命
	private String avatar;
	private String nickname;
	private int gender;
	private int isfriend;//0 好友 1 非好友

	/**
	 * Compares character by character, so every time must use one zero-padded format. For example,
	 * "9:05" sorts after "10:00" because '9' > '1'. Both times must be non-null, or
	 * String.compareTo throws NullPointerException.
	 */
	@Override
	public int compareTo(IMMessage another) {
		return time.compareTo(another.time);
	}

	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFromSubJid() {
		return fromSubJid;
	}
	public void setFromSubJid(String fromSubJid) {
		this.fromSubJid = fromSubJid;
	}
	public String getFromTo() {
		return fromTo;
	}
	public void setFromTo(String fromTo) {
		this.fromTo = fromTo;
	}
	public String getFromUserId() {
		return fromUserId;
	}
	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}
	public String getGroupId() {
		return groupId;
	}
	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	public String getGroupName() {
		return groupName;
	}
	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
	public String getGroup_avatar() {
		return group_avatar;
	}
	public void setGroup_avatar(String group_avatar) {
		this.group_avatar = group_avatar;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public double getLat() {
		return lat;
	}
	public void setLat(double lat) {
		this.lat = lat;
	}
	public double getLng() {
		return lng;
	}
	public void setLng(double lng) {
		this.lng = lng;
	}
	public int getIsReceived() {
		return isReceived;
	}
	public void setIsReceived(int isReceived) {
		this.isReceived = isReceived;
	}
	public int getSendResult() {
		return sendResult;
	}
	public void setSendResult(int sendResult) {
		this.sendResult = sendResult;
	}
	public String getmType() {
		return mType;
	}
	public void setmType(String mType) {
		this.mType = mType;
	}
	public int getmCate() {
		return mCate;
	}
	public void setmCate(int mCate) {
		this.mCate = mCate;
	}
	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public String getAvatar() {
		return avatar;
	}
	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public int getGender() {
		return gender;
	}
	public void setGender(int gender) {
		this.gender = gender;
	}
	public int getIsfriend() {
		return isfriend;
	}
	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}
}
