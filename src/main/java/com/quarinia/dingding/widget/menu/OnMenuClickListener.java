/*
 * Callback that PopupMenuH calls with the key of the clicked button.
 */
package com.quarinia.dingding.widget.menu;

public interface OnMenuClickListener {

	public void onMenuClick(int key);

}
