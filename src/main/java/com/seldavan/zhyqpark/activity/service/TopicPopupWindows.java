/*
 * Popup menu for a topic screen that offers collect and share; constructing it also shows it,
 * anchored below the given header view. The owning context must be a CircleTopicDetailActivity,
 * and both menu items report taps to the caller's OnTopicChooseListener.
 */
package com.seldavan.zhyqpark.activity.service;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;

/**
 *话题
 */
public class TopicPopupWindows extends PopupWindow {

    // 上下文
    private CircleTopicDetailActivity mActivity;

    public OnTopicChooseListener chooseListener;

    private TextView tv_collect , tv_share;

    private boolean iscollect;

    /**
     * iscollect only chooses the initial label of the collect item; the popup keeps no further
     * collect state.
     */
    public TopicPopupWindows(Context mContext , View headerView, boolean iscollect , OnTopicChooseListener chooseListener) {
        // Any other context type makes this cast throw ClassCastException.
        this.mActivity = (CircleTopicDetailActivity) mContext;
        this.chooseListener = chooseListener;
        this.iscollect = iscollect;

        View view = View.inflate(mContext, R.layout.layout_popuwindow_topic, null);
        tv_collect = (TextView) view.findViewById(R.id.tv_collect);
        tv_share = (TextView) view.findViewById(R.id.tv_share);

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

        // A collected topic shows the act_cancel_success text; otherwise the collection text is
        // shown.
        if (iscollect) {
            tv_collect.setText(R.string.act_cancel_success);
        } else {
            tv_collect.setText(R.string.collection);
        }

        tv_collect.setOnClickListener(new MyOnClickListener());
        tv_share.setOnClickListener(new MyOnClickListener());
    }

    class MyOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_share:
                    chooseListener.onShare();
                    break;
                case R.id.tv_collect:
                    // Passes the label view so the listener can change its text after toggling the
                    // collect state.
                    chooseListener.onCollect(tv_collect);
                    break;
            }
        }
    }

    public TextView getCollectTextView() {
        return tv_collect;
    }

    public interface OnTopicChooseListener {
        public void onShare();
        public void onCollect(TextView tv_collect);
    }
}
