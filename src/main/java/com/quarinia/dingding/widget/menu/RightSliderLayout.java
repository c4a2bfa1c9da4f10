/*
 * Hosts a content view and a menu view that sits just past the layout's right edge, and opens the
 * menu by scrolling the whole group left by the menu's width so the menu slides in from the right.
 * onInterceptTouchEvent decides when a mostly horizontal drag is taken from the children, after
 * asking the listener. onTouchEvent then drags scrollX between 0 and the menu width and, on
 * release, animates it to fully open or closed using the Scroller, which computeScroll steps each
 * frame. setState keeps the open flag and the saved scroll target that onMeasure restores, and
 * notifies the listener. Dragging and open/close do nothing until setIsSlide(true) is called.
 */
package com.quarinia.dingding.widget.menu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * @类名: RightSliderLayout 从右侧滑出的菜单栏
 */
public class RightSliderLayout extends ViewGroup {

    private static String TAG = RightSliderLayout.class.getSimpleName();
    /**
     * @字段功能描述: 默认菜单宽度(dp)
     */
    private static final float SLIDING_WIDTH = 100.0F;
    /**
     * @字段功能描述: 阴影宽度
     */
    private static final float DEF_SHADOW_WIDTH = 10.0F;
    /**
     * @字段功能描述: 滑动速度
     */
    private static final int VELOCITY_UNITS = 1000;
    /**
     * @字段功能描述: 最小滑动速度
     */
    private static final float MINOR_VELOCITY = 150.0F;
    /**
     * @字段功能描述: 滑动阴影
     */
    private Drawable mShadow;
    /**
     * @字段功能描述: 阴影宽度
     */
    private int mDefShadowWidth;
    /**
     * @字段功能描述: 触摸事件的状态
     */
    private static final int TOUCH_STATE_REST = 0;
    /**
     * SCROLLING is set by onInterceptTouchEvent when a horizontal drag passes the touch slop, or
     * when a press lands while the settle animation is still running; it is reset to REST on up or
     * cancel.
     */
    private static final int TOUCH_STATE_SCROLLING = 1;
    private int mTouchState = TOUCH_STATE_REST;
    /**
     * @字段功能描述: 是否显示阴影
     */
    private boolean mbShowShadow = false;
    /**
     * Animates scrollX after a release or an open/close call; computeScroll reads its current
     * position.
     */
    private Scroller mScroller;
    /**
     * Upper bound of scrollX, i.e. how far the menu can be pulled out; onLayout replaces it with
     * the menu's laid-out width whenever there are two children.
     */
    private int mSlidingWidth;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mVelocityUnits;
    /**
     * Drag anchor in view coordinates; onTouchEvent moves it only by the distance actually
     * scrolled, so a drag past either bound must be retraced before the menu moves back.
     */
    private float mLastMotionX;
    private float mLastMotionY;
    private int mMinorVelocity;
    /**
     * @字段功能描述: touch事件是否完成，按下时为false,抬起后为true
     */
    private boolean mIsTouchEventDone = false;
    /**
     * @字段功能描述: 菜单打开的标志
     */
    private boolean mIsOpen = false;
    /**
     * @字段功能描述: 已滑动距离
     */
    private int mSaveScrollX = 0;
    /**
     * @字段功能描述: 是否可以滑动
     */
    private boolean mEnableSlide = false;//关闭侧滑

    /**
     * @字段功能描述: 内容页
     */
    private View mMainChild = null;
    
    /**
     * @字段功能描述: 菜单页
     */
    private View mMenuChild = null;

    /**
     * isOpen changes are reported only when the open flag actually flips; the intercept callback
     * gets a copy of the event shifted by scrollX, and returning false stops the layout from
     * taking the gesture from its children.
     */
    public interface OnRightSliderLayoutStateListener {

        /**
         * @方法功能描述: 菜单的开启状态发生变化
         * @param: @param isOpen 是否打开
         * @返回值: void 
         * @异常: 
         */
        public void OnRightSliderLayoutStateChanged(boolean isOpen);

