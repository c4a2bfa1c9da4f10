/*
 * Holds a named, id-tagged list of menu items that MenuGroupAdapter shows as one group. The list
 * is created lazily on the first add or set, so getMenuItems can return null before then while
 * getCount reports 0.
 */
package com.quarinia.dingding.widget.menu;

import java.util.ArrayList;
import java.util.Collection;

public class MenuGroup{
	private CharSequence mName;
	/**
	 * Stays -1 until set; MenuGroupAdapter picks the group header height from this id.
	 */
	private int mId = -1;
	public int getId() {
		return mId;
	}
	public void setId(int id) {
		this.mId = id;
	} 
	public CharSequence getName() {
		return mName;
	}
	public void setName(CharSequence mCharName) {
		this.mName = mCharName;
	}
	
	private ArrayList<IMenuItem> mMenuItems;
	public MenuGroup(){
		
	}
	
	public void addSubMenu(IMenuItem item){
		if(null == mMenuItems){
			mMenuItems = new ArrayList<IMenuItem>();
		}
		mMenuItems.add(item);
	}
	public void remove(int index){
		if(mMenuItems.size() > index){
			mMenuItems.remove(index);
		}
	}
	public void remove(MenuItem menu){
		mMenuItems.remove(menu);
	}
	public ArrayList<IMenuItem> getMenuItems() {
		return mMenuItems;
	}
	/**
	 * Copies the given items into the group's own list, replacing its old contents; a null
	 * argument leaves the group empty.
	 */
	public void setMenuItems(Collection<? extends IMenuItem> mMenuItems) {
		if(null == this.mMenuItems){
			this.mMenuItems = new ArrayList<IMenuItem>();
		}
		this.mMenuItems.clear();
		if(null != mMenuItems){
			this.mMenuItems.addAll(mMenuItems);
		}
	}
	public int getCount() {
		return null == mMenuItems ?0 :mMenuItems.size();
	}
	public IMenuItem getMenu(int position) {
		return mMenuItems.get(position);
	}
}
