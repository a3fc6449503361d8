/*
 * Shows one event's details and lets the user collect, sign up for, praise or share it. The screen
 * is first filled from the Usersactivity passed as the "usersactivity" intent extra. It then
 * fetches the same event by id and redraws from the response. The flags isCollect, isSignup and
 * isFavor are set by setView and by the request callbacks, and onPressClick reads them to choose
 * between the add request and the cancel request. Each request's success callback flips the icon,
 * the label and the flag together, so the next tap sends the opposite request.
 */
package com.seldavan.zhyqpark.activity.service;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.util.WidgetUtil;
import com.welvenix.flduilibrary.view.NoScrollGridView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;
import com.seldavan.zhyqpark.adapter.ActUserListAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.ShareBean;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.Usersactivity;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.DataUtil.OnRequestPostListener;
import com.seldavan.zhyqpark.utils.ShareUtil;
import com.seldavan.zhyqpark.utils.TimeUtils;
import com.seldavan.zhyqpark.utils.UserUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 活动详情页
 * 
 */
public class ActDetailActivity extends BaseActivity {

	@ViewInject(R.id.iv_bg)
	private ImageView iv_bg;
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.iv_pic)
	private ImageView iv_pic;
	
	@ViewInject(R.id.tv_username)
	private TextView tv_username;
	@ViewInject(R.id.tv_act_name)
	private TextView tv_act_name;
	@ViewInject(R.id.tv_act_date)
	private TextView tv_act_date;
	@ViewInject(R.id.tv_act_address)
	private TextView tv_act_address;
	@ViewInject(R.id.tv_act_fee)
	private TextView tv_act_fee;
	@ViewInject(R.id.tv_act_member)
	private TextView tv_act_member;
	@ViewInject(R.id.tv_act_introduce)
	private TextView tv_act_introduce;

	@ViewInject(R.id.tv_looknum)
	private TextView tv_looknum;
	@ViewInject(R.id.tv_favornum)
	private TextView tv_favornum;
	@ViewInject(R.id.tv_imgnum)
	private TextView tv_imgnum;
	@ViewInject(R.id.tv_signup)
	private TextView tv_signup;
	@ViewInject(R.id.iv_signup)
	private ImageView iv_signup;
	@ViewInject(R.id.ll_signup)
	private LinearLayout ll_signup;

	@ViewInject(R.id.tv_collect)
	private TextView tv_collect;
	@ViewInject(R.id.iv_collect)
	private ImageView iv_collect;
	@ViewInject(R.id.ll_collect)
	private LinearLayout ll_collect;

	@ViewInject(R.id.tv_favor)
	private TextView tv_favor;
	@ViewInject(R.id.iv_favor)
	private ImageView iv_favor;
	@ViewInject(R.id.ll_favor)
	private LinearLayout ll_favor;

	@ViewInject(R.id.tv_share)
	private TextView tv_share;
	@ViewInject(R.id.iv_share)
	private ImageView iv_share;
	@ViewInject(R.id.ll_share)
	private LinearLayout ll_share;

	@ViewInject(R.id.tv_more)
	private TextView tv_more;
	
	@ViewInject(R.id.ll_bottom)
	private View ll_bottom;

	@ViewInject(R.id.ll_main)
	private LinearLayout ll_main;
	

	@ViewInject(R.id.gridview)
	private NoScrollGridView gridview;
	
	/**
	 * Built in setViewsValue with the still-null uList; setView later hands it the participant
	 * list through setMlist.
	 */
	private ActUserListAdapter adapter;
	
	@ViewInject(R.id.tv_act_participate_notice)
	private TextView tv_act_participate_notice;
	@ViewInject(R.id.tv_act_introduce_notice)
	private TextView tv_act_introduce_notice;


	/**
	 * Holds at most eight users, the part of the event's user list that the grid shows.
	 */
	private List<Users> uList;
	
	/**
	 * Neither index field is read or written by any method in this class.
	 */
	private int index = 0;
	private int currentIndex = 0;

	private boolean isFavor = false;
	private boolean isCollect = false;
	private boolean isSignup = false;

	/**
	 * Shown praise count, parsed in setView from getPraisecount and changed locally in
	 * onPressClick on each praise tap.
	 */
	private int favorNum = 0;

	private ActSignupPopupWindow signupPopupWindow;
	
	private Usersactivity usersactivity;
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_service_actities_detail);
		super.onCreate(arg0);
		// Views must be injected before setViewsValue touches them, and initActionBar creates the
		// bitmapUtils that setView uses for images, so these three calls keep this order.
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
		barTitle.setText(R.string.acticity_detail);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	protected void setViewsValue() {
		// Reads the event passed by the caller; its activity id is the key for the detail request
		// and for every later action request.
		usersactivity = (Usersactivity) getIntent().getExtras().getSerializable("usersactivity");
		adapter = new ActUserListAdapter(context, uList, R.layout.gridview_act_list);
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the profile of the tapped participant, passing that user's login id.
				Users users = (Users) adapter.getItem(position);
				startActivity(new Intent(context, ChatUserInfoActivity.class).putExtra("loginid", users.getLoginid()));
			}
		});
		

		WidgetUtil.scrollToTop(ll_main);

		// Draws the intent copy at once, so the screen has content while the detail request below
		// is still pending.
		setView();

		// The response handler calls setView again with the server's entity, overwriting these
		// first values.
		getActDetailData(usersactivity.getActivityid());

		// The activity itself is the click listener, and each of these view ids has a case in
		// onPressClick.
		ll_collect.setOnClickListener(this);
		ll_favor.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		ll_signup.setOnClickListener(this);
		iv_bg.setOnClickListener(this);
		iv_head.setOnClickListener(this);
		tv_more.setOnClickListener(this);

	}

	/**
	 * Fills every view from usersactivity, and is called twice: once with the intent copy and once
	 * after parseJson. Sections whose source data is null are skipped, so those views keep what
	 * the first call put there.
	 */
	public void setView() {
		if(this.usersactivity!=null){
			// 设置view
			String date = String.format(getString(R.string.act_date),
					TimeUtils.parseActTime(usersactivity.getStarttime(), usersactivity.getFinishtime()));
			String address = String.format(getString(R.string.act_address), usersactivity.getLocale());
			String fee = String.format(getString(R.string.act_fee_), usersactivity.getCost());
			String member = String.format(getString(R.string.act_member), usersactivity.getNumber());

			// An empty or null count gives 0; otherwise "12" gives favorNum 12.
			if (TextUtils.isEmpty(usersactivity.getPraisecount())) {
				this.favorNum = 0;
			} else {
				this.favorNum = Integer.parseInt(this.usersactivity.getPraisecount());
			}
			
			tv_looknum.setText(usersactivity.getReadnumber());
			tv_favornum.setText(favorNum + "");
			tv_act_name.setText(usersactivity.getActivitytitle());
			tv_act_date.setText(date);
			tv_act_address.setText(address);
			tv_act_fee.setText(fee);
			tv_act_member.setText(member);
			
			// The intro text and its heading are shown or hidden together, so no empty heading is
			// left on screen.
			if(!TextUtils.isEmpty(usersactivity.getActivitydepict())){
				tv_act_introduce.setVisibility(View.VISIBLE);
				tv_act_introduce_notice.setVisibility(View.VISIBLE);
				tv_act_introduce.setText(usersactivity.getActivitydepict());
			}else{
				tv_act_introduce.setVisibility(View.GONE);
				tv_act_introduce_notice.setVisibility(View.GONE);
				
			}

			// The count covers all images, but only the first image's big version goes into the
			// background view, and only when the list is not empty.
			if (usersactivity.getImages() != null) {
				tv_imgnum.setText(usersactivity.getImages().size() + "");
				if (usersactivity.getImages().size() > 0) {
					bitmapUtils.display(iv_bg, usersactivity.getImages().get(0).getBigimage());
				}
			}
			// Only the exact string "true" marks the state as selected; null, "TRUE" or any other
			// value leaves it unselected.
			if ("true".equals(usersactivity.getCollect())) {
				setCollectView(true);
			} else {
				setCollectView(false);
			}

			if ("true".equals(usersactivity.getPraise())) {
				setPraiseView(true);
			} else {
				setPraiseView(false);
			}

			if ("true".equals(usersactivity.getJoin())) {
				setJoinView(true);
			} else {
				setJoinView(false);
			}

			if(this.usersactivity.getUser()!=null){
				tv_username.setText(usersactivity.getUser().getName());
				// 头像
				UserUtils.setUserHead(bitmapUtils, usersactivity.getUser().getLittleheadimage(), iv_head);
			}
			
			if(usersactivity.getUserList()!=null){
				// The heading shows the full participant count, even when the grid shows fewer.
				tv_act_participate_notice.setText(getString(R.string.act_participate) + "(" + usersactivity.getUserList().size() +")");
				
				// For example, with 12 participants the heading reads "(12)", the grid gets users
				// 0 to 7 through subList, and the more button appears; with 8 or fewer, all are
				// shown and the button is hidden.
				if (usersactivity.getUserList().size() > 8) {
					uList = usersactivity.getUserList().subList(0, 8);
					tv_more.setVisibility(View.VISIBLE);
				} else {
					uList = usersactivity.getUserList();
					tv_more.setVisibility(View.GONE);
				}
				// The adapter was built before this list existed, so it is given the list here and
				// told to redraw.
				adapter.setMlist(uList);
				adapter.notifyDataSetChanged();
			}
		}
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
	 * Keeps the icon, the label and the isCollect flag in step; onPressClick uses the flag to
	 * choose between collect and cancel.
	 */
	public void setCollectView(boolean isSelected) {
		this.iv_collect.setSelected(isSelected);
		this.tv_collect.setSelected(isSelected);
		this.isCollect = isSelected;
	}

	/**
	 * Same pairing for praise; isFavor decides whether a tap sends a praise request or a cancel
	 * request.
	 */
	public void setPraiseView(boolean isSelected) {
		this.iv_favor.setSelected(isSelected);
		this.tv_favor.setSelected(isSelected);
		this.isFavor = isSelected;
	}

	/**
	 * Same pairing for signup; isSignup decides between the join request and the delete request.
	 */
	public void setJoinView(boolean isSelected) {
		this.iv_signup.setSelected(isSelected);
		this.tv_signup.setSelected(isSelected);
		this.isSignup = isSelected;
	}

	/**
	 * 服务_根据活动id获取活动详情
	 * 
	 */
	public void getActDetailData(String activityid) {
		// The loading HUD is dismissed in the success callback, just before the response is
		// parsed.
		SimpleHUD.showLoadingMessage(context, context.getString(R.string.loading), true);

		// The activity id is appended as the only query parameter of a GET request.
		String createURL = "http://sns.service.example/sociality/app/sns/atv/findAtv.json" + "?" + "activityid=" + activityid;

		DataUtil.requestPost(context, createURL, Method.GET, new OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String json) {
				SimpleHUD.dismiss();
				parseJson(json);
			}

			@Override
			public void onResponseServerFail(String code, String result) {
			}

			@Override
			public void onResponseFail(VolleyError error) {
			}

			@Override
			public void noNetwork() {
			}
		});
	}

	private void parseJson(String json) {
		// The parsed entity replaces the intent copy. If the response has no entity, the intent copy
		// stays, so the views and the buttons keep the earlier values.
		ValidateEntity<Usersactivity> validateEntity = gson.fromJson(json,
				new TypeToken<ValidateEntity<Usersactivity>>() {
				}.getType());
		if (validateEntity.getEntity() != null) {
			this.usersactivity = validateEntity.getEntity();
		}
		
		MyLog.i("setView1");
		setView();
		MyLog.i("setView2");
	}
	
	/**
	 * Sends a POST with only the activity id. The shown count was already raised in onPressClick
	 * when the user tapped, so this callback only updates the selected state and the flag.
	 */
	private void praiseAct(String activityId) {
		String createURL = "http://sns.service.example/sociality/app/sns/atv/pointPraise.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("activityid", activityId);

		DataUtil.requestPost(context, createURL, Method.POST, new OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String json) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, R.string.act_praise_success);
				// Sets the views and the flag directly; this matches setPraiseView(true).
				iv_favor.setSelected(true);
				tv_favor.setSelected(true);
				isFavor = true;
			}

			@Override
			public void onResponseServerFail(String code, String result) {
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
	 * The reverse of praiseAct. A server-side failure shows the server's result text as a toast.
	 */
	private void cancelPraiseAct(String activityId) {
		String createURL = "http://sns.service.example/sociality/app/sns/atv/cancelPraise.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("activityid", activityId);

		DataUtil.requestPost(context, createURL, Method.POST, new OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String json) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, R.string.act_cancle_praise_success);
				iv_favor.setSelected(false);
				tv_favor.setSelected(false);
				isFavor = false;
			}

			@Override
			public void onResponseServerFail(String code, String result) {
				CommonUtil.showToast(context, result);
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
	 * Unlike the praise and signup requests, the collect endpoints take the id under the key "id"
	 * plus the logged-in user's id from MyApplication.userInfo.
	 */
	private void cancelCollectAct(String activityId) {
		String createURL = "http://sns.service.example/sociality/app/sns/collect/cancelActivityCollect.json";

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", activityId);
		params.put("Userid", String.valueOf(MyApplication.userInfo.getUserid()));

		DataUtil.requestPost(context, createURL, Method.POST, new OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String json) {
				CommonUtil.showToast(context, R.string.act_cancel_success);
				iv_collect.setSelected(false);
				tv_collect.setSelected(false);
				isCollect = false;
			}

			@Override
			public void onResponseServerFail(String code, String result) {
				CommonUtil.showToast(context, result);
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
	 * Mirrors cancelCollectAct with the create endpoint. Only the success callback changes state,
	 * so on failure isCollect stays false and the next tap tries again.
	 */
	private void collectAct(String activityId) {
		String createURL = "http://sns.service.example/sociality/app/sns/collect/createActivityCollect.json";

		Map<String, String> params = new HashMap<String, String>();
		params.put("id", activityId);
		params.put("Userid", String.valueOf(MyApplication.userInfo.getUserid()));

		DataUtil.requestPost(context, createURL, Method.POST, new OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String json) {
				CommonUtil.showToast(context, R.string.act_collect_success);
				iv_collect.setSelected(true);
				tv_collect.setSelected(true);
				isCollect = true;
			}

			@Override
			public void onResponseServerFail(String code, String result) {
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
	 * Signup sends only the activity id. On success the join state becomes selected, so the next
	 * tap on ll_signup sends deleteAtvJoin instead.
	 */
	private void signupAct(String activityId) {
		String createURL = "http://sns.service.example/sociality/app/sns/atv/createAtvJoin.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("activityid", activityId);

		DataUtil.requestPost(context, createURL, Method.POST, new OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String json) {
				CommonUtil.showToast(context, R.string.act_signup_success);
				iv_signup.setSelected(true);
				tv_signup.setSelected(true);
				isSignup = true;
			}

			@Override
			public void onResponseServerFail(String code, String result) {
				CommonUtil.showToast(context, result);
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
	 * Clears the join state on success. A server failure shows the server's message and leaves
	 * isSignup true.
	 */
	private void cancelSignupAct(String activityId) {
		String createURL = "http://sns.service.example/sociality/app/sns/atv/deleteAtvJoin.json";
		Map<String, String> params = new HashMap<String, String>();
		params.put("activityid", activityId);

		DataUtil.requestPost(context, createURL, Method.POST, new OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String json) {
				CommonUtil.showToast(context, R.string.act_cancel_signup_success);
				iv_signup.setSelected(false);
				tv_signup.setSelected(false);
				isSignup = false;
			}

			@Override
			public void onResponseServerFail(String code, String result) {
				CommonUtil.showToast(context, result);
			}

			@Override
			public void onResponseFail(VolleyError error) {
			}

			@Override
			public void noNetwork() {
			}
		}, params);
	}

	@Override
	protected void onPressClick(View v) {
		switch (v.getId()) {
		case R.id.iv_bg:
			// The navigation cases check usersactivity before reading the id.
			if (this.usersactivity != null) {
				startActivity(new Intent(context, ActPicListActivity.class).putExtra("activityid",
						usersactivity.getActivityid()));
			}
			break;
		case R.id.iv_head:
			if (this.usersactivity != null && this.usersactivity.getUser() != null) {
					startActivity(new Intent(context, ChatUserInfoActivity.class).putExtra("loginid",
							usersactivity.getUser().getLoginid()));
			}
			break;
		case R.id.ll_collect:
			// isCollect was last set by setView or by a collect callback, so a tap always requests
			// the opposite of the state shown.
			if (this.isCollect) {
				cancelCollectAct(this.usersactivity.getActivityid());
			} else {
				collectAct(this.usersactivity.getActivityid());
			}
			break;
		case R.id.ll_signup:
			if (this.isSignup) {
				cancelSignupAct(this.usersactivity.getActivityid());
			} else {
				signupAct(this.usersactivity.getActivityid());
			}

			break;
		case R.id.ll_share:
			// The event's share page link, built from the activity id, is used as the title link,
			// the link and the text. The title comes from the event, and the image and site name
			// are fixed.
			String url ="http://sns.service.example/sociality/html5/sns/activity/activity_detail.json?activityid=" + usersactivity.getActivityid();
			ShareBean shareBean = new ShareBean();
			shareBean.setTitle(usersactivity.getActivitytitle());
			shareBean.setTitleUrl(url);
			shareBean.setUrl(url);
			shareBean.setText(url);
			shareBean.setImageUrl("http://test.service.example/sociality/sns/html/img/mailogo.png");
			shareBean.setSite(context.getString(R.string.app_name));
			ShareUtil.share(context, shareBean);
			break;
		case R.id.ll_favor:
			// The counter changes at tap time, before the server answers.
			if (isFavor) {
				cancelPraiseAct(this.usersactivity.getActivityid());
				// The decrement stops at zero: a count of 5 becomes 4, while 0 stays 0.
				if (this.favorNum > 0) {
					favorNum--;
				} else {
					this.favorNum = 0;
				}
				tv_favornum.setText(favorNum + "");
			} else {
				praiseAct(usersactivity.getActivityid());
				// Adds one at once, for example 5 becomes 6, and the label is refreshed from
				// favorNum.
				this.favorNum++;
				tv_favornum.setText(favorNum + "");
			}
			break;
		case R.id.tv_more:
			// Opens the full participant list; the grid above shows at most eight users.
			if (this.usersactivity != null) {
				startActivity(new Intent(context, ActUserMoreListActivity.class).putExtra("activityid",
						usersactivity.getActivityid()));
			}
			break;

		default:
			break;
		}
	}
}
