/*
 * Startup screen. On first launch it hands off to the welcome screen. Otherwise it fades in the
 * layout, sets up statistics and push registration, and registers a location listener if the
 * network is up. onStart then either starts location, when the chat helper reports a login, or
 * opens the login screen after two seconds. Each location fix, when a stored user name and
 * password both exist, triggers a login to the app server. That login parses the user into
 * MyApplication.userInfo, fires the friend-list, position and token uploads, logs into the chat
 * server and opens MainActivity. The push token and isPostToken are shared between the push
 * callback and the login path, so either one can upload the token once the other's data exists.
 */
package com.seldavan.zhyqpark.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.reflect.TypeToken;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;
import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.seldavan.zhyqpark.BuildConfig;
import com.seldavan.zhyqpark.DemoHXSDKHelper;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.Usersrelation;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.NetWorkUtil;
import com.seldavan.zhyqpark.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SplashActivity extends BaseActivity {
    private RelativeLayout rootLayout;
    private MyLocationListener locationListener;
    private LocationClient mLocationClient;
    /**
     * Address text from the latest fix, with the country and province prefix removed when the fix
     * is domestic.
     */
    private String locationsString = "";
    private double latitude;
    private double longitude;
    /**
     * Location type of the latest fix. Fixes with a type below 162 are stored app-wide and stop
     * the client.
     */
    private int loctype = 0;
    /**
     * Delay in milliseconds before a start without a chat login moves to the login screen.
     */
    private static final int sleepTime = 2000;
    private Users users;
    /**
     * Push token from registration. It stays empty until the push callback succeeds, and parseJson
     * checks it before uploading.
     */
    private String token = "";
    /**
     * Set only after a token upload succeeds. Both upload paths check it so that a confirmed token
     * is not sent again.
     */
    private boolean isPostToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_splash);
        super.onCreate(savedInstanceState);
        // A false value sends the user to the welcome screen and finishes the splash with no
        // further setup; onStart still runs afterwards.
        boolean isfirst = sharedPreferencesMenager.getIsShowWelcome();
        if (isfirst == false) {
            Intent intent = new Intent(context, WelcomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            initView();
            setViewsValue();
        }
    }

    @Override
    protected void initView() {
        rootLayout = (RelativeLayout) findViewById(R.id.splash_root);
    }

    @Override
    protected void setViewsValue() {
        // Fades the whole layout from 30% to full opacity over 1.5 seconds.
        AlphaAnimation aa = new AlphaAnimation(0.3f, 1.0f);
        aa.setDuration(1500);
        rootLayout.startAnimation(aa);

        initTencentMTA();
        initXinge();

        // 初始化定位管理
        if (NetWorkUtil.getInstance().isNetworkConnected(context)) {
            // Uses the application's shared location client. Only the listener is registered here;
            // starting the client is left to getLocation.
            mLocationClient = ((MyApplication) getApplication()).mLocationClient;
            locationListener = new MyLocationListener();
            mLocationClient.registerLocationListener(locationListener);
        } else {
            // Without a network no listener is registered, so mLocationClient stays null and
            // getLocation does nothing. The login screen is opened, but this activity is not
            // finished.
            CommonUtil.showToast(context, R.string.network_error);
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Applies the shared option setup to the client and starts it. It does nothing when the
     * network was down at startup and no client was taken.
     */
    public void getLocation() {
        if (mLocationClient != null) {
            CommonUtils.InitLocation(mLocationClient);
            mLocationClient.start();
        }
    }

    private void initXinge() {
        Context context = getApplicationContext();
        // Registration is asynchronous, so its callback may run before or after the server login
        // sets MyApplication.userInfo.
        XGPushManager.registerPush(context, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                Log.w("TPush", "+++ register push sucess. token:" + data);
                MyLog.e("+++ register push sucess. token:" + data);
                // Kept in the field so parseJson can upload it if the user is not known yet.
                token = data.toString();
                if (MyApplication.userInfo != null) {
                    // Uploads here only when the user is already parsed and has a login id, and no
                    // upload has succeeded. Otherwise parseJson handles the upload later.
                    if (!isPostToken) {
                        if (MyApplication.userInfo != null
                                && !TextUtils.isEmpty(MyApplication.userInfo.getLoginid())) {
                            reviseToken(data.toString());
                        }
                    }
                }
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                Log.w("TPush", "+++ register push fail. token:" + data + ", errCode:" + errCode + ",msg:"
                        + msg);
            }
        });

        final Intent service = new Intent(context, XGPushService.class);
        context.startService(service);
    }

    /**
     * 初始化统计服务
     */
    private void initTencentMTA() {
        // Debug builds switch statistics to debug mode; the detailed settings follow in
        // initMTAConfig.
        StatConfig.setDebugEnable(BuildConfig.DEBUG);
        initMTAConfig(BuildConfig.DEBUG);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With a chat login, a location fix is started and the login chain continues in the
        // location listener. Otherwise the login screen opens after sleepTime (2000 ms) and the
        // splash finishes.
        if (DemoHXSDKHelper.getInstance().isLogined()) { // 已经登录
            getLocation();
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                    finish();
                }
            }, sleepTime);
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
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when a client was taken at startup, which happened only with a network.
        // The client itself comes from the application object and is not stopped here.
        if (mLocationClient != null) {
            mLocationClient.unRegisterLocationListener(locationListener);
        }
    }

    /**
     * Receives each fix from the location client. It saves qualifying fixes app-wide and then
     * drives the automatic login.
     */
    class MyLocationListener implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {

            String country = location.getCountry();
            String province = location.getProvince();
            locationsString = location.getAddrStr(); // 获取详细地址信息
            // When the country equals the localized china string, country followed by province is
            // passed to removeString to strip it from the address.
            if (getString(R.string.china).equals(country)) {
                locationsString = CommonUtils.removeString(locationsString, country + "" + province
                        + "");
            }
            latitude = location.getLatitude(); // 获取纬度
            longitude = location.getLongitude();// 获取经度
            loctype = location.getLocType(); // 获取定位类型
            MyLog.e("location : " + locationsString + " latitude : " + latitude + " longitude : " + longitude
                    + " getloctype " + location.getLocType());

            // Fixes with other types leave the client running, so more fixes can arrive. The login
            // attempt below is made on every fix, whatever its type.
            if (loctype < 162) { // 定位类型小于162时保存位置并停止定位
                MyApplication.getInstance().location.setLocation(locationsString);
                MyApplication.getInstance().location.setLatitude(latitude);
                MyApplication.getInstance().location.setLongitude(longitude);
                MyApplication.getInstance().location.setLoctype(loctype);
                mLocationClient.stop();
            }

            // 由于欢迎界面的登录逻辑是在定位成功后进行的,在欢迎界面用户能选择的只有自动登录
            // 此处判断是否已经自动登录过，假如登录过，把登录用户信息加载出来
            String username = MyApplication.getInstance().getUserName();
            String pwd = MyApplication.getInstance().getPassword();
            // Automatic login needs both saved credentials. With either one empty nothing more
            // happens, and the splash stays open.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(pwd)) {
                login(username, pwd);
            }
        }
    }

    /**
     * Posts the push token with the current user's login id and user id, so MyApplication.userInfo
     * must already be set. Only success changes state, by setting isPostToken. Failures are
     * ignored, so the other path may try again.
     */
    public void reviseToken(String token) {
        String url = "http://sns.app-host.example/sociality/app/sns/user/reviseToken.json";
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("token", token);
        maps.put("loginid", MyApplication.userInfo.getLoginid());
        maps.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
        DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                MyLog.e("token上传成功！");
                isPostToken = true;
            }

            @Override
            public void onResponseFail(VolleyError error) {
            }

            @Override
            public void noNetwork() {
            }

			@Override
			public void onResponseServerFail(String errorCode, String serverMsg) {
			}
        }, maps);
    }

    /**
     * Two-stage login: first the app server, then, inside its success callback, the chat server
     * with the same credentials. Any app-server failure except noNetwork sends the user to the
     * login screen.
     */
    private void login(final String username, final String password) {
        String url = "http://sns.app-host.example/sociality/app/sns/user/userlogin.json";
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("loginid", username);
        maps.put("password", password);
        DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {

                // Must run before the chat login because it sets MyApplication.userInfo, which the
                // friend-list, position and token requests read.
                parseJson(response);
                // 调用sdk登陆方法登陆聊天服务器
                EMChatManager.getInstance().login(username, password, new EMCallBack() {

                    @Override
                    public void onSuccess() {
                        // 登陆成功，保存用户名密码
                        MyApplication.getInstance().setUserName(username);
                        // Credentials are saved again only after the chat server accepts them.
                        MyApplication.getInstance().setPassword(password);

                        try {
                            // ** 第一次登录或者之前logout后,加载所有本地群和回话 **//
                            long start = System.currentTimeMillis();
                            // Loads local groups and conversations. An exception here logs the
                            // chat session out, shows a failure toast and returns without opening
                            // the main screen.
                            EMGroupManager.getInstance().loadAllGroups();
                            EMChatManager.getInstance().loadAllConversations();
                            long costTime = System.currentTimeMillis() - start;
                            MyLog.i("环信登录成功");
                        } catch (Exception e) {
                            e.printStackTrace();
                            // 取好友或者群聊失败，不让进入主页面
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    SimpleHUD.dismiss();
                                    DemoHXSDKHelper.getInstance().logout(true, null);
                                    Toast.makeText(getApplicationContext(), R.string.login_failure_failed,
                                            Toast.LENGTH_LONG)
                                            .show();
                                }
                            });
                            return;
                        }
                        // Set only after both logins and the local load succeed, just before
                        // MainActivity replaces the splash.
                        MyApplication.isLogined = true;

                        startActivity(new Intent(SplashActivity.this, MainActivity.class));
                        finish();

                    }

                    @Override
                    public void onProgress(int progress, String status) {

                    }

                    @Override
                    public void onError(int code, String message) {

                        // A chat-server error sends the user to the login screen even though the
                        // app-server login succeeded.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                startActivity(new Intent(context, LoginActivity.class));
                                finish();
                            }
                        });
                    }
                });

            }

            @Override
			public void onResponseServerFail(String errorCode, String serverMsg) {
                // A server-side rejection shows the server's message before falling back to the
                // login screen.
                CommonUtil.showToast(context, serverMsg);
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }

            @Override
            public void onResponseFail(VolleyError error) {
                startActivity(new Intent(context, LoginActivity.class));
                finish();
            }

            @Override
            public void noNetwork() {
            }
        }, maps);
    }

    /**
     * Deserializes the login response as ValidateEntity<Users> into both users and
     * MyApplication.userInfo. It then fires three requests that depend on that user: the friend
     * list, the position and, when a token is waiting and none has been uploaded yet, the push
     * token.
     */
    private void parseJson(String response) {
        ValidateEntity<Users> urlEntity = gson.fromJson(response, new TypeToken<ValidateEntity<Users>>() {
        }.getType());
        users = urlEntity.getEntity();
        MyApplication.userInfo = users;
        getFriendList();
        // Sends the coordinates of the fix that triggered this login as text; appending "" turns a
        // double such as 31.2 into "31.2".
        revisePosition(latitude + "", longitude + "");
        if (!TextUtils.isEmpty(token) && !isPostToken) {
            reviseToken(token);
        }
    }

    /**
     * Fetches the friend list with a GET whose URL embeds the user id and that sends no
     * parameters. Non-empty responses are parsed and stored, and failures are ignored.
     */
    public void getFriendList() {
        String url = "http://sns.app-host.example/sociality/app/sns/friendsManage/getUserfriendList/"
                + MyApplication.userInfo.getUserid() + ".json";
        DataUtil.requestPost(context, url, Request.Method.GET, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                if (!TextUtils.isEmpty(response)) {
                    parseFriendJson(response);
                }
            }

            @Override
			public void onResponseServerFail(String errorCode, String serverMsg) {

			}

            @Override
            public void onResponseFail(VolleyError error) {
            }

            @Override
            public void noNetwork() {
            }
        });
    }

    /**
     * Collects each relation's touser into a list and passes it through UserUtils.getUserList to
     * updateUserDataToDb. A null entity writes nothing, but an empty list is still passed on.
     */
    public void parseFriendJson(String json) {
        ValidateEntity<List<Usersrelation>> relations = gson.fromJson(json,
                new TypeToken<ValidateEntity<List<Usersrelation>>>() {
                }.getType());

        List<Usersrelation> myFiends = relations.getEntity();
        List<Users> datas = new ArrayList<Users>();
        if (myFiends != null) {
            for (Usersrelation usersrelation : myFiends) {
                datas.add(usersrelation.getTouser());
            }
            MyLog.d("splash_将数据存入到缓存和数据库中");
            UserUtils.updateUserDataToDb(context, UserUtils.getUserList(datas));
        }
    }

    /**
     * Posts the user ids with the given coordinates. Every callback is empty, so the result has no
     * effect here.
     */
    public void revisePosition(String latitude, String longitude) {
        String url = "http://sns.app-host.example/sociality/app/sns/user/revisePosition.json";
        Map<String, String> maps = new HashMap<String, String>();
        maps.put("loginid", MyApplication.userInfo.getLoginid());
        maps.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
        maps.put("latitude", latitude);
        maps.put("longitude", longitude);
        DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
            }

            @Override
			public void onResponseServerFail(String errorCode, String serverMsg) {

			}

            @Override
            public void onResponseFail(VolleyError error) {
            }

            @Override
            public void noNetwork() {
            }
        }, maps);
    }

    @SuppressWarnings("unused")
    private String getVersion() {
        String st = getResources().getString(R.string.Version_number_is_wrong);
        PackageManager pm = getPackageManager();
        PackageInfo packinfo;
        try {
            packinfo = pm.getPackageInfo(getPackageName(), 0);
            st = packinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return st;
    }

    /**
     * @param isDebugMode true开启调试模式，false关闭调试模式，true表示当前是调试状态，false表示当前是生产状态
     */
    private void initMTAConfig(boolean isDebugMode) {
        MyLog.d("isDebugMode:" + isDebugMode);

        if (isDebugMode) {
            StatConfig.setDebugEnable(true);
            StatConfig.setAutoExceptionCaught(false);
            StatConfig.setEnableSmartReporting(false);
            // Captures the current default handler before replacing it, so uncaught exceptions
            // still reach that handler after being logged.
            final Thread.UncaughtExceptionHandler appHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {

                @Override
                public void uncaughtException(Thread thread, Throwable ex) {
                    MyLog.e("setDefaultUncaughtExceptionHandler" + ex);
                    appHandler.uncaughtException(thread, ex);
                }
            });
            StatConfig.setMTAPreferencesFileName("test");
            StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT);
        } else {
            StatConfig.setDebugEnable(false);
            StatConfig.setAutoExceptionCaught(true);
            StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
        }
    }

}
