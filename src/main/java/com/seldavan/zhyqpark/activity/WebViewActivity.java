/*
 * Shows a web page from the "url" extra with the "title" extra in the action bar, then replaces
 * the title with the page's own title once it loads. Links open inside the same view, the back key
 * walks the view's history before leaving, and http download links are handed to the system. The
 * right action-bar button opens a popup offering share, copy and open-in-browser, all using the
 * url read at setup. Setup runs inside a try block in onCreate, so an exception there is only
 * logged and the screen stays as far as it got.
 */
package com.seldavan.zhyqpark.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.ProgressWebView;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.service.WebViewPopupWindows;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.ShareBean;
import com.seldavan.zhyqpark.utils.ShareUtil;

/**
 * 加载普通网页的Activty
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener {
    private ProgressWebView myWebView;
    private String titleString = "";
    private String url = "";

    /**
     * Kept as a field so onPageFinished can lift the image block set during setup.
     */
    WebSettings webSettings;

    private WebViewPopupWindows popupWindows;

    @Override
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_webview);
        try {
            initView();
            initActionBar();
            setViewsValue();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {

    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void setViewsValue() {
        url = getIntent().getStringExtra("url");
        // getExtras() must be non-null; if it is null this line throws, and onCreate's catch stops
        // the rest of setup. A missing title defaults to an empty string.
        titleString = getIntent().getExtras().getString("title", "");
        barTitle.setText(titleString);
        MyLog.i("url : " + url);
        myWebView = (ProgressWebView) findViewById(R.id.ad_webView);
        // 使 JavaScript 起作用 (启动JavaScript)
        webSettings = myWebView.getSettings();
        // JavaScript stays off for URLs containing that substring. The url must be non-null at
        // this point, or setup ends in onCreate's catch.
        if (!url.contains("csdn")) {
            webSettings.setJavaScriptEnabled(true);
        }
        // Of the two cache-mode calls below, the later LOAD_NO_CACHE is the one left in effect, so
        // pages are always fetched from the network.
        webSettings.setDefaultTextEncodingName("UTF-8");// 设置文本编码

        // 优先使用缓存:
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 缓存模式如下：
        // LOAD_DEFAULT: 默认的缓存使用模式。
        // LOAD_NORMAL: 正常的缓存模式。
        // LOAD_CACHE_ELSE_NETWORK:只要本地有缓存就使用缓存，否则从网络获取
        // LOAD_NO_CACHE:不使用缓存，只从网络获取数据。
        // LOAD_CACHE_ONLY:不使用网络，只读取本地缓存数据。
        // 不使用缓存:
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        // 允许JavaScript自动打开新窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 页面加载完成前先不加载网络图片
        this.webSettings.setBlockNetworkImage(true);

        // 设置内置的缩放控件
        webSettings.setBuiltInZoomControls(true);

        // 设置渲染优先级为高
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        // Replaces the title from the intent with the title the page reports.
        WebChromeClient wvcc = new WebChromeClient() {
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MyLog.d("TITLE=" + title);
                barTitle.setText(title);
            }
        };
        myWebView.setWebChromeClient(wvcc);
        // Every navigation is loaded in this same view and reported as handled, so links never
        // leave the activity.
        myWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 在当前WebView中打开链接
                myWebView.loadUrl(url);
                MyLog.d("shouldOverrideUrlLoading");
                return true;
            }

            // load url完成后开启图片下载
            @Override
            public void onPageFinished(WebView view, String url) {
                // Re-enables network images once a page finishes, undoing the block set during
                // setup. It runs for every finished page, while the block is set only once.
                webSettings.setBlockNetworkImage(false);
                super.onPageFinished(view, url);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                MyLog.d("errorCode= " + errorCode);
            }
        });
        myWebView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {
                if (url != null && url.startsWith("http://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        // A null or empty url falls back to the default home page.
        myWebView.loadUrl(url != null && !url.equals("") ? url : "http://www.app-host.example/");
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        // Gives the right action-bar button its icon and routes its clicks to onClick.
        CommonUtil.setTextLeftDrawable(context, barRight, R.drawable.gengduo2);
        barRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionBar_right:
                // 更多
                if (popupWindows != null && popupWindows.isShowing()) {
                    break;
                }
                // The popup's callbacks read the url field, which is the URL passed in, not the
                // page currently shown after in-view navigation.
                popupWindows = new WebViewPopupWindows(context, barRight,
                        new WebViewPopupWindows.OnTopicChooseListener() {
                            @Override
                            public void onCollect() {
                            }

                            @Override
                            public void onShare() {
                                popupWindows.dismiss();
                                ShareBean shareBean = new ShareBean();
                                // The title comes from the action bar, which may by now hold the
                                // page's own title.
                                shareBean.setTitle(barTitle.getText().toString().trim());
                                // 在QQ空间使用，点进分享进入的网页
                                shareBean.setTitleUrl(url);
                                // 微信和wo朋友圈分享点进分享进入的网页
                                shareBean.setUrl(url);
                                // Facebook和Twitter分享的内容
                                shareBean.setText(url);
                                // 要分享的图片
                                shareBean.setImageUrl("http://test.app-host.example/sociality/sns/html/img/mailogo.png");
                                shareBean.setSite(context.getString(R.string.app_name));
                                ShareUtil.share(context, shareBean);
                            }

                            @Override
                            public void onCopyWebsit() {
                                CommonUtil.showToast(context, R.string.copy_to_clipboard);
                                CommonUtil.setClipboard(context, url);
                            }

                            @Override
                            public void onBrowser() {
                                link(url);
                            }
                        });
            default:
                super.onClick(v);
                break;
        }

    }

    /**
     * Opens url2 with ACTION_VIEW so the system chooses a handler, such as a browser.
     */
    private void link(String url2) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");  //Action 查看
        Uri content_url = Uri.parse(url2);
        intent.setData(content_url);
        startActivity(intent);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through the page history first; only when there is no history does the key
        // reach the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
            myWebView.goBack(); // goBack()表示返回WebView的上一页面
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
