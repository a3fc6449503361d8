/*
 * Action sheet from the bottom of the screen, used in three steps. builder inflates the layout and
 * creates the full-width dialog. addSheetItem collects SheetItems. show turns them into rows and
 * displays the dialog. builder must run first, because setCancelable, setCanceledOnTouchOutside,
 * show and the cancel button all use the dialog it creates.
 */
package com.welvenix.flduilibrary.fun.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 从屏幕底部滑出的选项表：若干选项加一个取消按钮。点选项先关闭对话框，再把选项的序号
 * （从1开始，按加入的顺序）交给该选项的回调。
 */
public class ActionSheetDialog {
	/** 选项多于这个数时，选项区放进限高的ScrollView **/
	private static final int MAX_ITEMS_UNSCROLLED = 7;

	private final Context context;
	/**
	 * Screen size, used for the full width of the sheet, the half-height cap on scrolling and the
	 * conversion from dp.
	 */
	private final DisplayMetrics metrics;
	private Dialog dialog;
	private ScrollView sLayout_content;
	private LinearLayout lLayout_content;
	private List<SheetItem> sheetItemList;

	public ActionSheetDialog(Context context) {
		this.context = context;
		this.metrics = context.getResources().getDisplayMetrics();
	}

	public ActionSheetDialog builder() {
		View view = LayoutInflater.from(context).inflate(R.layout.toast_view_actionsheet, null);
		// The minimum width is the screen width, so the sheet spans the screen even when its
		// content is narrow.
		view.setMinimumWidth(metrics.widthPixels);
		sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
		lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
		TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(view);
		Window dialogWindow = dialog.getWindow();
		// Bottom-left gravity with zero offsets and MATCH_PARENT width puts the window flush along
		// the bottom edge.
		dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.x = 0;
		lp.y = 0;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setAttributes(lp);
		return this;
	}

	public ActionSheetDialog setCancelable(boolean cancel) {
		dialog.setCancelable(cancel);
		return this;
	}

	public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
		dialog.setCanceledOnTouchOutside(cancel);
		return this;
	}

	/**
	 * The list is created on first use; both overloads append in call order, and that order fixes
	 * the 1-based numbers passed to the listeners.
	 */
	public ActionSheetDialog addSheetItem(SheetItem item) {
		if (sheetItemList == null) {
			sheetItemList = new ArrayList<SheetItem>();
		}
		sheetItemList.add(item);
		return this;
	}

	public ActionSheetDialog addSheetItem(List<SheetItem> items) {
		if (sheetItemList == null) {
			sheetItemList = new ArrayList<SheetItem>();
		}
		sheetItemList.addAll(items);
		return this;
	}

	public void show() {
		setSheetItems();
		dialog.show();
	}

	private void setSheetItems() {
		if (sheetItemList == null || sheetItemList.isEmpty()) {
			return;
		}
		int size = sheetItemList.size();
		// With more than 7 items, the scroll area is capped at half the screen height, so 8 rows
		// of 45dp scroll instead of growing the sheet; with 7 or fewer it keeps its layout height.
		if (size > MAX_ITEMS_UNSCROLLED) {
			LinearLayout.LayoutParams scrollParams = (LinearLayout.LayoutParams) sLayout_content.getLayoutParams();
			scrollParams.height = metrics.heightPixels / 2;
			sLayout_content.setLayoutParams(scrollParams);
		}
		// 45dp in pixels; for example, 135 px on a screen with density 3.
		int itemHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, metrics);
		// i starts at 1, so it can be handed to onClick directly as the item's number.
		for (int i = 1; i <= size; i++) {
			final int index = i;
			final SheetItem sheetItem = sheetItemList.get(i - 1);

			TextView textView = new TextView(context);
			textView.setText(sheetItem.getName());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setGravity(Gravity.CENTER);
			// The background is chosen by place: a lone item gets the single shape; otherwise
			// every item but the last gets the middle shape and the last gets the bottom shape.
			if (size == 1) {
				textView.setBackgroundResource(R.drawable.actionsheet_single_selector);
			} else if (i < size) {
				textView.setBackgroundResource(R.drawable.actionsheet_middle_selector);
			} else {
				textView.setBackgroundResource(R.drawable.actionsheet_bottom_selector);
			}
			// Every SheetItem needs a non-null colour, since getColor() is called on it here.
			textView.setTextColor(sheetItem.getColor().getColor());
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, itemHeight);
			// 选项之间留一像素，露出底下的灰色作分隔线
			if (i > 1) {
				params.topMargin = 1;
			}
			textView.setLayoutParams(params);
			textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The sheet is dismissed before the listener runs; an item with a null
					// listener only closes the sheet.
					dialog.dismiss();
					if (sheetItem.getItemClickListener() != null) {
						sheetItem.getItemClickListener().onClick(index);
					}
				}
			});
			lLayout_content.addView(textView);
		}
	}

	/** 选项文字的颜色 **/
	public enum SheetItemColor {
		/**
		 * Opaque black in ARGB.
		 */
		Black(0xff000000);

		private final int color;

		SheetItemColor(int color) {
			this.color = color;
		}

		public int getColor() {
			return color;
		}
	}

	public interface OnSheetItemClickListener {
		/**
		 * @param which 被点的选项序号，从1开始
		 */
		void onClick(int which);
	}
}
