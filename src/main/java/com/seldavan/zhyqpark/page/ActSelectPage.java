/*
 * Shows a paged list of activities from the server with pull-to-refresh and scroll-triggered
 * loading of further pages. initData binds allusersactivities to the adapter, wires click, scroll
 * and refresh listeners, shows the loading HUD and fetches page one. getActListData builds the
 * paged request and hands a successful response to parseJson, which replaces or extends the shared
 * list and records the page count. onResume reloads once when the static ADD_NEW_ACT flag is set.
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
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.AutoLoadListener;
import com.seldavan.zhyqpark.activity.service.ActActivity;
import com.seldavan.zhyqpark.activity.service.ActDetailActivity;
import com.seldavan.zhyqpark.adapter.ActSelectAdapter;
import com.seldavan.zhyqpark.base.BasePage;
import com.seldavan.zhyqpark.bean.Usersactivity;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class ActSelectPage extends BasePage {

    @ViewInject(R.id.listview)
    private ListView listview;

    @ViewInject(R.id.ll_no_data)
    private LinearLayout ll_no_data;

    @ViewInject(R.id.chat_swipe_layout)
    private SwipeRefreshLayout chat_swipe_layout;

    private ActSelectAdapter adapter;

    private List<Usersactivity> usersactivities;

    private ActActivity mActivity;

    private Gson gson = new Gson();

    private int pageSize = 10;

    /**
     * 1-based page sent with the next request; rolled back by one when a load-more request fails.
     */
    private int currentPage = 1;

    /**
     * Total pages from the last parsed response; while it is 1, scrolling requests nothing more.
     */
    private int pageCount = 1;

    /**
     * Set by refreshList and consumed by parseJson so the rows are replaced on the next parsed
     * response.
     */
    private boolean isClearList = false;

    /**
     * Every page loaded since the last refresh; shared with the adapter and indexed by the click
     * handler, so positions match.
     */
    private List<Usersactivity> allusersactivities = new ArrayList<Usersactivity>();

    public ActSelectPage(Context context) {
        super(context);
    }

    @Override
    protected View initView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.page_act_select, null);
        ViewUtils.inject(this, view);
        // The hosting context must be an ActActivity, or this cast throws.
        mActivity = (ActActivity) context;
        return view;
    }

    @Override
    public void initData() {
        allusersactivities.clear();
        adapter = new ActSelectAdapter(context, allusersactivities);
        listview.setAdapter(adapter);
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The tapped row is passed to the detail screen under the "usersactivity" extra.
                mActivity.startActivity(new Intent(context, ActDetailActivity.class)
                        .putExtra("usersactivity", allusersactivities.get(position)));
            }
        });

        listview.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {

            @Override
            public void execute(String url) {
                // The url argument is ignored. Example: with pageCount 4 and currentPage 3 the
                // page becomes 4 and is requested; at 4 nothing happens.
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

        // The first load calls getActListData directly; currentPage is still 1 and isClearList is
        // false, so rows are appended to the empty list.
        SimpleHUD.showLoadingMessage(context, context.getString(R.string.loading), true);
        getActListData();
    }

    @Override
    public void onResume() {
        // ADD_NEW_ACT is a static flag also checked by ActNearPage; whichever page resumes first
        // reloads and clears it.
        if (Constant.ADD_NEW_ACT) {
            refreshList();
            Constant.ADD_NEW_ACT = false;
        }
    }

    public void refreshList() {
        isClearList = true;
        currentPage = 1;
        getActListData();
    }

    public void getActListData() {
        String url = "http://sns.example/sociality/app/sns/atv/listChoiceAtv.json?pageSize=" + pageSize
                + "&currentPage=" + currentPage;
        // The HUD is dismissed only on success.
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
                        // A failure marks the load unsuccessful and undoes a load-more increment;
                        // page 1 is never decremented.
                        isLoadSuccess = false;
                        if (currentPage > 1) currentPage--;
                    }

                    @Override
                    public void onResponseFail(VolleyError volleyError) {
                        refreshFinish();
                        isLoadSuccess = false;
                        if (currentPage > 1) currentPage--;
                    }

                    @Override
                    public void noNetwork() {
                        refreshFinish();
                        isLoadSuccess = false;
                        if (currentPage > 1) currentPage--;
                    }
                });
    }

    private void parseJson(String response) {
        // The old rows are cleared only when a refresh's response has been parsed.
        if (isClearList) {
            allusersactivities.clear();
            isClearList = false;
        }
        ValidateEntity<List<Usersactivity>> entity = gson.fromJson(
                response,
                new TypeToken<ValidateEntity<List<Usersactivity>>>() {
                }.getType());
        usersactivities = entity.getEntity();

        allusersactivities.addAll(usersactivities);

        // With no rows the list is hidden and the no-data placeholder is shown.
        if (allusersactivities != null && allusersactivities.size() > 0) {
            ll_no_data.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        } else {
            listview.setVisibility(View.GONE);
            ll_no_data.setVisibility(View.VISIBLE);
        }

        // A response without page info keeps the previous pageCount.
        if (entity.getPage() != null) {
            pageCount = entity.getPage().getPageCount();
        }
        adapter.setMlist(allusersactivities);
        adapter.notifyDataSetChanged();
        isLoadSuccess = true;
    }

    @Override
    protected void processClick(View v) {

    }

    public void refreshFinish() {
        // Only a running pull-to-refresh spinner is stopped.
        if (chat_swipe_layout.isRefreshing()) {
            chat_swipe_layout.setRefreshing(false);
        }
    }
}
