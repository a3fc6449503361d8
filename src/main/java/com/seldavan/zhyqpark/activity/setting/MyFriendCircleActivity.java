/*
 * Lists the current user's own circle posts in a paged, pull-to-refresh list, and lets the user
 * open or delete a post. getMyFriendListData requests the page in currentPage, and parseJson
 * appends it to allparkfriendinfos, the same list the adapter displays. Auto-load steps through
 * pages up to the server's pageCount, and refreshList sets isClearList so the next page replaces
 * the list. A long press asks for confirmation before deleting on the server; on success the post
 * is removed locally, and a shared refresh flag is set for the circle screen.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.AutoLoadListener;
import com.seldavan.zhyqpark.activity.friendcircle.FriendCircleDetailActivity;
import com.seldavan.zhyqpark.adapter.DynamicAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Parkfriendinfo;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：我的朋友圈页面
 */
public class MyFriendCircleActivity extends BaseActivity {

    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.chat_swipe_layout)
    private SwipeRefreshLayout chat_swipe_layout;
    @ViewInject(R.id.rl_no_data)
    private LinearLayout rl_no_data;

    /**
     * Paging works as in the collection screen: pages are 1-based, and pageCount stays 1 until a
     * response carries page info.
     */
    private int pageSize = 10;
    private int currentPage = 1;
    private int pageCount = 1;
    /**
     * Consumed only by a successful parseJson, so a failed refresh keeps the old posts.
     */
    private boolean isClearList = false;

    private DynamicAdapter adapter;
    private List<Parkfriendinfo> parkfriendinfos;
    /**
     * Shared by the adapter and the click handlers, so a list position maps directly to an index
     * here.
     */
    private List< Parkfriendinfo> allparkfriendinfos = new ArrayList< Parkfriendinfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_my_friend_circle);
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
        barTitle.setText(R.string.my_friend_circle);
    }

    @Override
    protected void setViewsValue() {
        // The adapter is built on the master list, so removing or appending items followed by
        // notifyDataSetChanged updates the screen.
        adapter = new DynamicAdapter(context, allparkfriendinfos);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, FriendCircleDetailActivity.class);
                // The post object itself is passed as an extra, so its type must be serializable
                // or parcelable for this putExtra overload.
                Parkfriendinfo parkfriendinfo = allparkfriendinfos.get(position);
                intent.putExtra("parkfriendinfo",parkfriendinfo);
                startActivity(intent);
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final Parkfriendinfo parkfriendinfo = allparkfriendinfos.get(position);
                // The confirmation dialog captures the post now, so it still deletes the right
                // post even if the list changes before the user confirms.
                DialogUtil.showSimpleDialog(context, "确定删除该动态？", new DialogUtil.DialogClickListener() {
                    @Override
                    public void onPositive() {
                        deleteFriendCircle(parkfriendinfo);
                    }

                    @Override
                    public void onNegative() {

                    }
                });

                // Returning true consumes the long press, so the item-click handler does not also
                // open the detail screen.
                return true;
            }
        });

        listview.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {

            @Override
            public void execute(String message) {
                // Unlike the collection screen, reaching the last page shows a toast on each
                // further scroll to the end.
                if (currentPage < pageCount) {
                    currentPage++;
                    //load more
                    getMyFriendListData();
                } else {
                    CommonUtil.showToast(context, R.string.the_last_data);
                }
            }
        }));

        chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        chat_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        // The initial page-1 load runs after all listeners are attached.
        getMyFriendListData();
    }

    /**
     * Resets paging and flags a clear; the old posts stay visible until the reload succeeds.
     */
    public void refreshList() {
        isClearList = true;
        currentPage = 1;

        getMyFriendListData();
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
     * GET request for the user's posts at currentPage; the HUD shown here is dismissed only in the
     * success path.
     */
    public void getMyFriendListData() {
        SimpleHUD.showLoadingMessage(context, getString(R.string.loading), true);
        String url = "http://api.example/sociality/app/sns/dynamic/findMeParkinfo.json?userid=" +
                MyApplication.userInfo.getUserid() + "&pageSize=" + pageSize + "&currentPage=" + currentPage;
        DataUtil.requestPost(context, url, Request.Method.GET, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String content) {
                SimpleHUD.dismiss();
                parseJson(content);
                refreshFinish();
            }

            @Override
            public void onResponseServerFail(String code, String msg) {
                refreshFinish();
                // This rolls back the auto-load increment so the same page is asked for on the
                // next scroll; page 1 is never reduced.
                if (currentPage > 1) currentPage--;
            }

            @Override
            public void onResponseFail(VolleyError e) {
                refreshFinish();
                if (currentPage > 1) currentPage--;
            }

            @Override
            public void noNetwork() {
                refreshFinish();
                if (currentPage > 1) currentPage--;
            }
        });
    }

    /**
     * Clears the list if a refresh is pending, appends the page, shows either the list or the
     * no-data view, and records pageCount when page info is present.
     */
    private void parseJson(String content) {
        if (true == isClearList) {
            allparkfriendinfos.clear();
            isClearList = false;
        }


        ValidateEntity<List<Parkfriendinfo>> validateEntity = gson.fromJson(content,
                new TypeToken<ValidateEntity<List<Parkfriendinfo>>>() {
                }.getType());
        parkfriendinfos = validateEntity.getEntity();

        // Posts are appended in arrival order, so the list grows page by page.
        allparkfriendinfos.addAll(parkfriendinfos);

        if (allparkfriendinfos != null && allparkfriendinfos.size() > 0) {
            rl_no_data.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.GONE);
            rl_no_data.setVisibility(View.VISIBLE);
        }

        // A response with no page info leaves pageCount unchanged.
        if (null != validateEntity.getPage()) {
            pageCount = validateEntity.getPage().getPageCount();
        }

        adapter.setMlist(allparkfriendinfos);
        adapter.notifyDataSetChanged();
    }

    /**
     * Stops the pull-to-refresh spinner only if it is running, so it is harmless after auto-load
     * or the first load.
     */
    public void refreshFinish() {
        if (chat_swipe_layout.isRefreshing()) {
            chat_swipe_layout.setRefreshing(false);
        }
    }

    /**
     * Deletes one post on the server; the local list changes only after the server confirms.
     */
    public void deleteFriendCircle(final Parkfriendinfo parkfriendinfo) {
        String url = "http://api.example/sociality/app/sns/dynamic/deleteMeinfo.json";
        Map<String, String> params = new HashMap<>();
        // friendid is turned into a string by concatenation because the parameter map holds only
        // strings.
        params.put("friendid", parkfriendinfo.getFriendid() + "");
        params.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));

        DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String content) {
                CommonUtil.showToast(context, R.string.delete_success);
                // Sets the shared refresh flag so another screen reading it knows its data
                // changed.
                Constant.CIRCLE_FRAGMENT_REFRESH = true;
                // The post is removed locally instead of reloading, so the current paging position
                // and the other loaded pages stay as they are.
                removeItem(parkfriendinfo);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onResponseFail(VolleyError e) {

            }

            @Override
            public void noNetwork() {

            }

            @Override
            public void onResponseServerFail(String code, String msg) {
                CommonUtil.showToast(context,msg);
            }
        }, params);
    }

    public void removeItem(Parkfriendinfo parkfriendinfo) {
        // Removal relies on the post's equals, and a null or absent post leaves the list
        // untouched.
        if (null != parkfriendinfo && allparkfriendinfos.contains(parkfriendinfo)) {
            allparkfriendinfos.remove(parkfriendinfo);
        }
    }

    @Override
    protected void onPressClick(View v) {
        // Item taps here go through the ListView listeners rather than onPressClick.
        switch (v.getId()) {
            default:
                break;
        }
    }
}
