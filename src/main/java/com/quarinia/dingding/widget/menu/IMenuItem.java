/*
 * Contract the menu adapters read to render one row; only the sub text can be changed after
 * creation.
 */
package com.quarinia.dingding.widget.menu;

public interface IMenuItem {
	 int MENU_TYPE_NORMAL = 0;
	 int getIcon() ;
	  boolean isClickable() ;
	  CharSequence getTitle() ;
	  CharSequence getSub() ;
	  void setSub(CharSequence sub) ;
	  int getType();
	  Object getUserData();
	  int getMenuId();
}
