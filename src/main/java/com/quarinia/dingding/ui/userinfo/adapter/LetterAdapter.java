/*
 * Turns a flat item list into list rows grouped by the first letter of each item.
 * notifyDataSetChanged rebuilds the rows, group numbers and keys from mItems, and every accessor
 * reads only those derived lists. Items must arrive sorted by letter, since a new group starts
 * whenever the key changes from the previous item.
 */
package com.quarinia.dingding.ui.userinfo.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 按首字母分组的列表适配器。mbShowKey为true时每组前有一行字母（getKeyView），
 * getGroupPosition给出某字母第一行的位置，供字母索引跳转。
 */
public abstract class LetterAdapter<T extends LetterAdapter.ILetterAble> extends BaseAdapter {

	/**
	 * 列表项提供用于分组的字母（拼音）
	 */
	public interface ILetterAble {
		String getLetter();
	}

	/**
	 * Read only during a rebuild, so a change takes effect at the next notifyDataSetChanged.
	 */
	protected boolean mbShowKey = true;
	private List<T> mItems = new ArrayList<T>();
	/**
	 * 每行对应的项，字母行为null；与之对应的组号
	 */
	private List<T> mRows = new ArrayList<T>();
	private List<Integer> mRowGroups = new ArrayList<Integer>();
	private List<Character> mKeys = new ArrayList<Character>();

	protected abstract View getChildView(ILetterAble item, View convertView, ViewGroup parent);

	protected abstract View getKeyView(int groupposition, View convertView, ViewGroup parent);

	public void addAll(List<T> items) {
		mItems.addAll(items);
		notifyDataSetChanged();
	}

	public void clear() {
		mItems.clear();
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		mRows.clear();
		mRowGroups.clear();
		mKeys.clear();
		for (T item : mItems) {
			char key = keyOf(item);
			// Only the last key is compared. For example, letters A, A, B, A give the groups A, B,
			// A, and a lookup finds the first A group.
			if (mKeys.isEmpty() || mKeys.get(mKeys.size() - 1) != key) {
				mKeys.add(key);
				if (mbShowKey) {
					mRows.add(null);
					mRowGroups.add(mKeys.size() - 1);
				}
			}
			mRows.add(item);
			mRowGroups.add(mKeys.size() - 1);
		}
		super.notifyDataSetChanged();
	}

	private static char keyOf(ILetterAble item) {
		String letter = item.getLetter();
		// Empty or null letters go to '#'; any other letter uses its upper-cased first character.
		return TextUtils.isEmpty(letter) ? '#' : Character.toUpperCase(letter.charAt(0));
	}

	/**
	 * 首字母为letter的第一行的位置，没有时为-1
	 */
	public int getGroupPosition(char letter) {
		int group = mKeys.indexOf(Character.toUpperCase(letter));
		// Returns the first row in that group: the letter row when keys are shown, otherwise the
		// first item. For example, rows [A key, a1, a2, B key, b1] give 3 for 'b'.
		return group < 0 ? -1 : mRowGroups.indexOf(group);
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	@Override
	public T getItem(int position) {
		return mRows.get(position);
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Type 1 is a letter row and 0 an item row, matching the two view types; isEnabled makes
		// letter rows unclickable.
		return mRows.get(position) == null ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return mRows.get(position) != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = mRows.get(position);
		if (item == null) {
			return getKeyView(mRowGroups.get(position), convertView, parent);
		}
		return getChildView(item, convertView, parent);
	}
}
