/*
 * Downloads the chat file attachment passed in the "msgbody" extra to its local path while
 * updating a progress bar. On success it opens the file and closes. On failure it deletes whatever
 * sits at the local path, shows a toast with the error message and closes. Each download callback
 * posts its work through runOnUiThread before it touches views or finishes the activity.
 */
package com.seldavan.zhyqpark.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowNormalFileActivity extends BaseActivity {
	private ProgressBar progressBar;
	/**
	 * Built from the message's local path before the download starts, so the success and error
	 * callbacks refer to the same file.
	 */
	private File file;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		FileMessageBody messageBody = (FileMessageBody) getIntent().getParcelableExtra("msgbody");
		file = new File(messageBody.getLocalUrl());
		Map<String, String> maps = new HashMap<String, String>();
		// The share-secret header is added only when the message carries a secret. With an empty
		// secret, an empty header map is sent.
		if (!TextUtils.isEmpty(messageBody.getSecret()))
			maps.put("share-secret", messageBody.getSecret());
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps,
				new EMCallBack() {

					@Override
					public void onSuccess() {
						runOnUiThread(new Runnable() {
							public void run() {
								FileUtils.openFile(file, ShowNormalFileActivity.this);
								finish();
							}
						});
					}

					@Override
					public void onProgress(final int progress, String status) {
						runOnUiThread(new Runnable() {
							public void run() {
								progressBar.setProgress(progress);
							}
						});
					}

					@Override
					public void onError(int code, String message) {
						runOnUiThread(new Runnable() {
							public void run() {
								// Removes the file at the local path so a failed download leaves
								// nothing behind there.
								if (file != null && file.exists() && file.isFile())
									file.delete();
								String st1 = getResources().getString(R.string.Failed_to_download_file);
								Toast.makeText(ShowNormalFileActivity.this, st1 + message, Toast.LENGTH_SHORT).show();
								finish();
							}
						});
					}
				});

	}
}
