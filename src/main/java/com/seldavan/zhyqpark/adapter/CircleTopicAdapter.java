/*
 * Fills each circle topic row with its title, content and reply count. When the topic has images,
 * it shows the picture block with the first image's thumbnail and the image total formatted
 * through pic_num; with no images the block is hidden.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Circlenote;

import java.util.List;

/**
 * 
 * 圈子话题列表
 * 
 */
public class CircleTopicAdapter extends CommonAdapter<Circlenote> {

	private BitmapUtils bitmapUtils;
	private Context context;
	public CircleTopicAdapter(Context context, List<Circlenote> list,
			int layoutid) {
		super(context, list, layoutid);
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
	}

	@Override
    public void convert(ViewHolder holder, Circlenote circlenote, int position) {
		holder.setText(R.id.tv_title, circlenote.getTitle());
		holder.setText(R.id.tv_introduce, circlenote.getContent());
		holder.setText(R.id.tv_comment, circlenote.getReplycount());
		RelativeLayout rl_pic = (RelativeLayout) holder.getView(R.id.rl_pic);
		// Visibility is set on both branches, so a reused row never keeps the picture block of a
		// topic shown there earlier.
		if(circlenote.getImages() != null && circlenote.getImages().size() >0){
			//第一张图片
			rl_pic.setVisibility(View.VISIBLE);
			ImageView imageView = (ImageView) holder.getView(R.id.iv_head);
			TextView picTextView = (TextView) holder.getView(R.id.tv_pic_num);
			// Only the first image is loaded, but the format is filled with the full count; three
			// images put 3 into the pic_num pattern.
			String picNum = String.format(context.getString(R.string.pic_num), circlenote.getImages().size());
			picTextView.setText(picNum);
			bitmapUtils.display(imageView, circlenote.getImages().get(0).getMinimage());
		}else{
			rl_pic.setVisibility(View.GONE);
		}
	}
	
}
