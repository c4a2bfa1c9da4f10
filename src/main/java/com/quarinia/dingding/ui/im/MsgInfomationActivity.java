/*
 * Shows system messages as three pages in a ViewPager paired with a three-button RadioGroup,
 * keeping the pager, the buttons and the title text in step. Before the views are set up it marks
 * messages from three system senders as read and broadcasts update_system so other parts of the
 * app can refresh. The starting page comes from the intent: a non-empty title extra decides first,
 * otherwise a HistoryChatBean in the param_bundle extra decides by its category, and page 0 stays
 * selected when neither matches.
 */
package com.quarinia.dingding.ui.im;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.dao.im.HistoryChatBean;
import com.quarinia.dingding.manager.NoticeManager;
import com.quarinia.dingding.ui.BaseFragmentActivity;
import com.quarinia.dingding.ui.im.adapter.MsgInfomationViewPagerAdapter;
import com.quarinia.dingding.util.ActivityManagerUtil;
import com.quarinia.dingding.util.LoginUtils;
import com.quarinia.dingding.widget.TitleButton;

public class MsgInfomationActivity extends BaseFragmentActivity {
	public static final String TAG = "MsgInfomationActivity";
	private TitleButton mBackBtn;
	private TitleButton mRightBtn;
	private TextView mTextTitle;
	private RadioGroup mMsgInfomationRg;
	private ViewPager mMsgInfomationContentVp;
	private RadioButton mMsgInfomationAdviceRb;
	private RadioButton mMsgInfomationNewsRb;
	private RadioButton mMsgInfomationToastRb;
	/**
	 * Page positions used both for setCurrentItem and as switch cases in the two listeners, so
	 * they must match the order of pages in MsgInfomationViewPagerAdapter.
	 */
	private final int CB_INDEX_ADVICE = 0;
	private final int CB_INDEX_NEWS = 1;
	private final int CB_INDEX_TOAST = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActivityManagerUtil.addActivity(this);
		setContentView(R.layout.layout_msg_infomation_activity);
		init();

	}

	/**
	 * Order matters: setListeners reads the pager and the radio group, which findViewByIds
	 * assigns, so swapping those two calls would throw a NullPointerException.
	 */
	protected void init() {
		initData();
		findViewByIds();
		setListeners();
	}

	protected void initData() {
		// 更新3个系统消息的状态为已读
		NoticeManager.getInstance(this).updateStatusByFrom("1002@" + LoginUtils.getXmppserversid(this), 0);
		NoticeManager.getInstance(this).updateStatusByFrom("1003@" + LoginUtils.getXmppserversid(this), 0);
		NoticeManager.getInstance(this).updateStatusByFrom("1004@" + LoginUtils.getXmppserversid(this), 0);
		Intent it = new Intent("update_system");
		Bundle b = new Bundle();
		it.putExtras(b);
		sendBroadcast(it);
	}

	protected void findViewByIds() {
		mBackBtn = (TitleButton) findViewById(R.id.btn_left_base);
		mRightBtn = (TitleButton) findViewById(R.id.btn_right_base);
		mTextTitle = (TextView) findViewById(R.id.txt_title_base);
		// The title starts as the advice text because page 0 is shown first; after this it changes
		// only through the listeners below.
		mTextTitle.setText(R.string.main_im_advice);

		mBackBtn.setText("");
		mBackBtn.setPadding(15, 15, 15, 15);
		mBackBtn.setVisibility(View.VISIBLE);

		mMsgInfomationRg = (RadioGroup) findViewById(R.id.msg_infomation_rg);
		mMsgInfomationContentVp = (ViewPager) findViewById(R.id.msg_infomation_content_vp);

		mMsgInfomationContentVp.setAdapter(new MsgInfomationViewPagerAdapter(getSupportFragmentManager()));

		mMsgInfomationAdviceRb = (RadioButton) findViewById(R.id.msg_infomation_advice_rb);
		mMsgInfomationNewsRb = (RadioButton) findViewById(R.id.msg_infomation_news_rb);
		mMsgInfomationToastRb = (RadioButton) findViewById(R.id.msg_infomation_toast_rb);

	}

	protected void setListeners() {

		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mMsgInfomationRg.setOnCheckedChangeListener(mCheckedChgLitener);
		// Both listeners are attached before the initial setCurrentItem calls below, so a jump to
		// another page goes through onPageSelected and updates the radio button and title too.
		mMsgInfomationContentVp.setOnPageChangeListener(mPageChgListener);

		String title = getIntent().getStringExtra("title");

		Bundle bundle = getIntent().getBundleExtra("param_bundle");

		if (TextUtils.isEmpty(title)) {
			if (bundle != null) {

				HistoryChatBean newSysmsg = (HistoryChatBean) bundle.getSerializable("HistoryChatBean");

				// Examples: a missing bean or a bean with category 4 opens page 1, category 2
				// opens page 2, and any other category leaves page 0.
				if (newSysmsg == null) {
					mMsgInfomationContentVp.setCurrentItem(CB_INDEX_NEWS);
				} else if (newSysmsg.getmCate() == 4) {
					mMsgInfomationContentVp.setCurrentItem(CB_INDEX_NEWS);
				} else if (newSysmsg.getmCate() == 2) {
					mMsgInfomationContentVp.setCurrentItem(CB_INDEX_TOAST);
				}
			}

		} else {
			// A title matching neither literal also leaves page 0.
			if (title.equals("新闻")) {
				mMsgInfomationContentVp.setCurrentItem(CB_INDEX_NEWS);
			} else if (title.equals("公告")) {
				mMsgInfomationContentVp.setCurrentItem(CB_INDEX_TOAST);
			}
		}

	}

	private RadioGroup.OnCheckedChangeListener mCheckedChgLitener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			int cur;
			switch (checkedId) {
			case R.id.msg_infomation_advice_rb:
				cur = CB_INDEX_ADVICE;
				mTextTitle.setText(R.string.main_im_advice);
				break;
			case R.id.msg_infomation_news_rb:
				cur = CB_INDEX_NEWS;
				mTextTitle.setText(R.string.msg_infomation_news);
				break;
			case R.id.msg_infomation_toast_rb:
				cur = CB_INDEX_TOAST;
				mTextTitle.setText(R.string.msg_infomation_toast);
				break;
			default:
				// An unknown id maps to page 0 without changing the title.
				cur = 0;

			}
			// Comparing first stops a loop with onPageSelected: selecting a page checks its radio
			// button, and this listener then finds the pager already on that index and does
			// nothing more.
			if (mMsgInfomationContentVp.getCurrentItem() != cur) {
				mMsgInfomationContentVp.setCurrentItem(cur);
			}

		}
	};

	private ViewPager.OnPageChangeListener mPageChgListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int index) {
			// Reads the pager's current item instead of the index argument; checking a radio
			// button also fires mCheckedChgLitener, which sets the title, including for the advice
			// page where this switch sets none.
			int vpItem = mMsgInfomationContentVp.getCurrentItem();
			switch (vpItem) {
			case CB_INDEX_ADVICE:
				mMsgInfomationRg.check(R.id.msg_infomation_advice_rb);
				break;
			case CB_INDEX_NEWS:
				mMsgInfomationRg.check(R.id.msg_infomation_news_rb);
				mTextTitle.setText(R.string.msg_infomation_news);
				break;
			case CB_INDEX_TOAST:
				mMsgInfomationRg.check(R.id.msg_infomation_toast_rb);
				mTextTitle.setText(R.string.msg_infomation_toast);
				break;
			default:
				break;

			}
		}
	};
}
