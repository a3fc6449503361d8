/*
 * Builds dialogs straight from layouts. showDialog sizes any content view and shows it.
 * showSimpleDialog fills toast_view_alertdialog with a message and wires its two buttons to a
 * DialogClickListener.
 */
package com.welvenix.flduilibrary.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;

/** 对话框工具 **/
public class DialogUtil {

	/**
	 * 用给定样式把contentView显示成width×height的对话框，并返回它。
	 */
	public static Dialog showDialog(Context context, View contentView, int width, int height, int styleRes) {
		Dialog dialog = new Dialog(context, styleRes);
		dialog.setContentView(contentView);
		Window window = dialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// width and height are pixels or a LayoutParams constant such as MATCH_PARENT; they are
		// set on the window after setContentView.
		lp.width = width;
		lp.height = height;
		window.setAttributes(lp);
		dialog.show();
		return dialog;
	}

	/**
	 * 带“取消”“确定”两个按钮的提示框；点按钮先关闭提示框，再回调。
	 */
	public static void showSimpleDialog(Context context, String msg, final DialogClickListener listener) {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_alertdialog, null);
		TextView txt_msg = (TextView) view.findViewById(R.id.txt_msg);
		Button btn_neg = (Button) view.findViewById(R.id.btn_neg);
		Button btn_pos = (Button) view.findViewById(R.id.btn_pos);
		txt_msg.setText(msg);

		final Dialog dialog = new Dialog(context, R.style.MyAlertDialog);
		// 85% of the screen width; for example, 918 px on a 1080 px screen.
		int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85);
		dialog.setContentView(view, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
		btn_pos.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// listener must not be null; each button closes the dialog before calling back.
				dialog.dismiss();
				listener.onPositive();
			}
		});
		btn_neg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				listener.onNegative();
			}
		});
		// No handle is returned, so only the buttons or the back key close this dialog.
		dialog.show();
	}

	public interface DialogClickListener {
		void onPositive();

		void onNegative();
	}
}
