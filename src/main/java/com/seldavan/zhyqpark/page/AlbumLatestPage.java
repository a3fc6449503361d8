/*
 * Shows the current user's most recent album images as a paged list, with pull-to-refresh and more
 * pages loaded on scroll. initData sets up the adapter and both listeners, then requests page 1.
 * Each successful response goes through parseJson, which appends to allrecentlies (the list the
 * adapter displays) and updates pageCount. Refresh and paging share currentPage and isClearList: a
 * refresh resets to page 1 and marks the list to be cleared on the next successful parse, while
 * scrolling moves forward one page. A failed request steps currentPage back, so the same page is
 * asked for again next time.
 */
package com.seldavan.zhyqpark.page;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.AutoLoadListener;
import com.seldavan.zhyqpark.activity.setting.MyAlbumActivity;
import com.seldavan.zhyqpark.adapter.AlbumLatestAdapter;
import com.seldavan.zhyqpark.base.BasePage;
import com.seldavan.zhyqpark.bean.Recently;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumLatestPage extends BasePage {
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	@ViewInject(R.id.ll_no_data)
	private LinearLayout ll_no_data;
	private MyAlbumActivity mActivity;
	private AlbumLatestAdapter adapter;
	/**
	 * Holds only the entries from the latest response; the adapter shows the accumulated
	 * allrecentlies instead.
	 */
	private List<Recently> recentlies;
	
	private int pageSize = 10;
	/**
	 * 1-based page index sent with each request. It rises on scroll, returns to 1 on refresh and
	 * steps back after a failure.
	 */
	private int currentPage = 1;
	/**
	 * Starts at 1, so a scroll before the first response arrives shows the last-page toast instead
	 * of loading page 2.
	 */
	private int pageCount = 1;
	/**
	 * Clearing is deferred to parseJson, so old items stay visible until new data arrives. If the
	 * refresh fails, the flag stays true and the next successful response clears the list.
	 */
	private boolean isClearList = false;
	private Gson gson = new Gson();
	private List<Recently> allrecentlies = new ArrayList<Recently>();
	public AlbumLatestPage(Context context) {
		super(context);
	}
	
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.page_album_latest, null);
		ViewUtils.inject(this, view);
		// Casting here means the page must be hosted by a MyAlbumActivity; any other context
		// throws ClassCastException.
		mActivity = (MyAlbumActivity) context;
		return view;
	}
	
	@Override
	public void initData() {		
		adapter = new AlbumLatestAdapter(mActivity, allrecentlies, R.layout.listview_album_latest);
		listview.setAdapter(adapter);
		listview.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute(String lastMessageId) {
				// Example: with pageCount 3, scrolls on pages 1 and 2 load pages 2 and 3, and a
				// scroll on page 3 only shows the toast.
				if(currentPage >= pageCount) {
					CommonUtil.showToast(context, "已经是最后一条了");
				} else {
					currentPage++;
					getAlbumListData();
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
		getAlbumListData();
		// Set as soon as the request is issued, before any response; each failure callback sets it
		// back to false.
		isLoadSuccess = true ;
	}
	
	public void refreshList() {
		isClearList = true ;
		// The list is not cleared here; parseJson clears it only when the new page 1 arrives.
		currentPage = 1 ;
		getAlbumListData();
	}
	
	/**
	 * 获得相册列表
	 */
	public void getAlbumListData(){
		// The loading HUD is shown before every request, and onResponseSuccess dismisses it.
		SimpleHUD.showLoadingMessage(mActivity, context.getString(R.string.loading), true);
		// The paging parameters come from the fields at call time, and MyApplication.userInfo must
		// already be set.
		String createURL = "http://sns.social-host.example/sociality/app/sns/album/getrecentlyImages.json?userid=" + MyApplication.userInfo.getUserid()
				+ "&pageSize=" + pageSize + "&currentPage=" + currentPage;
		DataUtil.requestPost(context, createURL, Request.Method.GET, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				parseJson(response);
				refreshFinish();
			}

			@Override
			public void onResponseServerFail(String errorCode,
					String resultPromptMessage) {
				refreshFinish();
				isLoadSuccess = false ;
				// Rolls back the increment made by the scroll callback. Example: a failed load of
				// page 2 leaves currentPage at 1, so the next scroll requests page 2 again.
				if (currentPage > 1) currentPage--;
			}

			@Override
			public void onResponseFail(VolleyError error) {
				refreshFinish();
				isLoadSuccess = false ;
				if (currentPage > 1) currentPage--;
			}

			@Override
			public void noNetwork() {
				refreshFinish();
				isLoadSuccess = false ;
				if (currentPage > 1) currentPage--;
			}
		});
	}
	
	private void parseJson(String jsonString) {
		// Clearing before adding makes a refresh replace the list rather than append page 1 a
		// second time.
		if(isClearList) {
			allrecentlies.clear();
			isClearList = false ;
		}
		ValidateEntity<List<Recently>> entity = gson.fromJson(jsonString,
				new TypeToken<ValidateEntity<List<Recently>>>(){}.getType());
		recentlies = entity.getEntity();
		// A null or empty page adds nothing, and the items already loaded are kept.
		if(recentlies != null && recentlies.size() > 0) {
			allrecentlies.addAll(recentlies);
		}
		//判断当前是否显示哪一种提示
		showDataNotice();		
		// pageCount changes only when the response carries page info; otherwise the previous value
		// stays.
		if(entity.getPage() != null) {
			pageCount = entity.getPage().getPageCount();
		}
		adapter.setMlist(allrecentlies);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void processClick(View view) {
		
	}
	
	/** 
	 * 是否显示无相册数据
	 */
	public void showDataNotice() {
		// An empty list swaps the list view for the no-data placeholder.
		if(allrecentlies.size() <= 0) {
			ll_no_data.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		} else {
			listview.setVisibility(View.VISIBLE);
			ll_no_data.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新结束
	 */
	public void refreshFinish(){
		// Nothing in this class sets refreshing to true, so this only stops the spinner that a
		// pull gesture started.
		if(chat_swipe_layout.isRefreshing())
			chat_swipe_layout.setRefreshing(false);
	}
}
