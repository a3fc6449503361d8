/*
 * Lays a 3 dp horizontal ProgressBar over the top of the WebView and drives it from an internal
 * WebChromeClient installed in the constructor. A client set by the caller is held aside and
 * called after the bar is updated, so the internal client stays the one the WebView uses.
 */
package com.welvenix.flduilibrary.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/**
 * 顶部带一条细进度条的WebView：进度条跟着页面加载进度走，加载完隐藏。
 * 调用者设置的WebChromeClient照常收到进度和标题。
 */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private ProgressBar progressbar;
	/** 调用者设置的WebChromeClient **/
	private WebChromeClient chromeClient;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		progressbar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// Converts 3 dp to pixels for the screen density, for example 6 px at density 2.0.
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3,
				context.getResources().getDisplayMetrics());
		// x 0 and y 0 pin the bar to the top left, because WebView lays out its children as an
		// AbsoluteLayout.
		progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, 0, 0));
		progressbar.setMax(100);
		addView(progressbar);
		super.setWebChromeClient(new ProgressChromeClient());
	}

	@Override
	public void setWebChromeClient(WebChromeClient client) {
		// Only stores the client. Not passing it to super keeps ProgressChromeClient installed;
		// passing null stops the forwarding.
		chromeClient = client;
	}

	private class ProgressChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Hides the bar at 100. Any lower value shows it again, so the next page load brings
			// the bar back.
			if (newProgress == 100) {
				progressbar.setVisibility(View.GONE);
			} else {
				if (progressbar.getVisibility() == View.GONE) {
					progressbar.setVisibility(View.VISIBLE);
				}
				progressbar.setProgress(newProgress);
			}
			if (chromeClient != null) {
				chromeClient.onProgressChanged(view, newProgress);
			}
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			if (chromeClient != null) {
				chromeClient.onReceivedTitle(view, title);
			}
		}
	}
}
