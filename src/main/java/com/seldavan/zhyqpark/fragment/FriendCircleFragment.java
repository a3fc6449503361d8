/*
 * Shows a paged feed of posts fetched from a server together with the device's last known
 * coordinates, and handles praise, comment and share actions on each row. initView injects the
 * views and takes the application's shared location client. initData wires the adapter callbacks,
 * infinite scroll and pull-to-refresh, then starts a location fix. MyLocationListener stores the
 * fix and calls refreshList, which fetches page one through getFriendListData, and parseJson
 * either replaces or extends allparkfriendinfos. The fields currentPage, pageCount and isClearList
 * are shared by the scroll, refresh and response paths, so they must be reset together.
 */
package com.seldavan.zhyqpark.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.AutoLoadListener;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.friendcircle.FriendCircleDetailActivity;
import com.seldavan.zhyqpark.adapter.FriendCircleListAdapter;
import com.seldavan.zhyqpark.base.BaseFragment;
import com.seldavan.zhyqpark.bean.Commentuser;
import com.seldavan.zhyqpark.bean.Parkfriendinfo;
import com.seldavan.zhyqpark.bean.Praiseuser;
import com.seldavan.zhyqpark.bean.ShareBean;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.ShareUtil;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FriendCircleFragment extends BaseFragment {

	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	@ViewInject(R.id.listview)
	private ListView listview;
	private FriendCircleListAdapter adapter;

	/**
	 * Holds only the most recently parsed page, while allparkfriendinfos accumulates every loaded
	 * page and is the list the adapter shows.
	 */
	private List<Parkfriendinfo> parkfriendinfos = null;
	private List<Parkfriendinfo> allparkfriendinfos = new ArrayList<Parkfriendinfo>();
	private Gson gson = new Gson();
	/**
	 * Paging is 1-based and the scroll callback loads the next page only while currentPage <
	 * pageCount. For example, with pageCount 3 it loads pages 2 and 3 and then stops.
	 */
	private int pageSize = 10;
	private int currentPage = 1;
	private int pageCount = 1;
	/**
	 * Total post count taken from the server's page data and bumped locally in onResume when a new
	 * post was added.
	 */
	private int count = 0;
	private boolean isFavor = false;
	private String locationsString = "";
	private double latitude, longitude;
	/**
	 * Location result type from the last fix, 0 until the first one arrives. Refresh paths
	 * relocate first when it is above 161.
	 */
	private int loctype = 0;
	private LocationClient mLocationClient;
	@ViewInject(R.id.rl_notice)
	private RelativeLayout rl_notice;
	@ViewInject(R.id.tv_notice)
	private TextView tv_notice;
	private MainActivity mActivity;

	private SharedPreferencesMenager sharedPreferencesMenager;
	private boolean hidden;

	@Override
	protected View initView(LayoutInflater mInflater) {
		View view = mInflater.inflate(R.layout.fragment_friend_circle, null);
		ViewUtils.inject(this, view);
		// The host activity must be a MainActivity, otherwise this cast throws ClassCastException.
		mActivity = (MainActivity) context;
		// The client is shared through the application, so each listener registered here
		// unregisters itself after one fix.
		mLocationClient = ((MyApplication) mActivity.getApplication()).mLocationClient;
		sharedPreferencesMenager = SharedPreferencesMenager.getInstance(context);
		return view;
	}

	@Override
	@SuppressLint("ResourceAsColor")
	protected void initData(Bundle savedInstanceState) {
		// The adapter receives the same list instance that parseJson and the praise handlers
		// mutate, so notifyDataSetChanged is enough to redraw it.
		adapter = new FriendCircleListAdapter(context, allparkfriendinfos);
		listview.setAdapter(adapter);
		adapter.setOnClickInputListener(new FriendCircleListAdapter.OnClickInputListener() {

			@Override
			public void clickItem(int position) {
				Intent intent = new Intent(context, FriendCircleDetailActivity.class);
				// Positions index allparkfriendinfos directly, so they must match the adapter's
				// list.
				Parkfriendinfo parkfriendinfo = allparkfriendinfos.get(position);
				intent.putExtra("parkfriendinfo", parkfriendinfo);
				startActivity(intent);
			}

			@Override
			public void clickFavor(int position, TextView tv_favor) {
				currentPosition = position;
				Parkfriendinfo parkfriendinfo = allparkfriendinfos.get(position);
				List<Praiseuser> praiseusers = parkfriendinfo.getPraises();
				isFavor = parkfriendinfo.getIspraises();
				// Local flag and praiser list are switched before the request is sent. The success
				// callback's notifyDataSetChanged then redraws the row.
				if (isFavor) {
					parkfriendinfo.setIspraises(false);
					// Removes every entry whose userid equals the current user's id as a string.
					praiseusers = removePraiseUser(String.valueOf(MyApplication.userInfo.getUserid()), praiseusers);
					parkfriendinfo.setPraises(praiseusers);
					canclePraise(String.valueOf(parkfriendinfo.getFriendid()));
				} else {
					parkfriendinfo.setIspraises(true);
					// This Praiseuser exists only for the local list, while the server request
					// sends just friendid and userid.
					Praiseuser praiseuser = new Praiseuser();
					Users users = new Users();
					users.setUserid(MyApplication.userInfo.getUserid());
					users.setName(MyApplication.userInfo.getName());
					users.setLoginid(MyApplication.userInfo.getLoginid());
					praiseuser.setUserid(String.valueOf(MyApplication.userInfo.getUserid()));
					praiseuser.setUser(users);

					// If the post's praises list is null nothing is added and null is stored back.
					praiseusers = addPraiseUser(praiseuser, praiseusers);
					parkfriendinfo.setPraises(praiseusers);
					submitPraise(String.valueOf(parkfriendinfo.getFriendid()));
				}
			}

			@Override
			public void clickComment(int position) {
				currentPosition = position;
				Parkfriendinfo parkfriendinfo = allparkfriendinfos.get(position);
				mActivity.comment(parkfriendinfo);
			}

			@Override
			public void clickShare(int position) {
				currentPosition = position;
				Parkfriendinfo parkfriendinfo = allparkfriendinfos.get(position);
				// Share link points at the post's detail page and is keyed by its friendid.
				String url = "http://sns.circle.example/sociality/html5/sns/dynamic/trends_detail.json" + "?friendid="
						+ parkfriendinfo.getFriendid();
				ShareBean shareBean = new ShareBean();
				shareBean.setTitle(parkfriendinfo.getMessage());
				shareBean.setTitleUrl(url);
				shareBean.setUrl(url);
				shareBean.setText(url);
				shareBean.setImageUrl("http://test.circle.example/sociality/sns/html/img/mailogo.png");
				shareBean.setSite(context.getString(R.string.app_name));
				ShareUtil.share(context, shareBean);
			}

			@Override
			public void commentReplay(String friendid, String replyuserid, String replyname, Parkfriendinfo parkfriendinfo) {
				mActivity.commentReplay(friendid, replyuserid, replyname, parkfriendinfo);
			}

		});

		listview.setOnScrollListener(new AutoLoadListener(new AutoLoadListener.AutoLoadCallBack() {

			@Override
			public void execute(String actionUrl) {
				// A failed fetch decrements currentPage again, so the next scroll retries the same
				// page.
				if (currentPage < pageCount) {
					currentPage++;
					getFriendListData();
				}
			}
		}));

		listview.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				mActivity.hideInput();
				// Returning false lets the list still handle scrolling and clicks after the
				// keyboard is hidden.
				return false;
			}
		});
		chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light, android.R.color.holo_red_light);
		chat_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// 上次定位结果不可用时先重新定位，定位完成后再刷新
				if (loctype > 161) {
					// Page and clear flag are reset before relocating, so the refreshList run by
					// the listener replaces the list. A new listener is needed because each one
					// unregisters itself after its fix.
					isClearList = true;
					currentPage = 1;
					mLocationClient.registerLocationListener(new MyLocationListener());
					getLocation();
				} else {
					refreshList();
				}
				mActivity.setFriendCircleNotice(false);
				hideNewNoticeView();
			}
		});
		// The first load waits for a location fix, because the list is only fetched from the
		// listener's refreshList. The loading HUD is dismissed only by a successful fetch.
		mLocationClient.registerLocationListener(new MyLocationListener());
		getLocation();
		SimpleHUD.showLoadingMessage(context, getString(R.string.loading), false);
		rl_notice.setOnClickListener(this);
	}

	/**
	 * Resets to page one and marks the next parsed response to replace the list instead of
	 * appending to it.
	 */
	public void refreshList() {
		isClearList = true;
		currentPage = 1;
		getFriendListData();
	}

	public void showNewNoticeView(String text) {
		tv_notice.setText(text);
		// Fades in only when the banner is not already visible, so repeated calls just update its
		// text.
		if (!rl_notice.isShown()) {
			AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(1000);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					animation.cancel();
					rl_notice.clearAnimation();
				}
			});
			rl_notice.startAnimation(animation);
		}
		rl_notice.setVisibility(View.VISIBLE);
	}

	public void hideNewNoticeView() {
		// Fades out and sets GONE only when the animation ends, and does nothing if the banner is
		// not shown.
		if (rl_notice.isShown()) {
			AlphaAnimation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(1000);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					rl_notice.setVisibility(View.GONE);
					rl_notice.clearAnimation();
					animation.cancel();
				}
			});
			rl_notice.startAnimation(animation);
		}
	}

	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Coordinates are kept in fields so that later page requests reuse this fix without
			// relocating.
			locationsString = location.getAddrStr();
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			loctype = location.getLocType();
			MyLog.e("location : " + locationsString + " latitude : " + latitude + " longitude : " + longitude + " loctype : " + loctype);
			// Stopping the client and unregistering makes this a one-shot listener, so each new
			// fix needs a fresh registration and getLocation().
			mLocationClient.stop();
			mLocationClient.unRegisterLocationListener(this);
			refreshList();
		}
	}

	public void getLocation() {
		CommonUtils.InitLocation(mLocationClient);
		mLocationClient.start();
	}

	/**
	 * 获取朋友圈列表
	 */
	public void getFriendListData() {
		// Captured when the request is made, because currentPage may change before the response
		// arrives.
		final boolean firstPage = currentPage == 1;
		// Latitude and longitude are 0.0 until the first location fix arrives.
		String url = "http://sns.circle.example/sociality/app/sns/dynamic/getParkFriendinfo.json?userid=" + MyApplication.userInfo.getUserid() + "&pageSize=" + pageSize + "&currentPage=" + currentPage + "&latitude=" + latitude
				+ "&longitude=" + longitude;
		DataUtil.requestPost(context, url, Request.Method.GET, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String result) {
				SimpleHUD.dismiss();
				isClearList |= firstPage; // 每个第一页的回答都替换列表（两次加载可能同时进行）
				parseJson(result);
				refreshFinished();
			}

			@Override
			public void onResponseServerFail(String code, String reason) {
				refreshFinished();
				// Undoes the scroll's increment so the page can be fetched again, while page one
				// is never decremented. For example, a failure at page 3 leaves currentPage at 2.
				if (currentPage > 1) currentPage--;
			}

			@Override
			public void onResponseFail(VolleyError error) {
				refreshFinished();
				if (currentPage > 1) currentPage--;
			}

			@Override
			public void noNetwork() {
				refreshFinished();
				if (currentPage > 1) currentPage--;
			}
		});

	}

	/**
	 * Set by refresh paths and by first-page responses, and cleared in parseJson after the list
	 * has been replaced.
	 */
	private boolean isClearList = false;

	/**
	 * 转化数据
	 * 
	 * @param strJson
	 */
	private void parseJson(String strJson) {
		// Clearing before appending makes a first-page response replace the list rather than
		// extend it.
		if (isClearList) {
			allparkfriendinfos.clear();
		}
		ValidateEntity<List<Parkfriendinfo>> parkFriendEntity = gson.fromJson(strJson, new TypeToken<ValidateEntity<List<Parkfriendinfo>>>() {
		}.getType());
		parkfriendinfos = parkFriendEntity.getEntity();
		allparkfriendinfos.addAll(parkfriendinfos);
		// When the response has no page data, pageCount and count keep their previous values.
		if (parkFriendEntity.getPage() != null) {
			pageCount = parkFriendEntity.getPage().getPageCount();
			count = parkFriendEntity.getPage().getCount();
		}
		adapter.setMlist(allparkfriendinfos);
		adapter.notifyDataSetChanged();
		// Only after a replacement does the list jump back to the top. The flag is then reset so
		// later pages append.
		if (isClearList) {
			listview.setSelection(0);
			isClearList = false;
		}
	}

	public int getCount() {
		return count;
	}

	public void refreshFinished() {
		// Only a refresh that is still running is stopped, so calling this when nothing is
		// refreshing has no effect.
		if (chat_swipe_layout.isRefreshing()) {
			chat_swipe_layout.setRefreshing(false);
		}
	}

	private int currentPosition = 0;

	/**
	 * 提交评论
	 */
	public void submitComment(final Parkfriendinfo parkfriendinfo, final EditText editText) {
		String message = editText.getText().toString().trim();
		String url = "http://sns.circle.example/sociality/app/sns/comment/createComment.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("friendid", String.valueOf(parkfriendinfo.getFriendid()));
		// The comment's user id is taken from the post's own userid field.
		params.put("commentuserid", parkfriendinfo.getUserid());
		params.put("message", message);
		DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String arg0) {
				// The input is cleared only on success, so the other outcomes leave the text for
				// the user to retry.
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, R.string.comment_success);
				editText.setText("");
			}

			@Override
			public void onResponseServerFail(String code, String reason) {

			}

			@Override
			public void onResponseFail(VolleyError error) {

			}

			@Override
			public void noNetwork() {

			}
		}, params);
	}

	/***
	 * 添加一条评论信息到ListView中
	 * 
	 * @param commentuser
	 * @param parkfriendinfo
	 */
	public void addComment(Commentuser commentuser, Parkfriendinfo parkfriendinfo) {
		// Appends to the in-memory post only, without sending a request, and does nothing when the
		// post's comment list is null.
		List<Commentuser> comments = parkfriendinfo.getComments();
		if (comments != null) {
			comments.add(commentuser);
			parkfriendinfo.setComments(comments);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 提交喜欢
	 */
	public void submitPraise(String friendid) {
		String url = "http://sns.circle.example/sociality/app/sns/praise/createinfoPraise.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("friendid", friendid);
		params.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
		DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {

			@Override
			public void onResponseSuccess(String arg0) {
				// Only the success path shows a toast and redraws, because the failure callbacks
				// are empty.
				CommonUtil.showToast(context, getString(R.string.praise_success));
				isFavor = true;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onResponseServerFail(String code, String reason) {

			}

			@Override
			public void onResponseFail(VolleyError error) {

			}

			@Override
			public void noNetwork() {
			}
		}, params);
	}

	/**
	 * 取消喜欢
	 */
	public void canclePraise(String friendid) {
		String url = "http://sns.circle.example/sociality/app/sns/praise/cancelinfoPraise.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("friendid", friendid);
		params.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
		DataUtil.requestPost(context, url, Request.Method.POST, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String arg0) {
				// Mirrors submitPraise, with a success toast and a redraw of the row already
				// switched in clickFavor.
				CommonUtil.showToast(context, getString(R.string.cancle_praise_success));
				isFavor = false;
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onResponseServerFail(String code, String reason) {

			}

			@Override
			public void onResponseFail(VolleyError error) {

			}

			@Override
			public void noNetwork() {
			}
		}, params);
	}

	/**
	 * Mutates the given list in place through Iterator.remove, which avoids
	 * ConcurrentModificationException, and returns the same instance. A null or empty list is
	 * returned unchanged.
	 */
	public List<Praiseuser> removePraiseUser(String userid, List<Praiseuser> praiseusers) {
		if (praiseusers != null && praiseusers.size() > 0) {
			Iterator<Praiseuser> iterator = praiseusers.iterator();
			while (iterator.hasNext()) {
				Praiseuser praiseuser = iterator.next();
				if (userid.equals(praiseuser.getUserid())) {
					iterator.remove();
				}
			}
			return praiseusers;
		}
		return praiseusers;
	}

	/**
	 * Appends without a duplicate check and returns the same instance. A null list stays null.
	 */
	public List<Praiseuser> addPraiseUser(Praiseuser praiseuser, List<Praiseuser> praiseusers) {
		if (praiseusers != null) {
			praiseusers.add(praiseuser);
		}
		return praiseusers;
	}

	public void refresh() {

	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Stored so that onResume can tell whether the fragment is currently visible.
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MyLog.i("FriendCircleFragment_onResume");
		if (!hidden) {
			refresh();
		}
		// Any of these three flags triggers a reload and clears all four flags,
		// ADD_NEW_FRIEND_CIRCLE included. The next block therefore runs only when
		// ADD_NEW_FRIEND_CIRCLE was the sole flag set.
		if (Constant.ADD_NEW_FRIEND_COMMENT || Constant.LOGIN_CHANGED || Constant.CIRCLE_FRAGMENT_REFRESH) {
			refreshList();
			Constant.ADD_NEW_FRIEND_CIRCLE = Constant.ADD_NEW_FRIEND_COMMENT = Constant.LOGIN_CHANGED = Constant.CIRCLE_FRAGMENT_REFRESH = false;
		}
		if (Constant.ADD_NEW_FRIEND_CIRCLE) {
			// Local bump for the new post, which the next response with page data overwrites.
			count++;
			refreshList();
			Constant.ADD_NEW_FRIEND_CIRCLE = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the refresh spinner so it is not left running while the fragment is paused.
		refreshFinished();
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.rl_notice:
			// Same relocate-or-refresh choice as pull-to-refresh, applied when the new-post banner
			// is tapped.
			if (loctype > 161) {
				isClearList = true;
				currentPage = 1;
				mLocationClient.registerLocationListener(new MyLocationListener());
				getLocation();
			} else {
				refreshList();
			}
			mActivity.setFriendCircleNotice(false);
			hideNewNoticeView();
			break;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The host activity must be a MainActivity. isConflict takes precedence, so at most one of
		// the two flags is saved.
		if (((MainActivity) getActivity()).isConflict) {
			outState.putBoolean("isConflict", true);
		} else if (((MainActivity) getActivity()).getCurrentAccountRemoved()) {
			outState.putBoolean("account_removed", true);
		}
	}
}
