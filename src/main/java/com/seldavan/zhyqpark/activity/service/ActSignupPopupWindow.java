/*
 * Builds and immediately shows a sign-up popup with name, phone and email fields, placed above a
 * given bottom view. The constructor inflates the layout, binds the views, sizes and positions the
 * window, and then calls setEdittext, which attaches one watcher per field. Each watcher swaps a
 * dot image and a line image between two drawables depending on whether its field is empty, so the
 * images track which fields have been filled in.
 */
package com.seldavan.zhyqpark.activity.service;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;

public class ActSignupPopupWindow extends PopupWindow {
	private ActDetailActivity mActivity;
	ImageView dian1;
	ImageView line1;
	ImageView dian2;
	ImageView line2;
	ImageView dian3;
	ImageView line3;
	ImageView dian4;
	EditText et_name;
	EditText et_phone;
	EditText et_email;
	TextView  btn_submit;

	public interface OnChooseListener {
		void onDismiss();
	}

	public OnChooseListener chooseListener;

	public ActSignupPopupWindow(Context mContext, View bottomview) {
		// The context must be an ActDetailActivity; any other context makes this cast throw
		// ClassCastException.
		mActivity = (ActDetailActivity) mContext;
		chooseListener = chooseListener;

		View view = View.inflate(mContext, R.layout.layout_popuwindow_act_signup, null);
		
		// 绑定控件
		dian1 = (ImageView) view.findViewById(R.id.dian1);
		line1 = (ImageView) view.findViewById(R.id.line1);
		dian2 = (ImageView) view.findViewById(R.id.dian2);
		line2 = (ImageView) view.findViewById(R.id.line2);
		dian3 = (ImageView) view.findViewById(R.id.dian3);
		line3 = (ImageView) view.findViewById(R.id.line3);
		dian4 = (ImageView) view.findViewById(R.id.dian4);
		et_name = (EditText) view.findViewById(R.id.et_name);
		et_phone = (EditText) view.findViewById(R.id.et_phone);
		et_email = (EditText) view.findViewById(R.id.et_email);
		btn_submit = (TextView) view.findViewById(R.id.btn_submit);

		// 设置动画和宽
		setAnimationStyle(R.style.AddAlbumDialogAnimation);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置高
		int height = mContext.getResources().getDisplayMetrics().heightPixels;
		// The height is 65% of the screen height, truncated: a 1920 px screen gives 1248 px.
		setHeight((int) (height * 0.65));
		// 设置弹出窗体可点击
		setBackgroundDrawable(new BitmapDrawable());
		// Focusable lets the popup take input focus so its EditTexts can receive typing.
		setFocusable(true);
		setContentView(view);
		// 显示在底部视图上方
		int[] location = new int[2];
		bottomview.getLocationOnScreen(location);
		// Places the popup's top edge one popup height above the bottom view's screen y, so the
		// popup's bottom sits on that view. With the view at y 1800 and a height of 1248, the
		// popup starts at y 552. getHeight returns the value set above, which is why sizing has to
		// come first.
		showAtLocation(bottomview, Gravity.NO_GRAVITY, location[0], location[1] - getHeight());
		update();
		// Watchers are attached only after the views are bound, because setEdittext needs the
		// fields above to be non-null.
		setEdittext();
		btn_submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
	}
	
	public void setEdittext(){
		et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// TextUtils.isEmpty is true for null or zero length, so deleting the last
				// character switches the name field's dot and line back to the dian2/xian2
				// drawables. Any text switches them to dian1/xian1.
				if(TextUtils.isEmpty(s)){
					dian1.setBackgroundResource(R.drawable.dian2);
					line1.setBackgroundResource(R.drawable.xian2);
				}else{
					dian1.setBackgroundResource(R.drawable.dian1);
					line1.setBackgroundResource(R.drawable.xian1);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		et_phone.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same rule for the phone field, driving dian2 and line2.
				if(TextUtils.isEmpty(s)){
					dian2.setBackgroundResource(R.drawable.dian2);
					line2.setBackgroundResource(R.drawable.xian2);
				}else{
					dian2.setBackgroundResource(R.drawable.dian1);
					line2.setBackgroundResource(R.drawable.xian1);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		et_email.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Same rule for the email field, driving dian3 and line3.
				if(TextUtils.isEmpty(s)){
					dian3.setBackgroundResource(R.drawable.dian2);
					line3.setBackgroundResource(R.drawable.xian2);
				}else{
					dian3.setBackgroundResource(R.drawable.dian1);
					line3.setBackgroundResource(R.drawable.xian1);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	class MyOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			default:
				break;
			}
		}
	}
}
