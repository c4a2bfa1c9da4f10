/*
 * Feeds a flat list with IMenuItem rows. Each mutator changes the backing list and then calls
 * notifyDataSetChanged so the list redraws. getView fills a recycled menu_sub_item row from each
 * item's title, sub text, icon and clickability.
 */
package com.quarinia.dingding.widget.menu;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quarinia.dingding.R;

import java.util.ArrayList;
import java.util.Collection;

public class MenuAdapter extends BaseAdapter {
	private ArrayList<IMenuItem> mItems = new ArrayList<IMenuItem>();
	/**
	 * A null collection is ignored and nothing is refreshed; otherwise the items are appended in
	 * iteration order.
	 */
	public void addAll(Collection<? extends IMenuItem> menus){
		if(null != menus){
			mItems.addAll(menus);
			notifyDataSetChanged();
		}
	}
	public void remove(IMenuItem menu){
		mItems.remove(menu);
		notifyDataSetChanged();
	}
	public void clear(){
		mItems.clear();
		notifyDataSetChanged();
	}
	
	public void addItem(int index,IMenuItem item){
		mItems.add(index, item);
	    notifyDataSetChanged();
	}
	
	public void addItem(IMenuItem item){
		mItems.add(item);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return mItems.size();
	}

    @Override
    public IMenuItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an item's id shifts when items are added or removed before
        // it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMenuItem item = getItem(position);
        ViewHolder holder;
        // The ViewHolder kept in the row's tag saves the findViewById lookups each time the row is
        // recycled.
        if(null == convertView){
        	convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.menu_sub_item, parent, false);
        	holder = new ViewHolder();
        	holder.textViewName = (TextView)convertView.findViewById(android.R.id.text1);
        	holder.textViewSub = (TextView)convertView.findViewById(android.R.id.text2);
            convertView.setTag(holder);
        }else{
        	holder = (ViewHolder)convertView.getTag();
        }
        holder.textViewName.setText(item.getTitle());
        // Empty or null sub text hides the second line completely (GONE), so the row shrinks to
        // just the title.
        if(TextUtils.isEmpty(item.getSub())){
        	holder.textViewSub.setVisibility(View.GONE);
        }else{
        	holder.textViewSub.setVisibility(View.VISIBLE);
        }
        // A positive value is taken as a drawable resource id. Zero or less clears the left
        // drawable, which a recycled row may still carry from another item.
        if(item.getIcon() > 0){
        	Drawable drawable = parent.getResources().getDrawable(item.getIcon());
        	drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        	holder.textViewName.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }else{
        	holder.textViewName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
        holder.textViewSub.setText(item.getSub());
		// The background is set on every bind, because a recycled row can switch between a
		// clickable and a non-clickable item.
		convertView.setBackgroundResource(!item.isClickable() ?R.drawable.ic_menu_noclick :R.drawable.menu_sub_bg);
        return convertView;
    }
    private static class ViewHolder{
    	TextView textViewName;
		TextView textViewSub;
    }
}
