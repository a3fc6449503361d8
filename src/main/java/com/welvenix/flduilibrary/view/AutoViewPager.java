/*
 * Hosts one RollViewPager in top_news_viewpager, with a row of dots in dots_ll. showTopImage swaps
 * in the pager if it changed and builds one dot per image. It then hands the images and click
 * callback to the pager, highlights dot 0 and starts rolling. A page listener added once per pager
 * keeps the highlighted dot in step with the page.
 */
package com.welvenix.flduilibrary.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldavan.zhyqpark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页广告栏：自动轮播的RollViewPager加底部的小圆点，圆点标出当前页。
 */
public class AutoViewPager extends FrameLayout {
	private final FrameLayout top_news_viewpager;
	private final LinearLayout dots_ll;
	/**
	 * One dot per image, in page order, so a dot's index equals its page position.
	 */
	private final List<ImageView> dots = new ArrayList<ImageView>();
	private RollViewPager rollViewPager;

	public AutoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.auto_viewpager_layout, this, true);
		top_news_viewpager = (FrameLayout) findViewById(R.id.top_news_viewpager);
		dots_ll = (LinearLayout) findViewById(R.id.dots_ll);
	}

	/**
	 * 显示这组图片并开始轮播，可以反复调用（每次换成新的图片）。
	 *
	 * @param imageUrls 图片地址
	 * @param pager     要用的轮播控件；为空时用本控件自己建的那个
	 * @param callback  点某张图时收到它在imageUrls里的位置
	 */
	public void showTopImage(ArrayList<String> imageUrls, RollViewPager pager,
			RollViewPager.OnPagerClickCallback callback) {
		if (pager == null) {
			// A null pager reuses the current one, or creates one on the first call.
			pager = rollViewPager != null ? rollViewPager : new RollViewPager(getContext());
		}
		// Layout and listener work run only when the pager changes, so repeated calls with the
		// same pager do not stack listeners.
		if (pager != rollViewPager) {
			if (rollViewPager != null) {
				// The old pager stops rolling before it is taken off the screen.
				rollViewPager.stopRoll();
				top_news_viewpager.removeView(rollViewPager);
			}
			rollViewPager = pager;
			// A view can have only one parent, so the pager is detached from any earlier parent
			// before it is added here.
			if (pager.getParent() != null) {
				((ViewGroup) pager.getParent()).removeView(pager);
			}
			top_news_viewpager.addView(pager, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
				@Override
				public void onPageSelected(int position) {
					// A position with no matching dot leaves every dot light.
					selectDot(position);
				}
			});
		}
		initDots(imageUrls.size());
		pager.setImageUrls(imageUrls, callback);
		// Dot 0 is highlighted before rolling starts, because the dots were just rebuilt with none
		// highlighted.
		selectDot(0);
		pager.startRoll();
	}

	private void initDots(int count) {
		dots_ll.removeAllViews();
		dots.clear();
		// 6dp in pixels; half of it on each side puts 6dp between neighbouring dots.
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6,
				getResources().getDisplayMetrics());
		for (int i = 0; i < count; i++) {
			ImageView dot = new ImageView(getContext());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			dots_ll.addView(dot, params);
			dots.add(dot);
		}
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setImageResource(i == position ? R.drawable.blue_point : R.drawable.light_blue_point);
		}
	}
}
