/*
 * Popup menu for the in-app web page with four actions: collect, share, copy the address and open
 * in a browser. Constructing it shows it at once below the header view, and each tap is forwarded
 * to the caller's OnTopicChooseListener. The context must be a WebViewActivity, or the cast in the
 * constructor throws.
 */
package com.seldavan.zhyqpark.activity.service;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.WebViewActivity;

/**
 *网页弹出菜单
 */
public class WebViewPopupWindows extends PopupWindow {

    // 上下文
    private WebViewActivity mActivity;

    public OnTopicChooseListener chooseListener;

    private TextView tv_collect , tv_share , tv_copy_websit , tv_browser;

    /**
     * The popup is already visible when the constructor returns, so callers don't need to show it
     * separately.
     */
    public WebViewPopupWindows(Context mContext , View headerView , OnTopicChooseListener chooseListener) {
        this.mActivity = (WebViewActivity) mContext;
        this.chooseListener = chooseListener;

        View view = View.inflate(mContext, R.layout.layout_popuwindow_webview, null);
        tv_collect = (TextView) view.findViewById(R.id.tv_collect);
        tv_share = (TextView) view.findViewById(R.id.tv_share);
        tv_copy_websit = (TextView) view.findViewById(R.id.tv_copy_websit);
        tv_browser = (TextView) view.findViewById(R.id.tv_browser);

        // 设置动画效果
        this.setAnimationStyle(R.style.ChatDialogAnimation);
        // 设置窗体的大小
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set so that, with outside touch enabled, tapping outside the
        // popup dismisses it.
        this.setBackgroundDrawable(new BitmapDrawable());
        // 设置获取焦点
        this.setFocusable(true);
        this.setOutsideTouchable(true);

        // 设置View
        this.setContentView(view);
        // 设置窗体的位置
        this.showAsDropDown(headerView);
        // 更新窗体的状态(刷新)
        this.update();

        // Each item gets its own listener instance; the instances hold no state, and the switch on
        // view id decides the action.
        tv_collect.setOnClickListener(new MyOnClickListener());
        tv_share.setOnClickListener(new MyOnClickListener());
        tv_copy_websit.setOnClickListener(new MyOnClickListener());
        tv_browser.setOnClickListener(new MyOnClickListener());
    }

    class MyOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_share:
                    chooseListener.onShare();
                    break;
                case R.id.tv_collect:
                    chooseListener.onCollect();
                    break;
                case R.id.tv_copy_websit:
                    chooseListener.onCopyWebsit();
                    break;
                case R.id.tv_browser:
                    chooseListener.onBrowser();
                    break;
            }
        }
    }

    /**
     * Lets the owner change the collect label after the popup is built, since onCollect here
     * receives no view.
     */
    public TextView getCollectTextView() {
        return tv_collect;
    }

    /**
     * Shares its simple name with the topic popup's interface but is a separate type with
     * different methods, so a listener for one can't be passed to the other.
     */
    public interface OnTopicChooseListener {
        public void onShare();
        public void onCollect();
        public void onCopyWebsit();
        public void onBrowser();
    }
}
