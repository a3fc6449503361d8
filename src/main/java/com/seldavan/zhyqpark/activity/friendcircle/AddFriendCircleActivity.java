/*
 * Lets the user compose a friend-circle post of text and picked pictures, with an optional
 * address, a nearby-visibility switch and share toggles, and then sends it to the server. Picked
 * picture paths live in the shared static list Bimp.drr. The grid adapter reads that list on
 * resume, and the list is cleared after a post succeeds or a draft is discarded. Publishing with
 * pictures runs a chain: fetch an upload token, upload each matching JPEG, collect the returned
 * keys in maps, and only after the last upload completes call releaseToFriendCircle, which posts
 * the form fields plus the keys. The location fields are filled by a listener on the application's
 * shared LocationClient, which is started on each resume and stopped after its first fix.
 */
package com.seldavan.zhyqpark.activity.friendcircle;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.seldavan.zhyqpark.bean.AddressBean;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.ShareUtil;
import com.seldavan.zhyqpark.widget.SwitchBtnItem;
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

public class AddFriendCircleActivity extends BaseActivity {
	@ViewInject(R.id.noScrollgridview)
	private NoScrollGridView noScrollgridview;
	@ViewInject(R.id.et_input)
	private EditText et_input;
	
	@ViewInject(R.id.rl_add_address)
	private RelativeLayout rl_add_address;
	@ViewInject(R.id.tv_add_address)
	private TextView tv_add_address;
	@ViewInject(R.id.rl_near_dynamic)
	private SwitchBtnItem rl_near_dynamic;
	@ViewInject(R.id.iv_QQ)
	private ImageView iv_QQ;
	@ViewInject(R.id.iv_Weixin)
	private ImageView iv_Weixin;
	@ViewInject(R.id.iv_Weibo)
	private ImageView iv_Weibo;

	private AddImgGridAdapter addImgGridAdapter;
	/**
	 * Set from the token response and passed to every upload; it is an empty string when the
	 * response code is not "200" or cannot be parsed.
	 */
	protected String token;
	/**
	 * Holds the last JPEG written by onActivityResult for request codes 1 to 3.
	 */
	private File imageFile;

	/**
	 * NONE is the request code for the photo selector; onActivityResult only processes image data
	 * for codes greater than NONE up to PHOTORESOULT.
	 */
	public static final int NONE = 0;
	public static final int PHOTOHRAPH = 1;
	public static final int PHOTOZOOM = 2;
	public static final int PHOTORESOULT = 3;
	public static final String IMAGE_UNSPECIFIED = "image/*";
	@SuppressWarnings("deprecation")
	InputMethodManager mInputMethodManager;

	private BitmapUtils bitmapUtils;
	/**
	 * MediaStore row created for the camera's output; static, so it is shared by every instance of
	 * this activity.
	 */
	private static Uri photoUri;
	ArrayList<PhotoModel> selected;

	/**
	 * Position in ims of the last share icon toggled, 0 to 2.
	 */
	private int index = 0;
	private int currentIndex = 0;
	/**
	 * File name under /zhyqpark where the processed picture is written; it is replaced with a
	 * timestamped name each time the camera is chosen.
	 */
	private String temp = "temp.png";

	/**
	 * 1-based count of finished uploads, also used as the key into maps, so storage keys are sent
	 * as keys[1]..keys[n] in completion order.
	 */
	private int uploadIndex = 1;
	/**
	 * Stays null until the first upload round; releaseToFriendCircle sends its entries only when
	 * it is non-empty.
	 */
	private Map<Integer, String> maps = null;
	private String locationsString = "";
	private double latitude;
	private double longitude;
	/**
	 * Stays 0 until the listener receives a fix, so a post made before then carries no
	 * coordinates.
	 */
	private int loctype = 0;
	private String distrct;

	private LocationClient mLocationClient;
	private MyLocationListener locationListener;

