/*
 * Shows and edits part of the signed-in user's profile held in MyApplication.userInfo: occupation,
 * park and emotional status. setView copies those fields into the text views. onResume runs
 * setView again only when Constant.USER_INFO_CHANGED has been set, and then clears the flag.
 * Occupation is edited in EditActivity, which is started for a result. The park is edited in
 * ChangeParkActivity. The emotional status is picked from an action sheet and posted through
 * DataUtil.requestPost; on success the server's value is stored back into userInfo and
 * Constant.CIRCLE_FRAGMENT_REFRESH is set.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.fun.dialog.ActionSheetDialog;
import com.welvenix.flduilibrary.fun.dialog.SheetItem;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UserInfoDetailActivity extends BaseActivity {

    @ViewInject(R.id.rl_professional)
    private RelativeLayout rl_professional;

    @ViewInject(R.id.tv_professional)
    private TextView tv_professional;

    @ViewInject(R.id.rl_park)
    private RelativeLayout rl_park;

    @ViewInject(R.id.tv_park)
    private TextView tv_park;

    @ViewInject(R.id.rl_emotional)
    private RelativeLayout rl_emotional;

    @ViewInject(R.id.tv_emotional)
    private TextView tv_emotional;

    @ViewInject(R.id.rl_constellation)
    private RelativeLayout rl_constellation;

    @ViewInject(R.id.tv_constellation)
    private TextView tv_constellation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_setting_user_info_detail);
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
        barTitle.setText(R.string.chat_user_info);
    }

    @Override
    protected void setViewsValue() {
        rl_professional.setOnClickListener(this);
        rl_park.setOnClickListener(this);
        rl_emotional.setOnClickListener(this);
        rl_constellation.setOnClickListener(this);

        // setView requires MyApplication.userInfo to be non-null; every field it shows is read
        // from that object.
        setView();
    }

    private void setView() {

        String professional = MyApplication.userInfo.getOccupation();
        // A null occupation is shown as empty text; when getParks() is null, tv_park keeps
        // whatever text it already had.
        tv_professional.setText(professional == null ? "" : professional);
        if (MyApplication.userInfo.getParks() != null) {
            String parkname = MyApplication.userInfo.getParks().getParkname();
            tv_park.setText(parkname == null ? "" : parkname);
        }
        tv_emotional.setText(MyApplication.userInfo.getEmotion());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is a shared static, so it is cleared after the refresh; later resumes then skip
        // setView until some other code sets it again.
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
    protected void onPressClick(View view) {
        switch (view.getId()) {
        case R.id.rl_professional:
            // The request code identifies this edit when its result comes back.
            startActivityForResult(new Intent(context, EditActivity.class)
                    .putExtra("title", getString(R.string.professional)),
                    Constant.REQUESTCODE_PROFESSIONAL);
            break;
        case R.id.rl_park:
            startActivity(new Intent(context, ChangeParkActivity.class));
            break;
        case R.id.rl_emotional:
            // Because of setCancelable(false) and setCanceledOnTouchOutside(false), neither back
            // nor a tap outside closes the sheet; the sheet closes only by picking an item.
            new ActionSheetDialog(context).builder().setCancelable(false)
                    .setCanceledOnTouchOutside(false).addSheetItem(getEmotionList())
                    .show();
            break;
        default:
            break;
        }
    }

    public void changeEmotion(final String emotion) {

        String createURL = "http://sns.api.example/sociality/app/sns/user/reviseBirthday.json";
        // The form parameters carry the chosen value together with the user's loginid and userid;
        // userid is converted to a string for the map.
        Map<String, String> map = new HashMap<String, String>();
        map.put("birthday", emotion);
        map.put("loginid", MyApplication.userInfo.getLoginid());
        map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));

        DataUtil.requestPost(context, createURL,
                Request.Method.POST,
                new DataUtil.OnRequestPostListener() {
                    @Override
                    public void onResponseSuccess(String responseString) {
                        // The toast and the refresh flag come before parsing, so they take effect
                        // even if parsing throws.
                        CommonUtil.showToast(context, R.string.change_success);
                        Constant.CIRCLE_FRAGMENT_REFRESH = true;
                        // The anonymous TypeToken subclass keeps the full generic type, so Gson
                        // can build ValidateEntity<Users> rather than a raw type.
                        ValidateEntity<Users> validateEntity = gson.fromJson(
                                responseString,
                                new TypeToken<ValidateEntity<Users>>() {
                                }.getType());
                        Users user = validateEntity.getEntity();
                        // Stores the emotion that the server returned, not the local choice, in
                        // the shared user info.
                        MyApplication.userInfo.setEmotion(user.getEmotion());

                    }

                    // The failure, no-network and server-error callbacks are empty, so nothing on
                    // screen or in userInfo is changed on those paths.
                    @Override
                    public void onResponseFail(VolleyError volleyError) {

                    }

                    @Override
                    public void noNetwork() {

                    }

                    @Override
                    public void onResponseServerFail(String code, String serverMsg) {

                    }
                }, map);

    }

    /**
     * Builds one black sheet item per entry of CommonUtils.getEmotionList(), in that order.
     * Tapping an item shows it in tv_emotional and saves it through changeEmotion.
     */
    public List<SheetItem> getEmotionList() {

        List<SheetItem> sheetItems = new ArrayList<SheetItem>();
        // Each item captures its own final string; the which argument of onClick is not used, so
        // the item's text alone decides the value sent.
        for (final String string : CommonUtils.getEmotionList()) {
            SheetItem item = new SheetItem(string, ActionSheetDialog.SheetItemColor.Black,
                    new ActionSheetDialog.OnSheetItemClickListener() {
                        @Override
                        public void onClick(int which) {
                            // The label changes at once, before the outcome of the request is
                            // known.
                            tv_emotional.setText(string);
                            changeEmotion(string);
                        }
                    });
            sheetItems.add(item);
        }

        return sheetItems;
    }
}
