/*
 * Sets pictures from URLs on Fresco drawee views, or on plain ImageViews through xUtils
 * BitmapUtils.
 */
package com.seldavan.zhyqpark.utils;

import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lidroid.xutils.BitmapUtils;

/**
 * Loads pictures from the server into image views.
 */
public class ImageUtils {

	/**
	 * Shows the big picture when showBig is set (Constant.IS_SHOW_BIG_IMAGE), else the small
	 * one. When the wanted one has no URL the other is shown.
	 */
	public static void setPicImage(SimpleDraweeView view, String bigUrl, String smallUrl, boolean showBig) {
		String url = showBig ? bigUrl : smallUrl;
		if (TextUtils.isEmpty(url)) {
			// Example: showBig true, bigUrl empty and smallUrl set shows smallUrl. With both URLs
			// empty, null is passed to the view.
			url = showBig ? smallUrl : bigUrl;
		}
		view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
	}

	/** Shows the picture at url in view (a SimpleDraweeView or a plain ImageView). */
	public static void setPicImage(ImageView view, String url) {
		if (view instanceof SimpleDraweeView) {
			view.setImageURI(TextUtils.isEmpty(url) ? null : Uri.parse(url));
		} else {
			// A new BitmapUtils is made on every call, from the view's context.
			new BitmapUtils(view.getContext()).display(view, url);
		}
	}
}
