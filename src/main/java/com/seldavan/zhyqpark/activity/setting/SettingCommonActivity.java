/*
 * Settings screen for general options: a switch that stores a boolean under the key
 * "get_pic_on_wifi", a row of five size images that act as a single-choice group, and a row that
 * deletes all chat conversations after the user confirms. onCreate sets the layout, then runs
 * initView, initActionBar and setViewsValue in that order, so listeners are attached only after
 * injection has filled the fields. Row taps land in onPressClick, which switches on the view id.
 * The size images use their own listener, which shares the index and currentTabIndex fields.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.utils.NetWorkUtil;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;
import com.seldavan.zhyqpark.widget.SwitchBtnItem;

public class SettingCommonActivity extends BaseActivity {
    @ViewInject(R.id.rl_loadpic_onlywifi)
    private SwitchBtnItem rl_loadpic_onlywifi;
    @ViewInject(R.id.rl_chat_bg)
    private RelativeLayout rl_chat_bg;
    // 当前字体大小
    private int index = 0;
    // 上一个字体大小
    private int currentTabIndex = 0;
    @ViewInject(R.id.iv_size1)
    private ImageView iv_size1;
    @ViewInject(R.id.iv_size2)
    private ImageView iv_size2;
    @ViewInject(R.id.iv_size3)
    private ImageView iv_size3;
    @ViewInject(R.id.iv_size4)
    private ImageView iv_size4;
    @ViewInject(R.id.iv_size5)
    private ImageView iv_size5;
    /**
     * Holds the five size images in display order, so positions 0 to 4 chosen by
     * OnSizeClickListener address them directly; it stays null until setViewsValue fills it.
     */
    private ImageView[] imgs;
    @ViewInject(R.id.rl_clean_history)
    private RelativeLayout rl_clean_history;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_common);
        super.onCreate(savedInstanceState);
        // initView must run before setViewsValue, because the @ViewInject fields stay null until
        // ViewUtils.inject fills them.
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
        barTitle.setText(R.string.setting_common);
    }

    @Override
    protected void setViewsValue() {
        // The switch starts from the stored value, and onOpen and onClose write true and false to
        // the same key, so the stored value follows every toggle.
        rl_loadpic_onlywifi.setOpenAndClose(SharedPreferencesMenager
                .getInstance(context).getBoolean(
                        "get_pic_on_wifi"));
        rl_loadpic_onlywifi
                .setOnToggleListener(new SwitchBtnItem.onToggleListener() {
                    @Override
                    public void onOpen() {
                        SharedPreferencesMenager.getInstance(context)
                                .saveBoolean(
                                        "get_pic_on_wifi",
                                        true);
                    }

                    @Override
                    public void onClose() {
                        SharedPreferencesMenager.getInstance(context)
                                .saveBoolean(
                                        "get_pic_on_wifi",
                                        false);
                    }
                });
        // A tap on the whole row reaches onPressClick, which calls clickSwitch on this item.
        rl_loadpic_onlywifi.setOnClickListener(this);
        rl_chat_bg.setOnClickListener(this);
        
        rl_clean_history.setOnClickListener(this);
        imgs = new ImageView[5];
        imgs[0] = iv_size1;
        imgs[1] = iv_size2;
        imgs[2] = iv_size3;
        imgs[3] = iv_size4;
        imgs[4] = iv_size5;
        // The selection always starts at the first size, which matches the initial 0 of both index
        // and currentTabIndex; no stored choice is read here.
        imgs[0].setSelected(true);
        // Each image gets its own listener instance, but all of them write the same two activity
        // fields.
        for (int i = 0; i < 5; i++) {
            imgs[i].setOnClickListener(new OnSizeClickListener());
        }
        // These network checks only go to the log; nothing on the screen depends on them.
        MyLog.i("isNetworkConnected : "
                + NetWorkUtil.getInstance().isNetworkConnected(context));
        MyLog.i("isWifiConnected : "
                + NetWorkUtil.getInstance().isWifiConnected(context));
        MyLog.i("isMobileConnected : "
                + NetWorkUtil.getInstance().isMobileConnected(context));
    }

    /**
     * 大小点击事件监听器
     */
    class OnSizeClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Maps the tapped image to its position 0 to 4; an unknown id leaves index unchanged,
            // so the steps below just reselect the current image.
            switch (v.getId()) {
            case R.id.iv_size1:
                index = 0;
                break;
            case R.id.iv_size2:
                index = 1;
                break;
            case R.id.iv_size3:
                index = 2;
                break;
            case R.id.iv_size4:
                index = 3;
                break;
            case R.id.iv_size5:
                index = 4;
                break;
            default:
                break;
            }

            // Deselect the old image before selecting the new one, so a tap on the already
            // selected image ends selected. Example: with 1 selected, a tap on iv_size4 clears
            // imgs[1], selects imgs[3] and sets currentTabIndex to 3.
            imgs[currentTabIndex].setSelected(false);
            imgs[index].setSelected(true);

            currentTabIndex = index;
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

    /**
     * 清空聊天记录
     */
    private void cleanChatHistory() {
        // Both strings are read on the UI thread before the worker starts and are held in finals
        // so the inner runnables can use them.
        final String cleaningContent = getResources().getString(
                R.string.is_cleaning_history);
        final String successContent = getResources().getString(
                R.string.clean_history_success);
        SimpleHUD.showLoadingMessage(context, cleaningContent, true);

        // Deleting the conversations runs on a background thread; the dismissal of the HUD and the
        // toast go back through runOnUiThread because views may only be touched on the UI thread.
        new Thread(new Runnable() {
            public void run() {
                // clear all conversations
                EMChatManager.getInstance().deleteAllConversation();

                runOnUiThread(new Runnable() {
                    public void run() {
                        SimpleHUD.dismiss();
                        Toast.makeText(context, successContent,
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
    }
    
    @Override
    protected void onPressClick(View view) {
        switch (view.getId()) {
        case R.id.rl_loadpic_onlywifi:
            rl_loadpic_onlywifi.clickSwitch();
            break;
        case R.id.rl_clean_history:

            // Clearing starts only from onPositive; onNegative does nothing.
            DialogUtil.showSimpleDialog(context,
                    getString(R.string.is_clean_chat_history),
                    new DialogUtil.DialogClickListener() {

                        @Override
                        public void onPositive() {
                            cleanChatHistory();
                        }

                        @Override
                        public void onNegative() {

                        }
                    });

            break;
        default:
            break;
        }
    }
}
