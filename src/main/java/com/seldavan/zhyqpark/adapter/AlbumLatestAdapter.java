/*
 * Shows the latest entries of an album page, where each Recently item holds either a life post or
 * a group of album images. convert checks the post first, so when both are present the post wins.
 * Either branch fills a date badge, cover, picture count and text, and prepares an Intent for the
 * post detail or the album picture list. The row click launches that Intent only once a target
 * class has been set.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.friendcircle.FriendCircleDetailActivity;
import com.seldavan.zhyqpark.activity.setting.AlbumPicListActivity;
import com.seldavan.zhyqpark.bean.Parkfriendinfo;
import com.seldavan.zhyqpark.bean.Recently;
import com.seldavan.zhyqpark.bean.Useralbumimage;
import com.seldavan.zhyqpark.utils.ImageUtils;
import com.seldavan.zhyqpark.utils.TimeUtils;

import java.util.List;

/**
 * 类名：AlbumLatestAdapter
 * 功能：相册-最新适配器
 */
public class AlbumLatestAdapter extends CommonAdapter<Recently> {
	private BitmapUtils bitmapUtils;
	private final int type_parkInfo = 1;// 生活记
	private final int type_album = 2;// 相册
	private Context context;

	public AlbumLatestAdapter(Context context, List<Recently> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder helper, Recently t, final int position) {
		final TextView tv_day = helper.getView(R.id.tv_day);
		final TextView tv_month = helper.getView(R.id.tv_month);
		final SimpleDraweeView iv_pic = helper.getView(R.id.iv_pic);
		final TextView tv_title = helper.getView(R.id.tv_title);
		final TextView tv_content = helper.getView(R.id.tv_content);
		final TextView tv_zhang = helper.getView(R.id.tv_zhang);
		final RelativeLayout rl_main = helper.getView(R.id.rl_main);

		// A fresh Intent per bind, captured by this row's listener, so each row opens its own
		// item.
		final Intent intent = new Intent();
		if (t.getParkfriendinfo() != null) {
			Parkfriendinfo parkfriendinfo = t.getParkfriendinfo();
			// When the time is not today, times[0] goes to the month label and times[1] to the day
			// label; for today the day label shows the parsed time and the month label is cleared.
			String[] times = TimeUtils.parseTimeStrings(parkfriendinfo.getCreatetime());
			String time = TimeUtils.parseTime(parkfriendinfo.getCreatetime());
			if (times != null) {// 不是今天
				tv_day.setText(times[1]);
				tv_month.setText(times[0]);
			} else {// 今天
				tv_day.setText(time);
				tv_month.setText("");
			}

			if (parkfriendinfo.getImages() != null && parkfriendinfo.getImages().size() > 0) {
				ImageUtils.setPicImage(iv_pic, parkfriendinfo.getImages().get(0).getBigimage(), parkfriendinfo.getImages().get(0).getMiniimage(), Constant.IS_SHOW_BIG_IMAGE);
				// The count goes into the album_total_pic format, e.g. 5 images give that string
				// with 5. With no images the row shows no cover and no count.
				String num = String.format(context.getString(R.string.album_total_pic), parkfriendinfo.getImages().size());
				tv_zhang.setText(num);
			} else {
				iv_pic.setImageURI(null);
				tv_zhang.setText("");
			}
			tv_content.setText(parkfriendinfo.getMessage());
			// The id is turned into a string extra by appending it to "", e.g. 42 becomes "42".
			intent.setClass(context, FriendCircleDetailActivity.class)
					.putExtra("id", parkfriendinfo.getFriendid() + "");
		} else if (t.getUseralbumimages() != null && t.getUseralbumimages().size() > 0) {
			List<Useralbumimage> useralbumimages = t.getUseralbumimages();
			String[] times = TimeUtils.parseTimeStrings(useralbumimages.get(0).getCreatetime());
			String time = TimeUtils.parseTime(useralbumimages.get(0).getCreatetime());
			if (times != null) {// 不是今天
				tv_day.setText(times[1]);
				tv_month.setText(times[0]);
			} else {// 今天
				tv_day.setText(time);
				tv_month.setText("");
			}

			ImageUtils.setPicImage(iv_pic, useralbumimages.get(0).getBigimage(), useralbumimages.get(0).getMimiimage(), Constant.IS_SHOW_BIG_IMAGE);
			String num = String.format(context.getString(R.string.album_total_pic), useralbumimages.size());
			tv_zhang.setText(num);
			tv_content.setText(useralbumimages.get(0).getImagedesc());
			// The album id is passed as a string extra, the same way the post branch passes its
			// id.
			intent.setClass(context, AlbumPicListActivity.class)
					.putExtra("id", useralbumimages.get(0).getAlbumid() + "");
		}
		// Set on every bind so a recycled row launches the Intent built for its current item.
		rl_main.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 既没有动态也没有图片的条目没有可打开的页面
				if (intent.getComponent() != null) {
					context.startActivity(intent);
				}
			}
		});
	}
}
