/*
 * Shows a two-page, full-screen image guide in a ViewPager and hands control back to the target
 * fragment when the user taps the last page. When external storage is mounted, creation first
 * deletes the file at the app's database path on that storage. Tapping the second image saves the
 * guide flag through Config and then calls doStart on the target fragment.
 */
package com.quarinia.dingding.ui.guide;

import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.quarinia.dingding.R;
import com.quarinia.dingding.global.Config;
import com.quarinia.dingding.ui.BaseFragment;
import com.quarinia.dingding.ui.welcome.fragment.WelcomeFragment;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * 引导界面 ，作为Activity的一个成员
 * 
 */
public class GuideFragment extends BaseFragment {
	private ViewPager mViewPager;
	private Button mbtnStart = null;

	/**
	 * 点击开始按钮，设置首次登陆开启应用时无引到界面显示，进入主界面
	 * 
	 * @param view
	 */
	private void startbutton(View view) {
		// The flag is saved before doStart so it is already set when the welcome flow continues;
		// getTargetFragment must return a WelcomeFragment, or the cast throws.
		Config.setGuideShow(this.getContext(), true);
		WelcomeFragment fragment = (WelcomeFragment) getTargetFragment();
		fragment.doStart();
	}

	@Override
	protected void localOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.layout_guide_fragment);
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// The path joins two string resources and ends with a slash, e.g. resources "/a" and
			// "/b" give "<external root>/a/b/".
			String dbPath = getString(R.string.dir) + getString(R.string.db_dir) + "/";
			String EXTERN_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + dbPath;

			File f = new File(EXTERN_PATH);
			if (f.exists()) {
				f.delete();
			}
		}

		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// views 存放各引到页面视图
		final ArrayList<View> views = new ArrayList<View>();
		// Pages are built once and kept in views; the adapter hands out these same instances
		// instead of creating a view per position.
		ImageView guideView7 = new ImageView(getContext());
		guideView7.setImageResource(R.drawable.guide_index_seven);
		guideView7.setScaleType(ImageView.ScaleType.FIT_XY);
		views.add(guideView7);
		ImageView guideView8 = new ImageView(getContext());
		guideView8.setImageResource(R.drawable.guide_index_eight);
		guideView8.setScaleType(ImageView.ScaleType.FIT_XY);
		views.add(guideView8);

		// Only the second page listens for clicks, so the guide can be left only from the last
		// page.
		guideView8.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startbutton(v);
			}
		});

		// PagerAdapter,这个抽象类提供了一系列封装好的处理view的词句，可以让开发者进行view的切换管理...
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return views.size();
			}

			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager) container).removeView(views.get(position));
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return "";
			}

			// Adds the stored view to the pager and returns that view as the page key, which is
			// why isViewFromObject can compare by identity.
			@Override
			public Object instantiateItem(View container, int position) {
				((ViewPager) container).addView(views.get(position));
				return views.get(position);
			}
		};
		mViewPager.setAdapter(mPagerAdapter);
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

}
