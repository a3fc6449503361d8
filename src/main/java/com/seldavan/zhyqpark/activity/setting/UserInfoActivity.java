/*
 * Shows and edits the signed-in user's profile. It fills labels from the shared
 * MyApplication.userInfo object, lets the user change sex, birthday and avatar in place, and opens
 * other screens for the remaining fields. Each in-place edit posts to the server through
 * DataUtil.requestPost, and only on success copies the returned Users value into
 * MyApplication.userInfo, so setView can redraw the old values after a failure. The avatar path
 * goes camera or gallery, then crop, file, upload token, Qiniu upload, and a final post of the
 * stored key, with static Constant flags telling other screens to refresh.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.welvenix.flduilibrary.fun.dialog.ActionSheetDialog;
import com.welvenix.flduilibrary.fun.dialog.SheetItem;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.BitmapUtil;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.DemoHXSDKHelper;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.LoginActivity;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.TimeUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All click listeners set here point at this activity; the dispatch happens in onPressClick, which
 * BaseActivity is expected to route clicks to.
 */
public class UserInfoActivity extends BaseActivity {

    @ViewInject(R.id.ll_bar_left)
    private LinearLayout ll_bar_left;
   
    @ViewInject(R.id.rl_qrcode)
    private RelativeLayout rl_qrcode;

    @ViewInject(R.id.rl_account)
    private RelativeLayout rl_account;

    @ViewInject(R.id.rl_nick_name)
    private RelativeLayout rl_nick_name;

    @ViewInject(R.id.rl_sex)
    private RelativeLayout rl_sex;

    @ViewInject(R.id.rl_birthday)
    private RelativeLayout rl_birthday;

    @ViewInject(R.id.rl_more)
    private RelativeLayout rl_more;

    @ViewInject(R.id.rl_change_password)
    private RelativeLayout rl_change_password;

    @ViewInject(R.id.iv_user_head)
    private ImageView iv_user_head;
   
    @ViewInject(R.id.tv_signature)
    private TextView tv_signature;
    @ViewInject(R.id.tv_account)
    private TextView tv_account;
    @ViewInject(R.id.tv_nick_name)
    private TextView tv_nick_name;
    @ViewInject(R.id.tv_sex)
    private TextView tv_sex;
    @ViewInject(R.id.tv_birthday)
    private TextView tv_birthday;
    @ViewInject(R.id.tv_phone)
    private TextView tv_phone ;
    @ViewInject(R.id.actionBar_tittle)
    private TextView actionBar_tittle;
    
    @ViewInject(R.id.rl_phone)
    private RelativeLayout rl_phone;

    /**
     * Holds the cropped avatar written by chooseFace; getTokenAndUploadImg later passes it to
     * uploadImgToQiniu, so it must be set before that method is called.
     */
    private File imageFile;
 
