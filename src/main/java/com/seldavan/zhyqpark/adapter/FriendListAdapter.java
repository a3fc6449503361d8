/*
 * Binds Users into list rows for two modes picked by the type passed at construction. Both modes
 * show the name, a sex badge carrying the computed age, and the head image. Friend mode (1) shows
 * the registration time, and any other value shows the distance in metres.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.utils.TimeUtils;
import com.seldavan.zhyqpark.utils.UserUtils;

import java.util.List;

public class FriendListAdapter extends CommonAdapter<Users> {
	/**
	 * (附近好友) 2  ( 朋友) 1
	 */
	private int type=1;
	
	private BitmapUtils bitmapUtils;

	private Context context;

	public FriendListAdapter(Context context, List<Users> mDatas,
			int itemLayoutId,int type) {
		super(context, mDatas, itemLayoutId);
		bitmapUtils = new BitmapUtils(context);
		this.type=type;
		this.context = context;
	}


	@Override
	public void convert(ViewHolder holder, Users t, final int position) {
		ImageView iv_head = holder.getView(R.id.iv_head);
		TextView tv_time = holder.getView(R.id.tv_time);
		TextView tv_dstance = holder.getView(R.id.tv_dstance);
		TextView tv_sex = holder.getView(R.id.tv_sex);
		String name = t.getName();
		// An empty name falls back to the login id.
		if(TextUtils.isEmpty(name)){
			name = t.getLoginid();
		}
		holder.setText(R.id.tv_name, name);
		
		String sex = t.getSex();
		// Null becomes "" so the comparison below does not fail, and the row gets the non-male
		// badge.
		if (sex == null) {
			sex = "";
		}
		if (context.getString(R.string.man).equals(sex) ) {
			tv_sex.setBackgroundResource(R.drawable.xinbie2);
		} else{
			tv_sex.setBackgroundResource(R.drawable.xinbie4);
		}
		// The age is placed as text on the sex badge, so one view shows both.
		int age = TimeUtils.getAgeByBirthday(t.getBirthday());
		tv_sex.setText(String.valueOf(age));
		
		UserUtils.setUserHead(bitmapUtils, t.getLittleheadimage(), iv_head);
		
		// Exactly one of the two views is visible per row, so a recycled row never shows both.
		if (type==1) {
			tv_time.setVisibility(View.VISIBLE);
			tv_dstance.setVisibility(View.GONE);
			tv_time.setText(TimeUtils.parseCommentTime( t.getRegistertime()) + "注册");
		}else{
			tv_time.setVisibility(View.GONE);
			tv_dstance.setVisibility(View.VISIBLE);
			tv_dstance.setText(t.getDistance() + "m");
		}
	
	}

}
