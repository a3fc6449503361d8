/*
 * Shows each praising user's name in a grid cell, with a comma after every name but the last, so
 * the cells read as one list.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Praiseuser;

import java.util.List;

/**
 * 
 * 点赞列表
 * 
 */

public class CirclePraiseGridAdapter extends CommonAdapter<Praiseuser> {
	/**
	 * The count is taken once, at construction. Later changes to the list do not update it, so
	 * comma placement follows the original length.
	 */
	private int size = 0;
	private Context context;
	public CirclePraiseGridAdapter(Context context, List<Praiseuser> list,
			int layoutid) {
		super(context, list, layoutid);
		this.context = context;
		// A null list leaves size at 0, so no name gets a comma.
		if(list != null){
			size = list.size();
		}
	}

	@Override
    public void convert(ViewHolder holder, Praiseuser praiseuser, int position) {
		TextView textView = (TextView) holder.getView(R.id.tv_name);
		// getUser() is expected to be non-null for every praise entry.
		String name = praiseuser.getUser().getName();
		// An empty name falls back to the login id.
		if(TextUtils.isEmpty(name)){
			name = praiseuser.getUser().getLoginid();
		}
		// Every name except the last gets a trailing comma. With 3 users, positions 0 and 1 get
		// "," and position 2 does not.
		if(size >0 && position < size - 1){
			name = name+",";
		}
		textView.setText(name);
	}
	
}
