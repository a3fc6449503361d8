/*
 * Shows the current user's avatar, display name and a QR code of the login id. The image is kept
 * as a file named after the login id: if it exists it is decoded directly; otherwise it is drawn
 * on a worker thread and shown on the UI thread once written. Because the file name includes the
 * login id, each account gets its own cached image.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvenix.flduilibrary.util.FilesUtils;
import com.welvenix.flduilibrary.util.MyLog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.utils.UserUtils;
import com.seldavan.zhyqpark.utils.ZXingUtil;

import java.io.File;

/**
 * 二维码页面
 **/
public class QRCodeActivity extends BaseActivity {

	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.iv_qrcode)
	private ImageView iv_qrcode;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;

	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_qrcode);
		super.onCreate(savedInstanceState);
		initView();
		initActionBar();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		// Must run before setViewsValue, which hands this bitmapUtils to the avatar loader.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		barTitle.setText(R.string.qr_code);
	}

	@Override
	protected void setViewsValue() {
		UserUtils.setCurrentUserAvatar(bitmapUtils, iv_head);
		String name = MyApplication.userInfo.getName();
		// Falls back to the login id when the name is null or empty.
		if (TextUtils.isEmpty(name)) {
			name = MyApplication.userInfo.getLoginid();
		}
		tv_name.setText(name);
		file = FilesUtils.getFilePath("/zhyqpark", "qrcode" + MyApplication.userInfo.getLoginid() + ".jpg");
		if (file.exists()) {
			MyLog.i("qrcode_本地");
			iv_qrcode.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
		} else {
			MyLog.i("qrcode_生成");
			// Swaps to the path-creating variant only when the file is missing, so the generator
			// has somewhere to write.
			file = FilesUtils.getAndCreateFilePath("/zhyqpark", "qrcode" + MyApplication.userInfo.getLoginid() + ".jpg");
			new Thread(new Runnable() {

				@Override
				public void run() {
					// Encodes the login id as an 800 by 800 image written to the file; the
					// ImageView is updated only if writing reports success, otherwise it stays
					// empty.
					boolean success = ZXingUtil.createQRImage(MyApplication.userInfo.getLoginid(), 800, 800, null, file.getAbsolutePath());
					MyLog.i("success : " + success);
					if (success) {
						// Views may only be touched on the UI thread, so the decode and display
						// are posted back from the worker.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								iv_qrcode.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
							}
						});
					}
				}
			}).start();
		}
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
	protected void onPressClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
