/*
 * Applies the saved day or night theme, tints the status bar, loads a shared fragment template,
 * and registers the activity with CustomerApp as the top and tracked activity. Every touch passes
 * through dispatchTouchEvent. It sends a broadcast on each press and, when a finger stays within
 * 20 px for at least 3 s, sends one help message with the coordinates and address cached by
 * LocationServer. Back handling works in layers. onKeyUp makes a root activity with an empty back
 * stack a press-twice-to-exit screen. onBackPressed lets the selected fragment, and then the
 * fragment back stack, take the press before the default handling.
 */
package com.quarinia.dingding.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.Toast;

import com.quarinia.dingding.R;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.manager.MessageManager;
import com.quarinia.dingding.net.IRequestCallback;
import com.quarinia.dingding.net.TaskMethod;
import com.quarinia.dingding.service.IMChatService;
import com.quarinia.dingding.service.LocationServer;
import com.quarinia.dingding.util.LoginUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.List;

import org.json.JSONObject;

/**
 * 该类负责Fragment的管理
 * 
 * @ClassName: BaseFragmentActivity
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity implements BackHandledInterface{

	protected String TAG = getClass().getSimpleName();

	/**
	 * 主界面Fragment管理器
	 */
	protected FragmentManager mFragmentManager;

	/**
	 * Holds the time of the last back press on the root screen that did not exit; 0 means the next
	 * press only starts the exit timer.
	 */
	private long mClickTime = 0;

	protected SystemBarTintManager mTintManager;
	private boolean hadIntercept;
	private boolean mNightTheme = false;

	public FragmentManager getmFragmentManager() {
		return mFragmentManager;
	}

	/**
	 * 初始化主界面Fragment管理器
	 */
	private void initFragmentManager() {
		mFragmentManager = getSupportFragmentManager();
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Static handle to the most recently created instance; onDestroy clears it only if it
		// still points at this activity.
		bfActivity=this;
		mNightTheme = LoginUtils.getThemeFlag(this);
		
		// The theme must be set before any view is inflated, which is why this comes before
		// setContentView below.
		if (!mNightTheme) {
			setTheme(R.style.DingDingThemeDefault);
		} else {
			setTheme(R.style.DingDingThemeNight);
		}
		
		// Window features have to be requested before content is set, so this call must stay ahead
		// of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mTintManager = new SystemBarTintManager(this);
		mTintManager.setStatusBarAlpha(0.25f);
		mTintManager.setStatusBarTintEnabled(true);
		CustomerApp.getInstance().setTop(this);
		// Calling super directly means that an override of setContentView in a subclass is not
		// used for this template.
		super.setContentView(R.layout.fragment_template);
		initFragmentManager();
		CustomerApp.getInstance().addActivity(this);
		
	
	}
	private static BaseFragmentActivity bfActivity;
	public static BaseFragmentActivity getInstance(){
		return bfActivity;
	}
	private GestureDetector mGestureDetector;

	private long downTime = 0;
	private float lastX = 0;
	private float lastY = 0;
	private float thisX = 0;
	private float thisY = 0;
	private long lastDownTime = 0;
	private long thisEventTime = 0;

	private boolean mIsLongPressed = false;//是否是长按
	private boolean mHasSend = false;//是否已经发送

	/**
	 * Inspects every touch before the view tree sees it; the event is always passed on to super
	 * afterwards, so the detection never consumes input.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			//点击屏幕开始
			mHasSend = false;
			// Records where and when the press began; later MOVE events are measured against these
			// values in the long-press test.
			lastX = event.getX();
			lastY = event.getY();
			lastDownTime = event.getEventTime();
			// A broadcast with action update_time goes out on every press, whatever the rest of
			// this method does.
			Intent intent = new Intent("update_time");
	         sendBroadcast(intent);
			break;
		case MotionEvent.ACTION_UP:
			//点击屏幕结束
			mHasSend = false;
			break;
		case MotionEvent.ACTION_MOVE:
			//移动过程中
			thisX = event.getX();
			thisY = event.getY();
			thisEventTime = event.getEventTime();
			// A long press is only noticed on a MOVE event, so a finger that produces no MOVE
			// event after 3 s triggers nothing. For example, a press at (100,100) at t=1000 and a
			// move at (110,95) at t=4200 give offsets of 10 and 5 and an interval of 3200 ms, so
			// it counts.
			mIsLongPressed = isLongPressed(lastX, lastY, thisX, thisY, lastDownTime, thisEventTime, 3000);
			
			// mHasSend limits each press to one help message or one toast; it is reset on the next
			// DOWN or UP.
			if (mIsLongPressed && !mHasSend) {
				mHasSend = true;//把已发送标志置为true
				//判断救命键是否已设置并开启
              if(Config.isSetHelpKey(this)&&Config.isOpenHelpKey(this)){
            	  //如果设置了开启了
            	  sendHelpMsg();
              }else{
            	  //如果没有设置或没有开启，弹Toast提示。
            	  Toast.makeText(getBaseContext(), "未设置救命键或未打开救命键", Toast.LENGTH_SHORT).show();
              }
			}
			break;
        }
        return super.dispatchTouchEvent(event);
}


	/**
	 * 设置标题栏的progress
	 * 
	 * @param enable
	 */
	public void setTitleProgressVisibility(boolean enable) {
		try {
			List<Fragment> fragments = mFragmentManager
					.getFragments();
			// The last fragment in the list is taken as the current one; an empty list or a
			// non-BaseFragment at that position throws, and the exception is caught below.
			if (fragments != null)
				((BaseFragment) fragments
						.get(fragments
								.size() - 1))
						.setTitleProgressVisibility(enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CustomerApp.getInstance().setTop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Clears the top entry only if it still points at this activity, so another activity that
		// has already become top keeps its entry.
		if (CustomerApp.getInstance().getTop() == this)
			CustomerApp.getInstance().setTop(null);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean handled = true;
		if (isRoot()) {
			if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
				// The back key acts as exit only on a root activity with no fragment back stack;
				// super is skipped there, so the default back handling does not run for that
				// press.
				if (mFragmentManager.getBackStackEntryCount() <= 0) {
					long second = System.currentTimeMillis();
					// Two presses closer together than CustomerApp.EXIT_TIMEOUT finish the
					// activity; a slower press restarts the timer and shows a hint.
					if (second - mClickTime < CustomerApp.EXIT_TIMEOUT) {
						finish();
						MessageManager.destroy();
					} else {
						mClickTime = second;
						Toast.makeText(this,
								R.string.click_for_quit, Toast.LENGTH_SHORT)
								.show();
					}

				} else {
					handled = super.onKeyUp(keyCode, event);
				}
			} else {
				handled = super.onKeyUp(keyCode, event);
			}
		} else {
			handled = super.onKeyUp(keyCode, event);
		}

		return handled;
	}

	/**
	 * 判断当前activity是否以root启动
	 * 
	 * @return
	 */
	protected boolean isRoot() {
		// Also counts an embedded activity whose parent is the task root.
		return this.isTaskRoot()
				|| (this.getParent() != null && this.getParent().isTaskRoot());
	}

	public boolean shouldShowBack() {
		// True whenever back would not lead to exit, that is, when this is not the root or
		// fragments are stacked.
		return !isRoot() || mFragmentManager.getBackStackEntryCount() > 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CustomerApp.getInstance().removeActivity(this);
		if (bfActivity == this)
			bfActivity = null;
	}
	
	/**
	 * 停止IMChatService
	 */
	public void stopService() {

		Intent chatServer = new Intent(this, IMChatService.class);
		stopService(chatServer);

	}
	
	/**
	 * 启动IMChatService
	 */
	public void startService() {

		Intent chatServer = new Intent(this, IMChatService.class);
		startService(chatServer);

	}
	
	
	/**
	 * 发送救命信息，附带当前经纬度和地址
	 */
	public void sendHelpMsg() {
		JSONObject jsonObject = new JSONObject();
		try {
			 	LocationServer.getInstance().getAddress();
			// Coordinates are sent as floats and are -1 when LocationServer has no fix yet; the
			// message field carries the address text.
			jsonObject.put("longitude",(float) LocationServer.getInstance().getLontitude());
			jsonObject.put("latitude",(float) LocationServer.getInstance().getLatitude());
			jsonObject.put("message",LocationServer.getInstance().getAddress() );
			TaskMethod.SEND_HELP_MESSAGE.newRequest(null, BaseFragmentActivity.this, new IRequestCallback() {
				
				@Override
				public void onSuccess(TaskMethod method, Object result) {
					// 弹出Toast提示给用户表示已发送
					Toast.makeText(BaseFragmentActivity.this, "救命信息已发送", Toast.LENGTH_LONG).show();
					if(result!=null){//返回非Null值
						switch (method) {
						case SEND_HELP_MESSAGE://发送救命信息				
							break;

						default:
							break;
						}
					}
				}	
				
				@Override
				public void onPreExe(TaskMethod method) {
				}
				
				@Override
				public boolean onError(TaskMethod method, int errorCode,
						String errorMsg) {
					// Shows the error text passed to this callback and returns true.
					Toast.makeText(BaseFragmentActivity.this, errorMsg, Toast.LENGTH_LONG).show();
					return true;
				}
			}, jsonObject).execute();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	
	/**
	 * 封装的判断是否是长按屏幕事件的方法
	 * @param lastX 手指按下时的x坐标
	 * @param lastY 手指按下时的y坐标
	 * @param thisX 移动过程中的x坐标
	 * @param thisY 移动过程中的y坐标
	 * @param lastDownTime 手指按下时的事件时间（毫秒）
	 * @param thisEventTime 移动过程中的事件时间（毫秒）
	 * @param longPressTime 判定为长按的最短时长（毫秒）
	 * @return true为长按事件；false为非长按事件
	 */
	public boolean isLongPressed(float lastX, float lastY,float thisX, float thisY, long lastDownTime, long thisEventTime, long longPressTime) {
        // Both offset limits and the interval limit are inclusive: a move of exactly 20 px after
        // exactly longPressTime ms still counts as a long press.
        float offsetX = Math.abs(thisX - lastX);
        float offsetY = Math.abs(thisY - lastY);
        long intervalTime = thisEventTime - lastDownTime;
        if (offsetX <= 20 && offsetY <= 20 && intervalTime >= longPressTime) {
            return true;
        }
        return false;
    }
	/**
	 * Set by fragments through setSelectedFragment; null means no fragment intercepts back.
	 */
	private BaseFragment mBackHandedFragment;

	@Override
	public void setSelectedFragment(BaseFragment selectedFragment) {
		this.mBackHandedFragment = selectedFragment;
	}

	public void onBackPressed() {
	      // The selected fragment gets the first chance at the press. Only when there is no
	      // selected fragment, or it returns false, does the activity pop a fragment or, with an
	      // empty stack, fall back to the default behaviour.
	      if(mBackHandedFragment == null || !mBackHandedFragment.onBackPressed()){
	           if(getSupportFragmentManager().getBackStackEntryCount() == 0){
	                super.onBackPressed();
	           }else{
	               getSupportFragmentManager().popBackStack();
	           }
	      }
	}

}
