/*
 * Shows each address entry as a name line plus an address line. The address line is hidden when
 * empty, so the row shrinks to the name alone.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.AddressBean;

import java.util.List;

/**
 * 类名：AddressListAdapter
 * 功能：地址简要列表
 */

public class AddressListAdapter extends CommonAdapter<AddressBean> {
	private Context context;
	private BitmapUtils bitmapUtils;

	public AddressListAdapter(Context context, List<AddressBean> mDatas, int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder helper, final AddressBean t, final int position) {
		final TextView tv_title = helper.getView(R.id.tv_title);
		final RelativeLayout view = helper.getView(R.id.main_layout);

		helper.setText(R.id.tv_name, t.getName());
		// TextUtils.isEmpty treats null and "" alike. Visibility is set in both branches because a
		// recycled row may still carry the other state from its last item.
		if (TextUtils.isEmpty(t.getAddress())) {
			tv_title.setVisibility(View.GONE);
		} else {
			tv_title.setVisibility(View.VISIBLE);
			tv_title.setText(t.getAddress());
		}
	}
}
