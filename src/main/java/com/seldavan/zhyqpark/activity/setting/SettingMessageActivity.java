/*
 * Screen with three message notification toggles: overall notification, sound and vibration. Each
 * toggle is drawn as a pair of open and close images, and which of the two is visible is the only
 * record of its state on screen. setViewsValue sets the pairs from the model that HXSDKHelper
 * returns. A tap flips the pair, changes the matching flag on the chat SDK's EMChatOptions,
 * applies the options through EMChatManager.setChatOptions and saves the same flag to the model,
 * so the screen, the SDK and the saved settings change together. Turning the overall notification
 * off also hides the sound and vibrate rows and the divider line.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.applib.controller.HXSDKHelper;
import com.seldavan.zhyqpark.DemoHXSDKModel;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;

public class SettingMessageActivity extends BaseActivity {
    @ViewInject(R.id.rl_switch_notification)
    private RelativeLayout rl_switch_notification;
    @ViewInject(R.id.rl_switch_sound)
    private RelativeLayout rl_switch_sound;
    @ViewInject(R.id.rl_switch_vibrate)
    private RelativeLayout rl_switch_vibrate;

    @ViewInject(R.id.iv_switch_open_notification)
    private ImageView iv_switch_open_notification;
    @ViewInject(R.id.iv_switch_close_notification)
    private ImageView iv_switch_close_notification;
    @ViewInject(R.id.iv_switch_open_sound)
    private ImageView iv_switch_open_sound;
    @ViewInject(R.id.iv_switch_close_sound)
    private ImageView iv_switch_close_sound;
    @ViewInject(R.id.iv_switch_open_vibrate)
    private ImageView iv_switch_open_vibrate;
    @ViewInject(R.id.iv_switch_close_vibrate)
    private ImageView iv_switch_close_vibrate;

    @ViewInject(R.id.line)
    private View line;

    // 环信
    DemoHXSDKModel model;

    /**
     * Fetched once in setViewsValue and changed in place by every toggle, then handed back to
     * EMChatManager after each change.
     */
    private EMChatOptions chatOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_message);
        super.onCreate(savedInstanceState);
        initView();
        initActionBar();
        setViewsValue();
    }

    @Override
    protected void initView() {
        ViewUtils.inject(this);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        barTitle.setText(R.string.message_notice);
    }

    @Override
    protected void setViewsValue() {
        rl_switch_notification.setOnClickListener(this);
        rl_switch_sound.setOnClickListener(this);
        rl_switch_vibrate.setOnClickListener(this);

        // The cast requires HXSDKHelper's model to be a DemoHXSDKModel; any other model type
        // throws ClassCastException here.
        model = (DemoHXSDKModel) HXSDKHelper.getInstance().getModel();
        chatOptions = EMChatManager.getInstance().getChatOptions();

        // 初始化各个item的状态
        // 初始化消息提醒的开关状态
        if (model.getSettingMsgNotification()) {
            // In each pair exactly one image is visible; onPressClick reads the open image's
            // visibility as the current state, so the pairs must always stay opposite.
            iv_switch_open_notification.setVisibility(View.VISIBLE);
            iv_switch_close_notification.setVisibility(View.INVISIBLE);
        } else {
            iv_switch_open_notification.setVisibility(View.INVISIBLE);
            iv_switch_close_notification.setVisibility(View.VISIBLE);
        }
        // 初始化声音提醒的开关状态
        if (model.getSettingMsgSound()) {
            iv_switch_open_sound.setVisibility(View.VISIBLE);
            iv_switch_close_sound.setVisibility(View.INVISIBLE);
        } else {
            iv_switch_open_sound.setVisibility(View.INVISIBLE);
            iv_switch_close_sound.setVisibility(View.VISIBLE);
        }
        // 初始化震动提醒
        if (model.getSettingMsgVibrate()) {
            iv_switch_open_vibrate.setVisibility(View.VISIBLE);
            iv_switch_close_vibrate.setVisibility(View.INVISIBLE);
        } else {
            iv_switch_open_vibrate.setVisibility(View.INVISIBLE);
            iv_switch_close_vibrate.setVisibility(View.VISIBLE);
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
    protected void onPressClick(View view) {
        switch (view.getId()) {
        case R.id.rl_switch_notification:
            // 消息提醒
            if (iv_switch_open_notification.getVisibility() == View.VISIBLE) {
                iv_switch_open_notification.setVisibility(View.INVISIBLE);
                iv_switch_close_notification.setVisibility(View.VISIBLE);
                // GONE removes the sound and vibrate rows and the line from the layout so they
                // take no space; their own saved settings are left unchanged.
                rl_switch_sound.setVisibility(View.GONE);
                rl_switch_vibrate.setVisibility(View.GONE);
                line.setVisibility(View.GONE);
                // Order per toggle: change the options object, apply it to the SDK, then save the
                // flag in the model.
                chatOptions.setNotificationEnable(false);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                HXSDKHelper.getInstance().getModel().setSettingMsgNotification
                (false);
            } else {
                // Turning notifications back on shows the two dependent rows and the line again
                // with whatever state their images last had.
                iv_switch_open_notification.setVisibility(View.VISIBLE);
                iv_switch_close_notification.setVisibility(View.INVISIBLE);
                rl_switch_sound.setVisibility(View.VISIBLE);
                rl_switch_vibrate.setVisibility(View.VISIBLE);
                line.setVisibility(View.VISIBLE);
                chatOptions.setNotificationEnable(true);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                HXSDKHelper.getInstance().getModel().setSettingMsgNotification
                        (true);
            }
            break;

        case R.id.rl_switch_sound:
            // Same pattern for sound, through setNoticeBySound and setSettingMsgSound.
            if (iv_switch_open_sound.getVisibility() == View.VISIBLE) {
                iv_switch_open_sound.setVisibility(View.INVISIBLE);
                iv_switch_close_sound.setVisibility(View.VISIBLE);
                chatOptions.setNoticeBySound(false);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                HXSDKHelper.getInstance().getModel().setSettingMsgSound(false);
            } else {
                iv_switch_open_sound.setVisibility(View.VISIBLE);
                iv_switch_close_sound.setVisibility(View.INVISIBLE);
                chatOptions.setNoticeBySound(true);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                HXSDKHelper.getInstance().getModel().setSettingMsgSound(true);
            }
            break;

        case R.id.rl_switch_vibrate:
            // Same pattern for vibration, through setNoticedByVibrate and setSettingMsgVibrate.
            if (iv_switch_open_vibrate.getVisibility() == View.VISIBLE) {
                iv_switch_open_vibrate.setVisibility(View.INVISIBLE);
                iv_switch_close_vibrate.setVisibility(View.VISIBLE);
                chatOptions.setNoticedByVibrate(false);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(false);
            } else {
                iv_switch_open_vibrate.setVisibility(View.VISIBLE);
                iv_switch_close_vibrate.setVisibility(View.INVISIBLE);
                chatOptions.setNoticedByVibrate(true);
                EMChatManager.getInstance().setChatOptions(chatOptions);
                HXSDKHelper.getInstance().getModel().setSettingMsgVibrate(true);
            }
            break;
        default:
            break;
        }
    }
}
