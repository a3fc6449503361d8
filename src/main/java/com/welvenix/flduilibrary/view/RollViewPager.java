/*
 * Shows one image per page from a list of URLs and advances the page from a self-reposting
 * Runnable on a main-thread Handler. The rolling flag records whether the caller asked for
 * rolling. Touch, attach and detach only cancel or re-post the task according to that flag, so a
 * pause never turns rolling off. setImageUrls replaces the adapter and returns to the first page.
 */
package com.welvenix.flduilibrary.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图：每页一张网络图片，每隔几秒自动翻到下一页，最后一页之后回到第一页；
 * 手指按住时暂停。点某页时把它在图片列表里的位置交给OnPagerClickCallback。
 */
public class RollViewPager extends ViewPager {
	/** 自动翻页的间隔 **/
	private static final long ROLL_INTERVAL = 3000;

	private final BitmapUtils bitmapUtils;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private List<String> imageUrls = new ArrayList<String>();
	private OnPagerClickCallback onPagerClickCallback;
	/**
	 * Changed only by startRoll and stopRoll.
	 */
	private boolean rolling;

	private final Runnable rollTask = new Runnable() {
		@Override
		public void run() {
			// The list is read on every run, so a list set later by setImageUrls takes effect.
			// With 0 or 1 images the page stays put, but the task keeps re-posting.
			int count = imageUrls.size();
			if (count > 1) {
				// Wraps around: with 3 images, page 2 goes to (2 + 1) % 3 = 0.
				setCurrentItem((getCurrentItem() + 1) % count);
			}
			// Re-posting itself keeps the loop going until removeCallbacks cancels it.
			handler.postDelayed(this, ROLL_INTERVAL);
		}
	};

	public RollViewPager(Context context) {
		super(context);
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * 换成这组图片，从第一页开始。
	 */
	public void setImageUrls(List<String> urls, OnPagerClickCallback callback) {
		// Copied, so later changes to the caller's list do not change the pages behind the
		// adapter.
		imageUrls = new ArrayList<String>(urls);
		onPagerClickCallback = callback;
		setAdapter(new RollAdapter());
		setCurrentItem(0);
	}

	/** 开始自动翻页 **/
	public void startRoll() {
		rolling = true;
		// Removing first leaves only one pending task when startRoll is called again, so pages
		// never advance twice per interval.
		handler.removeCallbacks(rollTask);
		handler.postDelayed(rollTask, ROLL_INTERVAL);
	}

	/** 停止自动翻页 **/
	public void stopRoll() {
		rolling = false;
		handler.removeCallbacks(rollTask);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 按住时暂停，松开后重新计时
		if (rolling) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				handler.removeCallbacks(rollTask);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				// Removing before re-posting restarts the full interval from the moment the finger
				// lifts.
				handler.removeCallbacks(rollTask);
				handler.postDelayed(rollTask, ROLL_INTERVAL);
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (rolling) {
			// Resumes the loop stopped in onDetachedFromWindow, with a full interval before the
			// first turn.
			handler.removeCallbacks(rollTask);
			handler.postDelayed(rollTask, ROLL_INTERVAL);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// 不在界面上时不翻页，rolling保留，重新显示时接着翻
		handler.removeCallbacks(rollTask);
		super.onDetachedFromWindow();
	}

	private class RollAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return imageUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the ImageView itself as the page key.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView imageView = (ImageView) LayoutInflater.from(getContext())
					.inflate(R.layout.viewpager_item, container, false);
			bitmapUtils.display(imageView, imageUrls.get(position));
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (onPagerClickCallback != null) {
						// The captured adapter position equals the index in imageUrls, because
						// each page holds exactly one entry.
						onPagerClickCallback.onPagerClick(position);
					}
				}
			});
			container.addView(imageView);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	public interface OnPagerClickCallback {
		/**
		 * @param position 被点的图片在图片列表里的位置
		 */
		void onPagerClick(int position);
	}
}
