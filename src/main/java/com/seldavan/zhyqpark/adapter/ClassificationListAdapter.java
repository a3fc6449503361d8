/*
 * Shows Usersactivity entries with the convertView and tag holder pattern. Each row is inflated
 * once from listview_classification_list, and its five views are looked up and stored in a
 * ViewHolder that later bindings reuse. setMlist only swaps the list reference, and getCount
 * treats a null list as empty.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Usersactivity;

import java.util.List;

/**
 * 
 * 附近活动列表
 * 
 */
public class ClassificationListAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private List<Usersactivity> mlist;
	private int addressPos = -2;

	public ClassificationListAdapter(Context context, List<Usersactivity> mlist) {
		this.context = context;
		this.mlist = mlist;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}
	private BitmapUtils bitmapUtils;

	public void setMlist(List<Usersactivity> mlist) {
		this.mlist = mlist;
	}
	
	public void setAddressPos(int addressPos) {
		this.addressPos = addressPos;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so getView and getItem are not called for it.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id names a slot, not a particular activity, once
		// the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated with parent but not attached, and its holder is stored as the tag
		// so that recycled rows skip the findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_classification_list, parent, false);
			holder = new ViewHolder();
			holder.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tv_act_name = (TextView) convertView.findViewById(R.id.tv_act_name);
			holder.tv_act_time = (TextView) convertView.findViewById(R.id.tv_act_time);
			holder.tv_act_address = (TextView) convertView.findViewById(R.id.tv_act_address);
			holder.tv_act_distance = (TextView) convertView.findViewById(R.id.tv_act_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Usersactivity usersactivity = (Usersactivity) getItem(position);
		// Only the first image's big version is displayed. With no images the drawable is cleared,
		// so a recycled row does not keep the picture of the activity shown there before.
		if(usersactivity.getImages() != null && usersactivity.getImages().size() > 0){
			bitmapUtils.display(holder.iv_pic, usersactivity.getImages().get(0).getBigimage());
		} else {
			holder.iv_pic.setImageDrawable(null);
		}
		holder.tv_act_name.setText(usersactivity.getActivitytitle());
		holder.tv_act_time.setText(usersactivity.getCreatetime());
		holder.tv_act_address.setText(usersactivity.getLocale());
		// The "m" suffix is appended to whatever getDistance returns; 350 shows as "350m".
		holder.tv_act_distance.setText(usersactivity.getDistance()+"m");

		return convertView;
	}

	/**
	 * Caches one inflated row's views between bindings, one instance per row view.
	 */
	public class ViewHolder {
		public ImageView iv_pic;
		/** 活动标题 */
		public TextView tv_act_name;
		/** 活动时间 */
		public TextView tv_act_time;
		/** 集合地点 */
		public TextView tv_act_address;
		/** 距离多远 */
		public TextView tv_act_distance;
	}

}
