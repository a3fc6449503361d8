/*
 * Fetches version info from the server as soon as the object is built, checks it against the
 * installed package's version code and name, and shows a dialog with the release description only
 * when the server's build is newer. OK downloads the APK to a fixed file on external storage and
 * shows the percentage in the dialog, then closes the dialog and opens the system installer on
 * that file. Cancel only closes the dialog. The dialog views and download_url are fields filled by
 * earlier steps, so doUpdate depends on getNetworkData having succeeded and showDialog having run.
 */
package com.seldavan.zhyqpark.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.bean.Versions;

import java.io.File;
import java.io.IOException;

public class Upgrade {
    /**
     * One HttpUtils instance is used for both the version request and the APK download.
     */
    HttpUtils http;
    protected Gson gson = new Gson();
    private Context context;
    private String url, download_url;
    private TextView tv_progress;
    private ProgressBar pb_progress;
    Button btn_cancel, btn_ok;
    /**
     * Set by createFile and left null until external storage is mounted and createFile has run.
     */
    public File updateDir = null;
    public File updateFile = null;

    /**
     * The dialog currently on screen. dismiss clears it, so a second dismiss does nothing.
     */
    private Dialog dialog;
    private int versioncode;
    String description, version;
    private Versions versions;

    /** 初始化 */
    public Upgrade(Context context, String url) {
        this.context = context;
        this.url = url;
        this.http = new HttpUtils();
        // The request starts at once, but its result arrives later in the callback, so the version
        // fields are still unset when the constructor returns.
        getNetworkData();
    }

