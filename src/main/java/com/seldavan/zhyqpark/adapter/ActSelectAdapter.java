/*
 * Binds activities to grid cells showing the poster's head image and name, a time-or-distance
 * line, the first picture, title, place and two counters. The type field, set through setType
 * before the grid draws, decides the second line: Constant.ACT_TYPE_COMMON shows the formatted
 * creation time with a clock icon, and any other value shows the distance in meters with an
 * address icon. Cells are recycled through a ViewHolder in the view tag, and setMlist swaps the
 * list without notifying the grid.
 */
package com.seldavan.zhyqpark.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.TimeUtil;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Usersactivity;
import com.seldavan.zhyqpark.utils.ImageUtils;
import com.seldavan.zhyqpark.utils.UserUtils;

import java.util.List;

/**
 * 类名：ActSelectAdapter
 * 功能：活动适配器
 */
public class ActSelectAdapter extends BaseAdapter {
	/**
	 * Starts as ACT_TYPE_COMMON, so the time line is shown unless setType picks another mode.
	 */
	private int type = Constant.ACT_TYPE_COMMON;// 0:发现，1：收藏
	private Context context;
	private List<Usersactivity> mlist;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public ActSelectAdapter(Context context, List<Usersactivity> list) {
		this.context = context;
		this.mlist = list;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Replaces the reference only; call notifyDataSetChanged afterwards.
	 */
	public void setMlist(List<Usersactivity> mlist) {
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflate only for a fresh cell; otherwise the holder saved in the tag is reused.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_act, parent, false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_tag = (ImageView) convertView.findViewById(R.id.iv_tag);
			holder.iv_pic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tv_looknum = (TextView) convertView.findViewById(R.id.tv_looknum);
			holder.tv_commentnum = (TextView) convertView.findViewById(R.id.tv_commentnum);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Usersactivity usersactivity = (Usersactivity) getItem(position);
		// Head image and name are filled only when the activity carries a user.
		if (usersactivity.getUser() != null) {
			UserUtils.setUserHead(bitmapUtils,usersactivity.getUser().getLittleheadimage(), holder.iv_head);
			String name = usersactivity.getUser().getName();
			// The login id stands in for a missing name, e.g. name "" and login id "abc" shows
			// "abc".
			if (TextUtils.isEmpty(name)) {
				name = usersactivity.getUser().getLoginid();
			}
			holder.tv_name.setText(name);
		}
		if (type == Constant.ACT_TYPE_COMMON) {
			CommonUtil.setTextLeftDrawable(context, holder.tv_time, R.drawable.shijian);
			// Reformats the creation time string from the TimeUtil.dateFormat1 pattern into the
			// datesimple3 pattern.
			String time = TimeUtil.getFormatDate(TimeUtil.dateFormat1, TimeUtil.datesimple3, usersactivity.getCreatetime());
			holder.tv_time.setText(time);
		} else {
			CommonUtil.setTextLeftDrawable(context, holder.tv_time, R.drawable.act_address);
			// The distance is shown with an "m" suffix, e.g. 350 becomes "350m".
			holder.tv_time.setText(usersactivity.getDistance() + "m");
		}

		// Only the first picture is shown. Visibility is set in both branches because a recycled
		// cell may have been hidden by an earlier item.
		if (usersactivity.getImages() != null && usersactivity.getImages().size() > 0) {
			holder.iv_pic.setVisibility(View.VISIBLE);
			ImageUtils.setPicImage(holder.iv_pic, usersactivity.getImages().get(0).getBigimage(), usersactivity.getImages().get(0).getMinimage(), Constant.IS_SHOW_BIG_IMAGE);
		} else {
			// GONE rather than INVISIBLE, so the cell collapses instead of leaving an empty gap.
			holder.iv_pic.setVisibility(View.GONE);
		}
		holder.tv_looknum.setText(usersactivity.getReadnumber());
		holder.tv_commentnum.setText(usersactivity.getPraisecount());
		holder.tv_title.setText(usersactivity.getActivitytitle());
		holder.tv_address.setText(usersactivity.getLocale());
		return convertView;
	}

	/**
	 * 类名：ViewHolder
	 * 功能：活动Item的ViewHolder
	 */
	public class ViewHolder {
		public ImageView iv_head;// 用户头像
		public TextView tv_name;// 用户名
		public TextView tv_time;// 发布时间or距离
		public ImageView iv_tag;// 性别
		public SimpleDraweeView iv_pic;// 活动配图
		public TextView tv_address;// 地址
		public TextView tv_title;// 标题
		public TextView tv_looknum;// 浏览量
		public TextView tv_commentnum;// 评论数
	}
}
