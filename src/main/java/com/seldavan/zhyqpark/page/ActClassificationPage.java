/*
 * Shows a grid of activity categories fetched from the server, with pull-to-refresh to reload it.
 * initData binds the adapter, the item click and the refresh listener, then calls
 * getActTypeListData. A successful response is parsed into usersactivitytypes, handed to the
 * adapter, and the swipe spinner is stopped. Tapping a cell opens ClassificationListActivity with
 * the chosen Usersactivitytype as an extra. Each request asks for page currentPage, which
 * refreshList resets to 1 and nothing here increases.
 */
package com.seldavan.zhyqpark.page;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.service.ActActivity;
import com.seldavan.zhyqpark.activity.service.ClassificationListActivity;
import com.seldavan.zhyqpark.adapter.ActClassificationGridAdapter;
import com.seldavan.zhyqpark.base.BasePage;
import com.seldavan.zhyqpark.bean.Usersactivitytype;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.List;

public class ActClassificationPage extends BasePage {

	@ViewInject(R.id.gridview)
	private GridView gridview;
	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	/**
	 * Cast from the hosting Context in initView, so this page must be created with an ActActivity
	 * or initView throws ClassCastException.
	 */
	private ActActivity mActivity;
	private Gson gson = new Gson();
	/**
	 * Replaced wholesale by each successful parse; the item click indexes it by position, so it
	 * has to stay the same list the adapter was last given.
	 */
	private List<Usersactivitytype> usersactivitytypes;
	private int pageSize = 10;
	private int currentPage =1;
	/**
	 * Total pages reported by the server, copied in parseJson only when the response carries page
	 * info.
	 */
	private int pageCount =1;

	private ActClassificationGridAdapter adapter;
	private boolean isClearList = false;

	public ActClassificationPage(Context context) {
		super(context);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.page_act_classification, null);
		// Injection must run before initData, which uses gridview and chat_swipe_layout and would
		// hit null fields otherwise.
		ViewUtils.inject(this, view);
		mActivity = (ActActivity)context;
		return view;
	}

	@Override
	protected void processClick(View v) {

	}

	@Override
	public void initData() {

		// The adapter starts with whatever usersactivitytypes holds before any response; parseJson
		// later swaps in the parsed list via setMlist.
		adapter = new ActClassificationGridAdapter(context, usersactivitytypes);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position maps straight into usersactivitytypes because parseJson gave the
				// adapter that same list.
				mActivity.startActivity(
						new Intent(context, ClassificationListActivity.class)
						.putExtra("usersactivitytype", usersactivitytypes.get(position)));

			}
		});
		chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		chat_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}
		});
		// Initial load; getActTypeListData shows the loading HUD itself.
		getActTypeListData();
	}

	public void refreshList() {
		isClearList = true;
		currentPage = 1;
		getActTypeListData();
	}

	/**
	 * 获取活动分类信息
	 */
	public void getActTypeListData() {
		// The HUD is dismissed in onResponseSuccess.
		SimpleHUD.showLoadingMessage(context, context.getString(R.string.loading), true);
		// The query carries pageSize and currentPage, so the first load asks for page 1 with 10
		// items.
		String URL = "http://social.example/sociality/app/sns/atv/listAtvType.json?pageSize="+ pageSize+"&currentPage="+currentPage;
		// Callbacks arrive asynchronously; every outcome calls refreshFinish so a pull-to-refresh
		// spinner always stops.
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
			}

			@Override
			public void onResponseFail(VolleyError error) {
				refreshFinish();
			}

			@Override
			public void noNetwork() {
				refreshFinish();
			}
		});
	}

	private void parseJson(String jsonString) {
		if (isClearList) {
			isClearList = false;
		}
		// The anonymous TypeToken subclass keeps the generic type, so Gson builds a List of
		// Usersactivitytype inside ValidateEntity instead of untyped maps.
		ValidateEntity<List<Usersactivitytype>> tvEntity = gson.fromJson(jsonString, new TypeToken<ValidateEntity<List<Usersactivitytype>>>() {
		}.getType());
		usersactivitytypes = tvEntity.getEntity();
		// Page info is optional; without it pageCount keeps its previous value.
		if(tvEntity.getPage()!=null){
			pageCount= tvEntity.getPage().getPageCount();
		}
		// Setting the list alone doesn't redraw the grid; notifyDataSetChanged makes it rebuild
		// its cells.
		adapter.setMlist(usersactivitytypes);
		adapter.notifyDataSetChanged();
		// isLoadSuccess is inherited from BasePage and is set here only after a response has been
		// parsed.
		isLoadSuccess = true;
	}


	public void refreshFinish(){
		// Guarded so calls after the initial load, when no refresh gesture is active, change
		// nothing.
		if ( chat_swipe_layout.isRefreshing()) {
			chat_swipe_layout.setRefreshing(false);
		}
	}
}
