/*
 * Binds activity categories to grid cells, each showing the category name over its large image.
 * getView reuses a recycled cell through the ViewHolder kept in its tag, then has BitmapUtils load
 * the image asynchronously. On success the bitmap is blurred and given rounded corners before
 * display; on failure the bundled park drawable is rounded and shown instead. setMlist swaps the
 * backing list but does not notify, so the caller must call notifyDataSetChanged for the grid to
 * redraw.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvenix.flduilibrary.util.BitmapUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Usersactivitytype;
import com.seldavan.zhyqpark.utils.CommonUtils;

import java.util.List;

/**
 * 类名：ActClassificationGridAdapter
 * 功能：活动分类适配器
 */
public class ActClassificationGridAdapter extends BaseAdapter {
	private int addressPos = -2;
	private Context context;
	/**
	 * May be null; getCount then reports zero, so the grid never asks getItem for a position.
	 */
	private List<Usersactivitytype> mlist;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;

	public ActClassificationGridAdapter(Context context, List<Usersactivitytype> list) {
		this.context = context;
		this.mlist = list;
		inflater = LayoutInflater.from(context);
		// One loader per adapter, shared by every cell this adapter binds.
		bitmapUtils = new BitmapUtils(context);
	}

	/**
	 * Only replaces the reference; the grid keeps showing old cells until notifyDataSetChanged is
	 * called.
	 */
	public void setMlist(List<Usersactivitytype> mlist) {
		this.mlist = mlist;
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
		// The id is just the position, so ids change whenever items are inserted or removed ahead
		// of it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		// Inflate only when no recycled view is offered; the holder stored as the tag spares
		// repeated findViewById lookups on later binds.
		if (convertView == null) {
			// attachToRoot is false because the grid attaches the returned view itself; passing
			// parent still lets the cell layout's params apply.
			convertView = inflater.inflate(R.layout.gridview_act_classification, parent, false);
			holder = new ViewHolder();
			holder.iv_bg = (ImageView) convertView.findViewById(R.id.iv_bg);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
			final Usersactivitytype usersactivitytype = (Usersactivitytype) getItem(position);
			holder.tv_name.setText(usersactivitytype.getTypename());
			if("户外旅游".equals(usersactivitytype.getTypename())){
				MyLog.e("usersactivitytype.getBigimage() : " + usersactivitytype.getBigimage());
			}
			// Called on every bind, not just on inflation, so a recycled cell loads the image of
			// its current item. The callback's view is the ImageView given as the first argument,
			// which is why both branches cast it.
			bitmapUtils.display(holder.iv_bg, usersactivitytype.getBigimage(), new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
					ImageView imageView = (ImageView) view;
					// Blur strength 3 is applied first, then corners rounded at 20, the same
					// corner value used for the fallback so both outcomes look alike.
					Bitmap bitmap1 = BitmapUtil.blur(context, bitmap, 3);
					bitmap1 = CommonUtils.getRoundedCornerBitmap(bitmap1, 20);
					imageView.setImageBitmap(bitmap1);
				}

				@Override
				public void onLoadFailed(View view, String s, Drawable drawable) {
					ImageView imageView = (ImageView) view;
					// The fallback is decoded from resources again on each failure, not cached.
					Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.park);
					bitmap = CommonUtils.getRoundedCornerBitmap(bitmap, 20);
					imageView.setImageBitmap(bitmap);
				}
			});
		return convertView;
	}

	/**
	 * 类名：ViewHolder
	 * 功能：活动分类Item的ViewHolder
	 */
	public class ViewHolder {
		public ImageView iv_bg;// 背景
		public TextView tv_name;
	}
}
