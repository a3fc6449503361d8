/*
 * Binds Circlefocus entries into rows showing the focused circle's cover image and name. Each
 * entry's circle supplies the big and small image URLs, which ImageUtils chooses between using the
 * global flag.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Circlefocus;
import com.seldavan.zhyqpark.utils.ImageUtils;

import java.util.List;

public class MyCircleAdapter extends CommonAdapter<Circlefocus>{
	private BitmapUtils bitmapUtils;

	public MyCircleAdapter(Context context, List<Circlefocus> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public void convert(ViewHolder holder, Circlefocus t, int position) {
		SimpleDraweeView imageView = holder.getView(R.id.iv_head);
		TextView iv_title = holder.getView(R.id.iv_title);
		// Assumes every entry has a non-null circle, since getCircle() is dereferenced without a
		// check.
		ImageUtils.setPicImage(imageView,t.getCircle().getBigimage(),t.getCircle().getMinimage(), Constant.IS_SHOW_BIG_IMAGE);
		iv_title.setText(t.getCircle().getCirclename());
	}

}
