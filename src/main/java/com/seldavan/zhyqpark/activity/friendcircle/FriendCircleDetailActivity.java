/*
 * Shows the full detail of one friend-circle post and lets the current user comment, reply, like,
 * share and open the author or image. The activity reads the post id and an optional serialized
 * post from the launching intent. It renders that cached post at once through setView, then
 * fetches it again with getParkInfoData, whose parseJson re-renders everything. New comments go
 * through submitComment or submitCommentReplay, chosen by the isCommentReplay flag that a tapped
 * comment row sets. Likes update the screen first and then notify the server. The emoji panel and
 * soft keyboard share the isExpressionShow flag, and every path that hides the panel resets it.
 */
package com.seldavan.zhyqpark.activity.friendcircle;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.BitmapUtil;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.view.NoScrollGridView;
import com.welvenix.flduilibrary.view.NoScrollListView;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;
import com.seldavan.zhyqpark.adapter.FriendCirclePicGridAdapter;
import com.seldavan.zhyqpark.adapter.FriendCommentAdapter;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Commentuser;
import com.seldavan.zhyqpark.bean.Parkfriendinfo;
import com.seldavan.zhyqpark.bean.Parkinfoimages;
import com.seldavan.zhyqpark.bean.Praiseuser;
import com.seldavan.zhyqpark.bean.ShareBean;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.emoji.MsgFaceUtils;
import com.seldavan.zhyqpark.emoji.SelectFaceHelper;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.ImageUtils;
import com.seldavan.zhyqpark.utils.ShareUtil;
import com.seldavan.zhyqpark.utils.TimeUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The context, gson and barTitle fields used throughout come from BaseActivity, not from this
 * class.
 */
public class FriendCircleDetailActivity extends BaseActivity {

	/**
	 * The injected views stay null until ViewUtils.inject runs in initView, so nothing may touch
	 * them before that call.
	 */
	@ViewInject(R.id.gridview)
	private NoScrollGridView gridview;
	@ViewInject(R.id.scrollview)
	private ScrollView scrollview;
	@ViewInject(R.id.tv_time)
	private TextView tv_time;
	@ViewInject(R.id.tv_content)
	private TextView tv_content;
	@ViewInject(R.id.tv_address)
	private TextView tv_address;
	@ViewInject(R.id.tv_name)
	private TextView tv_name;
	@ViewInject(R.id.tv_favor)
	private TextView tv_favor;
	@ViewInject(R.id.tv_commentnum)
	private TextView tv_commentnum;
	@ViewInject(R.id.tv_looknum)
	private TextView tv_looknum;
	@ViewInject(R.id.tv_share)
	private TextView tv_share;
	@ViewInject(R.id.iv_head)
	private ImageView iv_head;
	@ViewInject(R.id.iv_pic)
	private SimpleDraweeView iv_pic;
	@ViewInject(R.id.listview)
	private NoScrollListView listview;
	@ViewInject(R.id.tv_sex)
	private TextView tv_sex;
	@ViewInject(R.id.ll_favor)
	private LinearLayout ll_favor;
	@ViewInject(R.id.favor_list)
	private TextView favor_list;
	@ViewInject(R.id.ll_comment)
	private LinearLayout ll_comment;
	@ViewInject(R.id.btn_submit)
	private TextView btn_submit;
	@ViewInject(R.id.edittext)
	private EditText edittext;
	@ViewInject(R.id.chat_swipe_layout)
	private SwipeRefreshLayout chat_swipe_layout;
	@ViewInject(R.id.btn_expression)
	private ImageButton btn_expression;
	@ViewInject(R.id.vPager)
	private ViewPager expressionViewpager;
	@ViewInject(R.id.ll_face_container)
	private LinearLayout emojiIconContainer;
	@ViewInject(R.id.msg_face_index_view)
	private LinearLayout msg_face_index_view;
	@ViewInject(R.id.ll_main)
	private LinearLayout ll_main;


	/**
	 * Obtained once in initView and used by hideKeyboard.
	 */
	private InputMethodManager manager;
	/**
	 * True while the emoji panel is visible; each path that hides the panel also resets this flag.
	 */
	private boolean isExpressionShow = false;
	/**
	 * Created lazily on the first emoji button press, so the emoji pages are only built if the
	 * user asks for them.
	 */
	private SelectFaceHelper mFaceHelper;

