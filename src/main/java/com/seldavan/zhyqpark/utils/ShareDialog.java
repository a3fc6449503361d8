/*
 * Builds a dialog anchored to the bottom of the screen, with a grid of six share targets and a
 * cancel button, and shows it at once. The constructor pairs TEXTS and IMAGES by index into maps
 * for a SimpleAdapter. Callers then attach their own listeners to the grid and the button and call
 * dismiss when done. No listener is set by default, so taps do nothing until the setters are
 * called.
 */
package com.seldavan.zhyqpark.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.SimpleAdapter;

import com.seldavan.zhyqpark.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Bottom sheet of share targets, shown as soon as it is made. Each grid item is a map with the
 * label under "ItemText" (ShareUtil routes on it) and the icon under "ItemImage".
 */
public class ShareDialog {

	/**
	 * TEXTS and IMAGES must have the same length and order, because the loop reads IMAGES at each
	 * index of TEXTS.
	 */
	private static final String[] TEXTS = { "微信好友", "微信朋友圈", "QQ", "QQ空间", "短信", "邮件" };
	private static final int[] IMAGES = { R.drawable.logo_wechat, R.drawable.logo_wechatmoments,
			R.drawable.logo_qq, R.drawable.logo_qzone, R.drawable.logo_shortmessage, R.drawable.logo_email };

	private Dialog dialog;
	private GridView gridView;
	private Button cancelButton;

	public ShareDialog(Context context) {
		dialog = new Dialog(context, R.style.MyDialogStyleBottom);
		dialog.setContentView(R.layout.share_dialog);
		Window window = dialog.getWindow();
		// Setting full width and content height after setContentView makes the sheet span the
		// bottom edge.
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.BOTTOM);
		window.setAttributes(lp);

		gridView = (GridView) dialog.findViewById(R.id.share_gridView);
		cancelButton = (Button) dialog.findViewById(R.id.share_cancel);

		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < TEXTS.length; i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("ItemImage", IMAGES[i]);
			item.put("ItemText", TEXTS[i]);
			items.add(item);
		}
		gridView.setAdapter(new SimpleAdapter(context, items, R.layout.share_item,
				new String[] { "ItemImage", "ItemText" }, new int[] { R.id.imageView1, R.id.textView1 }));
		// Shown while the constructor runs, so listeners are attached to a dialog that is already
		// visible.
		dialog.show();
	}

	public void setCancelButtonOnClickListener(View.OnClickListener listener) {
		cancelButton.setOnClickListener(listener);
	}

	/**
	 * The position the listener receives is the index into TEXTS; for example, 2 is the third
	 * label.
	 */
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		gridView.setOnItemClickListener(listener);
	}

	public void dismiss() {
		dialog.dismiss();
	}
}
