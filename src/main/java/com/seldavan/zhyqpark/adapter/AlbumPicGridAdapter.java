/*
 * Fills a grid with the photos of one album, handing each photo's big and small URLs to
 * ImageUtils.setPicImage.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Useralbumimage;
import com.seldavan.zhyqpark.utils.ImageUtils;

import java.util.List;

/**
 * 类名：AlbumPicGridAdapter
 * 功能：相册照片列表适配器
 */

public class AlbumPicGridAdapter extends CommonAdapter<Useralbumimage> {
	private BitmapUtils bitmapUtils;
	private Context context;

	public AlbumPicGridAdapter(Context context, List<Useralbumimage> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder helper, Useralbumimage t, int position) {
		SimpleDraweeView iv_pic = helper.getView(R.id.iv_pic);
		// A fixed false is passed here, where the other adapters pass Constant.IS_SHOW_BIG_IMAGE,
		// so this grid ignores that constant.
		ImageUtils.setPicImage(iv_pic, t.getBigimage(), t.getMimiimage(), false);
	}
}
