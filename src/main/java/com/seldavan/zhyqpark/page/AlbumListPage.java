/*
 * Shows the current user's albums in a list with pull-to-refresh, and opens an album's picture
 * list when a row is tapped. initData sets up the adapter and listeners, then requests page 1.
 * parseJson merges each successful response into allUseralbums, which backs the adapter, and
 * records pageCount. onResume reloads from page 1 when the static Constant.ALBUM_REFRESH flag is
 * set, then clears the flag, so each signal triggers one reload. In this class currentPage is only
 * ever set back to 1.
 */
package com.seldavan.zhyqpark.page;

import android.content.Context;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.setting.AlbumPicListActivity;
import com.seldavan.zhyqpark.activity.setting.MyAlbumActivity;
import com.seldavan.zhyqpark.adapter.AlbumListAdapter;
import com.seldavan.zhyqpark.base.BasePage;
import com.seldavan.zhyqpark.bean.Useralbum;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumListPage extends BasePage {
	@ViewInject(R.id.listview)
	private ListView listview;
	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	@ViewInject(R.id.rl_no_data_notice)
	private RelativeLayout rl_no_data_notice;
	
	private MyAlbumActivity mActivity;
	private AlbumListAdapter adapter;
	/**
	 * Holds only the albums from the latest response; allUseralbums is what gets displayed.
	 */
	private List<Useralbum> useralbums;
	
	private int pageSize = 10;
	private int currentPage = 1;
	private int pageCount = 1;
	/**
	 * Deferred-clear flag: set by refreshList and consumed by parseJson on the next successful
	 * response.
	 */
	private boolean isClearList = false;
	/**
	 * The same list instance is given to the adapter and passed again in parseJson.
	 */
	private List<Useralbum> allUseralbums = new ArrayList<Useralbum>();
	private Gson gson = new Gson();
	
	public AlbumListPage(Context context) {
		super(context);
	}	
	
	@Override
	public void onResume() {
		super.onResume();
		// The flag lives in Constant, so any code that sets it makes this page reload on its next
		// resume.
		if(Constant.ALBUM_REFRESH) {
			refreshList();
			// Cleared right after the request is issued; the request itself runs asynchronously.
			Constant.ALBUM_REFRESH = false ;
		}
	}
	
	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.page_album_list, null);
		ViewUtils.inject(this, view);
		// The hosting context must be a MyAlbumActivity, or this cast throws.
		mActivity = (MyAlbumActivity) context;
		return view;
	}
	
	@Override
	public void initData() {		
		adapter = new AlbumListAdapter(mActivity, allUseralbums, R.layout.listview_album);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list position indexes allUseralbums directly. The chosen album is sent as
				// the "useralbum" extra, which requires Useralbum to fit a putExtra overload.
				Useralbum useralbum = allUseralbums.get(position);
				context.startActivity(new Intent(context, AlbumPicListActivity.class)
										.putExtra("useralbum", useralbum));
			}
		});
		chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		chat_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}
		});
		getAlbumListData();
	}
	
	public void refreshList() {
		isClearList = true ;
		// The list is not emptied here; old albums stay visible until parseJson receives the new
		// page 1.
		currentPage = 1 ;
		getAlbumListData();
	}
	
	/**
	 * 获得相册列表
	 */
	public void getAlbumListData(){
		// The HUD appears before each request and is dismissed in onResponseSuccess.
		SimpleHUD.showLoadingMessage(mActivity, context.getString(R.string.loading), true);
		String createURL = "http://sns.social-host.example/sociality/app/sns/album/getUserAlbumListPage.json?userid=" + MyApplication.userInfo.getUserid()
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
				// Failures only stop the spinner. The list, currentPage and any pending clear are
				// left as they were.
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
		// Clearing here, just before adding, makes a refresh replace the list instead of
		// duplicating its albums.
		if(isClearList) {
			allUseralbums.clear();
			isClearList = false ;
		}
		ValidateEntity<List<Useralbum>> entity = gson.fromJson(jsonString,
				new TypeToken<ValidateEntity<List<Useralbum>>>(){}.getType());
		useralbums = entity.getEntity();
		// A null or empty response page adds nothing and keeps the current albums.
		if(useralbums != null && useralbums.size() > 0) {
			allUseralbums.addAll(useralbums);
		}
		//判断当前是否显示哪一种提示
		showDataNotice();		
		// pageCount is recorded only when the response includes page info.
		if(entity.getPage() != null) {
			pageCount = entity.getPage().getPageCount();
		}
		adapter.setMlist(allUseralbums);
		adapter.notifyDataSetChanged();
		// isLoadSuccess is set only after a response has been parsed.
		isLoadSuccess = true ;
	}
	
	@Override
	protected void processClick(View view) {
		
	}
	
	/**
	 * 是否显示无相册数据
	 */
	public void showDataNotice() {
		// With no albums, the no-data notice replaces the list view.
		if(allUseralbums.size() <= 0) {
			rl_no_data_notice.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		} else {
			listview.setVisibility(View.VISIBLE);
			rl_no_data_notice.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新结束
	 */
	public void refreshFinish(){
		// The spinner is stopped only if a pull gesture started it; this class never sets
		// refreshing to true.
		if(chat_swipe_layout.isRefreshing())
			chat_swipe_layout.setRefreshing(false);
	}
}
