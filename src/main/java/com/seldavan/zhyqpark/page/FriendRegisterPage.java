/*
 * Displays a paged list of users fetched by GET from the new-register endpoint, inside a
 * MakeFriendActivity. initData builds the adapter over allusers, makes item clicks open
 * ChatUserInfoActivity, wires scroll-to-end loading and pull-to-refresh, then requests page 1.
 * Each successful response goes through parseJson, which appends to allusers, or replaces its
 * contents after refreshList sets isClearList, and updates pageCount. refreshFinish stops the
 * refresh spinner after every response. currentPage is advanced before a request and stepped back
 * on failure, so a later scroll retries the same page.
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

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.AutoLoadListener;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;
import com.seldavan.zhyqpark.activity.service.MakeFriendActivity;
import com.seldavan.zhyqpark.adapter.FriendListAdapter;
import com.seldavan.zhyqpark.base.BasePage;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友管理
 */
public class FriendRegisterPage extends BasePage {

	private Gson gson = new Gson();
	private List<Users> users;
	private FriendListAdapter adapter;
	private int pageSize = 10;
	private int currentPage = 1;
	/**
	 * Total page count reported by the server; starting at 1 keeps scroll loading off until a
	 * response carrying page info arrives, since 1 < 1 is false.
	 */
	private int pageCount = 1;
	/**
	 * Set by refreshList so that the next successful parse empties allusers before appending, then
	 * reset.
	 */
	private boolean isClearList = false;
	/**
	 * The one list the adapter shows and that click positions index into; it is only appended to
	 * or cleared.
	 */
	private List<Users> allusers = new ArrayList<Users>();
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.rl_no_data)
	private LinearLayout rl_no_data;
	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	private MakeFriendActivity mActivity;

	public FriendRegisterPage(Context context) {
		super(context);
	}

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.page_friend_register, null);
		ViewUtils.inject(this, view);
		// The cast requires this page to be created with a MakeFriendActivity context; any other
		// context throws ClassCastException here.
		mActivity = (MakeFriendActivity) context;
		return view;
	}

	@Override
	public void initData() {
		adapter = new FriendListAdapter(context, allusers,
				R.layout.listview_friend_list, 1);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mActivity.startActivity(new Intent(
						context,
						ChatUserInfoActivity.class).putExtra("loginid",
						allusers.get(position).getLoginid()));
			}

		});

		listview.setOnScrollListener(new AutoLoadListener(
				new AutoLoadListener.AutoLoadCallBack() {

					@Override
					public void execute(String url) {
						// Loads another page only while pages remain: with pageCount 3, scrolling
						// to the end at page 3 does nothing.
						if (currentPage < pageCount) {
							currentPage++;
							getNewRegisterListData();
						}
					}

				}));

		chat_swipe_layout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		chat_swipe_layout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// 下拉刷新
						refreshList();
					}
				});

		getNewRegisterListData();
	}

	@Override
	protected void processClick(View v) {

	}

	/**
	 * 刷新列表
	 */
	public void refreshList() {
		// Old rows stay visible until the response arrives, because the clearing happens in
		// parseJson.
		isClearList = true;
		currentPage = 1;
		getNewRegisterListData();
	}

	/**
	 * 查詢注冊用户列表
	 */
	public void getNewRegisterListData() {
		SimpleHUD.showLoadingMessage(context,
				context.getString(R.string.loading), true);
		// For example, the second page gives the query pageSize=10&currentPage=2.
		String url = Constant.getNewRegisterListUrl() + "?" + "pageSize="
				+ pageSize + "&" + "currentPage=" + currentPage;
		DataUtil.requestPost(context, url, Method.GET,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String result) {
						SimpleHUD.dismiss();
						parseJson(result);

						refreshFinish();
					}

					public void onResponseFail(VolleyError error) {
						refreshFinish();
						// Undoes the increment made by the scroll callback so the failed page is
						// requested again; page 1 is never decremented.
						if (currentPage > 1) currentPage--;
					}

					@Override
					public void onResponseServerFail(String serverCode,
							String serverMsg) {
						refreshFinish();
						if (currentPage > 1) currentPage--;
					}

					public void noNetwork() {
						refreshFinish();
						if (currentPage > 1) currentPage--;
					}
				});
	}

	private void parseJson(String result) {
		if (isClearList) {
			allusers.clear();
			isClearList = false;
		}
		ValidateEntity<List<Users>> entity = gson.fromJson(result,
				new TypeToken<ValidateEntity<List<Users>>>() {
				}.getType());
		users = entity.getEntity();
		allusers.addAll(users);
		if (allusers != null && allusers.size() > 0) {
			rl_no_data.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.GONE);
			rl_no_data.setVisibility(View.VISIBLE);
		}
		// pageCount keeps its previous value when the response has no page info.
		if (entity.getPage() != null)
			pageCount = entity.getPage().getPageCount();
		adapter.setMlist(allusers);
		adapter.notifyDataSetChanged();
		// Inherited flag from BasePage, set only after a response has been parsed.
		isLoadSuccess = true;
	}

	/**
	 * 获取新注册用户列表中完成后，处理上次刷新
	 */
	public void refreshFinish() {
		if (chat_swipe_layout.isRefreshing()) {
			chat_swipe_layout.setRefreshing(false);
		}

	}
}
