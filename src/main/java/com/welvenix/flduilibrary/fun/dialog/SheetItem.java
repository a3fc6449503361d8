/*
 * Immutable value for one ActionSheetDialog row, holding its text, its text colour and its click
 * listener; setSheetItems reads these back when it builds the rows.
 */
package com.welvenix.flduilibrary.fun.dialog;

/**
 * ActionSheetDialog的一行：文字、颜色和点击回调。
 */
public class SheetItem {
	private final String name;
	private final ActionSheetDialog.SheetItemColor color;
	/**
	 * May be null; the row then only closes the sheet when tapped.
	 */
	private final ActionSheetDialog.OnSheetItemClickListener itemClickListener;

	public SheetItem(String name, ActionSheetDialog.SheetItemColor color,
			ActionSheetDialog.OnSheetItemClickListener itemClickListener) {
		this.name = name;
		this.color = color;
		this.itemClickListener = itemClickListener;
	}

	public String getName() {
		return name;
	}

	public ActionSheetDialog.SheetItemColor getColor() {
		return color;
	}

	public ActionSheetDialog.OnSheetItemClickListener getItemClickListener() {
		return itemClickListener;
	}
}