        /**
         * @方法功能描述: 是否拦截触摸事件
         * @param: @param event 触摸事件
         * @param: @return
         * @返回值: boolean 
         * @异常: 
         */
        public boolean OnRightSliderLayoutInterceptTouch(MotionEvent event);
    };

    /**
     * @字段功能描述: 菜单状态监听
     */
    private OnRightSliderLayoutStateListener mListener = null;
    /**
     * @字段功能描述: 阴影矩形
     */
    private Rect mRectF = new Rect();
    /**
     * @字段功能描述: 画笔
     */
    private Paint mPaint = new Paint();

    /**
     * Resolves the resource and hands it to the Drawable overload.
     */
    public void setShadowDrawable(int resId) {
        Drawable d = this.getContext().getResources().getDrawable(resId);
        setShadowDrawable(d);
    }

    /**
     * The shadow is painted in dispatchDraw as a strip between the content's right edge and the
     * menu.
     */
    public void setShadowDrawable(Drawable d) {
        mShadow = d;
        this.requestLayout();
    }

    public void setShadowWidth(int pixels) {
        mDefShadowWidth = pixels;
        this.requestLayout();
    }

    /**
     * Only lasts until the next layout with two children, because onLayout overwrites
     * mSlidingWidth with the menu's width.
     */
    public void setMenuWidth(int width) {
        mSlidingWidth = width;
    }

    public RightSliderLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Converts the dp-based constants to pixels, adding 0.5 to round to nearest; with density 2.0
     * the menu width becomes 200 px, the fling threshold 300 and the velocity units 2000.
     */
    public RightSliderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(this.getContext()).getScaledTouchSlop();

        final float density = getResources().getDisplayMetrics().density;

        mVelocityUnits = (int) (VELOCITY_UNITS * density + 0.5f);
        mMinorVelocity = (int) (MINOR_VELOCITY * density + 0.5f);

        mSlidingWidth = (int) (SLIDING_WIDTH * density + 0.5f);

        mPaint.setAntiAlias(true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //根据子控件设置内容页和菜单页（布局中的子控件在构造之后才加入）
        if(getChildCount()>0)
        {
            // Children declared in XML: with two or more, index 0 is the menu and index 1 the
            // content, matching setMenu, which inserts at index 0; a single child is taken as the
            // content.
            if(getChildCount()>1)
            {
                mMainChild = getChildAt(1);
                mMenuChild = getChildAt(0);
            }
            else
                mMainChild = getChildAt(0);
        }
    }

