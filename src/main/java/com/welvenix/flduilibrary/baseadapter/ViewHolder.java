/*
 * Row cache used by CommonAdapter. Each holder inflates its row once, stores itself as that row's
 * tag, and keeps the row's child views in a SparseArray keyed by id. get decides between a new
 * holder and the one tagged on a recycled row.
 */
package com.welvenix.flduilibrary.baseadapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 列表行的控件缓存：行布局只加载一次，查找过的控件按id缓存，行被复用时直接取出。
 */
public class ViewHolder {
	private final SparseArray<View> mViews = new SparseArray<View>();
	private final View mConvertView;

	private ViewHolder(Context context, ViewGroup parent, int layoutId) {
		mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag lets get recover this holder from a reused row; get casts any convertView's tag
		// to ViewHolder, so rows must come from here.
		mConvertView.setTag(this);
	}

	/**
	 * 取得行的ViewHolder：convertView为空时加载新行，否则复用它带着的ViewHolder。
	 */
	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId);
		}
		return (ViewHolder) convertView.getTag();
	}

	public View getConvertView() {
		return mConvertView;
	}

	/**
	 * 按id取行内控件，第一次查找后缓存。
	 */
	@SuppressWarnings("unchecked")
	public <V extends View> V getView(int viewId) {
		View view = mViews.get(viewId);
		if (view == null) {
			view = mConvertView.findViewById(viewId);
			mViews.put(viewId, view);
		}
		// The unchecked cast takes its type from the caller's variable; a wrong type fails with
		// ClassCastException where the caller assigns the result.
		return (V) view;
	}

	/**
	 * 给id对应的TextView设置文字。
	 */
	public ViewHolder setText(int viewId, String text) {
		TextView tv = getView(viewId);
		tv.setText(text);
		// Returns this, so several setText calls can be chained.
		return this;
	}
}