    public void getNetworkData() {
        RequestParams params = new RequestParams("UTF-8");
        // Sends the session id in a header named socialityid.
        params.addHeader("socialityid", MyApplication.userInfo.getSessionid());
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {}

            @Override
            public void onLoading(long total, long current, boolean isUploading) {}

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String result = responseInfo.result;
                Log.d("updater", "upgred_ : " + result);
                // Only a top-level code of "200" is parsed further. Any other reply just logs its
                // msg field.
                if (UtilJSON.parseCode(result)) {
                    ValidateEntity<Versions> object = gson.fromJson(result, new TypeToken<ValidateEntity<Versions>>() {}.getType());
                    versions = object.getEntity();
                    if (versions != null) {
                        version = versions.getVersion();
                        description = versions.getDescription();
                        download_url = versions.getUrl();
                        // An empty version code string becomes 0, which fails the newer-build
                        // check against any installed code of 0 or more.
                        versioncode = Integer.parseInt(versions.getVesioncode().equals("") ? "0" : versions.getVesioncode());
                        // For example, server 12 with name "2.1" against installed 11 with name
                        // "2.0" passes, and the dialog is shown.
                        if (checkUpdate(version, versioncode)) {
                            showDialog();
                        }
                        MyLog.i("versions : " + versions);
                    }
                } else {
                    MyLog.e("msg : " + UtilJSON.parseResult(result, "msg"));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                MyLog.e("error : " + error + " msg : " + msg);
            }
        });
    }

    /** 检查更新 */
    private boolean checkUpdate(String vs, int versioncode2) {
        // Both conditions must hold: a higher code and a different name. Server 12 named "2.0" is
        // rejected when the installed name is also "2.0".
        if (versioncode2 > getVersionCode()) {
            if (!getVersionName().equals(vs)) {
                return true;
            } else
                Log.i("updater", "versionName不合格");
        } else {
            Log.i("updater", "versionCode不合格");
        }
        return false;
    }

    /** 显示更新对话框 */
    public Dialog showDialog() {
        View view = View.inflate(context, R.layout.dialog_update, null);
        // The views are kept in fields so the click listener and the download callbacks can update
        // them later.
        tv_progress = (TextView) view.findViewById(R.id.tv_progress);
        pb_progress = (ProgressBar) view.findViewById(R.id.pb_progress);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_ok = (Button) view.findViewById(R.id.btn_ok);
        btn_cancel.setOnClickListener(new MyOnClickListener());
        btn_ok.setOnClickListener(new MyOnClickListener());
        tv_progress.setVisibility(View.VISIBLE);
        tv_progress.setText(description);

        // The dialog is 90% of the screen width, for example 1080 px gives 972. A height of 0
        // keeps the window's own height.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        dialog = showDialog(context, view, width * 0.9F, 0);
        // The back key cannot close the dialog. Only the cancel button, through dismiss, removes
        // it.
        dialog.setCancelable(false);
        return dialog;
    }

    /** 解散对话框 */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** 自定义监听器 */
    class MyOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.btn_ok:
                // Swaps the text for the progress bar and disables OK, so a second tap cannot
                // start another download while one is running.
                tv_progress.setVisibility(View.GONE);
                pb_progress.setVisibility(View.VISIBLE);
                btn_ok.setEnabled(false);
                btn_ok.setBackgroundResource(R.drawable.btn_bg_grey);
                doUpdate();
                break;
            case R.id.btn_cancel:
                dismiss();
                break;
            }
        }
    }

    /**
     * 获取版本名称
     * 
     * @return 当前应用的版本名称
     */
    private String getVersionName() {
        // PackageManager : 遍历手机硬盘中所有应用程序的安装信息
        String versionName = "";
        PackageManager pm = context.getPackageManager();// 包管理者对象
        // int flags :情报标记
        try {
            // Flags 0 ask only for basic package info, which is enough for the name and code.
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            Log.i("updater", "info.versionName : " + info.versionName);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * 获取版本号
     * 
     * @return 当前应用的版本号
     */
    private int getVersionCode() {
        // Stays 0 if the package lookup fails, so any server code above 0 then counts as newer.
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();// 包管理者对象
        try {
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            Log.i("updater", "info.versionName : " + info.versionName);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void doUpgrade() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String name = "zhyqPark";
            createFile("zhyqpark", name);
            String target = updateFile.getAbsolutePath(); // 获得文件保存的位置
        } else {
            Toast.makeText(context, "没有sdcard，请安装上再试", Toast.LENGTH_SHORT).show();
        }
    }

    public void doUpdate() {
        // createFile makes the zhyqpark folder and zhyqPark.apk under the external storage root,
        // and the download writes to that path.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String name = "zhyqPark";
            createFile("zhyqpark", name);
            String target = updateFile.getAbsolutePath(); // 获得文件保存的位置
            http.download(download_url, target, new RequestCallBack<File>() {

                @Override
                public void onLoading(long total, long current, boolean isUploading) {
                    super.onLoading(total, current, isUploading);
                    // Each progress tick shows the percentage text instead of the bar. Cancel is
                    // relabelled, but it still only calls dismiss, which closes the dialog and
                    // does not stop the download.
                    pb_progress.setVisibility(View.GONE);
                    tv_progress.setVisibility(View.VISIBLE);
                    btn_cancel.setText("隐藏");
                    // current is multiplied by 100 as a long before the int cast. For example,
                    // 3,000,000 of 12,000,000 bytes gives 25.
                    int p = (int) ((current * 100) / total);
                    tv_progress.setText("下载进度：" + p + "%");

                }

                @Override
                public void onSuccess(ResponseInfo<File> arg0) {
                    // Closes the dialog before handing the file to the installer.
                    dismiss();
                    installAPK(arg0.result);

                }

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    arg0.printStackTrace();
                    // Restores the cancel label, OK's enabled state and its orange background, so
                    // the user can try again.
                    Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show();
                    btn_cancel.setText("取消");
                    btn_ok.setEnabled(true);
                    btn_ok.setBackgroundResource(R.drawable.btn_bg_orange);

                }

                @Override
                public void onCancelled() {}
            });
        } else {
            Toast.makeText(context, "没有sdcard，请安装上再试", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 安装apk
     */
    private void installAPK(File file) {
        // ACTION_VIEW with the APK MIME type and a file URI passes the file to the system package
        // installer.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory("android.intent.category.DEFAULT");
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * 显示对话框
     */
    public Dialog showDialog(Context context, View view, float width, float height) {
        // Builds the dialog with the app style, applies the size, and shows it at once.
        Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        setLayoutParams(dialog, width, height);
        dialog.show();
        return dialog;
    }

    /** 调整对话框的位置宽度高度 */
    public Dialog setLayoutParams(Dialog dialog, float width, float height) {
        // LayoutParams：布局参数，用来描述组件在界面的位置，实际上就是描述了视图的各个边界
        WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
        // A width or height of zero or less keeps the window's current value. Casting truncates,
        // so 972.9 becomes 972.
        if (width > 0) {
            attrs.width = (int) width;
        }
        if (height > 0) {
            attrs.height = (int) height;
        }
        dialog.getWindow().setAttributes(attrs);
        return dialog;
    }

    public void createFile(String path, String fileName) {
        // 判断sd卡是否存在
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // The folder and file paths are built under the external storage root even if the file
            // cannot be created later.
            updateDir = new File(Environment.getExternalStorageDirectory() + "/" + path); // 创建文件夹
            updateFile = new File(updateDir + "/" + fileName + ".apk"); // 创建下载文件
            if (!updateDir.exists()) {
                updateDir.mkdirs();// 创建文件夹
            }
            if (!updateFile.exists()) {
                // 在文件系统中根据路径创建一个新的空文件
                try {
                    // If creation fails, the exception is printed and updateFile still points to
                    // the path.
                    updateFile.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
