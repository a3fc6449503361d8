/*
 * Hosts four activity-list pages in a ViewPager tied to a radio group of tabs. Pages are added in
 * the same order as Ids, so a page index and its tab id share a position. Swiping checks the
 * matching tab; checking a tab sets currentPage and moves the pager without animation. Resume and
 * destroy are passed only to the page at currentPage, and the right bar button opens
 * ActAddActivity.
 */
package com.seldavan.zhyqpark.activity.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.base.BasePage;
import com.seldavan.zhyqpark.page.ActClassificationPage;
import com.seldavan.zhyqpark.page.ActLatestPage;
import com.seldavan.zhyqpark.page.ActNearPage;
import com.seldavan.zhyqpark.page.ActSelectPage;

import java.util.ArrayList;

/**
 * 活动主页面
 * 
 */
public class ActActivity extends BaseActivity {
	@ViewInject(R.id.viewpager)
	private ViewPager viewPager;
	@ViewInject(R.id.act_radio)
	private RadioGroup act_radio;
	
	private ActPagerAdapter adapter;
	/**
	 * Indexed by page position in onPageSelected, so this order must match the pages.add order and
	 * the switch in onCheckedChanged.
	 */
	private int[] Ids = {R.id.rb_select,R.id.rb_latest,R.id.rb_near,R.id.rb_classification};
	private ArrayList<BasePage> pages = new ArrayList<BasePage>();
	private int curCheckId = R.id.rb_select;
	private int currentPage = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_service_actities);
		super.onCreate(savedInstanceState);
		initView();
		initActionBar();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		barTitle.setText(R.string.acticity);
		CommonUtil.setTextLeftDrawable(context, barRight, R.drawable.redact);
		barRight.setOnClickListener(this);
	}

	@Override
	protected void setViewsValue() {
		
		//将需要显示的页面加载至队列中
		pages.add(new ActSelectPage(context));
		// Pages are built once here, and each page supplies its own content view to the adapter.
		pages.add(new ActLatestPage(context));
		pages.add(new ActNearPage(context));
		pages.add(new ActClassificationPage(context));
		
		//新建adapter
		adapter = new ActPagerAdapter(context, pages);
		viewPager.setAdapter(adapter);
		//默认加载第一个界面
		pages.get(currentPage).initData();
		// The page-change listener is attached only after this point, so the first page is loaded
		// directly just above rather than through onPageSelected.
		viewPager.setCurrentItem(currentPage);
		
		// ViewPager raises limits below 1 to 1, so one neighbour on each side stays attached.
		viewPager.setOffscreenPageLimit(0);
		
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				BasePage page = pages.get(position);
				MyLog.i(page + "--------------------------------- : " + position);
				// initData runs on a page's first selection, and the flag then stops later swipes
				// from reloading it.
				if (!page.isLoadSuccess) {//根据加载的状态
				page.initData();
				page.isLoadSuccess = true;
				}
				// Checking the tab fires onCheckedChanged, which updates currentPage and calls
				// setCurrentItem on the page already shown.
				act_radio.check(Ids[position]);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) { 
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) { 
				
			}
		});
		
		act_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) { 
				// Maps a tab id to its page index; an id not listed leaves currentPage unchanged.
				switch (checkedId) {
					case R.id.rb_near:
						currentPage = 2;
						break;
					case R.id.rb_latest:
						currentPage = 1;
						break;
					case R.id.rb_select:
						currentPage = 0;
						break;
					case R.id.rb_classification:
						currentPage = 3;
						break;
				}
				viewPager.setCurrentItem(currentPage, false);
				
				curCheckId = checkedId;
			}
		});
		// Marks the default tab, which matches the starting currentPage of 0.
		act_radio.check(curCheckId);
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// Only the page at currentPage receives onResume and onDestroy; the other pages receive
		// neither from this activity.
		BasePage page = pages.get(currentPage);
		//刷新
		page.onResume();
	}

	@Override
	protected void onPause() { 
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BasePage page =  pages.get(currentPage); 
		page.onDestroy();
		 
	}

	@Override
	protected void onPressClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.actionBar_right:
			startActivity(new Intent(context,ActAddActivity.class));
			 
			break;
			
		}
	}
	 
	/**
	 * Each page's prebuilt content view serves as the key object, so isViewFromObject is an
	 * identity comparison; views are added at index 0 and removed by looking up the page at the
	 * given position.
	 */
	class ActPagerAdapter extends PagerAdapter{
		 
		private Context mContext;
		private ArrayList<BasePage> pages;
		
		public ActPagerAdapter(Context context,ArrayList<BasePage> pages) {
			mContext = context;
			this.pages = pages;
		}
		
		@Override
		public int getCount() {
			return pages.size();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg1 == (arg0);
		}
		
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(pages.get(position).getContentView(), 0);

			return pages.get(position).getContentView();
		}
		  
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(pages.get(arg1).getContentView());
		}
		
	}
	
}
