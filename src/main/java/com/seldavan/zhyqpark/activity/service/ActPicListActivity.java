/*
 * Shows the images of one activity in a paged grid, using the id from the "activityid" intent
 * extra. setViewsValue wires up the grid, a scroll callback that fetches the next page and a swipe
 * refresh that restarts at page 1, then makes the first request. getPicListData requests the page
 * named by currentPage, and parseJson appends the result to allusersactivityimages, the single
 * list the adapter shows. currentPage, pageCount and isClearList are shared by these paths: a
 * refresh marks the list for clearing on the next successful response, and every failure steps
 * currentPage back so that page can be requested again.
 */
package com.seldavan.zhyqpark.activity.service;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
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
import com.seldavan.zhyqpark.adapter.ActPicGridAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Usersactivityimages;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ActPicListActivity
 * @Description: 活动现场列表页面
 */
public class ActPicListActivity extends BaseActivity {
	@ViewInject(R.id.gridview)
	private GridView gridview;
	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	private List<Usersactivityimages> usersactivityimages;
	@ViewInject(R.id.ll_no_data)
	private LinearLayout ll_no_data;

	private ActPicGridAdapter adapter;
	
	private int pageSize = 10;// 每页显示项
	private int currentPage = 1;// 当前页
	private int pageCount = 1;// 总页数
	/**
	 * Set by refreshList and consumed by the next successful parseJson. If that refresh fails, the
	 * flag stays set, so the following success still clears the old items.
	 */
	private boolean isClearList = false;
	private List<Usersactivityimages> allusersactivityimages = new ArrayList<Usersactivityimages>();
	private String activityid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_act_piclist);
		super.onCreate(savedInstanceState);
		// ViewUtils.inject in initView fills the @ViewInject fields, so it must run before
		// setViewsValue touches gridview and the swipe layout.
		initView();
		initActionBar();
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
		barTitle.setText(R.string.act_all_pic);

	}

	@Override
	protected void setViewsValue() {
		activityid = getIntent().getExtras().getString("activityid");
		adapter = new ActPicGridAdapter(context, allusersactivityimages, R.layout.gridview_picture);
		gridview.setAdapter(adapter);
		gridview.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute(String url) {
				// Fetches only while more pages remain. With pageCount 3, currentPage 2 becomes 3
				// and page 3 is requested; at 3 nothing happens. currentPage is raised before the
				// request because getPicListData reads it to build the URL.
				if (currentPage < pageCount) {
					currentPage++;
					getPicListData(activityid);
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
		getPicListData(activityid);
	}
	
	public void refreshList(){
		isClearList = true;
		currentPage = 1;
		getPicListData(activityid);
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

	// 活动现场图片列表数据
	public void getPicListData(String activityid) {
		SimpleHUD.showLoadingMessage(context, context.getString(R.string.loading), true);
		String url = "http://sns.example/sociality/app/sns/atv/listAtvImages.json";
		// The page is taken from currentPage at call time. For example, activityid 7 on the first
		// page gives the query ?activityid=7&pageSize=10&currentPage=1.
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
				// Undoes the page advance made by the scroll callback. If page 3 fails,
				// currentPage goes back to 2 and the next scroll asks for page 3 again; page 1 is
				// never stepped below 1.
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
			allusersactivityimages.clear();
			isClearList = false;
		}
			ValidateEntity<List<Usersactivityimages>> entityData = gson.fromJson(json,
					new TypeToken<ValidateEntity<List<Usersactivityimages>>>() {}.getType());
			usersactivityimages = entityData.getEntity();
			allusersactivityimages.addAll(usersactivityimages);
			// Tests the accumulated list, not just this page, so an empty later page keeps the
			// grid visible. The no-data view shows only when nothing has loaded at all.
			if (null != allusersactivityimages && allusersactivityimages.size() > 0) {
				ll_no_data.setVisibility(View.GONE);
				gridview.setVisibility(View.VISIBLE);
			} else {
				gridview.setVisibility(View.GONE);
				ll_no_data.setVisibility(View.VISIBLE);
			}
			// Without page info, pageCount keeps its previous value; its initial value of 1 stops
			// any further scroll loads.
			if(entityData.getPage() != null){
				pageCount = entityData.getPage().getPageCount();
			}
			adapter.setMlist(allusersactivityimages);
			adapter.notifyDataSetChanged();
	}
}
