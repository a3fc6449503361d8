/*
 * Collects an activity's title, start and end time, type, address, head count, fee, description
 * and pictures, then publishes it. Setup injects the views, loads the activity types for a
 * selection sheet and registers a location listener whose latest fix is kept in fields. Tapping
 * release runs validateInput, which requires at least one picture. getTokenAndUploadImg then
 * fetches an upload token, and uploadImgToQiniu uploads each listed JPEG asynchronously. When the
 * last upload finishes, createAct posts the form with the returned storage keys. Picture paths
 * live in the static Bimp.drr list shared with the picture screens, and this screen clears it on
 * success or on a confirmed exit.
 */
package com.seldavan.zhyqpark.activity.service;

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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.welvenix.flduilibrary.fun.dialog.ActionSheetDialog;
import com.welvenix.flduilibrary.fun.dialog.SheetItem;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.DialogUtil.DialogClickListener;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.util.TimeUtil;
import com.welvenix.flduilibrary.view.ClearEditText;
import com.welvenix.flduilibrary.view.NoScrollGridView;
import com.welvenix.flduilibrary.wheel.DateAndTimePikerDialog;
import com.welvenix.flduilibrary.wheel.DateAndTimePikerDialog.OnBtnClickListener;
import com.welvenix.flduilibrary.wheel.WheelMain;
import com.google.gson.reflect.TypeToken;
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
import com.seldavan.zhyqpark.bean.Usersactivitytype;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.DataUtil.OnRequestPostListener;
import com.seldavan.zhyqpark.widget.picture.Bimp;
import com.seldavan.zhyqpark.widget.picture.FileUtils;
import com.seldavan.zhyqpark.widget.picture.PhotoActivity;
import com.seldavan.zhyqpark.widget.picture.PicListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布活动
 */
public class ActAddActivity extends BaseActivity {
	
	/**
	 * Request codes; onActivityResult handles codes 1 to 3 as camera image results, and the camera
	 * option launches capture with PHOTOHRAPH.
	 */
	public static final String 		IMAGE_UNSPECIFIED = "image/*";	//图片类型
	public static final int 		NONE = 0;				//无结果
	public static final int 		PHOTOHRAPH = 1;			//拍照
	public static final int 		PHOTOZOOM = 2; 			//缩放
	public static final int 		PHOTORESOULT = 3;		//结果
	
	@ViewInject(R.id.noScrollgridview)
	private NoScrollGridView noScrollgridview;
	private AddImgGridAdapter addImgGridAdapter;
	private BitmapUtils bitmapUtils;
	InputMethodManager mInputMethodManager;
	
	/**
	 * Filled by the camera option in onChoosePicDialog with the URI of a newly inserted MediaStore
	 * row, and handed to the camera as its output target.
	 */
	private static Uri photoUri; 							//拍照获取到的URI
	/**
	 * Set in onActivityResult to the compressed JPEG written under the external storage folder,
	 * then handed on to uploadImgToQiniu after the token arrives.
	 */
	private File 		imageFile;							//上传的文件
	@ViewInject(R.id.tv_starttime)
	private TextView tv_starttime;							//开始时间
	@ViewInject(R.id.tv_endtime)
	private TextView tv_endtime;							//结束时间
	@ViewInject(R.id.tv_act_type)
	private TextView tv_act_type;  						//活动类型
	@ViewInject(R.id.et_address)
	private ClearEditText et_address;  						//地址
	@ViewInject(R.id.et_num)
	private EditText et_num;  								//人数
	@ViewInject(R.id.et_fee)
	private EditText et_fee;  								//费用
	@ViewInject(R.id.et_input)
	private EditText et_input;  							//说明

	@ViewInject(R.id.et_title)
	private ClearEditText et_title;  						//标题
	@ViewInject(R.id.rl_act_type)
	private RelativeLayout rl_act_type;									//活动类型
	private DateAndTimePikerDialog startTimePikerDialog,endTimePikerDialog;		//开始/结束时间选择器
	
	protected String 	token;  								//token
	/**
	 * File name for the compressed camera image; each camera launch replaces it with a timestamped
	 * name such as temp1712345678901.png.
	 */
	private String 		temp = "temp.png";
	/**
	 * Number of finished uploads, counted from 1 and reset at the start of each upload batch.
	 */
	private int 		uploadIndex = 1;
	/**
	 * Upload number mapped to its storage key; null until the first upload batch, then read by
	 * createAct as keys[1]..keys[n].
	 */
	private Map<Integer, String> maps = null;

