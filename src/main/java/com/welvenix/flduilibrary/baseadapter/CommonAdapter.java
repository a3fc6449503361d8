/*
 * Base list adapter that lays out every row with one layout through ViewHolder and hands each
 * row's holder, item and position to the subclass's convert. The data list is held by reference,
 * so changes made to it by others show up on the next refresh.
 */
package com.welvenix.flduilibrary.baseadapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用适配器：每行用同一个布局，子类只在convert里把数据填进ViewHolder。
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
	private final Context mContext;
	private List<T> mDatas;
	private final int mItemLayoutId;

	public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
		this.mContext = context;
		this.mDatas = datas;
		this.mItemLayoutId = itemLayoutId;
	}

	/**
	 * 换掉数据列表；调用者随后调用notifyDataSetChanged刷新。
	 */
	public void setMlist(List<T> list) {
		this.mDatas = list;
	}

	@Override
	public int getCount() {
		// 数据可能来自接口里缺省的列表，为空时按0行
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public T getItem(int position) {
		// There is no null check here; the list asks only for positions below getCount, which is 0
		// when the list is null.
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The holder is either new or taken from the recycled row's tag, so convert must set every
		// view it uses or stale values remain.
		ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId);
		convert(holder, getItem(position), position);
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T item, int position);
}
