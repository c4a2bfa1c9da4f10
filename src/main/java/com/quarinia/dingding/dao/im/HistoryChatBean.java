/*
 * Serializable summary of one conversation: sender and receiver, last content and time, unread
 * count, category and type, the peer's avatar, nickname and gender, a location, and group id and
 * name. It is a plain bean, and no method does more than get or set.
 */
package com.quarinia.dingding.dao.im;

import java.io.Serializable;

/**
 * A conversation's last message, with its count of unread notices.
 */
public class HistoryChatBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String id;
	private String content;
	private String from;
	private String to;
	private String noticeTime;
	/**
	 * Boxed, so setNoticeSum(null) is allowed; getNoticeSum then returns null, and unboxing that
	 * into an int throws NullPointerException.
	 */
	private Integer noticeSum = 0;//未读条数
	/**
	 * mCate and gender are ints and start at 0 until they are set.
	 */
	private int mCate;
	private String mType;
	private String avatar;
	private String nickname;
	private int gender;
	/**
	 * lat and lng stay 0.0 until they are set.
	 */
	private double lat;
	private double lng;
	private String groupId;
	private String groupName;

	/**
	 * id has a setter but no getter in this class.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getTo() {
		return to;
	}
	public void setTo(String to) {
		this.to = to;
	}
	public String getNoticeTime() {
		return noticeTime;
	}
	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}
	public Integer getNoticeSum() {
		return noticeSum;
	}
	public void setNoticeSum(Integer noticeSum) {
		this.noticeSum = noticeSum;
	}
	public int getmCate() {
		return mCate;
	}
	public void setmCate(int mCate) {
		this.mCate = mCate;
	}
	public String getmType() {
		return mType;
	}
	public void setmType(String mType) {
		this.mType = mType;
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
}
