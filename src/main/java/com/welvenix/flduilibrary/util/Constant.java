/*
 * Holds app-wide constants: storage paths built from the external storage root, preference and
 * activity tags, server URL roots, request-type codes, message-box and home-tab codes, and a few
 * mutable static flags. The path constants are evaluated once, when the class is first loaded, so
 * BASE_IMAGE_CACHE ends up as the storage root plus "/ele/cache/images/". The codes are plain ints
 * compared by value, so two codes in one group that shared a value could not be told apart.
 */
package com.welvenix.flduilibrary.util;

import android.os.Environment;

/**
 * All members are static. APP_NAME, return_to_Main and MARKET_COMMENT_IS_CHANGE are not final, so
 * any class may change them, and every reader in the process sees the same value.
 */
public class Constant {
    /**项目名称**/
    public static String APP_NAME = "";

    /**SDcard路径**/
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**基本路径**/
    public final static String BASE_PATH = SD_PATH + "/ele/";
    /**图片缓存路径**/
    public final static String BASE_IMAGE_CACHE = BASE_PATH + "cache/images/";

    /**是否返回到Main**/
    public static boolean return_to_Main = false;
    /**SharedPreferences文件名**/
    public final static String SHARED_PREFERENCE_NAME = "ele_prefs";

    /**添加卡的activity类的tag**/
    public static final String ADD_CAERD_TAG = "card_add_activity";
    /**添加订单的activtiy类的tag**/
    public static final String ADD_ACTIVITY_TAG = "act_add_activity";
    /**YES/NO标记**/
    public static final String ACT_YES = "YES";
    /**
     * These flags are Strings rather than booleans, so code holding one must compare it with
     * equals, not ==, to match reliably.
     */
    public static final String ACT_NO = "NO";
    /**市场评价详情显示跟随**/
    public static boolean MARKET_COMMENT_IS_CHANGE = false;
    /**线上接口 **/
    public static final String URL_HEADER = "http://test.backend.example/server";
    /**测试地址**/
    public static final String TEST_URL_HEADER="http://test.backend.example/test_server";
    /**正式地址**/
  public static final String FORMAL_URL_HEADER="http://test.backend.example/server";



    /**应用升级**/
    public static final String UPDATE_URL=TEST_URL_HEADER+"/app/ios/Version/getVersion";


    /**细节表订单的返回状态**/
    private static final int STATUS_PLACEORDER = 0;/**订单已下单**/
    /**
     * The status codes run 0, 1, 2, 3 along the order's progress because the later values are
     * built from STATUS_GETORDER, so changing STATUS_GETORDER shifts STATUS_DELIVERY and
     * STATUS_COMFIRMORDER with it.
     */
    private static final int STATUS_GETORDER = 1;/**已接单**/
    private static final int STATUS_DELIVERY = STATUS_GETORDER + 1;/**配送中**/
    private static final int STATUS_COMFIRMORDER = STATUS_DELIVERY + 1;/**已完成**/
    /**
     * Cancellation is -1, outside the 0 to 3 run, so a test such as status >= 0 separates it from
     * every active or finished state.
     */
    private static final int STATUS_CANCELORDER = -1;/**已取消**/

    /**登录**/
    public final static int LOGIN = 0;
    /**注册**/
    public final static int REGISTER = 2;
    /**获取验证码**/
    public final static int GETCHECKCODE = 1;
    /**忘记密码**/
    public final static int FORGETPASSWORD = 3;
    /**已接单但未点击配送之前的外卖列表**/
    public final static int MFCLIST = 4;
    /**最佳**/
    public final static int MEALLIST = 5;
    /**当前已接单的订单**/
    public final static int SUREORDER = 6;
    /**历史订单列表**/
    public final static int GETHISTORYORDERLIST = 7;
    /**订单细节表**/
    public final static int ORDERDETAIL = 8;
    /**确认收货**/
    public final static int SURERECIEVE = 9;
    /**用户查询**/
    public final static int USERQUERY = 10;
    /**上传图片**/
    public final static int UPLOADIMG = 11;
    /**地址添加**/
    public final static int ADDRESSADD = 12;
    /**地址删除**/
    public final static int ADDRESSDEL = 13;
    /**地址列表**/
    public final static int ADDRESSLIST = 14;
    /**投诉**/
    public final static int COMPLAIN = 15;
    /**通知列表**/
    public final static int NOTIFYLIST = 16;
    /**下载图片**/
    public final static int DWONLOADIMG = 17;
    /**车场列表**/
    public final static int PARKLIST = 18;
    /**申请工商信息**/
    public final static int COMPANYLIST = 19;
    /**获取验证码间隔时间**/
    public final static int TIME = 20;
    /**设置头像**/
    public final static int SETIMAGE = 21;
    /**是否有未读消息**/
    public final static int HASNEWNOTIFY = 22;



    /**每行展示图片的格数**/
    public static final int GRIDVIEW_MAX_SIZE = 8;//每行展示图片的格数

    /**消息框的类型为文字**/
    public static final int MESSAGE_EXSIT_TYPE = 0;
    /**消息框的类型为下拉框**/
    public static final int MESSAGE_TOP_IMAGE_CHANGE = MESSAGE_EXSIT_TYPE + 1;
    /**消息框的类型为上传图片**/
    public static final int MESSAGE_BOTTOM_CHANGE = MESSAGE_EXSIT_TYPE + 2;
    /**消息框调用底部控件隐藏**/
    public static final int MESSAGE_BASEBAR_CHECK = MESSAGE_EXSIT_TYPE + 10;
    /**消息框调用图片上传中的手机选框**/
    public static final int MESSAGE_PHONE_CHECK=MESSAGE_EXSIT_TYPE+11;


    /**首页（点击首页）**/
    public final static int HOME_BUTTON_HOME = 0;
    /**上传（点击上传）**/
    public final static int HOME_BUTTON_RELEASE = 1;
    /**我的（点击我的）**/
    public final static int HOME_BUTTON_MINE = 2;

    /**
     * Milliseconds in one second, for scaling second counts to the millisecond values used by Java
     * timing calls.
     */
    public static final int ONE_SECOND = 1000;

}
