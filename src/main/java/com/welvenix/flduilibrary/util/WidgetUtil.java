/*
 * One focus helper for pages that sit inside a ScrollView.
 */
package com.welvenix.flduilibrary.util;

import android.view.View;

/** 控件工具 **/
public class WidgetUtil {

	/**
	 * 让外层的ScrollView停在顶部：把焦点交给顶部的这个控件，内嵌的列表就不会把页面拉下去。
	 */
	public static void scrollToTop(View v) {
		// Both flags are set because, in touch mode, requestFocus succeeds only on views that are
		// focusable in touch mode.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
	}
}
