/*
 * Drives an expandable list of MenuGroup headers and their IMenuItem children. Groups live in one
 * list: each mutator changes it and calls notifyDataSetChanged, and the child methods index into
 * each group's own item list. Headers are plain spacer TextViews whose height depends on the group
 * id and whose background follows the night-theme flag. Normal-type children are bound into
 * menu_sub_item rows, and other types go to the getChildViewUserType hook, which subclasses can
 * override.
 */
package com.quarinia.dingding.widget.menu;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.util.LoginUtils;

import java.util.ArrayList;
import java.util.Collection;

public class MenuGroupAdapter extends BaseExpandableListAdapter {
	private ArrayList<MenuGroup> mGroups = new ArrayList<MenuGroup>();
	public void clear(){
		mGroups.clear();
		notifyDataSetChanged();
	}
	public void addAll(Collection<? extends MenuGroup> menus){
		mGroups.addAll(menus);
		notifyDataSetChanged();
	}
	public void addMenuGroup(MenuGroup menuGroup){
		mGroups.add(menuGroup);
		notifyDataSetChanged();
	}
	public void addMenuGroup(int index,MenuGroup menuGroup){
		mGroups.add(index, menuGroup);
		notifyDataSetChanged();
	}
	public void removeMenuGroup(MenuGroup menuGroup){
		mGroups.remove(menuGroup);
		notifyDataSetChanged();
	}
	/**
	 * Removes one child by index. If that leaves the group empty, the whole group is dropped too,
	 * so no empty header stays on screen. For example, removing the only child of group 1 removes
	 * group 1, and the former group 2 becomes group 1.
	 */
	public void removeMenu(int groupposition,int childposition){
		MenuGroup group = mGroups.get(groupposition);
		if(group != null){
			group.remove(childposition);
			if(group.getCount() == 0){
				mGroups.remove(group);
			}
			notifyDataSetChanged();
		}
	}
	
	@Override
	public int getGroupCount() {
		return mGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return mGroups.get(groupPosition).getCount();
	}

	@Override
	public MenuGroup getGroup(int groupPosition) {
		return mGroups.get(groupPosition);
	}

	@Override
	public IMenuItem getChild(int groupPosition, int childPosition) {
		return mGroups.get(groupPosition).getMenu(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, so a child id is unique only within its own group.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition ;
	}

	@Override
	public int getChildType(int groupPosition, int childPosition) {
		// The item's own type picks the path in getChildView: MENU_TYPE_NORMAL uses the built-in
		// row, and any other value uses the subclass hook.
		return getChild(groupPosition, childPosition).getType();
	}

	@Override
	public int getChildTypeCount() {
		return 1 ;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		boolean nightTheme = LoginUtils.getThemeFlag(parent.getContext());
		int groupId =getGroup(groupPosition).getId(); 
		// A new TextView is built on every call; convertView is not reused.
		TextView textView = new TextView(parent.getContext());
		int height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Group id 0 gives a 1-pixel line and id 2 a 30-pixel gap. Any other id wraps its empty
		// content. These heights are raw pixels, not dp.
		switch(groupId){
		case 0: height = 1;
			break;
		case 2: height = 30;
			break;
		
		}
		AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
		textView.setLayoutParams(param);
		// The theme flag is read on each call, so a theme change shows on the next redraw.
		if(!nightTheme){
		    textView.setBackgroundResource(R.drawable.ic_menu_group_bg);
		}else{
			textView.setBackgroundColor(parent.getContext().getResources().getColor(R.color.hight_black));
		}
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		int type = getChildType(groupPosition, childPosition);
        IMenuItem item = getChild(groupPosition, childPosition);
        if(type != IMenuItem.MENU_TYPE_NORMAL){
        	 convertView = getChildViewUserType(groupPosition, childPosition, isLastChild, convertView, parent);
        	
        }else{
        	  ViewHolder holder;
              if(null == convertView){
              	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_sub_item, parent, false);
              	holder = new ViewHolder();
              	holder.imageView = (ImageView)convertView.findViewById(R.id.child_iv);
              	holder.textViewName = (TextView)convertView.findViewById(android.R.id.text1);
              	holder.textViewSub = (TextView)convertView.findViewById(android.R.id.text2);
              	holder.forwardIv = (ImageView)convertView.findViewById(R.id.forward_iv);
                  convertView.setTag(holder);
              }else{
              	holder = (ViewHolder)convertView.getTag();
              }
              // The image slot is hidden on every normal row.
              holder.imageView.setVisibility(View.GONE);
              holder.textViewName.setText(item.getTitle());
              if(TextUtils.isEmpty(item.getSub())){
              	holder.textViewSub.setVisibility(View.GONE);
              }else{
            	  holder.textViewSub.setVisibility(View.VISIBLE);
              }
              // A positive icon value is a drawable resource id; otherwise the left drawable is
              // cleared so a recycled row drops the previous item's icon.
              if(item.getIcon() > 0){
              	Drawable drawable = parent.getResources().getDrawable(item.getIcon());
              	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
              	holder.textViewName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
              }else{
              	holder.textViewName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
              }
              holder.textViewSub.setText(item.getSub());
              // INVISIBLE rather than GONE keeps the arrow's space reserved on rows that are not
              // clickable.
              holder.forwardIv.setVisibility(item.isClickable()?View.VISIBLE:View.INVISIBLE);
        }

        return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Children that are not clickable cannot be selected or clicked in the list.
		return getChild(groupPosition, childPosition).isClickable();
	}
	
	 /**
	  * Hook for item types other than normal. By default it returns the recycled view exactly as
	  * given, so a subclass overrides it to build those rows.
	  */
	 protected View getChildViewUserType(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent){
	    	return convertView;
	    }
	
    private static class ViewHolder{
    	TextView textViewName;
		TextView textViewSub;
		ImageView imageView;
		ImageView forwardIv;
    }
}
