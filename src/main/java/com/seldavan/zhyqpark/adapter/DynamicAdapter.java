/*
 * Binds a list of Parkfriendinfo posts to list rows, inflating listview_dynamic once per new row
 * and reusing recycled rows through a ViewHolder kept in the row's tag. For each post getView
 * fills the day and month from the creation time, shows or hides the location, chooses between a
 * grid of pictures and a single picture by image count, and colors the first URL in the message
 * before emoji conversion. A tap on any picture opens ShowBigImageActivity with that image's
 * big-image address as the "url" extra. setMlist swaps the backing list; rows change only when the
 * list view next asks for them.
 */
package com.seldavan.zhyqpark.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.view.NoScrollGridView;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.friendcircle.ShowBigImageActivity;
import com.seldavan.zhyqpark.bean.Parkfriendinfo;
import com.seldavan.zhyqpark.bean.Parkinfoimages;
import com.seldavan.zhyqpark.emoji.MsgFaceUtils;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.ImageUtils;
import com.seldavan.zhyqpark.utils.TimeUtils;

import java.util.List;

/**
 * 我的动态
 * 
 */
public class DynamicAdapter extends BaseAdapter {
	private BitmapUtils bitmapUtils;
	private Context context;
	/**
	 * Posts backing the rows; may be null, in which case getCount reports zero rows and getView is
	 * not asked for any.
	 */
	private List<Parkfriendinfo> mlist;
	private LayoutInflater inflater;
	/**
	 * Holds only the grid adapter built for the most recently bound row; each row's grid keeps its
	 * own adapter through setAdapter.
	 */
	private FriendCirclePicGridAdapter adapter;
	private int addressPos = -2;

	public DynamicAdapter(Context context, List<Parkfriendinfo> list) {
		this.context =context;
		this.mlist = list;
		inflater = LayoutInflater.from(context);
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Replaces the list without notifying the list view, so callers must trigger a refresh
	 * themselves to see the new rows.
	 */
	public void setMlist(List<Parkfriendinfo> list) {
		this.mlist = list;
	}

	public void setAddressPos(int addressPos) {
		this.addressPos = addressPos;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay with a post when the list changes.
		return position;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// No recycled row is available, so the layout is inflated and its child views looked up
		// once and cached in the tag; recycled rows skip these findViewById calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.listview_dynamic, parent, false);
			holder = new ViewHolder();
			holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
			holder.tv_month = (TextView) convertView.findViewById(R.id.tv_month);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_commentnum = (TextView) convertView.findViewById(R.id.tv_commentnum);
			holder.tv_looknum = (TextView) convertView.findViewById(R.id.tv_looknum);
			holder.gridview = (NoScrollGridView) convertView.findViewById(R.id.gridview);
			holder.iv_pic = (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Parkfriendinfo parkfriendinfo = (Parkfriendinfo) getItem(position);

		// Both branches set visibility because a recycled row may still show the previous post's
		// address.
		if (TextUtils.isEmpty(parkfriendinfo.getLocation())) {
			holder.tv_address.setVisibility(View.GONE);
		}else {
			holder.tv_address.setVisibility(View.VISIBLE);
			holder.tv_address.setText(parkfriendinfo.getLocation());
		}

		if (parkfriendinfo.getImages() != null && parkfriendinfo.getImages().size() > 0) {
			holder.gridview.setVisibility(View.VISIBLE); // 将gridView显示出来
			// 设置数据
			adapter = new FriendCirclePicGridAdapter(context, parkfriendinfo.getImages(), R.layout.gridview_picture);
			holder.gridview.setAdapter(adapter);
			// The listener captures this row's final parkfriendinfo; rebinding a recycled row
			// installs a new listener, so a tap opens the image at the tapped grid index of the
			// post currently shown.
			holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
					// 查看大图
					context.startActivity(new Intent(context,
							ShowBigImageActivity.class).putExtra("url",
							parkfriendinfo.getImages().get(postion).getBigimage()));
				}
			});
		} else { // 图片数量为0时，将GridView隐藏
			holder.gridview.setVisibility(View.GONE);
		}

