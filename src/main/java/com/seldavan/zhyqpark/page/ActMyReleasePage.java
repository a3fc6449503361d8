/*
 * Shows a paged list of activities fetched from the server, with pull-to-refresh, automatic
 * loading of further pages on scroll, and deletion of a row after a long press. initData wires the
 * list, its click, long-click and scroll listeners and the refresh layout, then calls refreshList,
 * which resets paging and fetches page one. Each fetch goes through getActListData; a successful
 * response is parsed in parseJson, which appends rows to allusersactivities, the one list shared
 * by the adapter and the click handlers. A successful deleteAct reloads from page one.
 */
package com.seldavan.zhyqpark.page;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.fun.dialog.ActionSheetDialog;
import com.welvenix.flduilibrary.fun.dialog.SheetItem;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.AutoLoadListener;
import com.seldavan.zhyqpark.activity.service.ActDetailActivity;
import com.seldavan.zhyqpark.activity.setting.MyActActivity;
import com.seldavan.zhyqpark.adapter.MyActListAdapter;
import com.seldavan.zhyqpark.base.BasePage;
import com.seldavan.zhyqpark.bean.Usersactivity;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActMyReleasePage extends BasePage {

    @ViewInject(R.id.listview)
    private ListView listview;

    @ViewInject(R.id.chat_swipe_layout)
    private SwipeRefreshLayout chat_swipe_layout;

    @ViewInject(R.id.ll_no_data)
    private LinearLayout ll_no_data;

    private MyActListAdapter adapter;

    private MyActActivity mActivity;

    private Gson gson = new Gson();

    private List<Usersactivity> usersactivities;

    /**
     * Number of rows requested per page; sent as the pageSize query parameter.
     */
    private int pageSize = 10;

    /**
     * 1-based page number sent with the next request; moved forward by the scroll callback and
     * moved back by one when that request fails.
     */
    private int currentPage = 1;

    /**
     * Total pages reported by the last parsed response; it stays 1 until a response carries page
     * info, so no further page is requested before then.
     */
    private int pageCount = 1;

    /**
     * Set by refreshList and consumed by parseJson, so the next parsed response replaces the rows
     * instead of appending; it stays set until a response is actually parsed.
     */
    private boolean isClearList = false;

    /**
     * Holds every page loaded since the last refresh; the same instance is given to the adapter
     * and indexed by the click handlers, so list positions match its indexes.
     */
    private List<Usersactivity> allusersactivities = new ArrayList<Usersactivity>();

    public ActMyReleasePage(Context context) {
        super(context);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.page_act_my_release, null);
        ViewUtils.inject(this, view);
        // The hosting context must be a MyActActivity, or this cast throws.
        mActivity = (MyActActivity) context;
        return view;
    }

    @Override
    public void initData() {
        // Clearing first means a repeated initData starts from an empty list before the new
        // adapter is bound.
        allusersactivities.clear();
        adapter = new MyActListAdapter(context, allusersactivities, R.layout.listview_my_act);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped row's object is passed to the detail screen under the "usersactivity"
                // extra.
                mActivity.startActivity(new Intent(context, ActDetailActivity.class)
                        .putExtra("usersactivity", allusersactivities.get(position)));
            }
        });

        listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                SheetItem item = new SheetItem(context.getString(R.string.act_delete),
                        ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int witch) {
                        // The position is captured when the sheet opens, so the delete uses the id
                        // of the row that was long-pressed.
                        deleteAct(allusersactivities.get(position).getActivityid());
                    }
                });
                // The sheet cannot be cancelled by the back key or by a touch outside it.
                new ActionSheetDialog(context).builder().setCancelable(false)
                        .setCanceledOnTouchOutside(false).addSheetItem(item).show();
                // Returning true consumes the long press so the normal item click does not also
                // fire.
                return true;
            }
        });

        listview.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {

            @Override
            public void execute(String url) {
                // The callback ignores its url argument. Example: with pageCount 3 and currentPage
                // 2 the page becomes 3 and is requested; at page 3 nothing happens.
                if (currentPage < pageCount) {
                    currentPage++;
                    getActListData();
                }
            }
        }));

        chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light,
                android.R.color.holo_orange_light, android.R.color.holo_red_light);
        chat_swipe_layout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        refreshList();
                    }
                });
        // First load of page one when the page's data is initialised.
        refreshList();
    }

    public void refreshList() {
        isClearList = true;
        currentPage = 1;
        getActListData();
    }

    public void getActListData() {
        // The loading HUD is shown on every fetch, including load-more, and is dismissed only in
        // the success callback.
        SimpleHUD.showLoadingMessage(context, context.getString(R.string.loading), true);
        String url = "http://sns.example/sociality/app/sns/atv/findMeActivity.json?pageSize=" + pageSize + "&currentPage="
                + currentPage;
        // Despite the helper's name the request goes out as GET, with paging carried in the query
        // string.
        DataUtil.requestPost(context, url, Request.Method.GET,
                new DataUtil.OnRequestPostListener() {

                    @Override
                    public void onResponseSuccess(String response) {
                        SimpleHUD.dismiss();
                        parseJson(response);
                        refreshFinish();
                    }

                    @Override
                    public void onResponseServerFail(String resultCode, String msg) {
                        refreshFinish();
                        // Undoes the load-more increment so the same page is asked for again on
                        // the next scroll; page 1 is never decremented.
                        if (currentPage > 1) currentPage--;
                    }

                    @Override
                    public void onResponseFail(VolleyError volleyError) {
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

    private void parseJson(String response) {
        // A refresh empties the accumulated rows here, on success, so a failed refresh leaves the
        // old rows visible.
        if (isClearList) {
            allusersactivities.clear();
            isClearList = false;
        }
        ValidateEntity<List<Usersactivity>> entity = gson.fromJson(
                response,
                new TypeToken<ValidateEntity<List<Usersactivity>>>() {
                }.getType());
        usersactivities = entity.getEntity();

        MyLog.i("usersactivities : " + usersactivities.size());

        allusersactivities.addAll(usersactivities);

        // An empty result after a refresh hides the list and shows the no-data placeholder.
        if (allusersactivities != null && allusersactivities.size() > 0) {
            ll_no_data.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.GONE);
            ll_no_data.setVisibility(View.VISIBLE);
        }

        // When the response has no page info the previous pageCount is kept.
        if (entity.getPage() != null) {
            pageCount = entity.getPage().getPageCount();
        }
        MyLog.i("allusersactivities : " + allusersactivities.size());
        adapter.setMlist(allusersactivities);
        adapter.notifyDataSetChanged();
        // isLoadSuccess is inherited from BasePage and is set only after a response has been
        // parsed.
        isLoadSuccess = true;
    }

    public void refreshFinish() {
        // Only stops the spinner when a pull-to-refresh is running, since loads started otherwise
        // have none.
        if (chat_swipe_layout.isRefreshing()) {
            chat_swipe_layout.setRefreshing(false);
        }
    }

    @Override
    protected void processClick(View v) {

    }

    /**
     * Posts the id as the "activityid" form parameter. Success reloads from page one so the
     * removed row disappears and paging restarts; a server failure shows its message as a toast,
     * and network errors are ignored.
     */
    private void deleteAct(String id) {
        String url = "http://sns.example/sociality/app/sns/atv/deleteAtv.json";
        Map<String, String> param = new HashMap<String, String>();
        param.put("activityid", id);
        DataUtil.requestPost(
                context,
                url,
                Request.Method.POST,
                new DataUtil.OnRequestPostListener() {

                    @Override
                    public void onResponseSuccess(String response) {
                        refreshList();
                    }

                    @Override
                    public void onResponseServerFail(String resultCode, String msg) {
                        CommonUtil.showToast(context, msg);
                    }

                    @Override
                    public void onResponseFail(VolleyError volleyError) {
                    }

                    @Override
                    public void noNetwork() {
                    }
                }, param);
    }

}
