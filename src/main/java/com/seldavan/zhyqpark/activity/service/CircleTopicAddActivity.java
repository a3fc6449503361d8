/*
 * Lets the user write a topic with a title, a body and optional pictures for the circle named in
 * the launching intent, then publish it. The chosen image paths live in the static list Bimp.drr,
 * which the picker screens fill and onResume redraws in the grid. With no pictures, publishing
 * posts the form directly. With pictures, it first fetches an upload token, uploads each matching
 * JPEG to Qiniu and collects the returned keys, then posts once the last upload reports success. A
 * location client, registered in setViewsValue and started on resume, fills in the coordinates and
 * address that are sent with the post.
 */
package com.seldavan.zhyqpark.activity.service;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.NoScrollGridView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.adapter.AddImgGridAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.widget.picture.Bimp;
import com.seldavan.zhyqpark.widget.picture.FileUtils;
import com.seldavan.zhyqpark.widget.picture.PhotoActivity;
import com.seldavan.zhyqpark.widget.picture.PicListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleTopicAddActivity extends BaseActivity {
	private BitmapUtils bitmapUtils;
	@ViewInject(R.id.et_title)
	private EditText et_title;
	@ViewInject(R.id.et_content)
	private EditText et_content;
	@ViewInject(R.id.gridview)
	private NoScrollGridView gridview;
	private AddImgGridAdapter addImgGridAdapter;
	InputMethodManager mInputMethodManager;
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;// 拍照
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	public static final String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Content URI that the camera is told to write to; it is static, so every instance of this
	 * screen shares it.
	 */
	private static Uri photoUri;
	ArrayList<PhotoModel> selected;
	private File imageFile;
	/**
	 * File name that onActivityResult writes the rescaled picture to under the zhyqpark folder;
	 * each camera launch replaces it with a name carrying a timestamp.
	 */
	private String temp = "temp.png";
	/**
	 * One-based count of finished uploads, reset to 1 at the start of each upload batch; it is
	 * both the next key slot in maps and the test for when the last upload is done.
	 */
	private int uploadIndex = 1;
	/**
	 * Upload keys by one-based slot, so releaseToTopic can send them as keys[1] to keys[n].
	 */
	private Map<Integer, String> maps = null;
	private double latitude;
	private double longitude;
	private String locationsString = "";
	private LocationClient mLocationClient;
	private MyLocationListener locationListener;
	/**
	 * Location type from the last fix; it stays 0 until the listener runs, so no location is
	 * posted before then.
	 */
	private int loctype = 0;
	private String circleid = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_circle_topic_add);
		super.onCreate(savedInstanceState);
		// The order matters: setViewsValue uses the injected grid, the input manager and the
		// shared location client that initView sets up.
		initView();
		initActionBar();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		setBack(false);
		barTitle.setText(R.string.add_topic);
		barRight.setText("发布");
		barRight.setOnClickListener(this);
	}

	@Override
	protected void setViewsValue() {
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		circleid = getIntent().getExtras().getString("circleid");
		addImgGridAdapter = new AddImgGridAdapter(context);
		addImgGridAdapter.update();
		gridview.setAdapter(addImgGridAdapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getCurrentFocus() must be non-null here, which holds while one of the text
				// fields has focus.
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// The cell just past the last chosen path opens the photo selector with request
				// code NONE; tapping any earlier cell opens the preview screen.
				if (position == Bimp.drr.size()) {
					Intent intent = new Intent(context, PhotoSelectorActivity.class);
					startActivityForResult(intent, NONE);
				} else {
					Intent intent = new Intent(context, PhotoActivity.class);
					startActivity(intent);
				}
			}

		});
		locationListener = new MyLocationListener();
		// The listener is added to the client owned by the application, which is why onDestroy
		// removes it again.
		mLocationClient.registerLocationListener(locationListener);
	}

	/**
	 * 获取位置
	 */
	public void getLocation() {
		CommonUtils.InitLocation(mLocationClient);
		mLocationClient.start();
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (addImgGridAdapter != null) {
			addImgGridAdapter.update();
		}
		// A location fix is requested on every resume, but only when turnToUserInfo() returns
		// false.
		if (!turnToUserInfo()) {
			getLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(locationListener);
		}
	}

	@Override
	protected void onPressClick(View v) {
		final String title = et_title.getText().toString();
		final String content = et_content.getText().toString();
		switch (v.getId()) {
		case R.id.ll_barleft:

			// Back with an empty title, an empty body and no pictures closes at once. Otherwise a
			// dialog asks first, and confirming also clears the shared picture data so the next
			// compose starts empty.
			if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && Bimp.drr.size() <= 0) {
				hideKeyboard();
				finish();
			} else {
				DialogUtil.showSimpleDialog(context, getString(R.string.is_sure_exsit_release), new DialogUtil.DialogClickListener() {

					@Override
					public void onPositive() {
						Bimp.cleanBitmapData();

						hideKeyboard();
						finish();

					}

					@Override
					public void onNegative() {
					}

				});
			}
			break;
		case R.id.actionBar_right:

			// Both title and body are required; after these checks, pictures decide the path,
			// going to the upload chain first or straight to the post.
			if (TextUtils.isEmpty(title)) {
				CommonUtil.showToast(context, R.string.please_input_title);
				return;
			}
			if (TextUtils.isEmpty(content)) {
				CommonUtil.showToast(context, R.string.please_input_content);
				return;
			}

			if (TextUtils.isEmpty(content) && Bimp.drr.size() <= 0) {
				CommonUtil.showToast(context, R.string.please_input_content);
				return;
			}
			if (turnToUserInfo()) {
				return;
			}

			if (Bimp.drr.size() > 0) {
				getTokenAndUploadImg();
			} else
				releaseToTopic(title, content);
			break;
		}
	}

	private void releaseToTopic(String title, String content) {
		String createURL = "http://sns.example/sociality/app/sns/circle/note/createNote.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("title", title);
		map.put("userid", MyApplication.userInfo.getUserid() + "");
		map.put("circleid", circleid);
		map.put("content", content);

		// Coordinates and address are sent only for location types 61 and 161; any other type,
		// including the starting 0, posts without them.
		if (loctype == 61 || loctype == 161) {
			map.put("latitude", String.valueOf(latitude));// 纬度
			map.put("longitude", String.valueOf(longitude));// 经度
			map.put("location", locationsString);// 地址
		}
		if (maps != null && maps.size() > 0) {
			// Slots run from 1, matching how the upload callbacks fill maps; for two uploads this
			// adds keys[1] and keys[2].
			for (int i = 1; i <= maps.size(); i++) {
				map.put("keys[" + i + "]", maps.get(i));
			}

		}
		DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String strResult) {
				// Closes the loading message that getTokenAndUploadImg shows on the picture path.
				SimpleHUD.dismiss();

				CommonUtil.showToast(context, R.string.release_success);
				// Sets a global flag that a new topic was added, then clears the shared pictures
				// so they are not carried into the next compose.
				Constant.ADD_NEW_TOPIC = true;
				hideKeyboard();
				Bimp.cleanBitmapData();
				finish();
			}

			@Override
			public void onResponseServerFail(String errorCode, String errorMsg) {
				CommonUtil.showToast(context, errorMsg);
			}

			@Override
			public void onResponseFail(VolleyError error) {
				CommonUtil.showToast(context, R.string.network_error);
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, R.string.network_error);
			}

		}, map);
	}

	/**
	 * 获取七牛token，并上传图片
	 */
	public void getTokenAndUploadImg() {
		// The loading message stays up through the token request and the uploads; on the picture
		// path it is closed by the post's success or by an upload failure.
		SimpleHUD.showLoadingMessage(context, "正在发布...", true);
		String createURL = "http://sns.example/sociality/app/sns/common/getQiNiuToken.json";
		DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String strResult) {
				// Every upload in the batch reuses this one token.
				token = parseCode(strResult);
				MyLog.i("qiniu_token received: " + !TextUtils.isEmpty(token));
				uploadImgToQiniu(imageFile, token);
			}

			@Override
			public void onResponseFail(VolleyError error) {
				CommonUtil.showToast(context, R.string.network_error);
			}

			@Override
			public void noNetwork() {
				CommonUtil.showToast(context, R.string.network_error);
			}

			@Override
			public void onResponseServerFail(String errorCode, String errorMsg) {
				CommonUtil.showToast(context, errorMsg);
			}
		});
	}

	protected String token;

	/**
	 * Returns the entity string when the code field is "200", and an empty string for any other
	 * code or bad JSON; for example, {"code":"200","entity":"abc"} gives "abc".
	 */
	public String parseCode(String result) {

		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			String code = jsonObject.getString("code");
			if ("200".equals(code)) {
				return jsonObject.getString("entity");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";

	}

	public void uploadImgToQiniu(File imageFile, String token) {
		uploadIndex = 1;
		List<String> list = new ArrayList<String>();

		for (int i = 0; i < Bimp.drr.size(); i++) {
			String content = Bimp.drr.get(i);
			// Keeps the name between the last slash and the last dot and looks for a .JPEG with
			// that name under FileUtils.SDPATH; "/sdcard/DCIM/a1.jpg" becomes SDPATH + "a1.JPEG".
			// Paths with no such file are skipped.
			content = content.substring(content.lastIndexOf("/") + 1, content.lastIndexOf("."));
			if (new File(FileUtils.SDPATH + content + ".JPEG").isFile()) {
				list.add(FileUtils.SDPATH + content + ".JPEG");
			}
		}

		// The count of files found is the number of successful callbacks that must arrive before
		// the post is sent.
		final int index = list.size();
		if (index == 0) {
			SimpleHUD.dismiss();
			CommonUtil.showToast(context, "图片上传失败");
		}
		maps = new HashMap<Integer, String>();
		for (int i = 0; i < list.size(); i++) {
			final SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmsssss");
			Log.i("qiniui:", "qiniu i:" + i);
			File data = new File(list.get(i));
			// The key joins the user id, the current time and the loop index; for user 42 and i =
			// 0 it is "/user/42/" followed by the timestamp and then "0". The index keeps keys
			// distinct when two are made in the same instant.
			final String key = "/user/" + MyApplication.userInfo.getUserid() + "/" + format.format(new Date()) + i;

			MyLog.i("qiniu data:" + data.getPath());

			if (data.isFile()) {
				UploadManager uploadManager = new UploadManager();
				uploadManager.put(data, key, token, new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {
						MyLog.i("qiniu图片上传statusCode:" + info.statusCode);
						MyLog.i("qiniu图片上传error:" + info.error);
						MyLog.i("qiniu key:" + key + "'");
						if (!info.isOK()) {
							SimpleHUD.dismiss();
							CommonUtil.showToast(context, "图片上传失败");
							return;
						}
						// The success whose slot equals the file count deletes the cached picture
						// folder and posts the current title and body with all the keys.
						maps.put(uploadIndex, key);

						MyLog.i("ds:" + uploadIndex + "--index:" + index);

						// 全部图片上传完成后发帖
						if (uploadIndex == index) {
							FileUtils.deleteDir();
							String title = et_title.getText().toString();
							String content = et_content.getText().toString();
							releaseToTopic(title, content);
						}
						uploadIndex++;
					}
				}, null);
			}
		}

	}

	private void onChoosePicDialog() {
		final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.touxiang_dialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = getWindowManager();
		m.getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(p);
		View cameraPhoto = dialog.findViewById(R.id.camera_photo);
		cameraPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				temp = "temp" + System.currentTimeMillis() + ".png";
				ContentValues values = new ContentValues();
				values.put(MediaStore.Images.Media.TITLE, temp);
				photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
				// 指定照片保存路径
				startActivityForResult(intent, PHOTOHRAPH);
				dialog.dismiss();
			}
		});
		View uploadLocalPhoto = dialog.findViewById(R.id.uploadLocalPhoto);
		uploadLocalPhoto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, PicListActivity.class);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request codes 1 to 3 cover the camera paths: the image the URI points to is rescaled and
		// written as a JPEG at quality 100 to the temp file in the zhyqpark folder. The photo
		// selector is started with code NONE, so its result skips that branch and is handled by
		// the result-code check below.
		if (data != null) {// 选图片
			if (requestCode > NONE && requestCode <= PHOTORESOULT) {
				String path = getimgPath(data);
				MyLog.e("getimgPath(data) : " + getimgPath(data));
				try {
					Bitmap bitmap = Bimp.revitionImageSize(path);
					File filePath = new File(Environment.getExternalStorageDirectory(), "/zhyqpark");
					File file = new File(filePath.getAbsoluteFile(), "/" + temp);
					if (!filePath.exists())
						filePath.mkdir();
					if (!file.exists()) {
						file.createNewFile();
					}
					FileOutputStream fos = new FileOutputStream(file);
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos)) {
						fos.flush();
						fos.close();
					}
					imageFile = file;
					MyLog.e("imageFile : " + imageFile.getAbsolutePath());
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			if (resultCode == Constant.SELECTOR_PIC_BACK) {
				// Paths picked in the selector are added after any already in Bimp.drr, so earlier
				// picks are kept.
				selected = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
				if (selected != null) {
					if (selected.size() > 0) {
						for (PhotoModel path : selected) {
							Bimp.drr.add(path.getOriginalPath());
						}
					}
				}
			}

		}

	}

	/**
	 * Reads the file path from the media store's data column in the first row of the query on the
	 * returned URI.
	 */
	public String getimgPath(Intent data) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = this.managedQuery(data.getData(), proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 地址
			String country = location.getCountry();
			String province = location.getProvince();
			locationsString = location.getAddrStr();// 用于显示该位置
			if (getString(R.string.china).equals(country)) {
				// When the country matches the china string, the country and province prefix is
				// removed so only the shorter address is shown and posted.
				locationsString = CommonUtils.removeString(locationsString, country + province);
			}
			// 纬度
			latitude = location.getLatitude();
			// 经度
			longitude = location.getLongitude();
			// 获取定位的类型
			loctype = location.getLocType();
			MyLog.e("location : " + locationsString + " latitude : " + latitude + " longitude : " + longitude
					+ " getloctype " + location.getLocType());
			// The client is stopped after one fix; onResume starts it again for a fresh location.
			mLocationClient.stop();
		}
	}
}
