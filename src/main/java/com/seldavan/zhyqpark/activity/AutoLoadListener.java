/*
 * Calls back when scrolling stops with the last item visible.
 */
package com.seldavan.zhyqpark.activity;

import android.widget.AbsListView;

/**
 * Calls back when a list or grid has been scrolled to its last item, so that the next page can be loaded.
 */
public class AutoLoadListener implements AbsListView.OnScrollListener {
	private AutoLoadCallBack mCallback;

	public AutoLoadListener(AutoLoadCallBack mCallback) {
		super();
		this.mCallback = mCallback;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This fires only on the idle state, so one fling triggers at most once. An empty list
		// never fires, and execute always receives null.
		if (scrollState == SCROLL_STATE_IDLE && view.getCount() > 0
				&& view.getLastVisiblePosition() == view.getCount() - 1) {
			mCallback.execute(null);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	public interface AutoLoadCallBack {
		public void execute(String url);
	}
}