		// This block sets visibility and the grid listener again by image count, and its settings
		// are the ones the row ends up with.
		if (parkfriendinfo.getImages() != null && parkfriendinfo.getImages().size() > 0) {
			// With two or more images the grid is shown and iv_pic hidden; with exactly one,
			// iv_pic is shown and the grid hidden. For example, three images give three grid
			// cells, one image gives the single picture.
			if (parkfriendinfo.getImages().size() > 1) {
				holder.gridview.setVisibility(View.VISIBLE); // 将gridView显示出来
				holder.iv_pic.setVisibility(View.GONE);
				// 设置数据
				adapter = new FriendCirclePicGridAdapter(context, parkfriendinfo.getImages(), R.layout.gridview_picture);
				holder.gridview.setAdapter(adapter);
			}else {
				holder.gridview.setVisibility(View.GONE);
				holder.iv_pic.setVisibility(View.VISIBLE); // 将SimpleDraweeView显示出来
				// The only image's big and mini addresses are both handed to
				// ImageUtils.setPicImage together with the Constant.IS_SHOW_BIG_IMAGE flag.
				ImageUtils.setPicImage(holder.iv_pic, parkfriendinfo.getImages().get(0).getBigimage(), parkfriendinfo.getImages().get(0).getMiniimage(), Constant.IS_SHOW_BIG_IMAGE);
			}

			holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int postion, long id) {
					// 查看大图
					context.startActivity(new Intent(context,ShowBigImageActivity.class).putExtra("url",parkfriendinfo.getImages().get(postion).getBigimage()));
				}
			});

			// iv_pic is visible only when there is exactly one image, so its click always opens
			// index 0.
			holder.iv_pic.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 查看大图
					context.startActivity(new Intent(context,
							ShowBigImageActivity.class).putExtra("url",
							parkfriendinfo.getImages().get(0).getBigimage()));
				}
			});
		}else { // 图片数量为0时，将GridView和iv_pic隐藏
			holder.gridview.setVisibility(View.GONE);
			holder.iv_pic.setVisibility(View.GONE);
		}

		// When times is not null, index 0 goes to the month view and index 1 to the day view;
		// otherwise the single string from parseTime goes into tv_day.
		String[] times = TimeUtils.parseTimeStrings(parkfriendinfo.getCreatetime());
		String time = TimeUtils.parseTime(parkfriendinfo.getCreatetime());
		if (times!=null) {
			holder.tv_day.setText(times[1]);
			holder.tv_month.setText(times[0]);
		}else {
			holder.tv_day.setText(time);
		}

		// 设置内容 表情Spannable
		Spannable span = null;
		String messageString = parkfriendinfo.getMessage();
		// interceptURL pulls a URL out of the message; an empty result means there is none and the
		// text only gets emoji conversion.
		String urlString = CommonUtils.interceptURL(messageString);
		if (!TextUtils.isEmpty(urlString)) {
			SpannableStringBuilder builder = new SpannableStringBuilder(messageString);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_bg));
			// indexOf finds the first occurrence, so only that one is colored: a 10-character URL
			// starting at index 4 gets a span from 4 to 14, end exclusive, and
			// SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge uncolored.
			int bstart = messageString.indexOf(urlString);
			int bend = bstart + urlString.length();
			builder.setSpan(redSpan, bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// Emoji conversion runs on the builder after the color span has been set.
			span = MsgFaceUtils.getSmiledText(context, builder);
		} else {
			span = MsgFaceUtils.getSmiledText(context, parkfriendinfo.getMessage());
		}
		holder.tv_content.setText(span);

		// 设置浏览量
		holder.tv_looknum.setText(parkfriendinfo.getReadnumber());

		// 设置评论数
		holder.tv_commentnum.setText(parkfriendinfo.getCommentCount());

		return convertView;
	}

	/**
	 * Caches one row's child views so a recycled row is rebound without repeated lookups.
	 */
	public class ViewHolder {
		public TextView tv_day,tv_month, tv_content,tv_address, tv_commentnum, tv_looknum;
		public NoScrollGridView gridview; // 图片显示
		public SimpleDraweeView iv_pic;   // 只有一张图时
	}

}
