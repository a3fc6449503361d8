/*
 * Collects an album name and an optional description, then POSTs them with the logged-in user's id
 * to create an album. The action bar's right button is the submit control, and onPressClick checks
 * the input before calling submitAlbum. On success the screen raises the shared ALBUM_REFRESH flag
 * and finishes. Other outcomes only show a toast and keep the screen open.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.view.ClearEditText;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.HashMap;
import java.util.Map;

public class AlbumCreateActivity extends BaseActivity {
    @ViewInject(R.id.et_album_name)
    private ClearEditText et_album_name;
    @ViewInject(R.id.et_album_desc)
    private ClearEditText et_album_desc;

    @Override
    protected void onCreate(Bundle arg0) {
        // The layout is set before super.onCreate, and initView runs after it, because injection
        // looks for the views inside this layout.
        setContentView(R.layout.activity_album_create);
        super.onCreate(arg0);
        initView();
        initActionBar();
        setViewsValue();
    }

    @Override
    protected void initView() {
        // Fills the @ViewInject fields; until this runs, et_album_name and et_album_desc are null,
        // and onPressClick would fail on them.
        ViewUtils.inject(this);
    }

    @Override
    protected void initActionBar() {
        super.initActionBar();
        barTitle.setText(R.string.add_album);
        barRight.setText(getString(R.string.create));
        // Routes the right bar button to onPressClick through this activity's click handling.
        barRight.setOnClickListener(this);
    }

    @Override
    protected void setViewsValue() {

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
     * 创建相册
     *
     * @param albumname
     * @param albumdesc
     */
    public void submitAlbum(String albumname, String albumdesc) {
        SimpleHUD.showLoadingMessage(context, getString(R.string.submiting), true);
        String createURL = "http://sns.social.example/sociality/app/sns/album/createAlbum.json";
        Map<String, String> map = new HashMap<String, String>();
        map.put("albumname", albumname);
        // Reads the user id from the global MyApplication.userInfo, so a logged-in user must exist
        // before submitting.
        map.put("Userid", String.valueOf(MyApplication.userInfo.getUserid()));
        map.put("albumdesc", albumdesc);
        DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String response) {
                SimpleHUD.dismiss();
                CommonUtil.showToast(context, R.string.create_success);
                // Raises the static refresh flag before finishing.
                // AlbumPicListActivity.deleteAlbum sets the same flag after deleting an album.
                Constant.ALBUM_REFRESH = true;
                finish();
            }

            @Override
            public void onResponseServerFail(String code, String serverMsg) {
                CommonUtil.showToast(context, serverMsg);
            }

            @Override
            public void onResponseFail(VolleyError error) {
                CommonUtil.showToast(context, R.string.create_fail);
            }

            @Override
            public void noNetwork() {
                CommonUtil.showToast(context, R.string.network_error);
            }
        }, map);
    }


    @Override
    protected void onPressClick(View view) {
        switch (view.getId()) {
            case R.id.actionBar_right:
                // Both fields are trimmed first: a name of only spaces becomes "" and is rejected
                // by the check below, while an empty description is still sent as "".
                String name = et_album_name.getText().toString().trim();
                String desc = et_album_desc.getText().toString().trim();
                if (TextUtils.isEmpty(name)) {
                    CommonUtil.showToast(context, getString(R.string.input_album_name));
                    return;
                }
                submitAlbum(name, desc);
                break;

            default:
                break;
        }
    }


}
