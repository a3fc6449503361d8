/*
 * Binds Circlenote posts into rows showing the first image, the author's name, the title, the
 * reply count and the read count. Each row first resets the picture to a default drawable, then
 * loads the post's first image through ImageUtils when the post has any images.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Circlenote;
import com.seldavan.zhyqpark.utils.ImageUtils;

import java.util.List;

public class HotCircleAdapter extends CommonAdapter<Circlenote>{
	private BitmapUtils bitmapUtils;
	

	public HotCircleAdapter(Context context, List<Circlenote> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public void convert(ViewHolder holder, Circlenote circlenote, int position) {
		SimpleDraweeView imageView = holder.getView(R.id.iv_pic);
		// The default picture is set before the image check, so a recycled row with no images
		// never keeps the previous post's picture.
		imageView.setImageResource(R.drawable.park);
		if (circlenote.getImages() != null && circlenote.getImages().size() >0) {
			// Only the first image is used; its big and small URLs plus the global flag let
			// ImageUtils choose which to show.
			ImageUtils.setPicImage(imageView, circlenote.getImages().get(0).getBigimage()
					,circlenote.getImages().get(0).getMinimage(), Constant.IS_SHOW_BIG_IMAGE);
		}
		// Without a user, tv_name is left untouched; with one, an empty name falls back to the
		// login id.
		if (circlenote.getUser() != null) {
			String nameString = circlenote.getUser().getName();
			if(TextUtils.isEmpty(nameString)){
				nameString = circlenote.getUser().getLoginid();
			}
			holder.setText(R.id.tv_name, nameString);
		}
		
		holder.setText(R.id.tv_title, circlenote.getTitle());
		holder.setText(R.id.tv_comment, circlenote.getReplycount());
		holder.setText(R.id.tv_looknum, circlenote.getReadnumber());
	}

}
