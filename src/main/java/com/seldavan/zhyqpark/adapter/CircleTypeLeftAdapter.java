/*
 * Binds the left column of circle classifications. The row at selectedPosition gets blue_bg text
 * on the left_line3 background; every other row gets black_d text on white.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.widget.TextView;

import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Circleclassify;

import java.util.List;

public class CircleTypeLeftAdapter extends CommonAdapter<Circleclassify> {

	private Context context;
	
	/**
	 * Index of the highlighted row, 0 at construction. setSelectedPosition only stores it, so row
	 * styling changes the next time convert runs.
	 */
	private int selectedPosition;
	
	public CircleTypeLeftAdapter(Context context, List<Circleclassify> list,
			int layoutId) {
		super(context, list, layoutId);
		this.context = context;
		selectedPosition = 0;
	}

	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	@Override
    public void convert(ViewHolder holder, Circleclassify t, int position) {
		TextView textView = (TextView) holder.getView(R.id.tv_name);
		textView.setText(t.getClassifyname());
		// Both branches set text color and background, so a recycled row loses an earlier
		// highlight.
		if(selectedPosition == position){
			textView.setTextColor(context.getResources().getColor(R.color.blue_bg));
			textView.setBackgroundResource(R.drawable.left_line3);
		}else{
			textView.setTextColor(context.getResources().getColor(R.color.black_d));
			textView.setBackgroundResource(R.color.white);
		}
	}

}
