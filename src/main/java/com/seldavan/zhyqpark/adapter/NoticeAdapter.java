/*
 * Binds notice messages to list rows through the library's CommonAdapter. Each row gets its time,
 * title and message text, and an indicator image is shown or hidden according to the message
 * status.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Noticemessage;

import java.util.List;

public class NoticeAdapter extends CommonAdapter<Noticemessage>{
	private BitmapUtils bitmapUtils;
	private Context context;
	public NoticeAdapter(Context context, List<Noticemessage> list, int layoutId) {
		super(context, list, layoutId);
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder holder, final Noticemessage noticemessage, int position) {
		ImageView iv_notice = holder.getView(R.id.iv_notice);
		// Only the exact string "1" shows the iv_notice image. Any other status, including null,
		// hides it with GONE, so the image also takes up no layout space.
		if("1".equals(noticemessage.getStatus()))
			iv_notice.setVisibility(View.VISIBLE);
		else
			iv_notice.setVisibility(View.GONE);
		holder.setText(R.id.tv_time, noticemessage.getCreateTime());
		holder.setText(R.id.tv_title, noticemessage.getTitle());
		holder.setText(R.id.tv_content, noticemessage.getMessage());
	}

}
