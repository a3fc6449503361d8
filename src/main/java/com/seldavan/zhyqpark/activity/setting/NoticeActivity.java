/*
 * Shows the signed-in user's notices as a paged list that can be pulled down to refresh.
 * setViewsValue wires the adapter, the item-click, auto-load and refresh listeners, then fetches
 * page 1; every fetch goes through getNoticeListData and, on success, parseJson, which appends to
 * allnoticemessages and updates pageCount. currentPage, pageCount and isClearList are shared by
 * these steps. The adapter's list must stay in step with allnoticemessages. Tapping a notice marks
 * it read on screen and on the server, then opens a detail screen chosen by the notice's type.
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
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.AutoLoadListener;
import com.seldavan.zhyqpark.activity.friendcircle.FriendCircleDetailActivity;
import com.seldavan.zhyqpark.activity.service.ActDetailActivity;
import com.seldavan.zhyqpark.activity.service.CircleTopicDetailActivity;
import com.seldavan.zhyqpark.adapter.NoticeAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Circlenote;
import com.seldavan.zhyqpark.bean.Noticemessage;
import com.seldavan.zhyqpark.bean.Usersactivity;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的通知
 **/
public class NoticeActivity extends BaseActivity {
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	@ViewInject(R.id.ll_no_data)
	private LinearLayout ll_no_data;

	/**
	 * Holds only the most recently parsed page; the full list the adapter shows is
	 * allnoticemessages.
	 */
	private List<Noticemessage> noticemessages;
	private NoticeAdapter adapter;
	// 每页记录数,传递给后台的值
	private int pageSize = 10;
	// 当前页面码，传递给后台
	private int currentPage = 1;
	/**
	 * Total page count, taken from the latest response's page info; it stays 1 until a response
	 * carries one, so scrolling fetches nothing beyond page 1 before then.
	 */
	private int pageCount = 1;
	/**
	 * Raised by refreshList so the next successful parse empties the list before appending;
	 * parseJson is the only place that lowers it, so after a failed refresh it stays raised for
	 * the next success.
	 */
	private boolean isClearList = false;

	private List<Noticemessage> allnoticemessages = new ArrayList<Noticemessage>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_notice);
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
		barTitle.setText("通知");
	}

	@Override
	protected void setViewsValue() {

		// The adapter is built on allnoticemessages itself, so parseJson's clear and addAll change
		// what it shows once notifyDataSetChanged runs.
		adapter = new NoticeAdapter(context, allnoticemessages,R.layout.listview_notice);
		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Noticemessage noticemessage = adapter.getItem(position);
				String idString = noticemessage.getId();
				Intent intent = new Intent().putExtra("id", idString);
				Class<?> clazz;
				// Type "1" opens FriendCircleDetailActivity with only the id extra; "2" also sends
				// a Circlenote carrying the id; any other type, null included, sends a
				// Usersactivity carrying the id to ActDetailActivity.
				if ("1".equals(noticemessage.getType())) {
					clazz = FriendCircleDetailActivity.class;
				}else if ("2".equals(noticemessage.getType())) {
					clazz = CircleTopicDetailActivity.class;
					Circlenote circlenote = new Circlenote();
					circlenote.setNoteid(idString);
					intent.putExtra("circlenote", circlenote);
				}else{
					clazz = ActDetailActivity.class;
					Usersactivity usersactivity = new Usersactivity();
					usersactivity.setActivityid(idString);
					intent.putExtra("usersactivity", usersactivity);
				}
				// The row is changed on screen right away, without waiting for updateNotice to
				// answer.
				noticemessage.setStatus("3");
				adapter.notifyDataSetChanged();
				
				updateNotice(noticemessage.getNoticeid());

				startActivity(intent.setClass(context, clazz));
			}
		});

		// listview加载的监听器
		listview.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute(String sortName) {
				// With pageCount 3, scrolling while on page 2 fetches page 3; once on page 3 the
				// callback does nothing.
				if (currentPage < pageCount) {
					currentPage++;
					getNoticeListData();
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

		getNoticeListData();
	}

	/**
	 * Only resets currentPage and raises the flag; the old rows stay visible until the new page 1
	 * is parsed.
	 */
	public void refreshList() {
		isClearList = true;
		currentPage = 1;
		getNoticeListData();
	}

	/**
	 * 将未读状态转为已读状态
	 */
	private void updateNotice(String noticeid) {
		// The response is ignored in every callback, so a failed update leaves the server copy
		// unchanged while the row already shows status "3".
		String url = "http://sns.campus-app.example/sociality/app/sns/notice/updateNoticeStatus.json";
		Map<String, String> map = new HashMap<>();
		map.put("noticeid", noticeid);
		DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				
			}
			
			@Override
			public void onResponseServerFail(String statusCode, String message) {
				
			}
			
			@Override
			public void onResponseFail(VolleyError volleyError) {
				
			}
			
			@Override
			public void noNetwork() {
				
			}
		}, map);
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
	 * 获取通知列表数据
	 */
	public void getNoticeListData() {
		SimpleHUD.showLoadingMessage(context, getString(R.string.loading), true);
		// The page and size come from the fields at call time, so the caller must set currentPage
		// before calling.
		String url = "http://sns.campus-app.example/sociality/app/sns/notice/getNoticeMessageListPage.json" + "?toUserid=" + MyApplication.userInfo.getUserid() + "&pageSize=" + pageSize + "&currentPage=" + currentPage;
		DataUtil.requestPost(context, url, Request.Method.GET, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				parseJson(response);
				refreshFinish(chat_swipe_layout);
			}

			@Override
			public void onResponseServerFail(String statusCode, String message) {
				refreshFinish(chat_swipe_layout);
				// Undoes the auto-load increment so the same page is asked for again: a failed
				// fetch of page 3 returns currentPage to 2. Page 1 is never lowered.
				if (currentPage > 1) currentPage--;
			}

			@Override
			public void onResponseFail(VolleyError volleyError) {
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

	private void parseJson(String resultJson) {
		if (isClearList) {
			allnoticemessages.clear();
			isClearList = false;
		}
		// The body is parsed with the gson field from the base activity into a ValidateEntity
		// wrapping the notice list.
		ValidateEntity<List<Noticemessage>> validateEntity = gson.fromJson(resultJson, new TypeToken<ValidateEntity<List<Noticemessage>>>() {
		}.getType());
		noticemessages = validateEntity.getEntity();
		allnoticemessages.addAll(noticemessages); 
		// Chooses between the list and the empty-data view by the total count, so an empty later
		// page keeps the list showing.
		if (allnoticemessages != null && allnoticemessages.size() > 0) {
			ll_no_data.setVisibility(View.GONE);
			listview.setVisibility(View.VISIBLE);
		} else {
			listview.setVisibility(View.GONE);
			ll_no_data.setVisibility(View.VISIBLE);
		}
		// A response without page info keeps the previous pageCount.
		if (validateEntity.getPage() != null) {
			pageCount = validateEntity.getPage().getPageCount();
		}
		adapter.setMlist(allnoticemessages);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPressClick(View v) {

	}
}
