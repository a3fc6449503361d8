/*
 * Binds one row per collected item, reading a different payload depending on its type. convert
 * gathers the avatar URL, picture URL, name, time, content and label into local strings and then
 * writes all of them to the views at once, so every view is reset on each bind and a recycled row
 * keeps nothing from its previous item. The detail screen is built the same way into a new intent
 * for each bind. Long presses go to the listener given to setOnCollectLongClickListener, which has
 * to be set before any row is long-pressed.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.welvenix.flduilibrary.util.TimeUtil;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.friendcircle.FriendCircleDetailActivity;
import com.seldavan.zhyqpark.activity.service.ActDetailActivity;
import com.seldavan.zhyqpark.activity.service.CircleTopicDetailActivity;
import com.seldavan.zhyqpark.bean.Circlenote;
import com.seldavan.zhyqpark.bean.Parkfriendinfo;
import com.seldavan.zhyqpark.bean.UserTypeCollection;
import com.seldavan.zhyqpark.bean.Usersactivity;
import com.seldavan.zhyqpark.utils.UserUtils;

import java.util.List;

/**
 * Lists collected items of three kinds, chosen by the type string: "1" is a friend post, "2" is an
 * activity, and any other value is a circle note. Each kind supplies its own avatar, name, time,
 * text, thumbnail, label and detail screen.
 */
public class MyCollectListAdapter extends CommonAdapter<UserTypeCollection> {
	/**
	 * One BitmapUtils per adapter, shared by all rows for avatars and thumbnails.
	 */
	private BitmapUtils bitmapUtils;

	private Context context;

	public void setOnCollectLongClickListener(OnCollectLongClickListener onCollectLongClickListener) {
		this.onCollectLongClickListener = onCollectLongClickListener;
	}

	private OnCollectLongClickListener onCollectLongClickListener;

	public MyCollectListAdapter(Context context, List<UserTypeCollection> mDatas,
								 int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.bitmapUtils = new BitmapUtils(context);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder holder, final UserTypeCollection userTypeCollection, int position) {
		// Views come from the row's ViewHolder, so these lookups reuse the views of a recycled
		// row.
		RelativeLayout main_layout = holder.getView(R.id.main_layout);
		ImageView iv_head = holder.getView(R.id.iv_head);
		ImageView iv_pic = holder.getView(R.id.iv_pic);
		TextView tv_name = holder.getView(R.id.tv_name);
		TextView tv_time = holder.getView(R.id.tv_time);
		TextView tv_info_content = holder.getView(R.id.tv_info_content);
		TextView tv_info_notice = holder.getView(R.id.tv_info_notice);
		// Fields default to empty strings, so an item whose payload is null shows blank text.
		String iv_head_img = "";
		String iv_pic_img = "";
		String name = "";
		String time = "";
		String info_content = "";
		String info_notice = "";
		// Each branch fills this intent with its detail screen and payload extra. The click
		// listener below captures it.
		final Intent intent = new Intent();
		// Calling equals on the literal also copes with a null type, which falls to the last
		// branch.
		if ("1".equals(userTypeCollection.getType())) {
			Parkfriendinfo friendinfo = userTypeCollection.getInfo();
			if (friendinfo != null) {
				// getUser() is taken to be non-null whenever the payload is present.
				iv_head_img = friendinfo.getUser().getLittleheadimage();
				name = friendinfo.getUser().getName();
				if (TextUtils.isEmpty(name)) {
					name = friendinfo.getUser().getLoginid();
				}
				time = friendinfo.getCreatetime();
				info_content = friendinfo.getMessage();
				// Friend posts read getMiniimage; the other two kinds read getMinimage.
				if (friendinfo.getImages() != null && friendinfo.getImages().size() > 0) {
					// The thumbnail comes from the first image only.
					iv_pic_img = friendinfo.getImages().get(0).getMiniimage();
				}
				info_notice = "动态";
				// Each kind uses its own extra key: "parkfriendinfo", "usersactivity" or
				// "circlenote".
				intent.setClass(context, FriendCircleDetailActivity.class).putExtra("parkfriendinfo",friendinfo);
			}
		} else if ("2".equals(userTypeCollection.getType())) {
			Usersactivity usersactivity = userTypeCollection.getUsersactivity();
			if (usersactivity != null) {
				iv_head_img = usersactivity.getUser().getLittleheadimage();
				name = usersactivity.getUser().getName();
				if (TextUtils.isEmpty(name)) {
					name = usersactivity.getUser().getLoginid();
				}
				time = usersactivity.getCreatetime();
				// Activities and notes show their title as the content; friend posts show their
				// message.
				info_content = usersactivity.getActivitytitle();
				if (usersactivity.getImages() != null && usersactivity.getImages().size() > 0) {
					iv_pic_img = usersactivity.getImages().get(0).getMinimage();
				}
				info_notice = "活动";
				intent.setClass(context, ActDetailActivity.class).putExtra("usersactivity", usersactivity);
			}
		} else {
			Circlenote circlenote = userTypeCollection.getCirclenote();
			if (circlenote != null) {
				iv_head_img = circlenote.getUser().getLittleheadimage();
				name = circlenote.getUser().getName();
				if (TextUtils.isEmpty(name)) {
					name = circlenote.getUser().getLoginid();
				}
				time = circlenote.getCreatetime();
				info_content = circlenote.getTitle();
				if (circlenote.getImages() != null && circlenote.getImages().size() > 0) {
					iv_pic_img = circlenote.getImages().get(0).getMinimage();
				}
				info_notice = "帖子";
				intent.setClass(context, CircleTopicDetailActivity.class).putExtra("circlenote", circlenote);
			}
		}

		// The avatar and picture are loaded only when a URL is present; else the row shows the
		// placeholder and no picture.
		if (!TextUtils.isEmpty(iv_head_img)) {
			UserUtils.setUserHead(bitmapUtils, iv_head_img, iv_head);
		} else {
			iv_head.setImageResource(R.drawable.user_headimageplaceholder);
		}
		if (!TextUtils.isEmpty(iv_pic_img)) {
			// BitmapUtils loads the thumbnail into iv_pic in the background.
			bitmapUtils.display(iv_pic, iv_pic_img);
		} else {
			// Clearing the drawable keeps a recycled row from showing the previous item's picture.
			iv_pic.setImageDrawable(null);
		}
		tv_name.setText(name);
		// TimeUtil reformats the time string from dateFormat1 to datesimple4.
		tv_time.setText(TimeUtil.getFormatDate(TimeUtil.dateFormat1,TimeUtil.datesimple4,time));
		tv_info_content.setText(info_content);
		tv_info_notice.setText(info_notice);


		// A new listener is set on every bind and replaces the old one, so the captured intent and
		// item always belong to the row's current item.
		main_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 收藏的内容为空时没有可打开的页面
				if (intent.getComponent() != null) {
					context.startActivity(intent);
				}
			}
		});

		main_layout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Assumes a listener has been set; the long-pressed view and this row's item are
				// passed together.
				onCollectLongClickListener.onLongClick(v, userTypeCollection);
				// Returning true consumes the long press, so the click listener does not also
				// fire.
				return true;
			}
		});
	}

	/**
	 * Receives the long-pressed view together with the collected item it shows.
	 */
	public interface OnCollectLongClickListener {
		void onLongClick(View view, UserTypeCollection userTypeCollection);
	}

}
