/*
 * Hosts two BasePage objects in a ViewPager kept in step with a radio group of tabs. Each page
 * loads its data only the first time it is shown, tracked by its isLoadSuccess flag, and the first
 * page loads at once. Checking a tab moves the pager and a page change checks the matching tab, so
 * each listener sets off the other once and then stops because the state already matches. Resume
 * reaches only the current page, while destroy reaches every page.
 */
package com.seldavan.zhyqpark.activity.service;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.base.BasePage;
import com.seldavan.zhyqpark.page.FriendNearPage;
import com.seldavan.zhyqpark.page.FriendRegisterPage;

import java.util.ArrayList;

/**
 * 交友页面: newly registered users and users nearby, hosted like the pages of ActActivity.
 */
public class MakeFriendActivity extends BaseActivity {
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.main_radio)
	private RadioGroup main_radio;

	/** The order of the pages below. */
	private int[] Ids = {R.id.rb_new_register, R.id.rb_near};
	/**
	 * Must be filled in the same order as Ids, since page i and tab Ids[i] are treated as a pair.
	 */
	private ArrayList<BasePage> pages = new ArrayList<BasePage>();
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ViewUtils.inject fills the @ViewInject fields from the layout, so the layout is set
		// before injection runs.
		setContentView(R.layout.activity_make_friend);
		super.onCreate(savedInstanceState);
		ViewUtils.inject(this);
		initActionBar();
		barTitle.setText(R.string.be_friend);
		setViewsValue();
	}

	@Override
	protected void setViewsValue() {
		pages.add(new FriendRegisterPage(context));
		pages.add(new FriendNearPage(context));
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page owns one content view, which is added here and removed again in
				// destroyItem.
				container.addView(pages.get(position).getContentView(), 0);
				return pages.get(position).getContentView();
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView(pages.get(position).getContentView());
			}
		});
		// The first page loads here because onPageSelected does not fire for the item shown at
		// start.
		pages.get(currentPage).initData();
		pages.get(currentPage).isLoadSuccess = true;
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
				BasePage page = pages.get(position);
				if (!page.isLoadSuccess) {
					page.initData();
					page.isLoadSuccess = true;
				}
				main_radio.check(Ids[position]);
			}
		});
		main_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any checked id other than rb_near selects page 0.
				viewPager.setCurrentItem(checkedId == R.id.rb_near ? 1 : 0, false);
			}
		});
		// Checks the first tab; onCheckedChanged then asks the pager for the page it already
		// shows.
		main_radio.check(Ids[currentPage]);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the visible page is resumed.
		pages.get(currentPage).onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// FriendNearPage takes its listener off the shared LocationClient here
		for (BasePage page : pages) {
			page.onDestroy();
		}
	}
}
