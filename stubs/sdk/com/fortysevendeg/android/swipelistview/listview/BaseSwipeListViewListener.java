/*
 * Stand-in for the SwipeListView library's BaseSwipeListViewListener: the callbacks a
 * SwipeListView makes, each doing nothing until overridden.
 */
package com.fortysevendeg.android.swipelistview.listview;

public class BaseSwipeListViewListener {
	public void onOpened(int position, boolean toRight) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onListChanged() {
	}

	public void onMove(int position, float x) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onStartClose(int position, boolean right) {
	}

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}
}
