/*
 * Fills each grid cell of an activity's pictures through ImageUtils.setPicImage, handing it both
 * the big and small URLs plus the Constant.IS_SHOW_BIG_IMAGE flag. Tapping a picture opens
 * ShowBigImageActivity with the big URL in the "url" extra.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.friendcircle.ShowBigImageActivity;
import com.seldavan.zhyqpark.bean.Usersactivityimages;
import com.seldavan.zhyqpark.utils.ImageUtils;

import java.util.List;

/**
 * 类名：ActPicGridAdapter
 * 功能：活动图片适配器
 */

public class ActPicGridAdapter extends CommonAdapter<Usersactivityimages> {
	private BitmapUtils bitmapUtils;
	private Context context;

	public ActPicGridAdapter(Context context, List<Usersactivityimages> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		bitmapUtils = new BitmapUtils(context);
		// Kept so the click listener can launch the viewer activity.
		this.context = context;
	}

	@Override
	public void convert(ViewHolder helper, final Usersactivityimages t, int position) {
		SimpleDraweeView iv_pic = helper.getView(R.id.iv_pic);
		ImageUtils.setPicImage(iv_pic, t.getBigimage(), t.getMinimage(), Constant.IS_SHOW_BIG_IMAGE);
		// Set on every convert so a recycled cell opens the image of the item now bound to it; t
		// is final so the listener can capture it.
		iv_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				context.startActivity(new Intent(context, ShowBigImageActivity.class).putExtra("url",t.getBigimage()));
			}
		});
	}
}