	/** 分享到qq,微信选项 */
	private boolean isSelectQQ = false;
	private boolean isSelectWeiXin = false;
	private boolean isSelectWeiBo = false;
	private ImageView[] ims;
	/**
	 * Mirrors the SwitchBtnItem toggle; when true the post carries status 5.
	 */
	private boolean isShow = false; //手机方位,附近动态 
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_add_friend_circle);
		super.onCreate(arg0);
		// Must run before setViewsValue, which uses the injected views and mLocationClient.
		initView();
		initActionBar();
		setViewsValue();

	}

	protected void initView() {
		// Fills every @ViewInject field; all the code below relies on them being non-null.
		ViewUtils.inject(this);
		mInputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Reuses the application-wide client; the listener is registered in setViewsValue and
		// unregistered in onDestroy.
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
	}

	protected void initActionBar() {
		super.initActionBar();
		setBack(false);
		barTitle.setText(R.string.add_status);
		barRight.setText("发布");
		// The right button reaches onPressClick with the actionBar_right id, which publishes.
		barRight.setOnClickListener(this);
	}

	protected void setViewsValue() {
		rl_near_dynamic.setOnToggleListener(new SwitchBtnItem.onToggleListener() {
			
			@Override
			public void onOpen() {
				isShow = true;
			}

			@Override
			public void onClose() {
				isShow = false;
			}
		});
		
		rl_add_address.setOnClickListener(this);
		// Tapping the whole row calls clickSwitch, which reaches the toggle listener above.
		rl_near_dynamic.setOnClickListener(this);
		ims = new ImageView[3];
		ims[0] = iv_QQ;
		ims[1] = iv_Weixin;
		ims[2] = iv_Weibo;
		
		// All three icons share one listener class, which switches on the view id.
		for(int i = 0;i < ims.length;i++){
			ims[i].setOnClickListener(new OnShareClickListener());
		}

		addImgGridAdapter = new AddImgGridAdapter(context);
		noScrollgridview.setAdapter(addImgGridAdapter);
		noScrollgridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//收起软键盘
				mInputMethodManager.hideSoftInputFromWindow(AddFriendCircleActivity.this.getCurrentFocus()
								.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
				// A position equal to the number of picked paths opens the selector with request
				// code NONE. With two paths picked, positions 0 and 1 open PhotoActivity and
				// position 2 opens the selector.
				if (position == Bimp.drr.size()) {
					Intent intent = new Intent(context,
							PhotoSelectorActivity.class);
					startActivityForResult(intent, NONE);
				} else {
					Intent intent = new Intent(context, PhotoActivity.class);
					startActivity(intent);
				}
			}
		});

		locationListener = new MyLocationListener();
		mLocationClient.registerLocationListener(locationListener); //注册监听函数
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the grid because Bimp.drr may have changed in the selector or in
		// PhotoActivity.
		if (addImgGridAdapter != null) {
			addImgGridAdapter.update();
		}
		
		// A location fix is requested only when turnToUserInfo returns false.
		if(!turnToUserInfo()){
			getLocation();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		onPressClick(ll_barleft); // as the title's back: asks before dropping the picked pictures
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mLocationClient != null) {
			mLocationClient.unRegisterLocationListener(locationListener);
		}
	}
	
	/**
	 * 定位
	 */
	public void getLocation(){
		// Options are applied before start; the listener stops the client after its first fix, so
		// each resume asks for one new fix.
		CommonUtils.InitLocation(mLocationClient);
		mLocationClient.start();
	}
	
	@Override
	protected void onPressClick(View view) {
		// The text is read once and used by both the leave branch and the publish branch.
		String inputText = et_input.getText().toString();
		switch (view.getId()) {
		case R.id.ll_barleft:
			// Leaves at once when there is nothing to lose; otherwise asks first, and on confirm
			// clears the shared picture data so the next visit starts empty.
			if(TextUtils.isEmpty(inputText) && Bimp.drr.size() <= 0){
				hideKeyboard();
				finish();
			}else{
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
			// Publishing needs at least some text or one picture.
			if(TextUtils.isEmpty(inputText) && Bimp.drr.size() <= 0){
				CommonUtil.showToast(context, "输入内容不能为空");
			}else{
				if(!turnToUserInfo()){
					// The picture path shows its own loading message inside getTokenAndUploadImg;
					// a text-only post shows it here.
					if (Bimp.drr.size() > 0) {
						getTokenAndUploadImg(); //有图片先请求token,再上传
					}else{
						SimpleHUD.showLoadingMessage(context, "正在发布中...", true);
						releaseToFriendCircle(inputText);
					}
				}
			}
			break;
		case R.id.rl_add_address://地址选择
			// Hands the current fix to the address picker with request code 0; its choice comes
			// back in onActivityResult under resultCode RESULT_BACK_ADDRESS.
			startActivityForResult(new Intent(context,AddressSelectActivity.class).
						 putExtra("latitude", latitude).
						 putExtra("longitude", longitude).
						 putExtra("loctype", loctype).
						 putExtra("location", locationsString).
						 putExtra("distrct", distrct),0);
			break;
		case R.id.rl_near_dynamic:
			rl_near_dynamic.clickSwitch();
			break;
		default:
			break;
		}
	}

	public void releaseToOther(){
		// Each selected flag triggers its own share call, so both calls can run for one post.
		if(isSelectQQ){
			ShareUtil.shareToQQ(context);
		}
		if(isSelectWeiXin){
			ShareUtil.shareToWeixin(context);
		}
	}
	/**
	 * 发布到朋友圈
	 */
	private void releaseToFriendCircle(String message) {
		//分享到QQ和微信
		releaseToOther();
		
		String createURL = "http://sns.social.example/sociality/app/sns/dynamic/addParkFriendinfo.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("message", message);
		map.put("userid",String.valueOf(MyApplication.userInfo.getUserid()));
		String name = MyApplication.userInfo.getName();
		// A missing name is sent as an empty string rather than left out.
		if (name == null) {name = "";}
		map.put("name",name);
		map.put("headimage",MyApplication.userInfo.getHeadimage());
		// The status field is only added when the switch is on; otherwise the request has no
		// status key.
		if(isShow){
			map.put("status", "5");
		}
		// Coordinates are sent only for these two loctype values; before any fix loctype is 0, so
		// they are left out.
		if(loctype == 61 || loctype == 161){ //有定位信息（GPS或网络定位）的时候
			map.put("latitude",String.valueOf(latitude));
			map.put("longitude",String.valueOf(longitude));
		}
		String address = tv_add_address.getText().toString().trim();
		// If the label still shows the add_address placeholder, no address was chosen and an empty
		// location is sent.
		if(getString(R.string.add_address).equals(address)){
			address = "";
		}
		map.put("location", address);
		// maps is keyed from 1, so three uploads give keys[1], keys[2] and keys[3].
		if (maps != null && maps.size() > 0) {
			for (int i = 1; i <= maps.size(); i++) {
				map.put("keys[" + i + "]", maps.get(i));
			}
		}
		DataUtil.requestPost(context, createURL, Request.Method.POST,
				new DataUtil.OnRequestPostListener() {

					@Override
					public void onResponseSuccess(String response) {
						// On success the draft is cleared, the shared flags ADD_NEW_FRIEND_CIRCLE
						// and MAIN_INDEX are set for other screens to read, and the activity
						// closes.
						SimpleHUD.dismiss();
						CommonUtil.showToast(context, R.string.release_success);
						et_input.setText("");
						Constant.ADD_NEW_FRIEND_CIRCLE = true;
						Constant.MAIN_INDEX = 1;
						hideKeyboard();
						Bimp.cleanBitmapData();
						finish();
					}

					@Override
					public void onResponseServerFail(String code, String serverMsg) {
						// The failure callbacks only show a toast and keep the screen open with
						// the draft intact.
						CommonUtil.showToast(context, serverMsg);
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
	 * 获取云存储服务器token,再上传图片
	 */
	public void getTokenAndUploadImg() {
		SimpleHUD.showLoadingMessage(context, "正在发布...", true);

		String createURL = "http://sns.social.example/sociality/app/sns/common/getQiNiuToken.json";

		DataUtil.requestPost(context, createURL, Request.Method.POST,
				new DataUtil.OnRequestPostListener() {

					@Override
					public void onResponseSuccess(String response) {
						// The upload is started even when parseCode returns an empty token.
						token = parseCode(response);
						MyLog.i("qiniu_token received");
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
					public void onResponseServerFail(String code, String serverMsg) {
						CommonUtil.showToast(context, serverMsg);
					}

				});
	}

	/**
	 * 解析服务器返回的token
	 */
	public String parseCode(String json) {
		// Returns the entity only when the code field is the string "200"; any other code, or
		// malformed JSON, yields an empty string.
		try {
			JSONObject jsonObject = new JSONObject(json);
			String code = jsonObject.getString("code");
			if ("200".equals(code)) {
				return jsonObject.getString("entity");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 上传图片
	 */
	public void uploadImgToQiniu(File imageFile, String token) {
		// Resets the counter so every publish attempt starts counting from 1.
		uploadIndex = 1;
		List<String> list = new ArrayList<String>();

		// Each picked path is reduced to its bare file name, and the JPEG of that name under
		// FileUtils.SDPATH is used. For example, ".../IMG_1.jpg" becomes SDPATH + "IMG_1.JPEG".
		// Paths with no such file are skipped.
		for (int i = 0; i < Bimp.drr.size(); i++) {
				String fileName = Bimp.drr.get(i).substring(
						Bimp.drr.get(i).lastIndexOf("/") + 1,
						Bimp.drr.get(i).lastIndexOf("."));
				if (new File(FileUtils.SDPATH + fileName + ".JPEG").isFile()) {
					list.add(FileUtils.SDPATH + fileName + ".JPEG");
				}
		}

		// Final copy of the file count, which the callbacks compare against; it shadows the field
		// of the same name.
		final int index = list.size();
		if (index == 0) {
			SimpleHUD.dismiss();
			CommonUtil.showToast(context, "图片上传失败");
		}
		// A new map for each round, so keys from an earlier attempt are not resent.
		maps = new HashMap<Integer, String>();
		for (int i = 0; i < list.size(); i++) {
			// The key is "/user/<userid>/" plus a timestamp plus the loop index; the index suffix
			// keeps keys distinct when two files get the same timestamp.
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmsssss");

			Log.i("qiniui:", "qiniu i:" + i);
			File data = new File(list.get(i));
			final String key = "/user/" + MyApplication.userInfo.getUserid() + "/"
					+ format.format(new Date()) + i;
			MyLog.i("qiniu data:" + data.getPath());
			if (data.isFile()) {
				// Each file gets its own UploadManager, so uploads run side by side and their
				// completions can arrive in any order.
				UploadManager uploadManager = new UploadManager();
				uploadManager.put(data, key, token, new UpCompletionHandler() {
					@Override
					public void complete(String key, ResponseInfo info, JSONObject res) {
						MyLog.i("qiniu图片上传statusCode:" + info.statusCode);
						MyLog.i("qiniu图片上传error:" + info.error);
						MyLog.i("qiniu key:" + key + "'");
						// A failed upload returns before the counter is incremented, so
						// uploadIndex never reaches index and the post is not sent.
						if (!info.isOK()) {
							SimpleHUD.dismiss();
							CommonUtil.showToast(context, "图片上传失败");
							return;
						}
						// The completion that makes uploadIndex equal index is the last one: with
						// three files, the third completion sees 3, deletes the picture directory
						// and publishes.
						maps.put(uploadIndex, key);
						MyLog.i("ds:" + uploadIndex + "--index:" + index);
						// 全部图片上传完成后再发布
						if (uploadIndex == index) {
							//删除图片目录图片
							FileUtils.deleteDir();
							// The text is read again when the uploads finish, so edits made during
							// the upload are included.
							String inputText = et_input.getText().toString();
							releaseToFriendCircle(inputText);
						}

						// Incremented after the check, so the first completion is stored under key
						// 1.
						uploadIndex++;
					}
				}, null);
			}
		}
	}

	/**
	 * 提示更换头像选择框
	 */
	private void onChoosePicDialog() {
		final Dialog dialog = new Dialog(context,
				R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.touxiang_dialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager m = this.getWindowManager();
		m.getDefaultDisplay(); // 获取屏幕宽、高度
		WindowManager.LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		// Sizes the dialog to the full width and its content height, anchored to the bottom of the
		// screen.
		p.height = WindowManager.LayoutParams.WRAP_CONTENT;
		p.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(p);

		dialog.findViewById(R.id.camera_photo).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 调用系统相机拍照
						// 保存照片，保存完后回调
						Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// A fresh timestamped name for each capture; onActivityResult writes the
						// processed picture under this same name.
						temp = "temp" + System.currentTimeMillis() + ".png";
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.TITLE, temp);

						// Inserts a MediaStore row and passes its Uri as EXTRA_OUTPUT, so the
						// camera writes the photo into that row.
						photoUri = getContentResolver()
								.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										values);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
						startActivityForResult(intent, PHOTOHRAPH);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.uploadLocalPhoto).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 列出本地相册选择相片
						Intent intent = new Intent(context, PicListActivity.class);
						startActivity(intent);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		dialog.show();
	}

	@SuppressWarnings("static-access")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null){
		// Only request codes 1 to 3 are treated as image data; the selector (NONE) and the address
		// picker (0) fall through to the resultCode checks below.
		if (requestCode > NONE && requestCode <= PHOTORESOULT) {			
			// 处理图片
				String imgPath = getimgPath(data);
				MyLog.e("getimgPath(data) : " + getimgPath(data));
				try {
				// The picture is scaled by revitionImageSize and then written as a quality-100
				// JPEG to /zhyqpark/<temp>, creating the directory first if it is missing.
				Bitmap bitmap = Bimp.revitionImageSize(imgPath);

				File filePath = new File(Environment
						.getExternalStorageDirectory(), "/zhyqpark");
				File file = new File(filePath.getAbsoluteFile(), "/"
						+ temp);
				if (!filePath.exists()) {
					filePath.mkdir();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream out = new FileOutputStream(
				 file);
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						out.flush();
						out.close();
					}
				imageFile = file;
				MyLog.e("imageFile : " + imageFile.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// These checks depend on resultCode, not requestCode, so they run for any request that
		// returns these codes.
		if (resultCode == Constant.SELECTOR_PIC_BACK) {
			selected = (ArrayList<PhotoModel>) data
					.getSerializableExtra("photos");
			if (selected != null && selected.size() > 0) {
				for (PhotoModel photoModel : selected) {
					// Appends the selected original paths to the shared list without removing
					// duplicates; onResume then refreshes the grid.
					Bimp.drr.add(photoModel.getOriginalPath());
				}
			}
		}
		if(resultCode == Constant.RESULT_BACK_ADDRESS){
			AddressBean addressBean = (AddressBean) data.getSerializableExtra("addressBean"); //当前点击选择item
			// Choosing the not_show entry restores the placeholder, which releaseToFriendCircle
			// then sends as an empty location.
			if(!getString(R.string.not_show).equals(addressBean.getName())){
				tv_add_address.setText(addressBean.getName());
			}else{
				tv_add_address.setText(R.string.add_address);
			}
		}
		}
	}

	/**
	 * Queries the DATA column for the result's Uri and returns the value from the first row.
	 */
	public String getimgPath(Intent data) {
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(data.getData(), proj, null, null, null);
		int photocolumn = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(photocolumn);
	}
	
	class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			String country = location.getCountry();  //国家
			String province = location.getProvince(); //省
			locationsString = location.getAddrStr();  //详细地址
			// When the country equals the china string, the country and province prefix is removed
			// from the detailed address.
			if(getString(R.string.china).equals(country)){
				locationsString = CommonUtils.removeString(locationsString,country + province);
			}
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			loctype =  location.getLocType();
			distrct = location.getDistrict();
			
			MyLog.e("list : " + location.getPoiList());
			MyLog.e("getDistrict : " + location.getDistrict());
			MyLog.e("getFloor : " + location.getFloor());
			MyLog.e("getStreet : " + location.getStreet() + " getStreetNumber : " + location.getStreetNumber());
			MyLog.e("location : " + locationsString + " latitude : "+latitude + " longitude : " +longitude + " getloctype " + location.getLocType());
			// Stops the client after the first fix; the next getLocation call starts it again.
			mLocationClient.stop();
		}
	}
	
	class OnShareClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_QQ:
				index = 0;
				// Flips the flag and marks the icon selected to match; positions in ims follow the
				// order set in setViewsValue.
				isSelectQQ = !isSelectQQ ? true : false;
				ims[index].setSelected(isSelectQQ);
				break;
			case R.id.iv_Weixin:
				isSelectWeiXin = !isSelectWeiXin ? true : false;
				index = 1;
				ims[index].setSelected(isSelectWeiXin);
				break;
			case R.id.iv_Weibo:
				isSelectWeiBo = !isSelectWeiBo ? true : false;
				index = 2;
				ims[index].setSelected(isSelectWeiBo);
				break;
			default:break;

			}

		}
	}

}
