/*
 * Lets the user choose their park. The full park list is loaded once into parks and filtered
 * locally as the search box text changes; the adapter shows either the whole list or the filtered
 * parkList. Tapping a row posts that park's id to the server. On success the returned user's park
 * replaces the one in MyApplication.userInfo and Constant.USER_INFO_CHANGED is set. On any failure
 * showSavedPark restores the saved park name in the box.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.ClearEditText;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.adapter.ParkSearchAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Parks;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChangeParkActivity extends BaseActivity {
	@ViewInject(R.id.et_search)
	private ClearEditText et_search;
	@ViewInject(R.id.list_search)
	private ListView list_search;
	InputMethodManager mInputMethodManager;
	private ParkSearchAdapter adapter;
	/**
	 * Full list from the server. It is null until parseParkJson runs, and getSearchData returns an
	 * empty list while it is null.
	 */
	private List<Parks> parks;
	/**
	 * Result of the latest filter. It is still null when the adapter is built.
	 */
	private List<Parks> parkList;
	private String content = "";
	private TextView nodata_notice;
	private View searchFooterView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_park);
		mInputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initActionBar();
		initView();
		setViewsValue();
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		barTitle.setText("选择园区");
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		// Inflated once and reused, so the text watcher can remove it and add it again without
		// creating new views.
		searchFooterView = getLayoutInflater().inflate(R.layout.layout_no_data, null);
	}

	@Override
	protected void setViewsValue() {
		if(MyApplication.userInfo.getParks() != null){
			// Runs before the text watcher is attached, so showing the saved name here does not
			// trigger filtering.
			et_search.setText(MyApplication.userInfo.getParks().getParkname());
		}
		adapter = new ParkSearchAdapter(context, parkList);
		list_search.setAdapter(adapter);
		list_search.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MyLog.i("position : "+position);
				// Reads from the adapter's current list, so the position refers to the filtered
				// rows actually on screen.
				Parks park = adapter.getMlist().get(position);
				// This also fires the watcher, which narrows the list to parks whose names contain
				// the chosen name.
				et_search.setText(park.getParkname());
				updatePark(park.getParkid());
			}
		});

		et_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (!TextUtils.isEmpty(s)) {
					parkList = getSearchData(s.toString());
					// The footer is removed before it is added so it never appears twice; it is
					// shown only when nothing matches.
					if (parkList == null || parkList.size() <= 0) {
						list_search.removeFooterView(searchFooterView);
						list_search.addFooterView(searchFooterView);
					}
					adapter.setMlist(parkList);
					adapter.notifyDataSetChanged();
				} else {
					// Empty text shows the unfiltered list again and hides the no-data footer.
					list_search.removeFooterView(searchFooterView);

					parkList = getSearchData("");
					adapter.setMlist(parkList);
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Called after the watcher is attached. When the reply arrives, parseParkJson shows the
		// whole list whatever the box currently holds.
		getParkListData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	public void getParkListData() {
		SimpleHUD.showLoadingMessage(context, getString(R.string.loading), true);
		String createURL = "http://api.example/sociality/app/sns/park/getParkList.json";
		DataUtil.requestPost(context, createURL, Request.Method.GET,
				new DataUtil.OnRequestPostListener() {

					@Override
					public void onResponseSuccess(String response) {
						SimpleHUD.dismiss();
						parseParkJson(response);
					}

					@Override
					public void onResponseServerFail(String code,
							String serverMsg) {

					}

					@Override
					public void onResponseFail(VolleyError error) {

					}

					@Override
					public void noNetwork() {

					}
				});
	}

	/**
	 * Parses the reply as ValidateEntity<List<Parks>> using gson, stores the entity in parks and
	 * shows it unfiltered.
	 */
	protected void parseParkJson(String response) {
		ValidateEntity<List<Parks>> validateEntity = gson.fromJson(response,
				new TypeToken<ValidateEntity<List<Parks>>>() {
				}.getType());
		parks = validateEntity.getEntity();
		adapter.setMlist(parks);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Empty input returns the parks list itself rather than a new list. Other input keeps, in
	 * order, the parks whose name contains it as a case-sensitive substring; for example "A" keeps
	 * "Park A" but not "park a".
	 */
	public List<Parks> getSearchData(String inputString) {
		List<Parks> parksl = new ArrayList<Parks>();
		if (parks != null) {
			if (TextUtils.isEmpty(inputString)) {
				parksl = parks;
			} else {
				for (Parks park : parks) {
					if (park.getParkname().contains(inputString)) {
						parksl.add(park);
					}
				}
			}
		}
		return parksl;
	}
	/**
	 * Posts loginid, userid and parkid. The box already shows the new name, and the callbacks
	 * either keep it or put the saved park back.
	 */
	public void updatePark(final String parkid){
		SimpleHUD.showLoadingMessage(context, "正在修改中...", true);
		String createURL = "http://api.example/sociality/app/sns/user/reviseYpark.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("loginid", MyApplication.userInfo.getLoginid());
		map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
		map.put("parkid", parkid);
		DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
			
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				ValidateEntity<Users> validateEntity = gson.fromJson(response,
						new TypeToken<ValidateEntity<Users>>() {
						}.getType());
				Users users = validateEntity.getEntity();
				// The stored park is replaced only when the reply holds a user with a non-null
				// park, yet USER_INFO_CHANGED is set on every successful reply.
				if(users != null){
					if(users.getParks() != null){
						MyApplication.userInfo.setParks(users.getParks());
					}
				}
				Constant.USER_INFO_CHANGED = true;
			}
			
			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				showSavedPark(serverMsg);
			}
			
			@Override
			public void onResponseFail(VolleyError error) {
				showSavedPark(getString(R.string.network_error));
			}
			
			@Override
			public void noNetwork() {
				showSavedPark(getString(R.string.network_error));
			}
		}, map);
	}

	/** 修改没有保存时说明原因，输入框换回已保存的园区 */
	private void showSavedPark(String msg) {
		// Setting the text runs the filter again. A null saved park gives empty text and so the
		// full list.
		CommonUtil.showToast(context, msg);
		Parks saved = MyApplication.userInfo.getParks();
		et_search.setText(saved == null ? "" : saved.getParkname());
	}
}
