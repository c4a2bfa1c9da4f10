/*
 * Expandable menu list that paints its own dividers over the rows after the normal drawing pass.
 * For each visible row it checks whether the row is a group header or a child. It then paints the
 * divider drawable above and below headers and above children, and adds one more line under the
 * last row when the end of the list is on screen. The divider drawable, whose intrinsic height
 * also sets the list's divider spacing, and the child inset are loaded once in init.
 */
package com.quarinia.dingding.widget.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ExpandableListView;

import com.quarinia.ddlib.view.GroupListView;
import com.quarinia.dingding.R;

public class MenuListView extends GroupListView {
    private Drawable mDivider;
    private int mChildLeft = 0;
	private boolean mbDrawGroup = true;
	private boolean mbDrawChild = true;
	public MenuListView(Context context) {
		super(context);
		init();
	}
	
	public MenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public MenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * The list's divider height follows the drawable, so the gaps the list leaves match what
	 * dispatchDraw paints; null makes the gap zero.
	 */
	public void setMenuDivider(Drawable drawable){
		mDivider = drawable;
    	if (mDivider != null) {
            setDividerHeight(mDivider.getIntrinsicHeight());
        } else {
            setDividerHeight(0);
        }
	}
	
	public void setChildLeft(int left){
		mChildLeft = left;
	}
	
	private void init(){
		setFooterDividersEnabled(true);
		setHeaderDividersEnabled(true);
		setMenuDivider(getResources().getDrawable(R.drawable.ic_line)); 
        setChildLeft(getResources().getDimensionPixelSize(R.dimen.normal_margin));
    }
	
	public void setGroupDividerEnable(boolean enable){
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int count = this.getChildCount();
        // Nothing is painted for an empty list, when there is no divider, or when both group and
        // child dividers are off.
        if (count == 0 || mDivider == null || !(mbDrawChild || mbDrawGroup)) {
            return ;
        }
		int i = 0,packPositon;
		int firstVisiable = getFirstVisiblePosition() + i;
		for(;i < count;i++){
			// View index i is offset by the first visible flat position to get the row's packed
			// position, which tells whether the row is a group or a child.
			packPositon = getPackedPositionType(getExpandableListPosition(i + firstVisiable));
			View child = getChildAt(i); 
			int left = getPaddingLeft();
			if(packPositon == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
				// a group gets dividers above and below; the following child's top divider is skipped
				mDivider.setBounds(left,  
	                child.getTop()- getDividerHeight(),  
	                child.getRight(),  
	                child.getTop()); 
				mDivider.draw(canvas); 
			   
				mDivider.setBounds(left,  
	                child.getBottom() ,  
	                child.getRight(),  
	                child.getBottom() + getDividerHeight()); 
				mDivider.draw(canvas); 
				i++;
	        }else if(mbDrawChild){
		        mDivider.setBounds(left,  
		                child.getTop() - getDividerHeight(),  
		                child.getRight(),  
		                child.getTop()); 
		        mDivider.draw(canvas); 
			}
		}
		// divider under the last item
		if(getCount()-1 == getLastVisiblePosition()){
			View child = getChildAt(getChildCount()-1);
			mDivider.setBounds(0,  
					child.getBottom() - getDividerHeight() - 1,  
					child.getRight(),  
					child.getBottom()); 
			mDivider.draw(canvas); 
		}
    }
}
