/*
 * Static HUD helpers that share one Dialog field. Each public show first dismisses the current
 * HUD, and show then builds a new dialog and records it as current. The success variant posts its
 * own dismiss to the main thread after SUCCESS_DURATION and checks first that its dialog is still
 * the current one.
 */
package com.welvenix.flduilibrary.simplehud;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;

/**
 * 屏幕中间的提示框（加载中、成功）。同一时间只有一个：新的提示替换正在显示的那个。
 * 成功提示约1秒后自己关闭；dismiss在没有提示或窗口已不在时什么也不做。
 */
public class SimpleHUD {
	/** 成功提示显示的时长 **/
	private static final long SUCCESS_DURATION = 1000;

	/**
	 * The HUD on screen; null when none is shown or after dismiss.
	 */
	private static Dialog dialog;

	public static void showLoadingMessage(Context context, String msg, boolean cancelable) {
		dismiss();
		show(context, msg, R.drawable.simplehud_spinner, true, cancelable);
	}

	public static void showSuccessMessage(Context context, String msg) {
		dismiss();
		show(context, msg, R.drawable.simplehud_success, false, true);
		// Captured so that the delayed task can tell its own dialog apart from a later one.
		final Dialog shown = dialog;
		if (shown != null) {
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					// 期间换成了别的提示时不去关它
					if (dialog == shown) {
						dismiss();
					}
				}
			}, SUCCESS_DURATION);
		}
	}

	public static void dismiss() {
		Dialog current = dialog;
		// The field is cleared before dismissing, so even a dismiss that throws leaves no stale
		// reference behind.
		dialog = null;
		if (current == null || !current.isShowing()) {
			return;
		}
		try {
			current.dismiss();
		} catch (IllegalArgumentException e) {
			// 所属窗口已经销毁
		}
	}

	private static void show(Context context, String msg, int imageRes, boolean spin, boolean cancelable) {
		// A finishing activity is not given a new window; the method returns with dialog left
		// null, so the success variant posts no timer.
		if (context instanceof Activity && ((Activity) context).isFinishing()) {
			return;
		}
		View view = LayoutInflater.from(context).inflate(R.layout.simplehud, null);
		ImageView image = (ImageView) view.findViewById(R.id.simplehud_image);
		TextView message = (TextView) view.findViewById(R.id.simplehud_message);
		image.setImageResource(imageRes);
		if (spin) {
			image.startAnimation(AnimationUtils.loadAnimation(context, R.anim.rotating));
		}
		message.setText(msg);
		Dialog hud = new Dialog(context, R.style.SimpleHUD);
		hud.setContentView(view);
		hud.setCancelable(cancelable);
		// Touches outside never close the HUD; the back key closes it only when cancelable is
		// true.
		hud.setCanceledOnTouchOutside(false);
		dialog = hud;
		hud.show();
	}
}