	private FriendCommentAdapter adapter;
	private String friendid;
	/**
	 * Holds the comment entity returned by the last successful submit.
	 */
	private Commentuser commentuser;

	/**
	 * Set when a comment row is tapped; isCommentReplay then routes the next submit to the reply
	 * request with this user as replyuserid.
	 */
	public String replayid = "";
	public String replayname = "";
	private boolean isCommentReplay = false;

	/**
	 * Holds the same list object as the post's getPraises(), so adding or removing a liker here
	 * also changes the post.
	 */
	List<Praiseuser> praiseusers;
	private BitmapUtils bitmapUtils;
	private Parkfriendinfo parkfriendinfo;
	/**
	 * Still null when the adapter is created; only parseCommentJson assigns it.
	 */
	private List<Commentuser> commentusers;
	/**
	 * Starts from the post's ispraises value, is flipped locally on each tap, and is set again
	 * when a like or unlike request succeeds.
	 */
	private boolean isFavor = false;
	/**
	 * Starts as the "id" intent extra; setView overwrites it with the post's own friendid, and
	 * refreshes always use the current value.
	 */
	private String noticeId = "";
	private FriendCirclePicGridAdapter picGridAdapter;

	@Override
	protected void onCreate(Bundle arg0) {
		// The layout is installed before the base onCreate. The order that follows matters: views
		// are injected before the action bar title and values are set on them.
		setContentView(R.layout.activity_friend_circle_detail);
		super.onCreate(arg0);
		initView();
		initActionBar();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		manager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		barTitle.setText(R.string.detail);
	}

