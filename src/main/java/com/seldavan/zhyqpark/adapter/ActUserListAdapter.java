/*
 * Lists the users taking part in an activity, each row showing a head picture and a name with a
 * gender icon drawn to its right. The icon is chosen by comparing the user's sex with the
 * R.string.man text, and the login id stands in for a missing name.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.utils.ImageUtils;

import java.util.List;

/**
 * 类名：ActUserListAdapter
 * 功能：活动参与列表
 */

public class ActUserListAdapter extends CommonAdapter<Users> {
	private BitmapUtils bitmapUtils;
	private Context context;

	public ActUserListAdapter(Context context, List<Users> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder helper, Users t, int position) {
		SimpleDraweeView iv_pic = helper.getView(R.id.iv_pic);
		TextView tv_name = helper.getView(R.id.tv_name);

		String sex = t.getSex();
		// A null sex becomes empty, which, like any text other than R.string.man, selects the
		// xinbie3 icon.
		if (sex == null) {
			sex = "";
		}
		if (context.getString(R.string.man).equals(sex)) {
			CommonUtil.setTextRightDrawable(context, tv_name, R.drawable.xinbie);
		} else {
			CommonUtil.setTextRightDrawable(context, tv_name, R.drawable.xinbie3);
		}
		String name = t.getName();
		// Covers both null and empty names, e.g. name null and login id "u01" shows "u01".
		if (TextUtils.isEmpty(name)) {
			name = t.getLoginid();
		}
		tv_name.setText(name);
		// The picture is set only when a small head image exists. Otherwise the view shows no
		// picture (the placeholder behind it).
		if (!TextUtils.isEmpty(t.getLittleheadimage())) {
			ImageUtils.setPicImage(iv_pic, t.getBigheadimage(), t.getLittleheadimage(), Constant.IS_SHOW_BIG_IMAGE);
		} else {
			// Clearing is needed because rows are recycled and would otherwise keep the previous
			// user's picture.
			iv_pic.setImageURI(null);
		}
	}
}
