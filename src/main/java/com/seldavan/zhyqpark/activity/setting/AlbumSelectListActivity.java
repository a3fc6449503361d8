/*
 * Lists the current user's albums and returns the tapped one to the caller. getAlbumListData
 * requests a page by user, pageSize and currentPage. parseJson then appends the result to
 * allUseralbums, or replaces it after refreshList has set isClearList, and updates the empty-state
 * view. Tapping an album returns it under RESULT_BACK_ALBUM. Swipe-to-refresh and the static
 * ALBUM_REFRESH flag, checked in onResume, reload from page 1, and the right bar button opens
 * AlbumCreateActivity.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.adapter.AlbumListAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Useralbum;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class AlbumSelectListActivity extends BaseActivity {
	
	@ViewInject(R.id.listview)
	private ListView listview;
	private AlbumListAdapter adapter;
	private List<Useralbum> useralbums;
	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	@ViewInject(R.id.rl_no_data_notice)
	private RelativeLayout rl_no_data_notice;
	

	/**
	 * Page size and number sent in each request URL; pageCount is taken from the response's page
	 * info when one is present.
	 */
	private int pageSize = 10;
	private int currentPage = 1;
	private int pageCount = 1;
	/**
	 * Set by refreshList and cleared by the next parseJson, so only the response to a refresh
	 * replaces the list.
	 */
	private boolean isClearList = false;
	/**
	 * The adapter's backing list, so click positions index it directly.
	 */
	private List<Useralbum> allUseralbums = new ArrayList<Useralbum>();
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_album_select);
		super.onCreate(arg0);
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
		barTitle.setText(R.string.select_album);
		barRight.setText(getString(R.string.create));
		barRight.setOnClickListener(this);
	}


	@Override
	protected void setViewsValue() {
		adapter = new AlbumListAdapter(context, allUseralbums, R.layout.listview_album);
		listview.setAdapter(adapter);
		
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Useralbum useralbum = allUseralbums.get(position);
				 Intent intent = new Intent();
				 intent.putExtra("useralbum", useralbum);
				 // AlbumPicPostActivity checks this result code and reads the "useralbum" extra to
				 // switch albums.
				 setResult(Constant.RESULT_BACK_ALBUM, intent);
				 finish();
			}
		});
		
		chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		chat_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshList();
			}
		});

		// The first load runs on creation with isClearList false, appending page 1 to the empty
		// list.
		getAlbumListData();
	}
	
	/**
	 * Resets to page 1 and marks the list to be replaced; the old rows stay visible until the new
	 * response is parsed.
	 */
	public void refreshList(){
		isClearList = true;
		currentPage = 1;
		getAlbumListData();
	}

	//根据uerid获取相册列表信息
	public void getAlbumListData() {
		// The HUD is dismissed only in onResponseSuccess; the other callbacks only stop the swipe
		// indicator.
		SimpleHUD.showLoadingMessage(context, context.getString(R.string.loading), true);
		// Parameters go in the GET query string. For example, user 7 on the first page gives
		// userid=7&pageSize=10&currentPage=1.
		String createURL = "http://sns.album.example/sociality/app/sns/album/getUserAlbumListPage.json"+"?userid=" + MyApplication.userInfo.getUserid() +"&pageSize="+ pageSize + 
				"&currentPage=" +currentPage;
		DataUtil.requestPost(context, createURL, Request.Method.GET,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseFail(VolleyError error) {
						refreshFinish(chat_swipe_layout);
					}

					@Override
					public void onResponseSuccess(String response) {
						SimpleHUD.dismiss();
						
						parseJson(response);
						refreshFinish(chat_swipe_layout);
					}
					
					@Override
					public void noNetwork() {
						refreshFinish(chat_swipe_layout);
					}
					
					@Override
					public void onResponseServerFail(String code, String serverMsg) {
						refreshFinish(chat_swipe_layout);
					}
				});
	}
	
	private void parseJson(String jsonString) {
		if (isClearList) { 
			allUseralbums.clear();
			isClearList = false; // 重置为false，防止下次不需要清空却清空了
		}
		
		ValidateEntity<List<Useralbum>> validateEntity = gson.fromJson(jsonString, new TypeToken<ValidateEntity<List<Useralbum>>>() {
		}.getType());
		
		useralbums = validateEntity.getEntity();
		// A null or empty entity adds nothing, and the empty-state view then reflects whatever has
		// already been gathered.
		if (useralbums != null && useralbums.size() > 0) {
			allUseralbums.addAll(useralbums);
		}
		showDataNotice();
		if (validateEntity.getPage() != null) {
			pageCount = validateEntity.getPage().getPageCount();
		}
		// Passes the same list the adapter was built with before asking it to redraw.
		adapter.setMlist(allUseralbums);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Shows the no-data notice instead of the list exactly when no albums have been gathered.
	 */
	public void showDataNotice() {
		if (allUseralbums.size() <= 0) {
			rl_no_data_notice.setVisibility(View.VISIBLE);
			listview.setVisibility(View.GONE);
		} else {
			listview.setVisibility(View.VISIBLE);
			rl_no_data_notice.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared after starting the reload, so a change made elsewhere triggers one
		// refresh.
		if(Constant.ALBUM_REFRESH){
			refreshList();
			Constant.ALBUM_REFRESH=false;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onPressClick(View view) {
		switch(view.getId()){
		case R.id.actionBar_right:
			 startActivity(new Intent(context, AlbumCreateActivity.class));
			break;
		}
	}

}
