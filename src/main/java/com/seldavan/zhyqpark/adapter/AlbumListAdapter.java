/*
 * Lists the user's albums, one row per album with its name, a cover that xUtils BitmapUtils loads
 * from getMimiImage, and a picture count.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.widget.ImageView;

import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Useralbum;

import java.util.List;

/**
 * 类名：AlbumListAdapter
 * 功能：相册列表适配器
 */
public class AlbumListAdapter extends CommonAdapter<Useralbum> {


	private Context context;
	private BitmapUtils bitmapUtils;
	public AlbumListAdapter(Context context, List<Useralbum> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.context = context;
		// One loader shared by every row this adapter binds.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public void convert(ViewHolder helper, Useralbum t, int position) {
		helper.setText(R.id.tv_name, t.getAlbumname());
		ImageView imageView = helper.getView(R.id.iv_head);
		bitmapUtils.display(imageView,t.getMimiImage());
		// The count fills the album_total_pic format, e.g. 12 pictures give that text with 12.
		String total_num = String.format(context.getString(R.string.album_total_pic), t.getCount());
		helper.setText(R.id.tv_num, total_num);

	}
}
