/*
 * Popup window around a caller-supplied content view. The constructor sizes it, and
 * setClickListenerOn wires views inside that content by id. show places the popup at absolute
 * coordinates over the parent view's window, and dismiss notifies the optional listener before
 * closing.
 */
package com.quarinia.dingding.widget.menu;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Popup menu showing a given content view.
 * use the function setClickListenerOn to set the click listener of a view in it.
 *
 */


public class PopOpMenu extends PopupWindow {

	private Context context;
	private View self;
	private View anchor;
	private PopOpMenuDismissListener listener;

	public PopOpMenu(View parent, View view, int w, int h) {
		super(parent);
		this.anchor = parent;
		this.context = parent.getContext();
		self = view;
		initView(view, w, h);
	}

	/**
	 * Overloads rather than replaces PopupWindow's own dismiss-listener setter; this listener is
	 * called only from the overridden dismiss.
	 */
	public void setOnDismissListener(PopOpMenuDismissListener listener) {
		this.listener = listener;
	}

	private void initView(View view, int w, int h) {
		setContentView(view);
		setWidth(w);
		setHeight(h);
	}

	public void setClickListenerOn(int resId, View.OnClickListener listener) {
		View view = self.findViewById(resId);
		view.setOnClickListener(listener);
	}

	public void show(float x, float y) {
		// With NO_GRAVITY, x and y are offsets from the window's top-left corner; any fractions
		// are truncated.
		showAtLocation(anchor, Gravity.NO_GRAVITY, (int) x, (int) y);
	}

	public interface PopOpMenuDismissListener {
		void onDismiss();
	}

	@Override
	public void dismiss() {
		if (listener != null) {
			listener.onDismiss();
		}
		super.dismiss();
	}

}