	@Override
	protected void setViewsValue() {
		// This assumes the intent carries extras. The "parkfriendinfo" extra may be absent;
		// setView then does nothing and the screen fills in only after the server fetch.
		noticeId = getIntent().getExtras().getString("id");
		parkfriendinfo = (Parkfriendinfo) getIntent().getSerializableExtra(
				"parkfriendinfo");

		adapter = new FriendCommentAdapter(context, commentusers,
				new OnCommentListener() {
					@Override
					public void clickComment(String friendid,
							String replyuserid, String replyusername) {
						replayid = replyuserid;
						replayname = replyusername;
						isCommentReplay = true;
						edittext.setHint("@" + replayname);
						((InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE))
								.toggleSoftInput(0,
										InputMethodManager.HIDE_NOT_ALWAYS);
					}
				});
		listview.setAdapter(adapter);

		// Renders the cached post immediately so the screen is not blank, then requests fresh data
		// for the same id.
		setView();
		getParkInfoData(noticeId);

		// Any touch on the scroll area closes the keyboard and emoji panel; returning false lets
		// the scroll view still handle the scroll.
		scrollview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideKeyboard();
				emojiIconContainer.setVisibility(View.GONE);
				isExpressionShow = false;
				return false;
			}
		});

		chat_swipe_layout.setColorSchemeResources(
				android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		// Pull-to-refresh reloads the same post. Every outcome of getParkInfoData calls
		// refreshFinish, so the spinner always stops.
		chat_swipe_layout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						getParkInfoData(noticeId);
					}
				});

		btn_expression.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		tv_commentnum.setOnClickListener(this);
		tv_favor.setOnClickListener(this);
		tv_share.setOnClickListener(this);
		edittext.setOnClickListener(this);
	}


	/**
	 * Fills every view from parkfriendinfo and does nothing when it is null. It is called with the
	 * intent's post and again after each server fetch, and it expects getUser() to be non-null.
	 */
	public void setView() {
		if (parkfriendinfo != null) {
			// Keeps noticeId in step with the displayed post, so a later pull-to-refresh asks for
			// this post.
			noticeId = String.valueOf(parkfriendinfo.getFriendid());

			String name = parkfriendinfo.getName();
			if (TextUtils.isEmpty(name)) {
				name = "匿名";
			}

			// A null sex is turned into an empty string so the equals check below picks the second
			// badge instead of throwing.
			String sex =  parkfriendinfo.getUser().getSex();
			if(sex==null){
				sex = "";
			}
			if (context.getString(R.string.man).equals(
					sex)) {
				tv_sex.setBackgroundResource(R.drawable.xinbie2);
			} else {
				tv_sex.setBackgroundResource(R.drawable.xinbie4);
			}

			// The badge shows the author's age, computed from the birthday, over the sex
			// background.
			int age = TimeUtils.getAgeByBirthday(parkfriendinfo.getUser().getBirthday());
		    tv_sex.setText(String.valueOf(age));

			if (TextUtils.isEmpty(parkfriendinfo.getLocation())) {
				tv_address.setVisibility(View.GONE);
			} else {
				tv_address.setText(parkfriendinfo.getLocation());
			}

			isFavor = parkfriendinfo.getIspraises();
			setFavorView(isFavor);

			// Image layout depends on the count: with two or more images the grid shows them all;
			// with exactly one, the single image view shows its big and mini versions; with none,
			// both views are hidden. For example, three images give a grid of three and a hidden
			// iv_pic.
			if (parkfriendinfo.getImages() != null
					&& parkfriendinfo.getImages().size() > 0) {
				if (parkfriendinfo.getImages().size() > 1) {
					gridview.setVisibility(View.VISIBLE);
					iv_pic.setVisibility(View.GONE);
					picGridAdapter = new FriendCirclePicGridAdapter(context, parkfriendinfo.getImages(), R.layout.gridview_picture);
					gridview.setAdapter(picGridAdapter);
				} else {
					gridview.setVisibility(View.GONE);
					iv_pic.setVisibility(View.VISIBLE);
					ImageUtils.setPicImage(iv_pic,parkfriendinfo.getImages()
							.get(0).getBigimage(),
							parkfriendinfo.getImages().get(0).getMiniimage(),
							Constant.IS_SHOW_BIG_IMAGE);
				}
			} else {
				gridview.setVisibility(View.GONE);
				iv_pic.setVisibility(View.GONE);
			}

			// Keeps a reference to the post's own praise list so later like and unlike taps edit
			// it in place.
			praiseusers = parkfriendinfo.getPraises();
			setPraise(praiseusers);

			setCommentView();

			String messageString = parkfriendinfo.getMessage();
			if (TextUtils.isEmpty(messageString)) {
				tv_content.setVisibility(View.GONE);
			} else {
				tv_content.setVisibility(View.VISIBLE);
			}

			// When the message contains a URL, only its first occurrence becomes a clickable span,
			// and the span opens getReallink() rather than the visible text. For example, a URL 10
			// characters long found at index 4 is spanned from 4 to 14. Emoji codes are then
			// turned into images by getSmiledText.
			String urlString = CommonUtils.interceptURL(messageString);
			Spannable span;
			if (!TextUtils.isEmpty(urlString)) {
				SpannableStringBuilder builder = new SpannableStringBuilder(
						messageString);
				int bstart = messageString.indexOf(urlString);
				int bend = bstart + urlString.length();
				builder.setSpan(new WebviewClickableSpan(parkfriendinfo
						.getReallink(), context), bstart, bend, 0);
				span = MsgFaceUtils.getSmiledText(context, builder);
			} else {
				span = MsgFaceUtils.getSmiledText(
						context, parkfriendinfo.getMessage());
			}

			tv_name.setText(name);
			tv_time.setText(parkfriendinfo.getCreatetime());
			tv_content.setText(span);
			// LinkMovementMethod is what makes the clickable spans in the text respond to taps.
			tv_content.setMovementMethod(LinkMovementMethod.getInstance());
			tv_looknum.setText(parkfriendinfo.getReadnumber()
					);
			// The placeholder is shown first so a stale or empty head image never appears while
			// loading. A loaded head is drawn as a round bitmap; on failure the placeholder is set
			// as the background.
			iv_head.setImageResource(R.drawable.user_headimageplaceholder);
			bitmapUtils.display(iv_head, parkfriendinfo.getUser()
					.getLittleheadimage(), new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View arg0, String arg1,
						Bitmap arg2, BitmapDisplayConfig arg3,
						BitmapLoadFrom arg4) {
					ImageView imageView = (ImageView) arg0;
					imageView.setImageBitmap(BitmapUtil.toRoundBitmap(arg2, 1));
				}

				@Override
				public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
					ImageView imageView = (ImageView) arg0;
					imageView
							.setBackgroundResource(R.drawable.user_headimageplaceholder);
				}
			});
			iv_head.setOnClickListener(this);
			iv_pic.setOnClickListener(this);
		}
	}

	/**
	 * Shows the comment block only when the post has at least one comment.
	 */
	private void setCommentView() {
		if (parkfriendinfo.getComments() != null
				&& parkfriendinfo.getComments().size() > 0) {
			ll_comment.setVisibility(View.VISIBLE);
		} else {
			ll_comment.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the likers line only when the list is non-empty. The line is built as the separated
	 * names, each made clickable; LinkMovementMethod is needed for those spans to receive taps.
	 */
	private void setPraise(List<Praiseuser> praiseusers) {
		if (praiseusers != null && praiseusers.size() > 0) {
			ll_favor.setVisibility(View.VISIBLE);
			favor_list.setText(addClickablePart(getPraiseString(praiseusers),praiseusers));
			favor_list.setMovementMethod(LinkMovementMethod.getInstance());

		} else {
			ll_favor.setVisibility(View.GONE);
		}
	}

	private void setFavorView(boolean isFavor) {
		if (isFavor) {
			CommonUtil.setTextLeftDrawable(context, tv_favor,
					R.drawable.like5);
		} else {
			CommonUtil.setTextLeftDrawable(context, tv_favor,
					R.drawable.like4);
		}
	}

	/**
	 * Splits the joined names back on the separator and pairs the i-th piece with the i-th praise
	 * user. This relies on getPraiseString joining them in list order. Each name's span is placed
	 * at that name's indexOf position. For example, "A、B" gives spans at 0 to 1 and 2 to 3, then a
	 * suffix with the count 2.
	 */
	private SpannableStringBuilder addClickablePart(String str,List<Praiseuser> praiseusers) {
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		ssb.append(str);
		String[] likeUsers = str.split("、");
		if (likeUsers.length > 0) {
			for (int i = 0; i < likeUsers.length; i++) {
				String name = likeUsers[i];
				int start = str.indexOf(name);
				String loginid = praiseusers.get(i).getUser().getLoginid();
				ssb.setSpan(new CommentClickableSpan(loginid, context), start,
						start + name.length(), 0);
			}
		}

		return ssb.append("等" + likeUsers.length + "个人赞了您.");
	}

	/**
	 * Joins the likers' names with the separator, with no trailing separator. For example, three
	 * users give "A、B、C". A null or empty list gives an empty string.
	 */
	public String getPraiseString(List<Praiseuser> praiseusers) {
		StringBuilder stringBuilder = new StringBuilder();

		if (praiseusers != null && praiseusers.size() > 0) {
			int size = praiseusers.size();
			for (int i = 0; i < size; i++) {
				if (i < size - 1) {
					stringBuilder.append(praiseusers.get(i).getUser().getName())
							.append("、");
				} else {
					stringBuilder.append(praiseusers.get(i).getUser().getName());
				}
			}
		}

		return stringBuilder.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops the refresh spinner when the screen leaves the foreground, so it is not left
		// spinning.
		refreshFinish();
	}

	/**
	 * 提交评论
	 *
	 * @param parkfriendinfo
	 * @param editText
	 */
	public void submitComment(final Parkfriendinfo parkfriendinfo,
			final EditText editText) {
		// The message is trimmed before sending. The submit button only checks the untrimmed text
		// for emptiness.
		final String message = editText.getText().toString().trim();
		String createURL = "http://sns.app.example/sociality/app/sns/comment/createComment.json";
		final String friendid = String.valueOf(parkfriendinfo.getFriendid());
		Map<String, String> map = new HashMap<>();
		map.put("friendid", friendid);
		map.put("commentuserid",
				String.valueOf(MyApplication.userInfo.getUserid()));
		map.put("message", message);

		DataUtil.requestPost(context, createURL, Request.Method.POST,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String response) {
						SimpleHUD.dismiss();
						CommonUtil.showToast(context,
								R.string.comment_success);
						editText.setText("");
						hideKeyboard();
						emojiIconContainer.setVisibility(View.GONE);
						isExpressionShow = false;
						ValidateEntity<Commentuser> validateEntity = gson
								.fromJson(
										response,
										new TypeToken<ValidateEntity<Commentuser>>() {
										}.getType());
						commentuser = validateEntity
								.getEntity();
						if (commentuser != null) {
							addComment(
									commentuser,
									parkfriendinfo);
						} else {
							getParkInfoData(friendid);
						}

						// Scrolls to the bottom, where the new comment appears, by subtracting the
						// viewport height from the content height. For example, 2000 minus 800
						// scrolls to 1200.
						scrollview.scrollTo(0, ll_main.getMeasuredHeight()
								- scrollview.getHeight());
						// Sets a global flag that other screens can read to learn that a comment
						// was added.
						Constant.ADD_NEW_FRIEND_COMMENT = true;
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
				}, map);
	}

	/**
	 * Works like submitComment but also sends replyuserid, and it reads the post from the field
	 * rather than from a parameter.
	 */
	public void submitCommentReplay(final String replayid,
			final EditText editText) {
		String message = editText.getText().toString().trim();
		String createURL = "http://sns.app.example/sociality/app/sns/comment/createReplyComment.json";
		final String friendid = String.valueOf(parkfriendinfo.getFriendid());
		Map<String, String> map = new HashMap<>();
		map.put("friendid", friendid);
		map.put("commentuserid",
				String.valueOf(MyApplication.userInfo.getUserid()));
		map.put("message", message);
		map.put("replyuserid", replayid);

		DataUtil.requestPost(context, createURL, Request.Method.POST,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String response) {
						SimpleHUD.dismiss();
						CommonUtil.showToast(context,
								R.string.comment_success);
						editText.setText("");
						// After a successful reply the input leaves reply mode and the default
						// hint comes back, so the next submit is a plain comment.
						isCommentReplay = false;
						edittext.setHint(R.string.hint_let_me_say);
						emojiIconContainer.setVisibility(View.GONE);
						isExpressionShow = false;
						ValidateEntity<Commentuser> validateEntity = gson
								.fromJson(
										response,
										new TypeToken<ValidateEntity<Commentuser>>() {
										}.getType());
						commentuser = validateEntity
								.getEntity();
						if (commentuser != null) {
							addComment(
									commentuser,
									parkfriendinfo);
						} else {
							getParkInfoData(friendid);
						}

						scrollview.scrollTo(0, ll_main.getMeasuredHeight()
								- scrollview.getHeight());
						Constant.ADD_NEW_FRIEND_COMMENT = true;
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
				}, map);

	}

	/**
	 * Appends in place to the post's own comment list, then refreshes the block visibility and the
	 * adapter. When the post has no list (null), nothing changes.
	 */
	public void addComment(final Commentuser commentuser,
			final Parkfriendinfo parkfriendinfo) {
		List<Commentuser> commentusers = parkfriendinfo.getComments();
		if (commentusers != null) {
			commentusers.add(commentuser);
			parkfriendinfo.setComments(commentusers);
			setCommentView();
			adapter.setMlist(parkfriendinfo.getComments());
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * The screen has already been updated by the tap; success only confirms isFavor and shows a
	 * toast.
	 */
	public void submitPraise(String friendid) {
		String createURL = "http://sns.app.example/sociality/app/sns/praise/createinfoPraise.json";
		Map<String, String> map = new HashMap<>();
		map.put("friendid", friendid);
		map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));

		DataUtil.requestPost(context, createURL, Request.Method.POST,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String response) {
						CommonUtil.showToast(context,
								getString(R.string.praise_success));
						isFavor = true;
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
				}, map);
	}

	/**
	 * This is the counterpart of submitPraise: the screen was already updated, and success sets
	 * isFavor to false.
	 */
	public void canclePraise(String friendid) {
		String createURL = "http://sns.app.example/sociality/app/sns/praise/cancelinfoPraise.json";
		Map<String, String> map = new HashMap<>();
		map.put("friendid", friendid);
		map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));

		DataUtil.requestPost(context, createURL, Request.Method.POST,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String response) {
						CommonUtil.showToast(context,
								getString(R.string.cancle_praise_success));
						isFavor = false;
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
				}, map);
	}

	/**
	 * 去除取消赞的对象
	 */
	public List<Praiseuser> removePraiseUser(String userid,
			List<Praiseuser> praiseusers) {
		// Removes every entry whose userid matches, not just the first. Iterator.remove allows
		// this during iteration without a ConcurrentModificationException. The same list, or null,
		// is returned.
		if (praiseusers != null && praiseusers.size() > 0) {
			Iterator<Praiseuser> iterator = praiseusers.iterator();
			while (iterator.hasNext()) {
				if (userid.equals(iterator.next().getUserid())) {
					iterator.remove();
				}
			}
			return praiseusers;
		} else {
			return praiseusers;
		}
	}

	/**
	 * Appends to the given list and returns it; a null list stays null and nothing is added.
	 */
	public List<Praiseuser> addPraiseUser(Praiseuser praiseuser,
			List<Praiseuser> praiseusers) {
		if (praiseusers != null) {
			praiseusers.add(praiseuser);
		}
		return praiseusers;
	}

	/**
	 * Sends a GET with the post id and the current user id in the query, so the response can
	 * reflect whether this user liked the post. On success the response is parsed and the whole
	 * screen is redrawn.
	 */
	public void getParkInfoData(String friendid) {
		String createURL = "http://sns.app.example/sociality/app/sns/dynamic/getParkfriendinfoDetail.json?friendid=" + friendid
				+ "&userid=" + MyApplication.userInfo.getUserid();
		DataUtil.requestPost(context, createURL, Request.Method.GET,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String response) {
						SimpleHUD.dismiss();
						parseJson(response);
						refreshFinish();
					}

					@Override
					public void onResponseServerFail(String code,
							String serverMsg) {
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

	/**
	 * Shows a loading HUD, fetches only the comment list and replaces the adapter's data with it;
	 * every outcome stops the refresh spinner.
	 */
	public void getCommentData(String friendid) {
		SimpleHUD.showLoadingMessage(context, getString(R.string.loading), true);
		String createURL = "http://sns.app.example/sociality/app/sns/comment/getCommentList.json?friendid=" + friendid;
		DataUtil.requestPost(context, createURL, Request.Method.GET,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String response) {
						SimpleHUD.dismiss();
						parseCommentJson(response);
						refreshFinish();
					}

					@Override
					public void onResponseServerFail(String code,
							String serverMsg) {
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

	protected void parseCommentJson(String response) {
		ValidateEntity<List<Commentuser>> validateEntity = gson
				.fromJson(
						response,
						new TypeToken<ValidateEntity<List<Commentuser>>>() {
						}.getType());
		commentusers = validateEntity.getEntity();
		adapter.setMlist(commentusers);
		adapter.notifyDataSetChanged();
	}

	private void parseJson(String jsonString) {
		// The post object is replaced wholesale, so any earlier references to the old post's lists
		// no longer track what is displayed.
		ValidateEntity<Parkfriendinfo> validateEntity = gson.fromJson(jsonString, new TypeToken<ValidateEntity<Parkfriendinfo>>(){}.getType());
		parkfriendinfo = validateEntity.getEntity();
		setView();
		adapter.setMlist(parkfriendinfo.getComments());
		adapter.notifyDataSetChanged();
		if(parkfriendinfo.getComments()!=null && parkfriendinfo.getComments().size()>0){
			// Selects the last comment so the newest one is in view after a reload.
			listview.setSelection(parkfriendinfo.getComments().size() - 1);
		}
	}

	@Override
	protected void onPressClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			// The share payload uses the post message as title and points both the link and the
			// text at this post's web detail page.
			String url = "http://sns.app.example/sociality/html5/sns/dynamic/trends_detail.json?friendid="
					+ parkfriendinfo.getFriendid();
			ShareBean shareBean = new ShareBean();
			shareBean.setTitle(parkfriendinfo.getMessage());
			shareBean.setTitleUrl(url);
			shareBean.setUrl(url);
			shareBean.setText(url);
			shareBean.setImageUrl("http://test.app.example/sociality/sns/html/img/mailogo.png");
			shareBean.setSite(context.getString(R.string.app_name));
			ShareUtil.share(context, shareBean);
			break;
		case R.id.btn_submit:
			// An empty input only shows a toast. Otherwise the keyboard is hidden and
			// isCommentReplay chooses between a reply and a new comment.
			if (TextUtils.isEmpty(edittext.getText().toString())) {
				CommonUtil.showToast(context, "说点什么吧!");
			} else {
				hideKeyboard();
				if (isCommentReplay) {
					submitCommentReplay(replayid, edittext);
				} else {
					submitComment(parkfriendinfo, edittext);
				}
			}
			break;
		case R.id.iv_head:
			// Opens the author's profile, identified by loginid.
			startActivity(new Intent(context, ChatUserInfoActivity.class)
					.putExtra("loginid", parkfriendinfo.getUser().getLoginid()));
			break;
		case R.id.btn_expression:
			// Toggles the emoji panel. The helper is created on first use, and the keyboard is
			// hidden when the panel opens. The flag flips after either branch.
			if (isExpressionShow) {
				emojiIconContainer.setVisibility(View.GONE);
			} else {
				if (mFaceHelper == null) {
					mFaceHelper = new SelectFaceHelper(context,
							emojiIconContainer);
					mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
				}
				emojiIconContainer.setVisibility(View.VISIBLE);
				hideKeyboard();
			}
			isExpressionShow = !isExpressionShow;
			break;
		case R.id.edittext:
			// Tapping the input closes the emoji panel so the keyboard and the panel are not shown
			// together.
			if (isExpressionShow) {
				emojiIconContainer.setVisibility(View.GONE);
			}
			isExpressionShow = false;
			break;
		case R.id.iv_pic:
			// Only reached for a single-image post, because iv_pic is visible only then; it opens
			// that image's big version.
			startActivity(new Intent(context, ShowBigImageActivity.class)
					.putExtra("url", parkfriendinfo.getImages()
							.get(0).getBigimage()));
			break;
		case R.id.tv_commentnum:
			// Tapping the comment count always starts a plain comment, clearing any pending reply
			// target.
			isCommentReplay = false;
			edittext.setHint(R.string.hint_let_me_say);
			((InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		case R.id.tv_favor:
			// The like state flips and the icon changes before the request is sent. The current
			// user is added to, or removed from, the shared praise list, and the likers line is
			// rebuilt at once.
			isFavor = !isFavor;
			setFavorView(isFavor);
			if (isFavor) {
				submitPraise(String.valueOf(parkfriendinfo.getFriendid()));
				Praiseuser praiseuser = new Praiseuser();
				Users users = new Users();
				users.setUserid(MyApplication.userInfo.getUserid());
				users.setName(MyApplication.userInfo.getName());
				users.setLoginid(MyApplication.userInfo.getLoginid());
				praiseuser.setUserid(String.valueOf(MyApplication.userInfo.getUserid()));
				praiseuser.setUser(users);
				setPraise(addPraiseUser(praiseuser, praiseusers));
			} else {
				canclePraise(String.valueOf(parkfriendinfo.getFriendid()));
				setPraise(removePraiseUser(
						String.valueOf(MyApplication.userInfo.getUserid()),
						praiseusers));
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Safe to call at any time; it only clears the spinner when a refresh is showing.
	 */
	public void refreshFinish() {
		if (chat_swipe_layout.isRefreshing()) {
			chat_swipe_layout.setRefreshing(false);
		}
	}

	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {
				edittext.append(spanEmojiStr);
			}
		}

		@Override
		public void onFaceDeleted() {
			// If the character before the caret is "]" and a "[" exists earlier, everything from
			// that "[" to the caret is deleted as one emoji code; otherwise a single character is
			// deleted. For example, with "hi[smile]" and the caret at 9, the "[" is at 2, so 2 to
			// 9 is removed, leaving "hi". With the caret at 0, nothing happens.
			int selection = edittext.getSelectionStart();
			String text = edittext.getText().toString();
			if (selection > 0) {
				String text2 = text.substring(selection - 1, selection);
				int start = text.lastIndexOf("[", selection - 1);
				if ("]".equals(text2) && start >= 0) {
					int end = selection;
					edittext.getText().delete(start, end);
					return;
				}
				edittext.getText().delete(selection - 1, selection);
			}
		}
	};

	@Override
	public void hideKeyboard() {
		// Skips the call when the window's soft input mode is already the hidden state. It also
		// needs a focused view, because hiding the keyboard requires that view's window token.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

}
