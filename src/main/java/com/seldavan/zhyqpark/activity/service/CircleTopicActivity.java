/*
 * Shows the topics of one circle as a paged list inside a scroll view, under a header that
 * describes the circle. The circle and its id arrive as intent extras, and setViewsValue wires the
 * listeners and starts the first fetch of page one. Every fetch goes through getTopicListData. Its
 * success path hands the JSON to parseJson, which appends to allcirclenotes, the same list the
 * adapter displays. Swipe-to-refresh, and returning after a topic was added, restart from page one
 * through isClearList, while scrolling to the bottom advances currentPage until it reaches
 * pageCount.
 */
package com.seldavan.zhyqpark.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.view.NoScrollListView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.ScrollViewAutoLoadListener;
import com.seldavan.zhyqpark.adapter.CircleTopicAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Circle;
import com.seldavan.zhyqpark.bean.Circlenote;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.ImageUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class CircleTopicActivity extends BaseActivity {
    @ViewInject(R.id.ll_bar_left)
    private LinearLayout ll_bar_left;
    @ViewInject(R.id.title)
    private TextView title;
    @ViewInject(R.id.iv_search)
    private ImageView iv_search;

    @ViewInject(R.id.chat_swipe_layout)
    private SwipeRefreshLayout chat_swipe_layout;
    @ViewInject(R.id.listview)
    private NoScrollListView listview;
    private CircleTopicAdapter adapter;
    @ViewInject(R.id.rl_create_topic)
    private RelativeLayout rl_create_topic;
    @ViewInject(R.id.scrollview)
    private ScrollView scrollview;
    @ViewInject(R.id.ll_main)
    private LinearLayout ll_main;
    @ViewInject(R.id.iv_bg)
    private SimpleDraweeView iv_bg;
    @ViewInject(R.id.iv_head)
    private SimpleDraweeView iv_head;
    @ViewInject(R.id.tv_name)
    private TextView tv_name;
    @ViewInject(R.id.tv_notice)
    private TextView tv_notice;
    @ViewInject(R.id.ll_no_data)
    private LinearLayout ll_no_data;
    @ViewInject(R.id.rl_top)
    private RelativeLayout rl_top;
    private Circle circle;

    private List<Circlenote> circlenotes;    //当前页的话题
    private List<Circlenote> allcirclenotes = new ArrayList<>();    //显示的所有信息
    /**
     * Set by refreshList and consumed by the next parseJson, which empties allcirclenotes once
     * before appending the fresh first page.
     */
    private boolean isClearList = false;
    private int pageSize = 10;
    /**
     * One-based page index sent with each request. It is incremented before a load-more fetch and
     * stepped back on any failure, so the same page is requested again.
     */
    private int currentPage = 1;
    /**
     * Total page count reported by the server. It starts at 1, so scrolling to the bottom only
     * shows the last-page toast until a response says there are more pages.
     */
    private int pageCount = 1;
    private String circleId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_circle_topic);
        super.onCreate(savedInstanceState);
        initView();
        setViewsValue();
    }

    @Override
    protected void initView() {
        ViewUtils.inject(this);
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    protected void setViewsValue() {
        ll_main.setFocusable(true);
        ll_main.setFocusableInTouchMode(true);
        ll_main.requestFocus();

        // circleId is read here so the check below can use it. setView later replaces it with the
        // circle's own id whenever a circle object is present.
        circleId = getIntent().getExtras().getString("circleId");
        circle = (Circle) getIntent().getExtras().getSerializable("circle");
        // The adapter receives the same list instance that parseJson fills, so appending and then
        // notifying is enough to show new rows.
        adapter = new CircleTopicAdapter(context, allcirclenotes, R.layout.listview_circle_topic);
        listview.setAdapter(adapter);

        scrollview.setOnTouchListener(new ScrollViewAutoLoadListener(new ScrollViewAutoLoadListener.AutoLoadCallBack() {
            @Override
            public void execute() {
                // With pageCount 3, a bottom scroll on page 2 fetches page 3, and the next one on
                // page 3 only shows the toast.
                if (currentPage >= pageCount) {
                    CommonUtil.showToast(context, "已经是最后一条数据了");
                } else {
                    currentPage++;
                    SimpleHUD.showLoadingMessage(context, getString(R.string.loading), false);
                    getTopicListData();
                }
            }
        }));
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Item positions index straight into allcirclenotes, the list behind the adapter.
                startActivity(new Intent(context, CircleTopicDetailActivity.class).putExtra("circlenote", allcirclenotes.get(position)).putExtra("circleId", circleId));
            }
        });
        chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        chat_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshList();
            }
        });

        ll_bar_left.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        rl_create_topic.setOnClickListener(this);

        // Only the literal id 51 hides the circle header and switches the title to the feedback
        // text. An empty id falls to the visible-header branch.
        if (!TextUtils.isEmpty(circleId) && circleId.equals("51")) {
            rl_top.setVisibility(View.GONE);
            title.setText(R.string.feedback);
        } else {
            rl_top.setVisibility(View.VISIBLE);
        }
        // The header is filled from the intent's circle right away. parseJson refills it from
        // server data once topics arrive.
        setView();
        getTopicListData();
    }

    public void setView() {
        if (circle != null) {
            circleId = circle.getCircleid();
            title.setText(circle.getCirclename());
            tv_name.setText(circle.getCirclename());
            tv_notice.setText(circle.getCircledes());
            ImageUtils.setPicImage(iv_bg, circle.getImagebackdrop());
            ImageUtils.setPicImage(iv_head, circle.getMinimage());
        }

    }

    public void refreshList() {
        // Resetting to page 1 without clearing now keeps the old rows on screen until the new
        // first page has arrived.
        isClearList = true;
        currentPage = 1;
        getTopicListData();
    }

    // 获取话题列表
    public void getTopicListData() {
        // The loading HUD is dismissed only on the success path below.
        SimpleHUD.showLoadingMessage(context, getString(R.string.loading), true);
        String url = "";
        url = "http://sns.app.example/sociality/app/sns/circle/note/getCirclenoteListPage.json?userid=" + MyApplication.userInfo.getUserid()
                + "&circleid=" + circleId + "&pageSize=" + pageSize + "&currentPage=" + currentPage;
        DataUtil.requestPost(context, url, Request.Method.GET, new DataUtil.OnRequestPostListener() {
            @Override
            public void onResponseSuccess(String result) {
                SimpleHUD.dismiss();
                parseJson(result);
                refreshFinish(chat_swipe_layout);
            }

            @Override
            public void onResponseServerFail(String exceptionCode, String msg) {
                refreshFinish(chat_swipe_layout);
                // Rolling back the increment made by the auto-load callback keeps currentPage on
                // the last page actually shown. At page 1 there is nothing to undo.
                if (currentPage > 1) currentPage--;
                CommonUtil.showToast(context, msg);
            }

            @Override
            public void onResponseFail(VolleyError error) {
                refreshFinish(chat_swipe_layout);
                if (currentPage > 1) currentPage--;
                CommonUtil.showToast(context, R.string.network_error);
            }

            @Override
            public void noNetwork() {
                refreshFinish(chat_swipe_layout);
                if (currentPage > 1) currentPage--;
                CommonUtil.showToast(context, R.string.network_error);
            }
        });
    }

    protected void parseJson(String result) {
        // Clearing happens here, after a successful response, so a refresh replaces the list in
        // one step instead of blanking it first.
        if (isClearList) {
            allcirclenotes.clear();
            isClearList = false;
        }

        // The anonymous TypeToken subclass keeps the generic type, so Gson builds a ValidateEntity
        // whose entity is a List of Circlenote.
        Type type = new TypeToken<ValidateEntity<List<Circlenote>>>() {
        }.getType();
        ValidateEntity<List<Circlenote>> validateEntity = gson.fromJson(result, type);

        //正常处理数据
        circlenotes = validateEntity.getEntity();
        // Without page info the previous pageCount is kept.
        if (validateEntity.getPage() != null) {
            pageCount = validateEntity.getPage().getPageCount();
        }
        // A null entity adds nothing, so the rows already shown stay.
        if (circlenotes != null) {
            allcirclenotes.addAll(circlenotes);
        }

        // The header is redrawn from the circle carried by the first topic. Because setView also
        // copies that circle's id into circleId, later requests use the server's id.
        if (allcirclenotes.size() > 0) {
            circle = allcirclenotes.get(0).getCircle();
            setView();
            ll_no_data.setVisibility(View.GONE);
        } else {
            ll_no_data.setVisibility(View.VISIBLE);
        }
        // setMlist receives the same list the adapter was built with, so notifyDataSetChanged
        // alone redraws the rows.
        adapter.setMlist(allcirclenotes);
        adapter.notifyDataSetChanged();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The static flag is cleared after the reload, so a pending add triggers one refresh on
        // the next resume only.
        if (Constant.ADD_NEW_TOPIC) {
            refreshList();
            Constant.ADD_NEW_TOPIC = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onPressClick(View v) {
        // Receives the clicks registered with this in setViewsValue.
        switch (v.getId()) {
            case R.id.ll_bar_left:
                finish();
                break;
            case R.id.rl_create_topic:
                // The id is passed under the lowercase key circleid, unlike the circleId key given
                // to the detail screen.
                startActivity(new Intent(context, CircleTopicAddActivity.class).putExtra("circleid", circleId));
                break;
        }
    }
}
