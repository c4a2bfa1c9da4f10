/*
 * Mutable IMenuItem backed by plain fields. A new item is clickable, has normal type, has id -1
 * and has icon 0, which the adapters treat as no icon.
 */
package com.quarinia.dingding.widget.menu;

public class MenuItem implements IMenuItem{
	/**
	 * Drawable resource id for the left side of the title; the adapters draw it only when it is
	 * above 0.
	 */
	private int mRsidLeftDraw;
	private boolean mbClickable = true;
	private CharSequence mCharTitle;
	private CharSequence mCharSub;
	private int mType = MENU_TYPE_NORMAL;
	/**
	 * Arbitrary caller data carried along with the item.
	 */
	private Object mUserData;
	private int mId = -1;
	@Override
	public int getIcon() {
		return mRsidLeftDraw;
	}
	public void setIcon(int resId) {
		this.mRsidLeftDraw = resId;
	}
	@Override
	public boolean isClickable() {
		return mbClickable;
	}
	public void setClickable(boolean enable) {
		this.mbClickable = enable;
	}
	@Override
	public CharSequence getTitle() {
		return mCharTitle;
	}
	public void setTitle(CharSequence mCharTitle) {
		this.mCharTitle = mCharTitle;
	}
	@Override
	public CharSequence getSub() {
		return mCharSub;
	}
	@Override
	public void setSub(CharSequence mCharSub) {
		this.mCharSub = mCharSub;
	}
	@Override
	public int getType() {
		return mType;
	}
	public void setType(int mType) {
		this.mType = mType;
	}
	
	@Override
	public Object getUserData() {
		return mUserData;
	}
	public void setUserData(Object mUserData) {
		this.mUserData = mUserData;
	}
	@Override
	public int getMenuId() {
		return mId;
	}
	public void setId(int mId) {
		this.mId = mId;
	}
}
