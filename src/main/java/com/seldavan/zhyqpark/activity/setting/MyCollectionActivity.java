/*
 * Shows the current user's saved items (other users' info, activities and circle posts) in a
 * paged, pull-to-refresh list with an in-page text filter. getMyCollectData fetches one page for
 * currentPage, and parseJson appends it to alluserscollect, which is the single list the adapter
 * and the search filter both read. Scrolling to the end advances currentPage while it is below the
 * server-reported pageCount. Refreshing, or a successful cancel, sets isClearList and resets to
 * page 1 so the next parsed page replaces the list. A long press opens a one-item sheet whose
 * action removes the item from the collection on the server and then reloads.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.fun.dialog.ActionSheetDialog;
import com.welvenix.flduilibrary.fun.dialog.SheetItem;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.AutoLoadListener;
import com.seldavan.zhyqpark.adapter.MyCollectListAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.UserTypeCollection;
import com.seldavan.zhyqpark.bean.Usersactivity;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 描述：我的收藏页面
 */
public class MyCollectionActivity extends BaseActivity {

    /**
     * Each view field is null until ViewUtils.inject runs in initView, so setViewsValue must not
     * run before it.
     */
    @ViewInject(R.id.listview)
    private ListView listview;
    @ViewInject(R.id.chat_swipe_layout)
    private SwipeRefreshLayout chat_swipe_layout;
    @ViewInject(R.id.ll_no_data)
    private LinearLayout ll_no_data;
    @ViewInject(R.id.ll_notice)
    private LinearLayout ll_notice;
    /**
     * rl_input holds the search box and tv_cancle, and it takes ll_notice's place when ll_notice
     * is tapped; onPressClick toggles the two.
     */
    @ViewInject(R.id.rl_input)
    private RelativeLayout rl_input;
    @ViewInject(R.id.et_input)
    private EditText et_input;
    @ViewInject(R.id.tv_cancle)
    private TextView tv_cancle;
    @ViewInject(R.id.rl_edit)
    private RelativeLayout rl_edit;

    private MyCollectListAdapter adapter;

