/*
 * Serializable holder of notice fields with plain getters and setters, and no method checks status
 * or noticeType against the listed codes. A new Notice has status, noticeType and isfriend at 0,
 * because Java ints default to zero, and its strings are null.
 */
package com.quarinia.dingding.dao.im;

import java.io.Serializable;

/**
 * A row of im_notice: status 1 unread, 0 read; noticeType 2 system, 3 chat, 4 group.
 */
public class Notice implements Serializable {

	private static final long serialVersionUID = 1L;
	private String title;
	private String content;
	private String from;
	private int noticeType;
	private int status;
	/**
	 * noticeTime is kept as a string, so any ordering by it is ordering by text.
	 */
	private String noticeTime;
	private int isfriend;

	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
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
	public int getNoticeType() {
		return noticeType;
	}
	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getNoticeTime() {
		return noticeTime;
	}
	public void setNoticeTime(String noticeTime) {
		this.noticeTime = noticeTime;
	}
	public int getIsfriend() {
		return isfriend;
	}
	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}
}
