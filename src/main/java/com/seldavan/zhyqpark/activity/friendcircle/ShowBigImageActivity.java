/*
 * Shows one image, loaded from the "url" extra, in a zoomable PhotoView with a spinner while it
 * loads. A placeholder is shown first. The BitmapUtils callback then sets the loaded bitmap, or a
 * placeholder background on failure, and hides the spinner in both cases. The left bar button
 * closes the screen.
 */
package com.seldavan.zhyqpark.activity.friendcircle;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.widget.photoview.PhotoView;

/**
 * 大图在显示，放大，缩小 
 */ 
public class ShowBigImageActivity extends BaseActivity {
 
	@ViewInject(R.id.image)
	private PhotoView image; 
	
	@ViewInject(R.id.ll_barleft)
	private LinearLayout ll_barleft;

	@ViewInject(R.id.pb_load_local)
	private ProgressBar pb_load_local;
	
	private String url = "";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_show_big_image);
		super.onCreate(savedInstanceState);
		initView(); 
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		// bitmapUtils is created here so that setViewsValue can use it, which is why initView must
		// run first.
		bitmapUtils = new BitmapUtils(context);

	}

	@Override
	protected void setViewsValue() {
		// The intent must carry extras; a missing key leaves url null.
		url = getIntent().getExtras().getString("url");
			 
		pb_load_local.setVisibility(View.VISIBLE);
		image.setImageResource(R.drawable.user_headimageplaceholder);
		// The callback sets the image itself, so the container it receives is the PhotoView passed
		// in here.
		bitmapUtils.display(image, url, new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View container, String uri,
					Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				ImageView mImage = (ImageView) container;
				mImage.setImageBitmap(bitmap);
				pb_load_local.setVisibility(View.GONE);
			}

			@Override
			public void onLoadFailed(View container, String uri,
					Drawable drawable) {
				((ImageView) container)
						.setBackgroundResource(R.drawable.user_headimageplaceholder);
				// The spinner is hidden on failure too, so it never stays up after either
				// callback.
				pb_load_local.setVisibility(View.GONE);
			}
		});

		// Routed through onPressClick, where this button calls finish.
		ll_barleft.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onPressClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.ll_barleft: 
				finish();
				break; 
		}
	}
	 
}