    /* (非 Javadoc) 
    * <p>Title: onMeasure</p> 
    * <p>Description: </p> 
    * @param widthMeasureSpec
    * @param heightMeasureSpec
    * @see android.view.View#onMeasure(int, int) 
    */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);

        //remove extra views
        final int nCount = getChildCount();
        // Keeps only the first two children; removing at index 2 each time works because later
        // children shift down, and the count of removals is fixed at nCount - 2.
        for (int i = 2; i < nCount; ++i) {
            removeViewAt(2);
        }

        final int nChildCount = getChildCount();

        // The menu is measured at exactly two thirds of the available width, e.g. 720 px for a
        // 1080 px wide layout, while the content gets the parent's specs unchanged.
        final int sugesswidthMeasureSpec = MeasureSpec.makeMeasureSpec((width * 2 / 3), MeasureSpec.EXACTLY);

        if (mMenuChild != null) {
            mMenuChild.measure(sugesswidthMeasureSpec, heightMeasureSpec);
        }
        if (mMainChild != null) {
            mMainChild.measure(widthMeasureSpec, heightMeasureSpec);
        }

        // Re-applies the saved scroll offset after every measure so that a menu that was open, or
        // mid-drag, stays in place across relayouts.
        scrollTo(mSaveScrollX, 0);
    }
    
    /* (非 Javadoc) 
    * <p>Title: onLayout</p> 
    * <p>Description: </p> 
    * @param changed
    * @param l
    * @param t
    * @param r
    * @param b
    * @see android.view.ViewGroup#onLayout(boolean, int, int, int, int) 
    */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int nCount = getChildCount();
        if(nCount>0)
        {
            if (mMainChild != null) {
                mMainChild.layout(l, 0,
                        l + mMainChild.getMeasuredWidth(),
                        mMainChild.getMeasuredHeight());
            }
            
            if(nCount>1)
            {
                // The menu is taken from index 0 here, the same slot setMenu and onFinishInflate
                // use for it.
                View child = getChildAt(0);
                LayoutParams params = child.getLayoutParams();

                int nRightChildWidth = 0;
                
                //用户设置了match_parent或wrap_content时使用测量宽度
                if(params.width == LayoutParams.MATCH_PARENT ||
                   params.width == LayoutParams.WRAP_CONTENT)
                    nRightChildWidth = child.getMeasuredWidth();
                else
                    nRightChildWidth = params.width;
                
                // The menu starts at the right edge r, so it is off screen at scrollX 0 and fully
                // visible once scrollX equals its width.
                child.layout(r, 0, r + nRightChildWidth,
                        child.getMeasuredHeight());
                // A match_parent menu in a 1080 px layout measures 720 px, so the drag range
                // becomes 0..720; a fixed width in the layout params is used as is.
                mSlidingWidth = nRightChildWidth;
            }
        }
    }
    
    /* (非 Javadoc) 
    * <p>Title: dispatchDraw</p> 
    * <p>Description: </p> 
    * @param canvas
    * @see android.view.ViewGroup#dispatchDraw(android.graphics.Canvas) 
    */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the shadow sits on top; the canvas is already offset by
        // scrollX, so the strip at x = getWidth() moves together with the content and menu.
        super.dispatchDraw(canvas);
        if (mShadow != null) {
            mRectF.left = getWidth();
            mRectF.right = mRectF.left + mDefShadowWidth;
            mRectF.bottom = getHeight();
            mShadow.setBounds(mRectF);
            mShadow.draw(canvas);
        }
    }

    /* (非 Javadoc) 
    * <p>Title: computeScroll</p> 
    * <p>Description: </p> 
    * @see android.view.View#computeScroll() 
    */
    @Override
    public void computeScroll() {
        // Runs during drawing; while the Scroller is active it applies the interpolated offset and
        // requests another frame, and it stops once computeScrollOffset returns false.
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
        super.computeScroll();
    }

    /* (非 Javadoc) 
    * <p>Title: onTouchEvent</p> 
    * <p>Description: </p> 
    * @param event
    * @return
    * @see android.view.View#onTouchEvent(android.view.MotionEvent) 
    */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int nCurScrollX = getScrollX();
        // Between gestures, a press outside the content's hit rect is refused. The test adds
        // scrollX to map the touch into content coordinates: with scrollX 720 on a 1080 px layout,
        // x = 500 maps to 1220, outside 0..1080, so false is returned.
        if (mMainChild != null && mTouchState != TOUCH_STATE_SCROLLING && mIsTouchEventDone) {
            Rect rc = new Rect();
            mMainChild.getHitRect(rc);
            if (!rc.contains((int) event.getX() + nCurScrollX, (int) event.getY())) {
                return false;
            }
        }

        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }

        mVelocityTracker.addMovement(event);
        final int action = event.getAction();
        final float x = event.getX();

        switch (action) {
            case MotionEvent.ACTION_DOWN:

                // Stopping the animation lets a finger catch the menu wherever it currently is.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                }

                mIsTouchEventDone = false;
                mLastMotionX = x;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mEnableSlide) {
                    // deltaX is positive when the finger moves left, which raises scrollX and
                    // reveals the menu.
                    int deltaX = (int) (mLastMotionX - x);

                    // Clamps the scroll to 0..max. Example: scrollX 700, max 720, finger moves 50
                    // px left, so deltaX is cut to 20 and the anchor moves by only 20.
                    if (nCurScrollX + deltaX < getMinScrollX()) {
                        deltaX = getMinScrollX() - nCurScrollX;

                        mLastMotionX -= deltaX;
                    } else if (nCurScrollX + deltaX > getMaxScrollX()) {
                        deltaX = getMaxScrollX() - nCurScrollX;
                        mLastMotionX -= deltaX;
                    } else {
                        mLastMotionX = x;
                    }

                    if (deltaX != 0) {
                        scrollBy(deltaX, 0);
                    }

                    // Tracks the dragged offset so a relayout during the drag does not snap it
                    // back.
                    mSaveScrollX = getScrollX();
                }

                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mEnableSlide) {
                    final VelocityTracker velocityTracker = mVelocityTracker;
                    velocityTracker.computeCurrentVelocity(mVelocityUnits);

                    // A fast enough fling decides first: leftward (negative velocity) opens,
                    // rightward closes. Otherwise the halfway mark decides, e.g. with max 720,
                    // scrollX 360 opens and 359 closes.
                    if (nCurScrollX > 0) {
                        final int initialVelocity = (int) velocityTracker.getXVelocity();
                        if (initialVelocity < -mMinorVelocity) {
                            scrollByWithAnim(getMaxScrollX() - nCurScrollX);
                            setState(true);
                        } else if (initialVelocity > mMinorVelocity) {
                            scrollByWithAnim(-nCurScrollX);
                            setState(false);
                        } else if (nCurScrollX >= getMaxScrollX() / 2) {
                            scrollByWithAnim(getMaxScrollX() - nCurScrollX);
                            setState(true);
                        } else {
                            scrollByWithAnim(-nCurScrollX);
                            setState(false);
                        }

                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }

                        mTouchState = TOUCH_STATE_REST;
                        mIsTouchEventDone = true;
                    } else {
                        scrollByWithAnim(-nCurScrollX);
                        setState(false);

                        if (mVelocityTracker != null) {
                            mVelocityTracker.recycle();
                            mVelocityTracker = null;
                        }

                        mTouchState = TOUCH_STATE_REST;
                        mIsTouchEventDone = true;
                    }
                }
                break;
            default:
                break;
        }

        // Once past the hit test, every event is consumed so that the rest of the gesture keeps
        // arriving here.
        return true;
    }
    
    /* (非 Javadoc) 
    * <p>Title: onInterceptTouchEvent</p> 
    * <p>Description: </p> 
    * @param ev
    * @return
    * @see android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
    */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();

        // The copy moves x by scrollX so the listener sees content coordinates; each branch
        // recycles it.
        MotionEvent ev1 = MotionEvent.obtain(ev);
        ev1.offsetLocation(getScrollX(), 0);

        if (mListener != null && !mListener.OnRightSliderLayoutInterceptTouch(ev1)) {
            ev1.recycle();
        } else if (!mEnableSlide) {
            ev1.recycle();
        } else {
            ev1.recycle();

            // Once a drag has been recognised, further moves are intercepted without re-checking.
            if (action == MotionEvent.ACTION_MOVE &&
                    mTouchState != TOUCH_STATE_REST) {
                return true;
            }

            final float x = ev.getX();
            final float y = ev.getY();

            switch (action) {
                case MotionEvent.ACTION_DOWN:
                    mLastMotionX = x;
                    mLastMotionY = y;
                    // A press while the Scroller is still running counts as scrolling at once, so
                    // the gesture is intercepted and takes over the animation.
                    mTouchState = mScroller.isFinished() ? TOUCH_STATE_REST : TOUCH_STATE_SCROLLING;

                    //如果菜单是打开的状态，则拦截主控件范围内的touch事件
                    if (mIsOpen && (getWidth() - getScrollX() > x)) {
                        // The menu's left edge on screen is getWidth() - scrollX, e.g. 1080 - 720
                        // = 360; a press left of it, on the visible content, is taken so the
                        // content's children do not receive it.
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Measured from the DOWN position, because mLastMotionX is not updated during
                    // intercepted moves.
                    final int xDiff = (int) Math.abs(mLastMotionX - x);

                    if (xDiff > mTouchSlop) {
                        // Requires the drag to be more horizontal than vertical, e.g. dx 40 and dy
                        // 20 give 0.5; dx cannot be zero here because it already exceeds the slop.
                        if ((Math.abs(mLastMotionY - y) / Math.abs(mLastMotionX - x)) < 1.0f) {
                            mTouchState = TOUCH_STATE_SCROLLING;
                        }
                    }
                    break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    mTouchState = TOUCH_STATE_REST;
                    break;

                default:
                    break;
            }

            // Returning true hands the rest of the gesture to onTouchEvent.
            return mTouchState != TOUCH_STATE_REST;
        }

        return false;
    }
    
    /* (非 Javadoc) 
    * <p>Title: onAttachedToWindow</p> 
    * <p>Description: </p> 
    * @see android.view.View#onAttachedToWindow() 
    */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Focus is needed so that onKeyDown receives the back key; only a focusable view takes it.
        setFocusableInTouchMode(true);
        requestFocus();
    }

    
    /* (非 Javadoc) 
    * <p>Title: onKeyDown</p> 
    * <p>Description: </p> 
    * @param keyCode
    * @param event
    * @return
    * @see android.view.View#onKeyDown(int, android.view.KeyEvent) 
    */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bResult = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back closes an open menu and consumes the key; when the menu is closed, control
                // falls through to the default handling.
                if (mIsOpen) {
                    this.close();
                    bResult = true;
                    break;
                }
                // 菜单未打开时交给默认处理

            default:
                bResult = super.onKeyDown(keyCode, event);
                break;
        }

        return bResult;
    }

    public void setContent(int res) {
        final LayoutInflater inflater = LayoutInflater.from(this.getContext());
        // Inflates with this view as parent for layout params without attaching, then setContent
        // adds it.
        View vSource = inflater.inflate(res, this, false);
        setContent(vSource);
    }

    /**
     * Appends at the end, while setMenu inserts at index 0, so the menu stays at index 0 whatever
     * order the two are set in; any children beyond two are removed at the next measure.
     */
    public void setContent(View content) {
        addView(content);
        mMainChild = content;
    }

    public View getMainView() {
        return mMainChild;
    }

    public void setMenu(int res) {
        final LayoutInflater inflater = LayoutInflater.from(this.getContext());
        View vSource = inflater.inflate(res, this, false);

        setMenu(vSource);
    }

    public void setMenu(View menu) {
        addView(menu, 0);
        mMenuChild = menu;
    }

    public View getMenuView() {
        return mMenuChild;
    }

    /**
     * The animation lasts one millisecond per pixel, e.g. 720 ms for 720 px; invalidate starts the
     * frames that computeScroll drives.
     */
    void scrollByWithAnim(final int dx) {
        if (dx == 0) {
            return;
        }

        mScroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
        invalidate();
    }

    private int getMaxScrollX() {
        return mSlidingWidth;
    }

    private int getMinScrollX() {
        return 0;
    }

    public void toggle() {
        if (mIsOpen) {
            close();
        } else {
            open();
        }
    }

    /**
     * Animates from the current offset to the full menu width; the open state is recorded at once,
     * not when the animation ends.
     */
    public void open() {
        //允许滑动时才显示菜单
        if (mEnableSlide) {
            scrollByWithAnim(getMaxScrollX() - getScrollX());

            setState(true);
        }
    }

    public void close() {
        if (mEnableSlide) {
            scrollByWithAnim(-1 * getScrollX());

            setState(false);
        }
    }

    public boolean isOpen() {
        return mIsOpen;
    }

    /**
     * Notifies the listener only when the flag actually flips, and saves the end offset (max or 0)
     * so onMeasure restores the final position rather than an intermediate one.
     */
    private void setState(boolean bIsOpen) {
        boolean bNeedNotify = false;

        if (mIsOpen && !bIsOpen) {
            bNeedNotify = true;
        } else if (!mIsOpen && bIsOpen) {
            bNeedNotify = true;
        }

        mIsOpen = bIsOpen;

        //因为开启的时候需要显示完整的菜单界面，此时需要将滑动距离设置为最大值
        if (bIsOpen) {
            mSaveScrollX = getMaxScrollX();
        } else {
            mSaveScrollX = 0;
        }

        if (bNeedNotify && mListener != null) {
            mListener.OnRightSliderLayoutStateChanged(bIsOpen);
        }
    }

    /**
     * When false, the layout never intercepts, ignores drags and releases in onTouchEvent, and
     * open and close do nothing.
     */
    public void setIsSlide(boolean bEnable) {
        mEnableSlide = bEnable;
    }

    public void setOnRightSliderLayoutListener(final OnRightSliderLayoutStateListener listener) {
        mListener = listener;
    }
}
