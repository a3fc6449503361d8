/*
 * Shows a swipeable set of text pages with a row of dots that marks the current one, after first
 * saving the welcome flag as true. onCreate saves the flag, then initView finds the pager and the
 * dot row, and then setViewsValue fills both, so setViewsValue needs initView to have run first.
 * Only the last page has the activity as its click listener. onPressClick opens the login screen
 * and finishes this one.
 */
package com.seldavan.zhyqpark.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;

/**
 * 首次启动的引导页: records that it was shown, so that later starts skip it, and goes on to log in.
 */
public class WelcomeActivity extends BaseActivity {
	/** 引导页的文字 */
	private int[] guides = {R.string.app_name, R.string.title_activity_welcome};
	private ViewPager pager;
	private LinearLayout little_circle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_welcome);
		// The flag is saved before any page is shown, so it is stored even if the user leaves
		// before reaching the last page.
		sharedPreferencesMenager.saveIsShowWelcome(true);
		initView();
		setViewsValue();
	}

	@Override
	protected void initView() {
		pager = (ViewPager) findViewById(R.id.pager);
		little_circle = (LinearLayout) findViewById(R.id.little_circle);
	}

	@Override
	protected void setViewsValue() {
		// Adds one 20 by 20 pixel dot per guide page, all light at first; they are added in page
		// order, so dot i belongs to page i.
		for (int i = 0; i < guides.length; i++) {
			View dot = new View(context);
			dot.setBackgroundResource(R.drawable.light_blue_point);
			little_circle.addView(dot, new LinearLayout.LayoutParams(20, 20));
		}
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return guides.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(context);
				page.setGravity(Gravity.CENTER);
				page.setText(guides[position]);
				// Only the final page takes taps; with the two guides here that is position 1.
				if (position == guides.length - 1) {
					// 最后一页点击进入登录
					page.setOnClickListener(WelcomeActivity.this);
				}
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Repaints every dot on each change, so exactly one, the selected page's, is dark
				// blue.
				for (int i = 0; i < little_circle.getChildCount(); i++) {
					little_circle.getChildAt(i).setBackgroundResource(
							i == position ? R.drawable.blue_point : R.drawable.light_blue_point);
				}
			}
		});
		// The first dot is marked by hand because onPageSelected does not fire for the page shown
		// at start; getChildAt(0) needs guides to be non-empty.
		little_circle.getChildAt(0).setBackgroundResource(R.drawable.blue_point);
	}

	@Override
	protected void onPressClick(View view) {
		startActivity(new Intent(context, LoginActivity.class));
		// Finishing removes the welcome from the back stack, so back from login does not return
		// here.
		finish();
	}
}
