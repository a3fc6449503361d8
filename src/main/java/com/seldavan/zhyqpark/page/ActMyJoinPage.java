/*
 * Shows the activities the user has joined, paged and accumulated like the other activity lists,
 * and lets a long press cancel a sign-up. initData wires the adapter with the listview_my_act row
 * layout, a long-press action sheet, a click to ActDetailActivity, scroll auto-loading and
 * pull-to-refresh, then loads page 1. Every request shows the loading HUD; success dismisses it,
 * parses, and stops the spinner, while failures roll currentPage back. Cancelling posts the
 * activity id and, on success, reloads from page 1 through refreshList, which flags the
 * accumulated list to be cleared by the next parse.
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

public class ActMyJoinPage extends BasePage {

	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	@ViewInject(R.id.ll_no_data)
	private LinearLayout ll_no_data;
	/**
	 * Cast from the hosting Context in initView, so this page must be created with a
	 * MyActActivity.
	 */
	private MyActActivity mActivity;
	private Gson gson = new Gson();
	private List<Usersactivity> usersactivities;
	private int pageSize = 10;
	private int currentPage =1;
	/**
	 * Total pages from the last response that had page info; auto-load stops once currentPage
	 * reaches it.
	 */
	private int pageCount =1;

	private MyActListAdapter adapter;
	private boolean isClearList = false;
	/**
	 * One list instance shared with the adapter; pages are appended here and both click handlers
	 * index it by position.
	 */
	private List<Usersactivity> allusersactivities = new ArrayList<Usersactivity>();

	public ActMyJoinPage(Context context) {
		super(context);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.page_act_my_join, null);
		ViewUtils.inject(this, view);
		mActivity = (MyActActivity)context;
		return view;
	}

	@Override
	protected void processClick(View v) {

	}

	@Override
	public void initData() {
		// Cleared in case initData runs again, so stale rows don't sit ahead of the fresh first
		// page.
		allusersactivities.clear();
		// The row layout resource is passed in so the adapter inflates listview_my_act for each
		// item.
		adapter = new MyActListAdapter(context, allusersactivities,R.layout.listview_my_act);
		listview.setAdapter(adapter);
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// The sheet's only entry; its label comes from act_cancel_signup_success and
				// tapping it calls cancelSignupAct.
				SheetItem sheetItem1 = new SheetItem(context.getString(R.string.act_cancel_signup_success), ActionSheetDialog.SheetItemColor.Black,
						new ActionSheetDialog.OnSheetItemClickListener() {
							@Override
							public void onClick(int which) {
								cancelSignupAct(allusersactivities.get(position).getActivityid());
							}
						});
				// A new sheet is built and shown on every long press.
				new ActionSheetDialog(context).builder()
						.setCancelable(false)
						.setCanceledOnTouchOutside(false)
						.addSheetItem(sheetItem1)
						.show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire and open the detail screen.
				return true;
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mActivity.startActivity(
						new Intent(context, ActDetailActivity.class)
				.putExtra("usersactivity", allusersactivities.get(position)));

			}
		});
		listview.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute(String items) {
				// Requests the next page only while pages remain: with currentPage 1 and pageCount
				// 2 it loads page 2, then stops.
				if (currentPage < pageCount) {
					currentPage++;
					getActListData();
				}
			}
		}));

		chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		chat_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}
		});
		// Loads page 1 with the clear flag set, replacing anything left in the list.
		refreshList();
		// Set as soon as the first request is sent, not when it returns; the failure callbacks set
		// it back to false.
		isLoadSuccess = true;
	}

	public void refreshList() {
		isClearList = true;
		currentPage = 1;
		getActListData();
	}

	/**
	 * 活动列表
	 */
	public void getActListData() {
		// Unlike ActLatestPage, the HUD appears for every request here, including scroll loads and
		// refreshes, and only success dismisses it.
		SimpleHUD.showLoadingMessage(context, context.getString(R.string.loading), true);
		String URL = "http://social.example/sociality/app/sns/atv/listMyJoin.json?pageSize=" + pageSize + "&currentPage=" + currentPage;
		DataUtil.requestPost(context, URL, Request.Method.GET, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String string) {
				SimpleHUD.dismiss();
				parseJson(string);
				refreshFinish();

			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				refreshFinish();
				isLoadSuccess = false;
				// Undoes the auto-load increment so the failed page is asked for again on the next
				// scroll; page 1 stays at 1.
				if (currentPage > 1) currentPage--;
			}

			@Override
			public void onResponseFail(VolleyError error) {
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

	private void parseJson(String jsonString) {
		// Clearing happens only when page 1 was requested through refreshList; later pages are
		// appended to what is already shown.
		if (isClearList) {
			allusersactivities.clear();
			isClearList = false;
		}

		ValidateEntity<List<Usersactivity>> entity = gson.fromJson(jsonString, new TypeToken<ValidateEntity<List<Usersactivity>>>() {
		}.getType());
		usersactivities = entity.getEntity();
		MyLog.i("usersactivities : "+usersactivities.size());
		allusersactivities.addAll(usersactivities);

		// With no joined activities after this page, the list is hidden and ll_no_data shown
		// instead.
		if (allusersactivities != null && allusersactivities.size() > 0) {
			ll_no_data.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.GONE);
			ll_no_data.setVisibility(View.VISIBLE);
		}

		// Missing page info leaves pageCount unchanged, so the auto-load bound stays as it was.
		if(entity.getPage()!=null){
			pageCount= entity.getPage().getPageCount();
		}
		MyLog.i("allusersactivities : "+allusersactivities.size());
		adapter.setMlist(allusersactivities);
		// Redraws the list from the shared instance after the append or clear.
		adapter.notifyDataSetChanged();
	}



	/**
	 * Sends activityid as a POST form parameter through the map passed to requestPost.
	 */
	private void cancelSignupAct(String activityid) {
		String URL = "http://social.example/sociality/app/sns/atv/deleteAtvJoin.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("activityid", activityid);
		DataUtil.requestPost(context, URL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String string) {
				// A successful cancel reloads from page 1, so the list reflects what the server
				// now returns.
				refreshList();

			}

			@Override
			public void onResponseServerFail(String code, String serverMsg) {

			}

			@Override
			public void onResponseFail(VolleyError error) {

			}

			@Override
			public void noNetwork() {

			}
		}, map);
	}

	public void refreshFinish(){
		// Guarded so loads started by scrolling or a cancel, with no refresh gesture active, leave
		// the layout untouched.
		if ( chat_swipe_layout.isRefreshing()) {
			chat_swipe_layout.setRefreshing(false);
		}
	}
}
