/*
 * Fires the callback passed to the constructor when a finger lifts off a ScrollView that has been
 * scrolled exactly to its bottom. It never consumes the touch, so normal scrolling still happens.
 */
package com.seldavan.zhyqpark.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

public class ScrollViewAutoLoadListener implements View.OnTouchListener {
	private AutoLoadCallBack mCallback;

	public ScrollViewAutoLoadListener(AutoLoadCallBack mCallback) {
		super();
		this.mCallback = mCallback;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_UP:
			int scrollY = v.getScrollY();
			// 当高度到了最底部，也就是触发的高度
			int height = v.getHeight();
			// The cast requires the listener to be attached to a ScrollView, and the view must
			// have a first child.
			ScrollView scrollView = (ScrollView) v;
			View childAt = scrollView.getChildAt(0);
			int scrollViewMeasuredHeight = childAt.getMeasuredHeight();
			// The bottom is reached when the scroll offset plus the visible height equals the
			// child's measured height; for example, offset 600 + height 400 = child 1000. The test
			// is exact equality, so being one pixel short skips the callback.
			if (scrollY + height == scrollViewMeasuredHeight) {
				mCallback.execute();
			}
			break;

		default:
			break;
		}
		return false;
	}

	public interface AutoLoadCallBack {
		public void execute();
	}
}