    /**
     * Created in initView and used once in setViewsValue to load the remote avatar.
     */
    private BitmapUtils bitmapUtils;
    /**
     * Upload token filled from the token response in getTokenAndUploadImg; it is an empty string
     * when parseCode finds no usable token.
     */
    protected String token;
	/**
	 * The same name is used as the MediaStore title for camera shots and as the name of the crop
	 * file in the external storage root, so each new crop overwrites the last.
	 */
	private String temp = "temp.png"; // 用于保存拍照图片的SDcard路径
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_user_info);
        // The layout is set first, and initView must run before setViewsValue because the latter
        // dereferences the injected views.
        super.onCreate(savedInstanceState);
        initView();
        setViewsValue();
    }

    @Override
    protected void initView() {
        // Binds every @ViewInject field of this activity to its view in the content view set in
        // onCreate.
        ViewUtils.inject(this);
        // 创建图片显示工具对象
        bitmapUtils = new BitmapUtils(context);

    }

    @Override
    protected void setViewsValue() {
        actionBar_tittle.setText(R.string.user_info);
        ll_bar_left.setOnClickListener(this);
        iv_user_head.setOnClickListener(this);
        tv_signature.setOnClickListener(this);
        rl_nick_name.setOnClickListener(this);
        rl_sex.setOnClickListener(this);
        rl_birthday.setOnClickListener(this);
        rl_more.setOnClickListener(this);
        rl_phone.setOnClickListener(this);
        rl_change_password.setOnClickListener(this);
        rl_qrcode.setOnClickListener(this);
        rl_account.setOnClickListener(this);
       
        // The placeholder shows while the remote image loads, and stays if the load fails.
        iv_user_head.setImageResource(R.drawable.user_headimageplaceholder);
        // The URL comes from the big head image of the shared user; on success the loaded bitmap
        // is rounded before display, so the raw square image never appears.
        bitmapUtils.display(iv_user_head, MyApplication.userInfo.getBigheadimage(), new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View container, String uri, Bitmap bitmap,
                    BitmapDisplayConfig config, BitmapLoadFrom from) {
                iv_user_head.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap, 1));
                // 加载成功后得到原始的Bitmap对象
            }
            @Override
            public void onLoadFailed(View container, String uri, Drawable drawable) {
                // On failure the placeholder is set as the background; the image set just above
                // still shows on top of it.
                iv_user_head.setBackgroundResource(R.drawable.user_headimageplaceholder);
            }
        });
        // Text fields are filled after the listeners are set, from the same source onResume
        // reuses.
        setView();
    }

    /**
     * Redraws every label purely from MyApplication.userInfo, which is why the edit methods call
     * it on failure: the shared object is only updated after a server success, so this undoes an
     * optimistic label change.
     */
    private void setView() {
        tv_account.setText(MyApplication.userInfo.getLoginid());
        String name = MyApplication.userInfo.getName();
        tv_nick_name.setText(name == null ? "" : name);

        String sex = MyApplication.userInfo.getSex();
        tv_sex.setText(sex == null ? "" : sex);

        String phone = MyApplication.userInfo.getPhone();
        tv_phone.setText(phone == null ? "" : phone);

        String signature = MyApplication.userInfo.getSignature();
        // A missing signature shows a fixed prompt text instead of an empty link.
        if (signature == null) {
            signature = "个性签名";
        }
        // Wrapping the text in an anchor makes Html.fromHtml render it with link styling; the
        // empty href is not followed, since clicks go through onPressClick.
        String htmlLinkText = " <a href=''>" + signature + "</a>";
        tv_signature.setText(Html.fromHtml(htmlLinkText));

        String birthday = MyApplication.userInfo.getBirthday();
        // The stored birthday is reformatted with TimeUtils.dateFormat1; the birthday picker later
        // splits this same result on "-" into year, month and day.
        birthday = TimeUtils.parseTime(birthday, TimeUtils.dateFormat1);
        tv_birthday.setText(birthday == null ? "" : birthday);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens set this shared flag after they change user data; reading and clearing it
        // here means the labels are rebuilt once per change, not on every resume.
        if (Constant.USER_INFO_CHANGED) {
            setView();
            Constant.USER_INFO_CHANGED = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPressClick(View v) {
        switch (v.getId()) {
        // Opens the bottom sheet for camera or gallery; the chosen image comes back through
        // onActivityResult.
        case R.id.iv_user_head:
            onChoosePicDialog();
            break;
        case R.id.tv_signature:
            // EditActivity gets its title from the "title" extra; the result is delivered under
            // Constant.REQUESTCODE_SIGNATURE.
            startActivityForResult(
                    new Intent(context, EditActivity.class).putExtra("title", getString(R.string.signature)),
                    Constant.REQUESTCODE_SIGNATURE);
            break;
        case R.id.ll_bar_left:
            hideKeyboard();
            String message = "";
            final String common = getString(R.string.if_back);
            // Leaving is allowed straight away only when name, sex and birthday are all present;
            // otherwise the user must confirm first.
            if (TextUtils.isEmpty(MyApplication.userInfo.getName()) || TextUtils.isEmpty(MyApplication.userInfo.getSex())
                    || TextUtils.isEmpty(MyApplication.userInfo.getBirthday())) {
                // Only the first missing field, checked in the order name, sex, birthday, picks
                // the notice; for example with both sex and birthday empty, only the sex notice is
                // shown.
                if (TextUtils.isEmpty(MyApplication.userInfo.getName())) {
                	message = getString(R.string.no_name_notice) + common;
                } else if (TextUtils.isEmpty(MyApplication.userInfo.getSex())) {
                    message = getString(R.string.no_sex_notice) + common;
                } else if (TextUtils.isEmpty(MyApplication.userInfo.getBirthday())) {
                    message = getString(R.string.no_birthday_notice) + common;
                }
                DialogUtil.showSimpleDialog(context, message, new DialogUtil.DialogClickListener() {
                    @Override
                    public void onPositive() {
                        // Confirming leaves the screen; the negative button just closes the dialog
                        // and keeps the user here.
                        finish();
                    }

                    @Override
                    public void onNegative() {
                    }
                });
            } else {
                finish();
            }
            break;
        case R.id.rl_phone:
        	startActivity(new Intent(context, BindPhoneActivity.class));
        	break;
        case R.id.rl_nick_name:
            startActivityForResult(
                    new Intent(context, EditActivity.class).putExtra("title", getString(R.string.user_nick_name)),
                    Constant.REQUESTCODE_NICKNAME);
            break;
        case R.id.rl_sex:
            // Both sheet items update the label right away and then post the change; if the post
            // fails, changeSex calls setView, which restores the stored value.
            SheetItem item_man = new SheetItem(getString(R.string.man), ActionSheetDialog.SheetItemColor.Black,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            tv_sex.setText(getString(R.string.man));
                            changeSex(getString(R.string.man));
                        }
                    });
            SheetItem item_woman = new SheetItem(getString(R.string.woman), ActionSheetDialog.SheetItemColor.Black,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            tv_sex.setText(getString(R.string.woman));
                            changeSex(getString(R.string.woman));
                        }
                    });
            // The sheet cannot be dismissed by back or an outside tap, so the user has to pick one
            // of the two items.
            new ActionSheetDialog(context).builder().setCancelable(false).setCanceledOnTouchOutside(false)
                    .addSheetItem(item_man).addSheetItem(item_woman).show();
            break;
        case R.id.rl_birthday:
            // Today's date is the default when no birthday is stored.
            Calendar calendar = Calendar.getInstance();
            int year = calendar.get(Calendar.YEAR);
            int monthOfYear = calendar.get(Calendar.MONTH);
            int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            String birthday = MyApplication.userInfo.getBirthday();
            birthday = TimeUtils.parseTime(birthday, TimeUtils.dateFormat1);
            // A stored birthday such as "1990-05-07" splits into year 1990, month index 4 and day
            // 7, since Calendar and DatePickerDialog count months from 0.
            if (!TextUtils.isEmpty(birthday)) {
                String[] strings = birthday.split("-");
                if (strings != null) {
                    year = Integer.parseInt(strings[0]);
                    monthOfYear = Integer.parseInt(strings[1]) - 1;
                    dayOfMonth = Integer.parseInt(strings[2]);
                }
            }
            MyLog.e("monthOfYear ； " + monthOfYear);
            // The listener keeps its own flag so one dialog posts at most one birthday change even
            // if onDateSet runs twice.
            new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                // 防止回调被触发两次
                boolean mFired = false;

                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    if (!mFired) {
                        // The month is turned back to 1-based with no zero padding, so picking 7
                        // May 1990 yields "1990-5-7" for both the label and the request.
                        StringBuilder sb = new StringBuilder().append(year).append("-").append(monthOfYear + 1)
                                .append("-").append(dayOfMonth);
                        tv_birthday.setText(sb);
                        changeBirthday(sb.toString());
                        mFired = true;
                    }
                }
            }, year, monthOfYear, dayOfMonth).show();
            break;
       
        case R.id.rl_qrcode:
            startActivity(new Intent(context, QRCodeActivity.class));
            break;
        case R.id.rl_account:
            startActivity(new Intent(context, SettingAccoutActivity.class));
            break;
        case R.id.rl_more:
            startActivity(new Intent(context, UserInfoDetailActivity.class));
            break;
        case R.id.rl_change_password:
            // The request code here is a fixed literal, separate from the photo codes 1 to 3 that
            // onActivityResult handles.
            startActivityForResult(new Intent(context, ChangePasswordActivity.class), 14);
            break;
        default:
            break;
        }

    }

    /**
     * Posts the session id, then logs out of the chat SDK; only if both succeed does it flag login
     * and mine-screen refreshes and go to LoginActivity.
     */
    @SuppressWarnings("unused")
    private void logout() {
        SimpleHUD.showLoadingMessage(context, "正在退出登录...", true);
        String url = "http://sns.social.example/sociality/app/sns/user/exitUserlogin.json";
        Map<String, String> map = new HashMap<String, String>();
        // The key name is sent exactly as spelled here, so it has to match what the server reads.
        map.put("seesionid", MyApplication.userInfo.getSessionid());
        DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                DemoHXSDKHelper.getInstance().logout(true, new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        // EMCallBack may be called off the main thread, so the UI work is posted
                        // back with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                SimpleHUD.dismiss();
                                Constant.LOGIN_CHANGED = true;
                                Constant.MINE_FRAGMENT_REFRESH = true;
                                Intent intent = new Intent(context, LoginActivity.class);
                                startActivity(intent);
                                finish();
                            }
                        });
                    }

                    @Override
                    public void onProgress(int progress, String status) {
                    }

                    @Override
                    public void onError(int code, String message) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(context, "unbind devicetokens failed", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                });
            }

            @Override
            public void onResponseServerFail(String code, String desc) {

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
     * 修改性别
     */
    public void changeSex(String sex) {
        String url = "http://sns.social.example/sociality/app/sns/user/reviseSex.json";
        Map<String, String> map = new HashMap<String, String>();
        map.put("sex", sex);
        map.put("loginid", MyApplication.userInfo.getLoginid());
        map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
        DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                CommonUtil.showToast(context, R.string.change_success);
                // Both refresh flags are shared with other screens so they reload the profile when
                // next shown.
                Constant.MINE_FRAGMENT_REFRESH = true;
                Constant.CIRCLE_FRAGMENT_REFRESH = true;
                // The response is parsed into ValidateEntity<Users>; getEntity gives the updated
                // user record whose sex is kept.
                ValidateEntity<Users> entity = gson.fromJson(response, new TypeToken<ValidateEntity<Users>>() {
                }.getType());
                Users users = entity.getEntity();
                MyApplication.userInfo.setSex(users.getSex());
            }

            @Override
            public void onResponseFail(VolleyError error) {
                setView();
                CommonUtil.showToast(context, R.string.network_error);
            }

            @Override
            public void noNetwork() {
                setView();
                CommonUtil.showToast(context, R.string.network_error);
            }

            @Override
            public void onResponseServerFail(String code, String serverMsg) {
                setView();
                CommonUtil.showToast(context, serverMsg);
            }
        }, map);
    }

    /**
     * 编辑生日
     */
    public void changeBirthday(String str) {
        String url = "http://sns.social.example/sociality/app/sns/user/reviseBirthday.json";
        Map<String, String> map = new HashMap<String, String>();
        // The date string from the picker, such as "1990-5-7", is sent under this key.
        map.put("feteday", str);
        map.put("loginid", MyApplication.userInfo.getLoginid());
        map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
        DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                CommonUtil.showToast(context, R.string.change_success);
                Constant.CIRCLE_FRAGMENT_REFRESH = true;
                ValidateEntity<Users> entity = gson.fromJson(response, new TypeToken<ValidateEntity<Users>>() {
                }.getType());
                Users users = entity.getEntity();
                // Storing the server's value means setView shows it in the dateFormat1 form that
                // the picker can later split.
                MyApplication.userInfo.setBirthday(users.getBirthday());
            }

            @Override
            public void onResponseFail(VolleyError error) {
                setView();
                CommonUtil.showToast(context, R.string.network_error);
            }

            @Override
            public void noNetwork() {
                setView();
                CommonUtil.showToast(context, R.string.network_error);
            }

            @Override
            public void onResponseServerFail(String code, String serverMsg) {
                setView();
                CommonUtil.showToast(context, serverMsg);
            }
        }, map);
    }
    
    /**
     * 上传图片之前首先调用这个方法获取token
     */
    public void getTokenAndUploadImg() {
        SimpleHUD.showLoadingMessage(context, "正在上传图像...", true);
        String url = "http://sns.social.example/sociality/app/sns/common/getQiNiuToken.json";
        DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                // 返回一个字符串
                token = parseCode(response);
                MyLog.i("response received");
                // The upload starts even when parseCode returned an empty string; the Qiniu
                // response then decides success or failure.
                uploadImgToQiniu(imageFile, token);
            }

            @Override
            public void onResponseFail(VolleyError error) {
                // On these failures the loading HUD shown above is left as it is.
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
     * 返回拿到的token值
     */
    public String parseCode(String str) {
        String statusCode = "";
        try {
            JSONObject json = new JSONObject(str);
            statusCode = json.getString("code");
            if ("200".equals(statusCode)) {
                return json.getString("entity");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 上传图片到七牛
     */
    public void uploadImgToQiniu(File file, String token) {
        SimpleDateFormat dataformat1 = new SimpleDateFormat("yyyyMMddHHmmsssss");
        // The key is "/user/" plus the user id plus a formatted timestamp, so each upload gets a
        // new key under that user's prefix.
        String key = "/user/" + MyApplication.userInfo.getUserid() + "/" + dataformat1.format(new Date());
        UploadManager uploadManager = new UploadManager();
        // With no file, or a path that is not a regular file, nothing is uploaded and no
        // completion callback runs.
        if (file != null && file.isFile()) {
            // The last argument is null, so the upload runs with the Qiniu SDK's default options.
            uploadManager.put(file, key, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    MyLog.i("info.toString() : " + info.toString());
                    MyLog.i("qiniu图片上传statusCode: " + info.statusCode);
                    MyLog.i("qiniu图片上传error: " + info.error);
                    MyLog.i("qiniu key:" + key);
                    // A failed upload clears the HUD and stops; only a successful one reaches
                    // uploadImg with the stored key.
                    if (!info.isOK()) {
                        SimpleHUD.dismiss();
                        CommonUtil.showToast(context, "上传头像失败");
                        return;
                    }
                    uploadImg(key);
                }
            }, null);
        }
    }

    /**
     * 上传图片
     */
    public void uploadImg(String str) {
        String url = "http://sns.social.example/sociality/app/sns/user/reviseHeadImage.json";
        Map<String, String> map = new HashMap<String, String>();
        map.put("headimage", str);
        map.put("loginid", MyApplication.userInfo.getLoginid());
        map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
        DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                // This success message takes the place of the loading HUD opened in
                // getTokenAndUploadImg.
                SimpleHUD.showSuccessMessage(context, "上传头像成功");
                Constant.MINE_FRAGMENT_REFRESH = true;
                ValidateEntity<Users> entity = gson.fromJson(response, new TypeToken<ValidateEntity<Users>>() {
                }.getType());
                Users users = entity.getEntity();
                MyApplication.userInfo.setLittleheadimage(users.getLittleheadimage());
                MyApplication.userInfo.setBigheadimage(users.getBigheadimage());
            }

            @Override
            public void onResponseFail(VolleyError error) {

            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onResponseServerFail(String code, String serverMsg) {
                CommonUtil.showToast(context, serverMsg);
            }
        }, map);
    }

    /**
     * Request codes for the photo flow; onActivityResult treats exactly 1 to 3 as photo results,
     * and NONE doubles as the cancelled result code in chooseFace.
     */
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; // 缩放
    public static final int PHOTORESOULT = 3;// 结果
    public static final String IMAGE_UNSPECIFIED = "image/*";

    private void onChoosePicDialog() {
        // The dialog is forced to full width and wrap-content height and placed at the bottom of
        // the screen.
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
        dialog.findViewById(R.id.camera_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera writes into a new MediaStore entry whose URI is kept in photoUri,
                // since the returned Intent is not used to locate the picture.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, temp);
                photoUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, PHOTOHRAPH);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.uploadLocalPhoto).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_PICK over external images lets the user choose an existing photo; its URI
                // comes back as the result data.
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
                startActivityForResult(intent, PHOTOZOOM);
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

    /**
     * Static so the camera target URI is still there when the result comes back, even if a new
     * instance of this activity receives it in the same process.
     */
    private static Uri photoUri;

    /**
     * Drives the photo flow: camera or gallery results start the crop, and only the crop result
     * yields a bitmap, which is shown and then uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Codes 1 to 3 are PHOTOHRAPH, PHOTOZOOM and PHOTORESOULT, so other results, such as
            // code 14, skip this handling.
            if (requestCode > 0 && requestCode < 4) {
                Bitmap bitmap = chooseFace(requestCode, resultCode, data, UserInfoActivity.this);
                if (bitmap != null) {
                    iv_user_head.setImageBitmap(bitmap);
                    getTokenAndUploadImg();
                }
            }
        } else if (requestCode == PHOTOHRAPH) {
            Bitmap bitmap = chooseFace(requestCode, resultCode, data, UserInfoActivity.this);
            if (bitmap != null) {
                iv_user_head.setImageBitmap(bitmap);
            }
        }
    }

    /**
     * Routes one result through the flow: a camera shot or picked image is sent to the cropper,
     * and a crop result is saved to a file and returned as a round bitmap; every other case
     * returns null.
     */
    public Bitmap chooseFace(int requestCode, int resultCode, Intent data, Activity context) {
        Bitmap bitmap = null;
        // A cancelled activity returns 0, the value of NONE, so cancelling any step ends the flow
        // with null.
        if (resultCode != NONE) {
            // 拍照
            if (requestCode == PHOTOHRAPH) {
                // Cropping a camera shot needs the URI saved when the camera was started; without
                // it this throws.
                if (photoUri == null) {
                    throw new RuntimeException("photoUri == null");
                }
                startPhotoZoom(photoUri, context);
            }
            if (data != null) {
                // 读取相册缩放图片
                if (requestCode == PHOTOZOOM) {
                    startPhotoZoom(data.getData(), context);
                }

                // 处理结果
                if (requestCode == PHOTORESOULT) {
                    Bundle extras = data.getExtras();
                    // The cropper returns the image as the "data" extra because startPhotoZoom
                    // asks for return-data.
                    if (extras != null && extras.getParcelable("data") != null) {
                        Bitmap photo = extras.getParcelable("data");
                        // 保存到sdcard
                        FileOutputStream out = null;
                        File file = new File(Environment.getExternalStorageDirectory(), "/" + temp);
                        try {
                            out = new FileOutputStream(file);
                            // imageFile and the returned bitmap are set only if JPEG compression
                            // at quality 100 succeeds, so a failed write leaves imageFile as it
                            // was and returns null.
                            if (photo.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                                out.flush();
                                out.close();
                                imageFile = file;
                                bitmap = toRoundBitmap(photo);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * 调用图片剪辑程序
     */
    public void startPhotoZoom(Uri uri, Activity activity) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        activity.startActivityForResult(intent, PHOTORESOULT);

    }

    /**
     * Makes a round avatar by cropping the bitmap to a centered square and masking it with a
     * circle, returning a new ARGB_8888 bitmap.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        // For a tall image, say 200×300, it takes the top 200×200 square; the radius is 200/2 =
        // 100.
        if (width <= height) {
            roundPx = width / 2;
            left = 0;
            top = 0;
            right = width;
            bottom = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            // For a wide image, say 300×200, clip is (300-200)/2 = 50, so the source square runs
            // from x 50 to 250 and the output is 200×200.
            roundPx = height / 2;
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        // The output is square because one side was set equal to the other in the branch above.
        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);

        paint.setAntiAlias(true);

        // Clears the output to transparent, then draws an opaque rounded rectangle whose corner
        // radius is half the side, which makes a circle.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // With SRC_IN the bitmap is drawn only where the circle already has pixels, so everything
        // outside the circle stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
