/*
 * Horizontal strip of buttons shown as a drop-down under a given view. setMenuItems inflates one
 * button per PopMenuInfo, with its text and background. A click reports that entry's key to the
 * listener set with setOnClickListener and then closes the popup.
 */
package com.quarinia.dingding.widget.menu;

import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.quarinia.dingding.R;

import java.util.ArrayList;

public class PopupMenuH extends PopupWindow {
	private OnMenuClickListener mClickListener;
	private LinearLayout mLayout;
	private View mViewParent;
	private LayoutInflater mInflater = null;

	public PopupMenuH(View view) {
		super(view.getContext());
		// The window wraps its buttons in both directions instead of using fixed sizes.
		setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new BitmapDrawable());
		// Focusable, so the popup takes key input, such as back, while it is open.
		setFocusable(true);
		mViewParent = view;
		mInflater = LayoutInflater.from(view.getContext());
		mLayout = new LinearLayout(view.getContext());
		mLayout.setGravity(Gravity.CENTER_VERTICAL);
		mLayout.setOrientation(LinearLayout.HORIZONTAL);
		mLayout.setBackgroundResource(R.drawable.mymembershipcard_popupwindow_bg);
		setContentView(mLayout);

	}

	/**
	 * set the menu item
	 * 
	 */
	public void setMenuItems(ArrayList<PopMenuInfo> menuInfos) {
		// Each call appends buttons after any already present; the layout is not cleared first.
		for (final PopMenuInfo menuInfo : menuInfos) {
			Button button = (Button) mInflater.inflate(R.layout.menu_button, mLayout, false);
			button.setBackgroundResource(menuInfo.getBackground());
			button.setText(menuInfo.getContent());
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener is looked up at click time, so it can be set after the buttons
					// are made; without one, a click only dismisses the popup.
					if (mClickListener != null) {
						mClickListener.onMenuClick(menuInfo.getkey());
					}
					PopupMenuH.this.dismiss();
				}
			});

			mLayout.addView(button);
		}

	}

	/**
	 * set the listener for clicks on the buttons
	 * 
	 */
	public void setOnClickListener(OnMenuClickListener listener) {
		mClickListener = listener;
	}

	/**
	 * show the menu below the parent view
	 */
	public void show() {
		showAsDropDown(mViewParent);
	}

}
