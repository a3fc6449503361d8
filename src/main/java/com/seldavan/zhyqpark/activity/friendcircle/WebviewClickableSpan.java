/*
 * Holds a URL and a context; the context both starts the web view screen on a tap and supplies the
 * span's blue color.
 */
package com.seldavan.zhyqpark.activity.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.WebViewActivity;

/**
 * A link in a post: blue, not underlined; a tap opens url in the app's web view.
 */
public class WebviewClickableSpan extends ClickableSpan {

	private String url;
	private Context context;

	public WebviewClickableSpan(String url, Context context) {
		this.url = url;
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		// The url is passed on unchanged and the title as an empty string.
		context.startActivity(new Intent(context, WebViewActivity.class).putExtra("url", url).putExtra("title", ""));
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super applies the default link style, which the next two lines override.
		super.updateDrawState(ds);
		ds.setColor(context.getResources().getColor(R.color.blue_bg));
		ds.setUnderlineText(false);
	}
}
