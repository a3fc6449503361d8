/*
 * Wraps a Toast whose view is the custom_toast layout, whose root must be a TextView; the toast is
 * built once in the constructor and show can be called on it again.
 */
package com.welvenix.flduilibrary.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.TextView;
import android.widget.Toast;

import com.seldavan.zhyqpark.R;

/** 用自己的样式（custom_toast）显示的提示 **/
public class CustomToast {
	private final Toast toast;

	public CustomToast(Context context, String msg, int duration) {
		TextView view = (TextView) LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
		view.setText(msg);
		toast = new Toast(context);
		toast.setView(view);
		// duration takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
		toast.setDuration(duration);
	}

	public void show() {
		toast.show();
	}
}
