/*
 * Shows one circle topic with its author header, title, text, pictures and a paged list of
 * replies, and lets the user comment, reply to a reply or to a nested reply, collect or uncollect
 * the topic, and share it. setViewsValue takes the topic from the launching intent and draws it at
 * once through setView. It then fetches the full detail, which is redrawn by parseDetailJson, and
 * the first page of replies, which parseJson appends to allcirclereplies. currentPage, pageCount
 * and isClearList are shared by scroll loading, pull-to-refresh and every successful submit. The
 * isReply and isReplyTo flags are set by adapter callbacks and read when the submit button picks a
 * request.
 */
package com.seldavan.zhyqpark.activity.service;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.BitmapUtil;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.welvenix.flduilibrary.view.NoScrollListView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.ScrollViewAutoLoadListener;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;
import com.seldavan.zhyqpark.adapter.CircleCommentAdapter;
import com.seldavan.zhyqpark.adapter.PicListAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Circleimages;
import com.seldavan.zhyqpark.bean.Circlenote;
import com.seldavan.zhyqpark.bean.Circlereply;
import com.seldavan.zhyqpark.bean.Circlereplycomment;
import com.seldavan.zhyqpark.bean.ShareBean;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.emoji.SelectFaceHelper;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.ImageUtils;
import com.seldavan.zhyqpark.utils.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CircleTopicDetailActivity extends BaseActivity{

	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	@ViewInject(R.id.listview_comment)
	private NoScrollListView listview_comment;
	@ViewInject(R.id.ll_comment)
	private LinearLayout ll_comment;
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;
	
	@ViewInject(R.id.iv_feadback_head)
	private ImageView iv_feadback_head;
	@ViewInject(R.id.tv_feadback_name)
	private TextView tv_feadback_name;
	@ViewInject(R.id.rl_feadback)
	private RelativeLayout rl_feadback;
	
	@ViewInject(R.id.rl_bg)
	private RelativeLayout rl_bg;
	@ViewInject(R.id.iv_bg)
	private SimpleDraweeView iv_bg;
	
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	
	@ViewInject(R.id.tv_title)
	private TextView tv_title;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	
	@ViewInject(R.id.listview_pic)
	private NoScrollListView listview_pic;
	
	private PicListAdapter picListAdapter;
	
	//表情
	@ViewInject(R.id.edittext)
	private EditText edittext;
	@ViewInject(R.id.btn_expression)
	private ImageButton btn_expression;
	@ViewInject(R.id.btn_submit)
	private TextView btn_submit;
	// 表情控件
	@ViewInject(R.id.ll_face_container)
	private LinearLayout emojiIconContainer;
	@ViewInject(R.id.msg_face_index_view)
	private LinearLayout msg_face_index_view;
	@ViewInject(R.id.vPager)
	private ViewPager expressionViewpager;
	
	private InputMethodManager manager;
	private SelectFaceHelper mFaceHelper;
	/**
	 * Tracks whether the emoji panel was last opened by btn_expression; each tap on that button
	 * flips it.
	 */
	private boolean isExpressionShow = false;
	
	private Circlenote circlenote;
	private List<Circleimages> circleimages;
	
	/**
	 * Holds only the most recently parsed page of replies; the accumulated list is
	 * allcirclereplies.
	 */
	private List<Circlereply> circlereplies;
	/**
	 * Every loaded page is appended to this list, and the same instance is handed to
	 * circleCommentAdapter, so it must be changed in place and never reassigned.
	 */
	private List<Circlereply> allcirclereplies = new ArrayList<>();
	/**
	 * Set by refreshList and consumed by the next parseJson, which empties the list before
	 * appending page 1.
	 */
	private boolean isClearList = false;
	
	/**
	 * currentPage starts at 1 and pageCount is replaced by the server's page info; scroll loading
	 * stops once currentPage reaches pageCount.
	 */
	private int pageSize = 10;
	private int currentPage = 1;
	private int pageCount = 1;
	
	private CircleCommentAdapter circleCommentAdapter;
	/**
	 * Targets chosen in the comment adapter; isReply and isReplyTo decide which one the next
	 * submit uses.
	 */
	private Circlereply circlereply;
	private Circlereplycomment circlereplycomment;
	private boolean isReply = false;
	private boolean isReplyTo = false;
	
	private TopicPopupWindows popupWindows;
	private boolean isCollect = false;
	/**
	 * Set only when the popup's collect entry is tapped, so setCollectView depends on that tap
	 * having happened first.
	 */
	private TextView collectTextView;
	/**
	 * Compared against "51" in setView to choose which header layout is shown.
	 */
	private String circleId = "";
	
	@Override
	protected void onCreate(Bundle arg0) {
		setContentView(R.layout.activity_circle_topic_detail);
		super.onCreate(arg0);
		initView();
		initActionBar();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		manager = ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE));
		// Assigns the bitmapUtils field inherited from BaseActivity, which setHeadAndName uses to
		// load the author's head image.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		barTitle.setText(R.string.topic_detail);
		CommonUtil.setTextLeftDrawable(context, barRight, R.drawable.gengduo2);
		barRight.setOnClickListener(this);
	}

	@Override
	protected void setViewsValue() {
		// Requires the intent to carry extras with a "circlenote" entry; every request below reads
		// its note id.
		circlenote = (Circlenote) getIntent().getExtras().getSerializable("circlenote");
		circleId = getIntent().getExtras().getString("circleId");
		// The adapter gets the same list object that parseJson fills, so notifyDataSetChanged is
		// enough to show new pages.
		circleCommentAdapter = new CircleCommentAdapter(context, allcirclereplies, R.layout.listview_circle_comment);
		circleCommentAdapter.setOnChooseListener(new CircleCommentAdapter.OnChooseListener() {
			@Override
			public void onComment(Circlereply circleReply) {
				// Remembers which reply is targeted and shows its author in the hint; submit
				// checks isReply before isReplyTo, so this mode takes priority.
				circlereply = circleReply;
				edittext.setHint("@" + circlereply.getUser().getName());
				isReply = true;
			}

			@Override
			public void onCommentReply(Circlereplycomment circlereplyComment) {
				circlereplycomment = circlereplyComment;
				isReply = false;
				String replyusername;
				// Uses the replied-to user's name when the nested reply has one, otherwise its
				// author, matching the user id chosen on submit.
				if (circlereplycomment.getReplyuser() != null) {
					replyusername = circlereplycomment.getReplyuser().getName();
				} else {
					replyusername = circlereplycomment.getUser().getName();
				}
				edittext.setHint("@" + replyusername);
				isReplyTo = true;
			}
		});
		listview_comment.setAdapter(circleCommentAdapter);
		scrollview.setOnTouchListener(new ScrollViewAutoLoadListener(new ScrollViewAutoLoadListener.AutoLoadCallBack() {
			@Override
			public void execute() {
				// With pageCount 3 and currentPage 2, a scroll to the bottom moves to page 3 and
				// requests it; at page 3 nothing more is requested.
				if (currentPage < pageCount) {
					currentPage++;
					SimpleHUD.showLoadingMessage(context, getString(R.string.loading), false);
					// If this request fails, the failure callbacks step currentPage back so the
					// same page is asked for again on the next scroll.
					getTopicReplyListData();
				}
			}
		}));
		//edittext点击listview隐藏软键盘和表情控件
		listview_comment.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				emojiIconContainer.setVisibility(View.GONE);
				// Returning false leaves the touch to the list, so scrolling and item clicks still
				// work after the keyboard and emoji panel are hidden.
				return false;
			}
		});
        //设置下拉动画颜色
		chat_swipe_layout.setColorSchemeResources(android.R.color.holo_blue_bright,
        		android.R.color.holo_green_light, android.R.color.holo_orange_light,
        		android.R.color.holo_red_light);
		//设置下拉逻辑
		chat_swipe_layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh reloads replies from page 1 and refetches the topic so the
				// header and collect state are current.
				refreshList();
				getTopicDetailData();
			}
		});
		// The passed-in topic is drawn first so the screen is filled before the network responses
		// arrive.
		setView();
		getTopicReplyListData();
		getTopicDetailData();
		
		btn_expression.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		edittext.setOnClickListener(this);
		rl_feadback.setOnClickListener(this);
	}
	public void setView() {
		if (circlenote != null) {
			// Only the exact id "51" selects the feedback header; any other or empty id shows the
			// background header instead.
			if (!TextUtils.isEmpty(circleId) && circleId.equals("51")) {
				rl_feadback.setVisibility(View.VISIBLE);
				rl_bg.setVisibility(View.GONE);
				setHeadAndName(iv_feadback_head, tv_feadback_name);
			} else {
				rl_feadback.setVisibility(View.GONE);
				rl_bg.setVisibility(View.VISIBLE);
				setHeadAndName(iv_head, tv_name);
			}
			// Only the flag is updated here, because collectTextView does not exist until the
			// popup is opened.
			isCollectView(circlenote.getCollect());
			if (circlenote.getCircle() != null) {
				ImageUtils.setPicImage(iv_bg, circlenote.getCircle().getImagebackdrop());
			}
			tv_title.setText(circlenote.getTitle());
			tv_content.setText(circlenote.getContent());
			// A picture adapter is built only when the topic has images; with none, the list keeps
			// whatever adapter it already had.
			if (circlenote.getImages() != null && circlenote.getImages().size() > 0) {
				//设置图片
				picListAdapter = new PicListAdapter(context, circlenote.getImages(), R.layout.listview_picture);
				listview_pic.setAdapter(picListAdapter);
			}
		}
	}
	/**
	 * Requires circlenote to be non-null; callers reach it only from inside setView's null check.
	 */
	public void setHeadAndName(ImageView imageView, TextView textView) {
		if (circlenote.getUser() != null) {
			// The placeholder is set first so the view never shows an earlier image while the
			// network image loads.
			imageView.setImageResource(R.drawable.user_headimageplaceholder);//本地默认显示的图片
			//网络图片异步获取
			bitmapUtils.display(imageView, circlenote.getUser().getLittleheadimage(), new BitmapLoadCallBack<View>() {
				public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom arg4) {
					ImageView imageView = (ImageView) container;
					// The loaded bitmap is made round before it is shown.
					imageView.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap,1));
				};
				public void onLoadFailed(View container, String uri, Drawable drawable) {
					ImageView imageView=(ImageView)container;
					// On failure the placeholder is applied as a background, leaving the
					// placeholder image from before in place.
					imageView.setBackgroundResource(R.drawable.user_headimageplaceholder);
				};
			});
			// Clicks on the head go to this activity's onPressClick, which opens the author's
			// profile.
			imageView.setOnClickListener(this);
			textView.setText(circlenote.getUser().getName());
		}
	}
	/**
	 * Must only be called after collectTopic or cancelCollectTopic succeeds, when collectTextView
	 * holds the popup's entry; "true" marks the topic as collected.
	 */
	public void setCollectView(String flag) {
		if ("true".equals(flag)) {
			collectTextView.setText(R.string.act_cancel_success);
			isCollect = true;
		} else {
			collectTextView.setText(R.string.collection);
			isCollect = false;
		}
	}
	/**
	 * Any value other than exactly "true", null included, marks the topic as not collected.
	 */
	public void isCollectView(String flag) {
		if ("true".equals(flag)) {
			isCollect = true;
		} else {
			isCollect = false;
		}
		MyLog.i("isCollectView: " + flag);
	}
	
	//刷新
	public void refreshList() {
		isClearList = true;
		currentPage = 1;
		getTopicReplyListData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	//请求详情数据
	public void getTopicDetailData() {
		String createURL = "http://sns.service.example/sociality/app/sns/circle/note/getCirclenoteDes.json?userid="+MyApplication.userInfo.getUserid()+"&noteid="+circlenote.getNoteid();
		DataUtil.requestPost(context, createURL, Request.Method.GET, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				parseDetailJson(response);
			}
			@Override
			public void onResponseServerFail(String code, String serverMsg) {}
			@Override
			public void onResponseFail(VolleyError error) {}
			@Override
			public void noNetwork() {}
		});
	}
	
	//解析详情数据
	protected void parseDetailJson(String response) {
		// The response's entity replaces circlenote; setView checks for null, so an empty entity
		// skips the redraw.
		ValidateEntity<Circlenote> validateEntity = gson.fromJson(response, new TypeToken<ValidateEntity<Circlenote>>(){}.getType());
		circlenote = validateEntity.getEntity();
		setView();
	}
	
	//请求回复列表数据
	public void getTopicReplyListData() {
		// The loading message is cancellable, unlike the one shown by scroll loading.
		SimpleHUD.showLoadingMessage(context, getString(R.string.loading), true);
		// The page requested is the current value of currentPage, with pageSize replies per page.
		String createURL = "http://sns.service.example/sociality/app/sns/circle/note/reply/getCirclereplyListPage.json?userid="+MyApplication.userInfo.getUserid()+"&noteid="+circlenote.getNoteid()+"&pageSize="+pageSize+"&currentPage="+currentPage;
		DataUtil.requestPost(context, createURL, Request.Method.GET, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				parseJson(response);
				// Stops the pull-to-refresh spinner after the list has been updated.
				refreshFinish(chat_swipe_layout);
			}
			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				refreshFinish(chat_swipe_layout);
				// Undoes the increment made by scroll loading: a failed page 3 brings currentPage
				// back to 2, and the next scroll asks for 3 again; page 1 is never decremented.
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

	//解析数据
	protected void parseJson(String response) {
		// The flag is cleared here so only the first response after a refresh empties the list.
		if (isClearList) {
			allcirclereplies.clear();
			isClearList = false;
		}
		ValidateEntity<List<Circlereply>> validateEntity = gson.fromJson(response, new TypeToken<ValidateEntity<List<Circlereply>>>(){}.getType());
		circlereplies = validateEntity.getEntity();
		if (validateEntity.getPage() != null) {
			// When the response has no page info, the previous pageCount is kept.
			pageCount = validateEntity.getPage().getPageCount();
		}
		if (circlereplies != null) {
			allcirclereplies.addAll(circlereplies);
		}
		//回复列表不为空才显示
		if (allcirclereplies != null && allcirclereplies.size() > 0) {
			ll_comment.setVisibility(View.VISIBLE);
		} else {
			ll_comment.setVisibility(View.GONE);
		}
		// The same list instance is passed back to the adapter before it is told to redraw.
		circleCommentAdapter.setMlist(allcirclereplies);
		circleCommentAdapter.notifyDataSetChanged();
	}
	
	//提交评论
	public void submitComment() {
		// The trimmed text is sent; the field is cleared only after the server accepts the post.
		String content = edittext.getText().toString().trim();
		String createURL = "http://sns.service.example/sociality/app/sns/circle/note/reply/createNoteReply.json";
		Map<String, String> map = new HashMap<String, String>();
		// These entries are handed to DataUtil.requestPost as the POST parameters.
		map.put("noteid", circlenote.getNoteid());
		map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
		map.put("content", content);
		DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, R.string.comment_success);
				edittext.setText("");
				// Reloading from page 1 makes the new comment appear in its server-side order.
				refreshList();
			}
			@Override
			public void onResponseServerFail(String code, String serverMsg) {}
			@Override
			public void onResponseFail(VolleyError error) {}
			@Override
			public void noNetwork() {}
		}, map);
	}
	
	//提交评论回复
	public void submitCommentReply(String replyid) {
		String content = edittext.getText().toString().trim();
		String createURL = "http://sns.service.example/sociality/app/sns/circle/reply/comment/createnotereplyComment.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("replyid", replyid);
		map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
		map.put("content", content);
		DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, R.string.comment_success);
				edittext.setText("");
				edittext.setHint(R.string.hint_let_me_say);
				isReply = false;
				refreshList();
			}
			@Override
			public void onResponseServerFail(String code, String serverMsg) {}
			@Override
			public void onResponseFail(VolleyError error) {}
			@Override
			public void noNetwork() {}
		}, map);
	}
	
	//提交评论回复,回复对方
	public void submitCommentReplyTo(String replyid, String userid) {
		String content = edittext.getText().toString().trim();
		String createURL = "http://sns.service.example/sociality/app/sns/circle/reply/comment/createCirclereplyCommentReply.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("replyid", replyid);
		map.put("userid", userid);
		map.put("replyuserid", String.valueOf(MyApplication.userInfo.getUserid()));
		map.put("content", content);
		DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				CommonUtil.showToast(context, R.string.comment_success);
				edittext.setText("");
				edittext.setHint(R.string.hint_let_me_say);
				// Leaves nested-reply mode so the next submit becomes a plain comment unless
				// another reply is chosen.
				isReplyTo = false;
				refreshList();
			}
			@Override
			public void onResponseServerFail(String code, String serverMsg) {}
			@Override
			public void onResponseFail(VolleyError error) {}
			@Override
			public void noNetwork() {}
		}, map);
	}
	
	//取消收藏
	private void cancelCollectTopic(String noteid) {
		String createURL = "http://sns.service.example/sociality/app/sns/collect/cancelnoteCollect.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", noteid);
		map.put("Userid", String.valueOf(MyApplication.userInfo.getUserid()));
		DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				CommonUtil.showToast(context, R.string.act_cancel_success);
				// Switches the popup entry and isCollect back to the uncollected state.
				setCollectView("false");
			}
			@Override
			public void onResponseServerFail(String code, String serverMsg) {
				CommonUtil.showToast(context, serverMsg);
			}
			@Override
			public void onResponseFail(VolleyError error) {}
			@Override
			public void noNetwork() {}
		}, map);
	}
		
	//收藏
	private void collectTopic(String noteid) {
		String createURL = "http://sns.service.example/sociality/app/sns/collect/createnoteCollect.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", noteid);
		map.put("Userid", String.valueOf(MyApplication.userInfo.getUserid()));
		DataUtil.requestPost(context, createURL, Request.Method.POST, new DataUtil.OnRequestPostListener() {
			@Override
			public void onResponseSuccess(String response) {
				CommonUtil.showToast(context, R.string.act_collect_success);
				setCollectView("true");
			}
			@Override
			public void onResponseServerFail(String code, String serverMsg) {}
			@Override
			public void onResponseFail(VolleyError error) {}
			@Override
			public void noNetwork() {}
		}, map);
	}
	
	@Override
	protected void onPressClick(View v) {
		switch (v.getId()) {
		case R.id.actionBar_right:
			//弹出popuwindow
			if (popupWindows != null && popupWindows.isShowing()) {

			} else {
				popupWindows = new TopicPopupWindows(context, barRight, isCollect, new TopicPopupWindows.OnTopicChooseListener() {
					@Override
					public void onCollect(TextView textView) {
						popupWindows.dismiss();
						// The tapped entry is stored before the request so the success callback
						// can relabel it through setCollectView.
						collectTextView = textView;
						if (isCollect) {
							cancelCollectTopic(circlenote.getNoteid());
						} else {
							collectTopic(circlenote.getNoteid());
						}
					}
					@Override
					public void onShare() {
						popupWindows.dismiss();
						// One topic URL built from the note id is used as the title link, the link
						// and the share text.
						String url = "http://sns.service.example/sociality/html5/sns/circle/sport_detail.json?noteid="+circlenote.getNoteid();
						ShareBean shareBean = new ShareBean();
						shareBean.setTitle(circlenote.getTitle());
						shareBean.setTitleUrl(url);
						shareBean.setUrl(url);
						shareBean.setText(url);
						shareBean.setImageUrl("http://test.service.example/sociality/sns/html/img/mailogo.png");
						shareBean.setSite(context.getString(R.string.app_name));
						ShareUtil.share(context, shareBean);
					}
				});
			}
			break;
		case R.id.btn_submit:
			// Checks the untrimmed text only for emptiness before choosing a request.
			if (TextUtils.isEmpty(edittext.getText().toString())) {
				CommonUtil.showToast(context, "说点什么吧!");
			} else {
				// Priority is reply to a reply, then reply to a nested reply, then a plain comment
				// on the topic.
				if (isReply) {
					submitCommentReply(circlereply.getReplyid());
				} else if (isReplyTo) {
					String replyuserid;
					// Picks the same user whose name was put in the hint by onCommentReply.
					if (circlereplycomment.getReplyuser() != null) {
						replyuserid = String.valueOf(circlereplycomment.getReplyuser().getUserid());
					} else {
						replyuserid = String.valueOf(circlereplycomment.getUser().getUserid());
					}
					submitCommentReplyTo(circlereplycomment.getReplyid(), replyuserid);
				} else {
					submitComment();
				}
			}
			break;
		case R.id.iv_head:
		case R.id.rl_feadback:
			if (circlenote != null && circlenote.getUser() != null) {
				startActivity(new Intent(context, ChatUserInfoActivity.class).putExtra("loginid", circlenote.getUser().getLoginid()));
			}
			break;
		case R.id.btn_expression:
			if (isExpressionShow) {
				emojiIconContainer.setVisibility(View.GONE);
			} else {
				if (mFaceHelper == null) {
					// The emoji helper is created on the first open only and reused afterwards,
					// keeping its listener.
					mFaceHelper = new SelectFaceHelper(context, emojiIconContainer);
					mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
				}
				emojiIconContainer.setVisibility(View.VISIBLE);
				// The keyboard is hidden so the emoji panel has the space below the input.
				hideKeyboard();
			}
			// Flipped on every tap, whichever branch ran above.
			isExpressionShow = isExpressionShow ? false : true;
			break;
		case R.id.edittext:
			// Tapping the input hides the emoji panel so the keyboard can take its place.
			emojiIconContainer.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	//表情控件选择监听
	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {
				// The emoji text is appended at the end of the input, wherever the cursor is.
				edittext.append(spanEmojiStr);
			}
		}
		//删除表情
		@Override
		public void onFaceDeleted() {
			// For "hi[smile]" with the cursor at 9, the character before it is "]" and the last
			// "[" at or before 8 is at 2, so 2 to 9 is deleted, leaving "hi"; with the cursor at 0
			// nothing happens.
			int selection = edittext.getSelectionStart();
			String text = edittext.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1, selection);
				int start = text.lastIndexOf("[", selection - 1);
				if ("]".equals(text2) && start >= 0) {
					int end = selection;
					edittext.getText().delete(start, end);
				} else {
					// Any other character before the cursor is deleted alone.
					edittext.getText().delete(selection - 1, selection);
				}
			}
		}
	};
}