    ArrayList<PhotoModel> selected;

    //百度地图
    private double		latitude;               				// 当前纬度
    private double 		longitude;              				// 当前经度
    private String 		locationsString = "";				// 显示地址
    /**
     * Location type reported by the Baidu client; it stays 0 until the listener receives a result.
     */
    private int 		loctype = 0;  							// 定位类型
    private LocationClient 		mLocationClient;
    private MyLocationListener 	locationListener;

    private List<Usersactivitytype> activitytypes;
	/**
	 * validateInput overwrites most of these from the views before each publish; activitytypeid is
	 * set only by a type sheet item, and activitydepict is read in createAct.
	 */
	private String  activitytitle = "",				  		//活动标题
					starttime = "", 					 		//开始时间
					endtime = "",								//结束时间
					activitytypeid = "",  			  		//活动类型
					number = "0",  	 					    //人数
					cost = "", 								//费用
					locale = "", 							//地址
					activitydepict = "";					//说明
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_act_add);
		super.onCreate(savedInstanceState);
		// initView must run before setViewsValue, because it injects the views and fetches
		// mLocationClient, which setViewsValue uses to register the listener.
		initView();
		initActionBar();
		setViewsValue();
	}

	@Override
	protected void initView() {
		// Fills every @ViewInject field from the layout; any earlier use of those fields would
		// find them null.
		ViewUtils.inject(this);
		mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// The location client is shared through the application object; this screen only adds and
		// removes its own listener and starts the client.
		mLocationClient = ((MyApplication) getApplication()).mLocationClient;
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		setBack(false);
		barTitle.setText(R.string.acticity_add);
		barRight.setText(getString(R.string.release));
		barRight.setOnClickListener(this);
	}

	@Override
	protected void setViewsValue() {
		tv_starttime.setOnClickListener(this);
		tv_endtime.setOnClickListener(this);
		rl_act_type.setOnClickListener(this);

        addImgGridAdapter = new AddImgGridAdapter(context);
        addImgGridAdapter.update();
        noScrollgridview.setAdapter(addImgGridAdapter);
        noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//点击隐藏软键盘
				mInputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			    // The cell one past the last picture path counts as the add cell. With two
			    // pictures, positions 0 and 1 open PhotoActivity and position 2 opens the selector
			    // with request code 0. Its result is appended to Bimp.drr in onActivityResult when
			    // the result code is SELECTOR_PIC_BACK.
			    if (position == Bimp.drr.size()) {
                    Intent intent = new Intent(context,PhotoSelectorActivity.class);
                    startActivityForResult(intent,0);
				} else {
					Intent intent = new Intent(context,PhotoActivity.class);
					startActivity(intent);
				}
			}
		});


        // Types are requested once at setup; a tap on the type row requests them again while
        // activitytypes is still null.
        getActType();

        locationListener = new MyLocationListener();
        // Registered here and unregistered in onDestroy; the client itself is started by
        // getLocation on each resume.
        mLocationClient.registerLocationListener(locationListener);// 注册监听函数
	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // update runs on every return to the screen, so pictures added to the shared list while
        // another screen was showing are picked up.
        if(addImgGridAdapter!=null){
            addImgGridAdapter.update();
        }

        // A location is requested only when turnToUserInfo returns false, the same guard the
        // release button applies before publishing.
        if (!turnToUserInfo()) {
            getLocation();
        }
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
    /*
     * 销毁
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mLocationClient != null) {
            mLocationClient
                    .unRegisterLocationListener(locationListener);// 注销监听函数
        }
    }

    public void getLocation() {
        // The client is configured by CommonUtils.InitLocation, then started. The listener stops
        // it after its first result, so each call yields one fix.
        CommonUtils.InitLocation(mLocationClient);
        mLocationClient.start();

    }
	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		case R.id.ll_barleft:  
			// Confirmation is asked only when pictures are pending. Confirming clears the shared
			// picture data so the next visit starts empty, and the negative choice keeps the
			// screen open.
			if(Bimp.drr.size() > 0){
				DialogUtil.showSimpleDialog(context, getString(R.string.is_sure_exsit_release), new DialogClickListener() {
					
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
			}else{
				hideKeyboard();
				finish();
			} 
			break;
		case R.id.actionBar_right:  
			// Nothing is sent unless every required field passes and turnToUserInfo returns false.
			if (validateInput()) {
				if(!turnToUserInfo()) {
				    if(Bimp.drr.size() > 0) {
				        getTokenAndUploadImg();
                    } else {
                        createAct();
                    }
				}
			}
			break;
		case R.id.tv_starttime:
			// A picker is created on every tap. The chosen time goes to both the label and
			// starttime, and validateInput later re-reads the label.
			startTimePikerDialog = new DateAndTimePikerDialog(context, WheelMain.TIME_STYLE_TWO, new OnBtnClickListener() {
				
				@Override
				public void onPositive(String time) {
					tv_starttime.setText(time);
					starttime = time;
				}
				
				@Override
				public void onNegative() {
					
				}
			});
			break;
		case R.id.tv_endtime:
			endTimePikerDialog = new DateAndTimePikerDialog(context, WheelMain.TIME_STYLE_TWO, new OnBtnClickListener() {
				
				@Override
				public void onPositive(String time) {
					endtime = time;
					// endtime takes the new value before the check. If no start time was picked,
					// parsing the empty starttime throws, the exception is only printed, and the
					// end label stays unchanged. Equal times are rejected because the end must be
					// strictly later.
					try {
						Date date1 = TimeUtil.dateFormat1.parse(starttime);
						Date date2 = TimeUtil.dateFormat1.parse(endtime);
						if(date2.getTime()>date1.getTime()) {
							tv_endtime.setText(time);
						} else {
							CommonUtil.showToast(context, "结束时间需要大于开始时间");
							// The label is emptied (its hint shows again), so validateInput, which
							// re-reads the label, refuses the missing end time.
							tv_endtime.setText("");
						}

					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void onNegative() {
					
				}
			});
			break;
		case R.id.rl_act_type:
            // The type sheet opens only after getActType has filled activitytypes. Until then, the
            // tap loads the types again.
            if(activitytypes!=null){
                new ActionSheetDialog(context).builder()
                        .setCancelable(false).setCanceledOnTouchOutside(false)
                        .addSheetItem(getActTypeList())
                        .show();
            } else {
                getActType();
            }
			break;
		
		default:
			break;
		}
	}

    //获取活动类型列表
    public void getActType(){
        // The loading HUD is dismissed in the success callback.
        SimpleHUD.showLoadingMessage(context,getString(R.string.loading),true);
        String createURL = "http://api.park.example/sociality/app/sns/atv/listAtvType.json";
        DataUtil.requestPost(context, createURL, Request.Method.GET, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                SimpleHUD.dismiss();
                parseJson(response);
            }

            @Override
            public void onResponseServerFail(String code, String serverMsg) {

            }

            @Override
            public void onResponseFail(VolleyError error) {

            }

            @Override
            public void noNetwork() {

            }

        });
    }

    protected void parseJson(String response){
        // The response is read by Gson as a ValidateEntity wrapper, and its entity list becomes
        // the type list the sheet is built from.
        ValidateEntity<List<Usersactivitytype>> validateEntity = gson.fromJson(response, new TypeToken<ValidateEntity<List<Usersactivitytype>>>() {}.getType());
        activitytypes = validateEntity.getEntity();
    }

    //得到下拉选择列表
    public List<SheetItem> getActTypeList(){
        List<SheetItem> sheetItems;
        // Returns null when the types are not loaded; onPressClick builds the sheet only when
        // activitytypes is non-null.
        if (activitytypes==null) sheetItems = null;
        else {
            sheetItems = new ArrayList<SheetItem>();
            // Each item's listener captures its own type, so picking an item sets both the shown
            // name and activitytypeid. validateInput checks activitytypeid.
            for (final Usersactivitytype usersactivitytype : activitytypes){
                SheetItem item = new SheetItem(usersactivitytype.getTypename(), ActionSheetDialog.SheetItemColor.Black,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                tv_act_type.setText(usersactivitytype.getTypename());
                                activitytypeid = usersactivitytype.getActivitytypeid();
                            }
                        });
                sheetItems.add(item);
            }
        }
        return sheetItems;
    }
	
	public boolean validateInput(){
		// All checked fields are read fresh from the views, and the first empty one in this order
		// decides the single toast shown. The description is not required.
		activitytitle = et_title.getText().toString().trim();
		starttime = tv_starttime.getText().toString().trim();
		endtime = tv_endtime.getText().toString().trim();
        number = et_num.getText().toString().trim();
        cost = et_fee.getText().toString().trim();
		locale = et_address.getText().toString().trim();
		
		if (TextUtils.isEmpty(activitytitle)) {
			CommonUtil.showToast(context, R.string.act_no_title_input_notice);
		} else if (TextUtils.isEmpty(starttime)) {
			CommonUtil.showToast(context, R.string.act_no_starttime_input_notice);
		} else if (TextUtils.isEmpty(endtime)) {
			CommonUtil.showToast(context, R.string.act_no_endtime_input_notice);
		} else if (TextUtils.isEmpty(locale)) {
			CommonUtil.showToast(context, R.string.act_no_address_input_notice);
		} else if (TextUtils.isEmpty(number)) {
			CommonUtil.showToast(context, R.string.act_no_number_input_notice);
		} else if (TextUtils.isEmpty(cost)) {
			CommonUtil.showToast(context, R.string.act_no_fee_input_notice);
		} else if (TextUtils.isEmpty(activitytypeid)) {
			CommonUtil.showToast(context, R.string.act_no_type_input_notice);
		} else if(Bimp.drr.size() <= 0){
            CommonUtil.showToast(context, R.string.act_no_pic_notice);
		} else {
			return true;
		}
		
		return false;
	}

	private void createAct() {
		activitydepict = et_input.getText().toString().trim();
		String createURL = "http://api.park.example/sociality/app/sns/atv/createAtv.json";
		Map<String, String> map = new HashMap<String, String>();
		// The user id comes from MyApplication.userInfo.
		map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
		map.put("activitytitle", activitytitle);
		map.put("activitytypeid", activitytypeid);
		map.put("number", number);
		map.put("cost", cost);
		map.put("locale", locale);
		MyLog.i("starttime : " + starttime + " endtime : " + endtime + " activitytypeid : " + activitytypeid);
		map.put("beginday", starttime);
		map.put("endday", endtime);
		map.put("activitydepict", activitydepict);
		
		// Coordinates and address are sent only for a GPS (61) or network (161) fix; before any
		// fix, or after a failed one, the activity has no location.
		if (loctype == 61 || loctype == 161) {
			map.put("latitude", String.valueOf(latitude));
			map.put("longitude", String.valueOf(longitude));
			map.put("location", locationsString);
		}
		// The loop expects maps to hold contiguous keys 1..n; after three uploads it sends
		// keys[1], keys[2] and keys[3].
		if (maps != null && maps.size() > 0) {
			for (int i = 1; i <= maps.size(); i++) {
				map.put("keys[" + i + "]", maps.get(i));
			}
		}
		
		// The map is sent as the POST parameters. On success the ADD_NEW_ACT flag is raised, the
		// shared pictures are cleared and the screen closes. Failure callbacks only show a toast
		// and leave the form as entered.
		DataUtil.requestPost(context, createURL, Request.Method.POST, new OnRequestPostListener() {
			
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, R.string.release_success);
				Constant.ADD_NEW_ACT = true;
				hideKeyboard();
				Bimp.cleanBitmapData();
				finish();
			}
			
			@Override
			public void onResponseServerFail(String code, String serverMsg) {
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

    //获取token然后上传图片
    public void getTokenAndUploadImg() {
        // This HUD stays up through the token request, the uploads and createAct, and is dismissed
        // on success or on an upload failure.
        SimpleHUD.showLoadingMessage(context, "正在发布...", true);
        String createURL = "http://api.park.example/sociality/app/sns/common/getQiNiuToken.json";
        DataUtil.requestPost(context, createURL,
                Request.Method.POST, new OnRequestPostListener() {

                    @Override
                    public void onResponseSuccess(String json) {
                        // parseCode yields an empty string unless the reply's code is "200", and
                        // that value is passed to the uploads as is.
                        token = parseCode(json);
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
     * Returns the entity string when code equals "200". For example, {"code":"200","entity":"abc"}
     * gives "abc", {"code":"500"} gives "", and a reply lacking either key gives "" through the
     * caught JSONException.
     */
    public String parseCode(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            String result = jsonObject.getString("code");
            if ("200".equals(result)) {
                return jsonObject.getString("entity");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 上传至七牛
     * @param imageFile
     * @param token
     */
    public void uploadImgToQiniu(File imageFile, String token) {
        // Both the counter and maps are reset per call, so a repeated publish numbers its keys
        // from 1 again.
        uploadIndex = 1;
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < Bimp.drr.size(); i++) {
            String path = Bimp.drr.get(i);
            // Takes the name between the last slash and the last dot. For example,
            // /sdcard/DCIM/IMG_1.jpg gives IMG_1, which is then looked for as FileUtils.SDPATH +
            // "IMG_1.JPEG". Paths with no such file are dropped, so fileCount can be smaller than
            // the picture count.
            String fileName = path.substring(
                    Bimp.drr.get(i).lastIndexOf("/") + 1, Bimp.drr.get(i)
                            .lastIndexOf("."));
            if (new File(FileUtils.SDPATH + fileName + ".JPEG").isFile()) {
                list.add(FileUtils.SDPATH + fileName + ".JPEG");
            }
        }
        final int fileCount = list.size();
        // With no files listed, the upload loop below runs zero times, so createAct is never
        // reached and the user only sees the failure toast.
        if (fileCount == 0) {
            SimpleHUD.dismiss();
            CommonUtil.showToast(context, "图片上传失败");
        }
        maps = new HashMap<Integer, String>();

        for (int i = 0; i < list.size(); i++) {				//上传图片至七牛
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmsssss");
            Log.i("qiniui:", "qiniu i:" + i + "");
            File data = new File(list.get(i));
            // The key joins the user id, a timestamp and the loop index, so files started within
            // the same timestamp still get distinct keys.
            final String key = "/user/" + MyApplication.userInfo.getUserid()
                    + "/" + format.format(new Date()) + i;
            MyLog.i("qiniu data:" + data.getPath());
            // Only paths that exist as files are listed and handed to the upload manager.
            if (data.isFile()) {//判断是否为文件
                // Each file gets its own UploadManager, and put returns at once. The uploads run
                // concurrently and report through complete in any order.
                UploadManager uploadManager = new UploadManager();
                uploadManager.put(data, key, token, new UpCompletionHandler() {

                    @Override
                    public void complete(String key, ResponseInfo info,
                                         JSONObject response) {
                        MyLog.i("qiniu图片上传statusCode:" + info.statusCode);
                        MyLog.i("qiniu图片上传error:" + info.error);
                        MyLog.i("qiniu key:" + key + "'");
                        // A failed upload records no key and does not advance the counter. With
                        // three files and one failure, the count stops at 2, never equals 3, and
                        // createAct is not called.
                        if (!info.isOK()) {
                            SimpleHUD.dismiss();
                            CommonUtil.showToast(context, "图片上传失败");
                            return;
                        }

                        // uploadIndex counts finished uploads from 1, so the first key lands in maps under
                        // 1, matching the keys[1]..keys[n] loop in createAct. Keys are numbered in
                        // completion order, not list order.
                        maps.put(uploadIndex, key);
                        MyLog.i("ds:" + uploadIndex + "--index:" + fileCount);
                        // createAct runs once, when the completed count equals the number of
                        // listed paths. uploadIndex is incremented only after this check, so the check
                        // compares the count including the current upload.
                        if (uploadIndex == fileCount) {
                            FileUtils.deleteDir();
                            createAct();
                        }
                        uploadIndex++;
                    }
                }, null);
            }
        }
    }

	/**
	 * 显示修改头像的对话框
	 */
	private void onChoosePicDialog() {
		// Builds a full-width dialog pinned to the bottom of the window, offering camera capture,
		// a local picture list or cancel.
		final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.touxiang_dialog);
		Window dialogWindow = dialog.getWindow();
        WindowManager windowManager = getWindowManager();
        windowManager.getDefaultDisplay();
        LayoutParams lp = dialogWindow.getAttributes();
        lp.height = LayoutParams.WRAP_CONTENT;
        lp.width = LayoutParams.MATCH_PARENT; 
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setAttributes(lp);
        dialog.findViewById(R.id.camera_photo).setOnClickListener(new OnClickListener() {
        	
			@Override
			public void onClick(View v) {
				// Each capture gets a new timestamped temp name and a fresh MediaStore row; its
				// URI goes to the camera as EXTRA_OUTPUT, with request code PHOTOHRAPH.
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				temp = "temp" + System.currentTimeMillis() + ".png";
				ContentValues value = new ContentValues();  
	            value.put(MediaStore.Images.Media.TITLE, temp);  
	            photoUri = getContentResolver().insert(  
	                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);  
	            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);  
				startActivityForResult(intent, PHOTOHRAPH);
				dialog.dismiss();
			}
		});
        dialog.findViewById(R.id.uploadLocalPhoto).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The local picture list is started without awaiting a result.
				Intent intent = new Intent(context, PicListActivity.class);
			    startActivity(intent);
				dialog.dismiss();
			}
		});
        dialog.findViewById(R.id.cancel).setOnClickListener(new OnClickListener() {
			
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
			// Any result that arrives without an intent is ignored entirely, including the
			// selector branch below.
			if (data == null) {
				return;
			}
			// 拍照
			if (requestCode>0 && requestCode < 4) {
				String imgPath = getimgPath(data);
				MyLog.e("getimgPath(data) : "+getimgPath(data));
            try {
                Bitmap bitmap = Bimp.revitionImageSize(imgPath);
                File filePath = new File(Environment.getExternalStorageDirectory(), "/zhyqpark");
                File file = new File(filePath.getAbsoluteFile(), "/" + temp);
                // mkdir creates only the last folder level, and the folder must exist before
                // createNewFile can make the file inside it.
                if (!filePath.exists()){
                	filePath.mkdir();
                }
        		if (!file.exists()) {
        			file.createNewFile();
        		}
                FileOutputStream out = new FileOutputStream(file);
                if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    out.flush();
                    out.close();
                }
    			// imageFile now refers to the saved file, which getTokenAndUploadImg later hands
    			// to uploadImgToQiniu.
    			imageFile = file;
    			MyLog.e("imageFile : "+imageFile.getAbsolutePath());
            } catch (IOException e) {
                e.printStackTrace();
            }

			}
			// Selector results are recognised by result code rather than request code. Each chosen
			// photo's original path is appended, so picks add to the pictures already listed.
			if (resultCode == Constant.SELECTOR_PIC_BACK){
                selected = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
                if(selected != null && selected.size() >  0){
                    for (PhotoModel photoModel : selected) {
                        Bimp.drr.add(photoModel.getOriginalPath());
                    }
                }
            }
	}

    /**
     * Queries the content URI for its DATA column and returns the first row's value as a file
     * path; managedQuery leaves the cursor to be managed by the activity.
     */
    public String getimgPath(Intent data) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor actualimagecursor = managedQuery(data.getData(), proj, null,
                null, null);
        int photocolumn = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        actualimagecursor.moveToFirst();
        String path = actualimagecursor.getString(photocolumn);
        return path;
    }

    /**
     * 实现BDLocationListener接口,
     * BDLocationListener接口有1个方法需要实现: 1.接收异步返回的定位结果，参数是BDLocation类型参数
     */
    class MyLocationListener implements BDLocationListener {

        /**
         * Keeps the newest fix in the activity's fields for createAct. When the country equals
         * R.string.china, country plus province is passed to CommonUtils.removeString to shorten
         * the address. The client is stopped after the first result, so each getLocation gives one
         * fix.
         */
        @Override
        public void onReceiveLocation(BDLocation location) {
            // 定位结果
            String country = location.getCountry();
            String province = location.getProvince();
            locationsString = location.getAddrStr();
            if (getString(R.string.china).equals(country)) {
                locationsString = CommonUtils.removeString(locationsString, (country + province));
            }

            latitude = location.getLatitude();
            longitude = location.getLongitude();
            loctype = location.getLocType();
            MyLog.e("location : " + locationsString + " latitude : "
                    + latitude + " longitude : " + longitude
                    + " getloctype " + location.getLocType());
            mLocationClient.stop();
        }

    }
}
