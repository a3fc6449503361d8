/*
 * Lists the users who joined one activity in a paged grid, using the "activityid" intent extra,
 * and opens a user's profile screen when a cell is tapped. Paging runs on one shared state. The
 * scroll callback advances currentPage and requests the next page. A swipe refresh resets to page
 * 1 and flags the list for clearing. parseJson appends each page to allUsers, which backs the
 * adapter. Failures roll currentPage back so the same page is retried on the next scroll.
 */
package com.seldavan.zhyqpark.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.AutoLoadListener;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;
import com.seldavan.zhyqpark.adapter.ActUserListAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ActUserMoreListActivity
 * @Description: 活动参与人员列表页面
 */
public class ActUserMoreListActivity extends BaseActivity {
	@ViewInject(R.id.gridview)
	private GridView gridview;
	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	private List<Users> users;
	@ViewInject(R.id.ll_no_data)
	private LinearLayout ll_no_data;

	private ActUserListAdapter adapter;
	
	private int pageSize = 10;// 每页显示项
	private int currentPage = 1;// 当前页
	private int pageCount = 1;// 总页数
	/**
	 * True between refreshList and the next successful parseJson. A failed refresh leaves it set,
	 * so a later success still drops the old users.
	 */
	private boolean isClearList = false;
	private List<Users> allUsers = new ArrayList<Users>();

	private String activityid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_act_user_more);
		super.onCreate(savedInstanceState);
		initView();
		initActionBar();
		// initView's ViewUtils.inject must run first, because setViewsValue uses the injected
		// grid, swipe layout and no-data view.
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(context);
	}
	
	@Override
	protected void initActionBar() {
		super.initActionBar();
		barTitle.setText(R.string.act_all_user);

	}

	@Override
	protected void setViewsValue() {
		activityid = getIntent().getExtras().getString("activityid");
		adapter = new ActUserListAdapter(context, allUsers, R.layout.gridview_act_list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Users user = (Users) adapter.getItem(position);
				startActivity(new Intent(context,ChatUserInfoActivity.class)
				.putExtra("loginid", user.getLoginid()));
			}
		});
		gridview.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute(String url) {
				// Requests a new page only while currentPage < pageCount. With pageCount 2, page 1
				// leads to a request for page 2; at page 2, further scrolling does nothing. The
				// increment comes first because getUserListData reads currentPage into the URL.
				if (currentPage < pageCount) {
					currentPage++;
					getUserListData(activityid);
				}
			}

		}));
		
		chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright, 
			android.R.color.holo_green_light, android.R.color.holo_orange_light, 
			android.R.color.holo_red_light);
		chat_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}
		});
		// The HUD is shown here rather than inside getUserListData, so only this first load
		// displays it; scroll and refresh loads start without it.
		SimpleHUD.showLoadingMessage(context, context.getString(R.string.loading), true);
		getUserListData(activityid);
	}

	public void refreshList(){
		isClearList = true;
		currentPage = 1;
		getUserListData(activityid);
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
		default:
			break;
		}
	}

	// 活动参与人员列表数据
	public void getUserListData(String activityid) {
		String url = "http://sns.example/sociality/app/sns/atv/joinActivityUsers.json";
		String finalurl = url + "?activityid=" + activityid + "&pageSize=" + pageSize + "&currentPage=" + currentPage;
		DataUtil.requestPost(context, finalurl, Request.Method.GET, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String json) {
				SimpleHUD.dismiss();
				parseJson(json);
				refreshFinish(chat_swipe_layout);
			}

			@Override
			public void onResponseServerFail(String code, String errmsg) {
				refreshFinish(chat_swipe_layout);
				// Steps back the page advanced by the scroll callback so the failed page is
				// requested again next time; page 1 stays at 1.
				if (currentPage > 1) currentPage--;
			}

			@Override
			public void onResponseFail(VolleyError error) {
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
	
	private void parseJson(String json) {
		if (isClearList) {
			allUsers.clear();
			isClearList = false;
		}
			ValidateEntity<List<Users>> entityData = gson.fromJson(json,
					new TypeToken<ValidateEntity<List<Users>>>() {
					}.getType());
			users = entityData.getEntity();
			allUsers.addAll(users);
			showDataNotice();
			// Missing page info keeps the previous pageCount; its initial value of 1 means no
			// further pages are requested.
			if (entityData.getPage() != null) {
				pageCount = entityData.getPage().getPageCount();
			}
			adapter.setMlist(allUsers);
			adapter.notifyDataSetChanged();
	}

	public void showDataNotice() {
		// Checks the accumulated list, so an empty later page keeps the grid visible. The no-data
		// view appears only when no user has loaded at all.
		if (allUsers.size() <= 0) {
			ll_no_data.setVisibility(View.VISIBLE);
			gridview.setVisibility(View.GONE);
		} else {
			gridview.setVisibility(View.VISIBLE);
			ll_no_data.setVisibility(View.GONE);
		}
	}
}
