/*
 * Lists circles with an image, a name, today's topic count and a follow button whose label and
 * color follow the circle's focus string. A tap reads focus at that moment and posts either the
 * create or the cancel request with the circle id and the id from MyApplication.userInfo. On
 * success the callback dismisses the HUD, shows a toast, flips the circle's focus in place, calls
 * notifyDataSetChanged and sets Constant.CIRCLE_FOCUS_CHANGED to true. The other three callbacks
 * are empty, so a failure leaves focus and the button as they were.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Circle;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleTypeRightAdapter extends CommonAdapter<Circle> {

	private BitmapUtils bitmapUtils;
	private Context context;

	public CircleTypeRightAdapter(Context context, List<Circle> list, int layoutId) {
		super(context, list, layoutId);
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
	}

	@Override
    public void convert(ViewHolder holder, final Circle circle, int position) {

		ImageView imageView = (ImageView) holder.getView(R.id.iv_head);
		bitmapUtils.display(imageView,circle.getBigimage());
		holder.setText(R.id.tv_name, circle.getCirclename());
		// today_topic is a format string filled with the circle's getDaycount value.
		String topicCount = String.format(context.getString(R.string.today_topic), circle.getDaycount());
		holder.setText(R.id.tv_num, topicCount);
		
		final TextView textView = (TextView) holder.getView(R.id.btn_enter);
		// Focus is a string, and only exactly "true" counts as followed; null, "false" or any
		// other value shows the follow label in blue_bg.
		if("true".equals(circle.getFocus())){
			//已关注
			textView.setText(R.string.focused);
			textView.setTextColor(context.getResources().getColor(R.color.grey));
		}else{
			//关注
			textView.setText(R.string.focus);
			textView.setTextColor(context.getResources().getColor(R.color.blue_bg));
		}
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Focus is read again at click time, not captured at bind time, so after a
				// successful toggle the next tap sends the opposite request.
				if("true".equals(circle.getFocus())){
					cancelFocus(circle);
				}else{
					createFocus(circle);
				}
			}
		});
	}
	
	/**
	 * Posts Circleid and Userid as request parameters; the user id is turned into text with
	 * String.valueOf.
	 */
	private void createFocus(final Circle circle) {
		String createURL = "http://sns.example/sociality/app/sns/circle/focus/createfocus.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("Circleid", circle.getCircleid());
		map.put("Userid", String.valueOf(MyApplication.userInfo.getUserid()));
		DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String jsondata) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, R.string.circle_focus_success);
				
				// The Circle object held in the adapter's list is changed directly, and
				// notifyDataSetChanged rebinds the rows so convert redraws the button from the new
				// value.
				circle.setFocus("true");
				CircleTypeRightAdapter.this.notifyDataSetChanged();
				Constant.CIRCLE_FOCUS_CHANGED = true;
			}

			@Override
			public void onResponseServerFail(String state, String errorInfo) {
				
			}

			@Override
			public void onResponseFail(VolleyError error) {
				
			}

			@Override
			public void noNetwork() {
				
			}
		}, map);
	}
	
	/**
	 * Works like createFocus but posts to the cancel endpoint; success sets focus to "false" and
	 * shows the cancel toast.
	 */
	private void cancelFocus(final Circle circle){
		String createURL = "http://sns.example/sociality/app/sns/circle/focus/cancelcirclefocus.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("Circleid", circle.getCircleid());
		map.put("Userid", String.valueOf(MyApplication.userInfo.getUserid()));
		DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String jsondata) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, R.string.circle_cancel_focus_success);
				
				circle.setFocus("false");
				CircleTypeRightAdapter.this.notifyDataSetChanged();
				Constant.CIRCLE_FOCUS_CHANGED = true;
			}

			@Override
			public void onResponseServerFail(String state, String errorInfo) {
				
			}

			@Override
			public void onResponseFail(VolleyError error) {
				
			}

			@Override
			public void noNetwork() {
				
			}
		}, map);
	}
}
