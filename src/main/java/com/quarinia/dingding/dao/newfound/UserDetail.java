/*
 * Full profile of one user as shown on a card: identity and contact fields, coded gender, type and
 * auth status, age, level, region code, homepage, signature and the user's keywords. Every field
 * is read-only here.
 */
package com.quarinia.dingding.dao.newfound;

import com.quarinia.dingding.dao.BaseModel;

public class UserDetail extends BaseModel {

	private static final long serialVersionUID = 1L;
	private String userid;
	private String nickname;
	private String avatar;
	private String mobile;
	private int gender;//1 男 2 女 3 保密
	private int age;
	private int type;//1 个人 2 机构
	private String level;
	private int authstatus;//2 认证
	private String region;//地区码
	private String homepage;
	private String signature;
	/**
	 * A nested KeyWords object that stays null when no value was set, so callers check it before
	 * reading sale, buy or other.
	 */
	private KeyWords keywords;

	public String getUserid() {
		return userid;
	}
	public String getNickname() {
		return nickname;
	}
	public String getAvatar() {
		return avatar;
	}
	public String getMobile() {
		return mobile;
	}
	public int getGender() {
		return gender;
	}
	public int getAge() {
		return age;
	}
	public int getType() {
		return type;
	}
	public String getLevel() {
		return level;
	}
	public int getAuthstatus() {
		return authstatus;
	}
	public String getRegion() {
		return region;
	}
	public String getHomepage() {
		return homepage;
	}
	public String getSignature() {
		return signature;
	}
	public KeyWords getKeywords() {
		return keywords;
	}
}