    /**
     * Page size sent to the server; each successful load appends at most this many items.
     */
    private int pageSize = 10;
    /**
     * currentPage is 1-based and is always the page most recently requested; the failure callbacks
     * step it back so the same page is asked for again.
     */
    private int currentPage = 1;
    /**
     * Starts at 1 so auto-load does nothing until a response with page info arrives, since
     * currentPage < pageCount is then false.
     */
    private int pageCount = 1;
    /**
     * Set by refreshList and cleared only in parseJson, so the old list stays on screen until a
     * reload succeeds.
     */
    private boolean isClearList = false;
    /**
     * Accumulates every page loaded so far; the adapter normally shows this exact list, and the
     * search filter reads from it.
     */
    private List<UserTypeCollection> alluserscollect = new ArrayList<UserTypeCollection>();
    /**
     * Holds only the entity list from the most recent response.
     */
    private List<UserTypeCollection> userscollect;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before injection, and initView runs before initActionBar and
        // setViewsValue because both use injected or inflated views.
        setContentView(R.layout.activity_my_collection);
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
        barTitle.setText(R.string.collection);
    }

    @Override
    protected void setViewsValue() {
        // The adapter starts on the shared master list, so appending to alluserscollect and
        // calling notifyDataSetChanged is enough to show new pages.
        adapter = new MyCollectListAdapter(context, alluserscollect, R.layout.listview_my_collection);
        adapter.setOnCollectLongClickListener(new MyCollectListAdapter.OnCollectLongClickListener() {
            @Override
            public void onLongClick(View v,final UserTypeCollection userTypeCollection) {
                SheetItem item = new SheetItem(getString(R.string.act_cancel_success),
                        ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
                    @Override
                    public void onClick(int which) {
                        // The type string picks which cancel call to make; type "2" goes to the
                        // activity cancel, and any other type falls through to the circle-post
                        // check.
                        if ("1".equals(userTypeCollection.getType())) {

                        } else if ("2".equals(userTypeCollection.getType())) {
                            //取消活动收藏
                            Usersactivity usersactivity = userTypeCollection.getUsersactivity();
                            // An activity-type entry with no activity object is skipped rather
                            // than sending a request without an id.
                            if(usersactivity!=null) {
                                cancelCollectAct(usersactivity.getActivityid());
                            }
                        } else if (userTypeCollection.getCirclenote() != null) {
                            //取消帖子收藏
                            cancelCollect("http://api.example/sociality/app/sns/collect/cancelnoteCollect.json", userTypeCollection.getCirclenote().getNoteid());
                        }
                    }
                });
                // Cancelling is turned off both in general and for touches outside the sheet, and
                // the sheet has only the single item.
                new ActionSheetDialog(context)
                        .builder()
                        .setCancelable(false)
                        .setCanceledOnTouchOutside(false)
                        .addSheetItem(item)
                        .show();
            }
        });
        listview.setAdapter(adapter);
        // AutoLoadListener calls execute when the list is scrolled to its end; it does not fetch
        // by itself.
        listview.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {

            @Override
            public void execute(String message) {
                // With pageCount 3 and currentPage 2, this moves to page 3 and fetches; once
                // currentPage is 3, further scrolling does nothing.
                if (currentPage < pageCount) {
                    currentPage++;
                    getMyCollectData();
                }
            }
        }));

        chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        chat_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pulling down restarts from page 1 and replaces, rather than appends to, the
                // loaded items.
                refreshList();
            }
        });

        et_input.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Clearing the box, including through tv_cancle, puts the adapter back on the full
                // master list.
                if (TextUtils.isEmpty(s)) {

                    adapter.setMlist(alluserscollect);
                    adapter.notifyDataSetChanged();
                } else {
                    // Each keystroke builds a new filtered list from the full master list, so
                    // deleting characters widens the results again.
                    adapter.setMlist(getSearchData(s.toString()));
                    adapter.notifyDataSetChanged();

                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        ll_notice.setOnClickListener(this);
        tv_cancle.setOnClickListener(this);

        // The first load runs once all listeners are in place, with currentPage still 1.
        getMyCollectData();
    }

    /**
     * The reset flag is set before fetching so that parseJson clears the old items only when the
     * new page actually arrives.
     */
    public void refreshList() {
        isClearList = true;
        currentPage = 1;
        getMyCollectData();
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
     * Returns the master-list items whose first non-null payload (info, then activity, then circle
     * post) matches searchStr. A payload matches on its user's name or login id, or else on the
     * message or title text. Matching uses case-sensitive substring checks, and items with none of
     * the three payloads are never included.
     */
    public List<UserTypeCollection> getSearchData(String searchStr) {
        List<UserTypeCollection> list = new ArrayList<UserTypeCollection>();
        for (UserTypeCollection u : alluserscollect) {
            if (u.getInfo() != null) {
                // Any one of the user name, login id, or message is enough to add the item, and it
                // is added once at most.
                if(u.getInfo().getUser().getName().contains(searchStr)||
                u.getInfo().getUser().getLoginid().contains(searchStr)) {
                    list.add(u);
                } else if (u.getInfo().getMessage().contains(searchStr)) {
                    list.add(u);
                }
            } else if (u.getUsersactivity() != null) {
                if(u.getUsersactivity().getUser().getName().contains(searchStr)||
                        u.getUsersactivity().getUser().getLoginid().contains(searchStr)) {
                    list.add(u);
                } else if (u.getUsersactivity().getActivitytitle().contains(searchStr)) {
                    list.add(u);
                }
            } else if (u.getCirclenote() != null) {
                if(u.getCirclenote().getUser().getName().contains(searchStr)||
                        u.getCirclenote().getUser().getLoginid().contains(searchStr)) {
                    list.add(u);
                } else if (u.getCirclenote().getTitle().contains(searchStr)) {
                    list.add(u);
                }
            }
        }
        return list;
    }

    /**
     * Fetches the page given by currentPage and pageSize for the logged-in user, showing a loading
     * HUD until success.
     */
    public void getMyCollectData() {
        SimpleHUD.showLoadingMessage(context, getString(R.string.loading), true);
        String url = "http://api.example/sociality/app/sns/collect/getUsersCollectListPage.json?Userid=" +
                MyApplication.userInfo.getUserid() + "&pageSize=" + pageSize + "&currentPage=" + currentPage;
        // The listener type is shared with POST calls, but this request is sent as GET with its
        // parameters in the URL.
        DataUtil.requestPost(context, url, Request.Method.GET, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String content) {
                // The HUD is dismissed before parsing, so the loading indicator is gone even while
                // the list is being rebuilt.
                SimpleHUD.dismiss();
                parseJson(content);

                refreshFinish(chat_swipe_layout);
            }

            @Override
            public void onResponseServerFail(String code, String msg) {
                refreshFinish(chat_swipe_layout);
                // This undoes the increment made by auto-load so the next scroll retries the same
                // page; page 1 never goes below 1.
                if (currentPage > 1) currentPage--;
            }

            @Override
            public void onResponseFail(VolleyError e) {
                refreshFinish(chat_swipe_layout);
                if (currentPage > 1) currentPage--;
            }

            @Override
            public void noNetwork() {
                refreshFinish(chat_swipe_layout);
                if (currentPage > 1) currentPage--;
            }
        });
    }

    /**
     * Merges one response into the master list, updates the empty-state views and pageCount, and
     * points the adapter back at the full list.
     */
    private void parseJson(String content) {
        // A pending refresh empties the list here, right before the new page is added, so the list
        // is never shown empty while a request is still pending.
        if (true == isClearList) {
            alluserscollect.clear();
            isClearList = false;
        }


        ValidateEntity<List<UserTypeCollection>> validateEntity = gson.fromJson(content,
                new TypeToken<ValidateEntity<List<UserTypeCollection>>>() {
                }.getType());
        userscollect = validateEntity.getEntity();

        // New items are appended, so page order in the list follows the order in which responses
        // arrive.
        alluserscollect.addAll(userscollect);

        // When the merged list is empty, the no-data layout replaces the list view.
        if (alluserscollect != null && alluserscollect.size() > 0) {
            ll_no_data.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.GONE);
            ll_no_data.setVisibility(View.VISIBLE);
        }

        // pageCount keeps its previous value if the response has no page info.
        if (null != validateEntity.getPage()) {
            pageCount = validateEntity.getPage().getPageCount();
        }

        // This also drops any active search filter, because the adapter is reset to the full list
        // after each load.
        adapter.setMlist(alluserscollect);
        adapter.notifyDataSetChanged();
    }

    /**
     * 取消收藏活动
     * @param activityid
     */
    private void cancelCollectAct(String activityid) {
        cancelCollect("http://api.example/sociality/app/sns/collect/cancelActivityCollect.json", activityid);
    }

    /**
     * 取消收藏（活动或帖子）
     * @param url 取消收藏的接口
     * @param id 活动或帖子的id
     */
    private void cancelCollect(String url, String id) {
        // The server takes the item id plus the current user's id as form parameters.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("Userid", String.valueOf(MyApplication.userInfo.getUserid()));

        DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String content) {
                CommonUtil.showToast(context, R.string.act_cancel_success);
                // After a successful cancel the whole list is reloaded from page 1 instead of
                // removing the item locally.
                refreshList();
            }

            @Override
            public void onResponseServerFail(String code, String msg) {
                // Only server-reported failures show a message; network errors and a missing
                // connection leave the list unchanged and show nothing.
                CommonUtil.showToast(context, msg);
            }

            @Override
            public void onResponseFail(VolleyError e) {

            }

            @Override
            public void noNetwork() {

            }
        }, params);
    }

    @Override
    protected void onPressClick(View v) {
        // Tapping ll_notice swaps it for the search row; tv_cancle swaps back.
        switch (v.getId()) {
            case R.id.ll_notice:
                ll_notice.setVisibility(View.GONE);
                rl_input.setVisibility(View.VISIBLE);
                break;
            case R.id.tv_cancle:
                ll_notice.setVisibility(View.VISIBLE);
                rl_input.setVisibility(View.GONE);
                // Clearing the text fires the TextWatcher, which puts the full list back in the
                // adapter.
                et_input.setText("");
                break;
            default:
                break;
        }
    }
}
