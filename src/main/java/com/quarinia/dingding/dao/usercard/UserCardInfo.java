/*
 * Data for one user's card: a block flag, a friend flag, profile details, a status entry, the
 * groups joined and comments. The two lists start empty, while userprofile and status start null
 * until set.
 */
package com.quarinia.dingding.dao.usercard;

import com.quarinia.dingding.dao.BaseModel;
import com.quarinia.dingding.dao.group.GroupInfo;
import com.quarinia.dingding.dao.newfound.UserDetail;

import java.util.ArrayList;
import java.util.List;

public class UserCardInfo extends BaseModel{

	private static final long serialVersionUID = 1358902441698836265L;

	/**
	 * Int flag with no range check; only its getter and setter touch it.
	 */
	private int black;
	/*
	 * 0：未成为好友，1：已是好友
	 */
	private int isfriend;
	private UserDetail userprofile;
	/**
	 * Holds a UserSpeakInfo, not an int code like black and isfriend.
	 */
	private UserSpeakInfo status;
	private List<GroupInfo> joingroups=new ArrayList<GroupInfo>();//--群组列表 
	private List<UserCommentItemInfo> comments =new ArrayList<UserCommentItemInfo>();//--用户留言列表
	public int getBlack() {
		return black;
	}
	public void setBlack(int black) {
		this.black = black;
	}
	public UserDetail getUserprofile() {
		return userprofile;
	}
	public void setUserprofile(UserDetail userprofile) {
		this.userprofile = userprofile;
	}
	public UserSpeakInfo getStatus() {
		return status;
	}
	public void setStatus(UserSpeakInfo status) {
		this.status = status;
	}
	public List<GroupInfo> getJoingroups() {
		return joingroups;
	}
	public void setJoingroups(List<GroupInfo> joingroups) {
		this.joingroups = joingroups;
	}
	public List<UserCommentItemInfo> getComments() {
		return comments;
	}
	public void setComments(List<UserCommentItemInfo> comments) {
		this.comments = comments;
	}
	public int getIsfriend() {
		return isfriend;
	}
	public void setIsfriend(int isfriend) {
		this.isfriend = isfriend;
	}
	
	
}
