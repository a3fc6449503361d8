/*
 * Shows circle images in a list. Each row's SimpleDraweeView is loaded through
 * ImageUtils.setPicImage with the big and small image URLs, and tapping the image opens
 * ShowBigImageActivity with the big image URL. The Context from the constructor is kept so the
 * click listener can start that activity.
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
import com.seldavan.zhyqpark.bean.Circleimages;
import com.seldavan.zhyqpark.utils.ImageUtils;

import java.util.List;

public class PicListAdapter extends CommonAdapter<Circleimages>{
	private BitmapUtils bitmapUtils;
	private Context context;
	public PicListAdapter(Context context, List<Circleimages> list, int layoutId) {
		super(context, list, layoutId);
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder holder, final Circleimages t, int position) {
		SimpleDraweeView imageView = (SimpleDraweeView) holder.getView(R.id.iv_pic);
		ImageUtils.setPicImage(imageView, t.getBigimage(), t.getMinimage(), Constant.IS_SHOW_BIG_IMAGE);
		// A new listener is set on every convert call, so a recycled view opens the URL of the
		// item it now shows, not the one it showed before. t is final so the anonymous class can
		// read it.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The big image URL travels under the extra key "url", which the receiving
				// activity must read under the same key.
				context.startActivity(new Intent(context,ShowBigImageActivity.class).putExtra("url",t.getBigimage()));
			}
		});
	}

}
