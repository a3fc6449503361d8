/*
 * Runs the app's four-tab main screen (park service, friend circle, conversations, mine) and ties
 * it to the chat SDK's contact, connection, group and message events. initView injects views and
 * builds the fragments, setViewsValue registers listeners and a broadcast receiver, and onResume
 * registers the message event listener and starts a ten-second notice poll through mHandler that
 * onPause and onDestroy cancel. Listener callbacks fetch user profiles over HTTP, write contacts
 * and invite messages through UserDao and InviteMessgeDao, then refresh the bottom badges and
 * ChatFragment on the UI thread. The activity also owns the comment input bar shared with the
 * friend-circle fragment, the release dialog, the background-image chain (pick, compress, token,
 * upload, server record) and a double-back exit.
 */
package com.seldavan.zhyqpark.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMGroupChangeListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.HanziToPinyin;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.mining.app.zxing.view.MipcaActivityCapture;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.seldavan.applib.controller.HXSDKHelper;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.DemoHXSDKHelper;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.chat.ChatActivity;
import com.seldavan.zhyqpark.activity.friendcircle.AddFriendCircleActivity;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.Commentuser;
import com.seldavan.zhyqpark.bean.Parkfriendinfo;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.db.InviteMessgeDao;
import com.seldavan.zhyqpark.db.UserDao;
import com.seldavan.zhyqpark.domain.InviteMessage;
import com.seldavan.zhyqpark.domain.User;
import com.seldavan.zhyqpark.emoji.SelectFaceHelper;
import com.seldavan.zhyqpark.fragment.ChatFragment;
import com.seldavan.zhyqpark.fragment.FriendCircleFragment;
import com.seldavan.zhyqpark.fragment.MineFragment;
import com.seldavan.zhyqpark.fragment.ParkServiceFragment;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;
import com.seldavan.zhyqpark.utils.Upgrade;
import com.seldavan.zhyqpark.widget.picture.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements EMEventListener so onEvent receives the events registered in onResume; that
 * registration is dropped in onStop. Fields such as context, gson, mHandler, bitmapUtils and
 * sharedPreferencesMenager are inherited rather than declared here.
 */
public class MainActivity extends BaseActivity implements EMEventListener {

	/**
	 * Upload token taken from the token response by parseCode; it is an empty string whenever the
	 * response code is not "200" or the JSON cannot be parsed.
	 */
	protected String token;
	private InputMethodManager manager;
	public final static String IMAGE_UNSPECIFIED = "image/*";
	public static final int NONE = 0;
	/**
	 * Request code for the camera capture started from the release dialog; onActivityResult checks
	 * it outside the data null check, because a capture given EXTRA_OUTPUT may return no Intent.
	 */
	public static final int PHOTOHRAPH = 1;// 拍照
	/**
	 * Request code for the gallery pick in onChoosePicDialog; onActivityResult answers it by
	 * compressing the chosen image and starting the background upload.
	 */
	public static final int PHOTOZOOM = 2; // 缩放
	public static final int PHOTORESOULT = 3;// 结果
	@ViewInject(R.id.main_navigation)
	private LinearLayout main_navigation;
	@ViewInject(R.id.btn_park_service)
	private Button btn_park_service;
	@ViewInject(R.id.btn_friendcircle)
	private Button friendcircle;
	@ViewInject(R.id.btn_conversation)
	private Button btn_conversation;
	@ViewInject(R.id.btn_mine)
	private Button btn_mine;
	@ViewInject(R.id.unread_friendcircle)
	private ImageView unread_friendcircle;
	@ViewInject(R.id.unread_msg_number)
	private TextView unread_msg_number;
	@ViewInject(R.id.unread_friendcircle_number)
	private TextView unread_friendcircle_number;
	@ViewInject(R.id.unread_contact_number)
	private ImageView unread_contact_number;
	@ViewInject(R.id.unread_mine_number)
	private ImageView unread_mine_number;
	@ViewInject(R.id.unread_service_number)
	private ImageView unread_service_number;
	@ViewInject(R.id.iv_add)
	private ImageView iv_add;
	@ViewInject(R.id.edittext)
	private EditText edittext;
	@ViewInject(R.id.btn_submit)
	private TextView btn_submit;
	@ViewInject(R.id.rl_input)
	private RelativeLayout rl_input;
	@ViewInject(R.id.btn_expression)
	private ImageButton btn_expression;
	@ViewInject(R.id.ll_face_container)
	private LinearLayout emojiIconContainer;
	@ViewInject(R.id.vPager)
	private ViewPager expressionViewpager;
	private ChatFragment chatFragment;
	private ParkServiceFragment parkServiceFragment;
	private FriendCircleFragment friendCircleFragment;
	/**
	 * Order must match mTabs and the indices in onTabClicked: 0 park service, 1 friend circle, 2
	 * chat, 3 mine. Several callbacks test currentTabIndex == 2 to mean the chat list is on
	 * screen.
	 */
	private Fragment[] fragments;
	private MineFragment mineFragment;
	private Button[] mTabs;
	/**
	 * index is the tab requested; currentTabIndex is the tab shown. setIndex swaps fragments only
	 * when the two differ, then makes them equal.
	 */
	private int index = 0;
	private int currentTabIndex = 0;
	private InviteMessgeDao inviteMessgeDao;
	private UserDao userDao;
	private AlertDialog.Builder conflictBuilder;
	private AlertDialog.Builder accountRemovedBuilder;
	/**
	 * Set only after the conflict dialog has been shown; onResume skips badge refresh while it is
	 * true, and onSaveInstanceState stores it so a recreated activity goes straight to
	 * LoginActivity.
	 */
	public boolean isConflict = false;
	/**
	 * These two flags stop initView from showing the same dialog again when the launching Intent
	 * carries the conflict or account_removed extra.
	 */
	private boolean isConflictDialogShow;
	private boolean isAccountRemovedDialogShow;
	private boolean isCurrentAccountRemoved = false;
	private MyConnectionListener connectionListener = null;
	private MyGroupChangeListener groupChangeListener = null;
	private SelectFaceHelper mFaceHelper;
	/**
	 * Tracks whether the emoji panel is visible; showExpression and the btn_expression click flip
	 * it, while hideInput and a tap on the edit text clear it.
	 */
	private boolean isExpressionShow = false;
	private EditText inpuText;
	/**
	 * Holds the last profile parsed by parseJson or parseInviteJson; each response overwrites it,
	 * so it reflects only the latest lookup.
	 */
	private Users newUsers;
	/**
	 * Reply state written by commentReplay and read when btn_submit is pressed; isCommentReplay
	 * chooses between submitCommentReplay and submitComment.
	 */
	private String replyname;
	private String replyuserid;
	private boolean isCommentReplay = false;
	private String friendid;
	private Commentuser commentuser;
	private ImageView mineBg;
	/**
	 * File name, under the zhyqpark folder on external storage, that onActivityResult writes the
	 * compressed background image to.
	 */
	private String temp = "userbg.png"; // 背景图片压缩后保存的文件名
	/**
	 * Compressed background file; it must be set before getTokenAndUploadImg runs, because the
	 * token callback passes it to uploadImgToQiniu.
	 */
	private File imageFile;
	/**
	 * After the server accepts a new background, uploadImg saves imgPath in shared preferences
	 * under imageKey, the storage key from the finished upload.
	 */
	private String imageKey = "";
	private String imgPath = "";
	Parkfriendinfo parkfriendinfo;
	/**
	 * Release dialog built on an iv_add tap; dialogDismiss closes it after each release choice.
	 */
	private Dialog dialog;
	private boolean isFirstInvite = true;

	/**
	 * True only after the account-removed dialog was actually shown; a failure while building that
	 * dialog leaves it false.
	 */
	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 如果从activity stack中恢复则直接finish，activity中尽量避免用静态变量存储状态
		// savedInstanceState不为null则activity被系统kill了需要重新启动
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("account_removed", false)) {
			// The saved state says the account-removed dialog had been shown, so the recreated
			// activity logs out and goes to LoginActivity without building any UI.
			DemoHXSDKHelper.getInstance().logout(true, null);
			finish();
			startActivity(new Intent(this, LoginActivity.class));
		} else if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			// No logout call here: isConflict only becomes true in showConflictDialog, which has
			// already logged out.
			finish();
			startActivity(new Intent(this, LoginActivity.class));
		} else {
			// Fresco has to be initialized before any view or fragment that uses its image
			// pipeline is inflated, so this precedes setContentView.
			Fresco.initialize(this);
			setContentView(R.layout.activity_main);
			// finish only schedules the activity to close; initView and setViewsValue below still
			// run for this instance.
			if (!MyApplication.isLogined) {
				Intent intent = new Intent(context, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			// Built for its constructor's effect with the version-check endpoint; the instance is
			// not kept.
			new Upgrade(context,
					"http://sns.host.example/sociality/app/sns/versions/getNewVersion.json");
			initView();
			setViewsValue();
		}
	}

	@Override
	protected void initView() {
		// Must run first: it fills every @ViewInject field, and all later lines in this method and
		// in setViewsValue use those views.
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(context);
		sharedPreferencesMenager = SharedPreferencesMenager.getInstance(context);
		// 公用
		if (getIntent().getBooleanExtra("conflict", false)
				&& !isConflictDialogShow) {
			// The conflict extra is checked first, so if an Intent carries both extras only the
			// conflict dialog appears.
			showConflictDialog();
		} else if (getIntent().getBooleanExtra("account_removed", false)
				&& !isAccountRemovedDialogShow) {
			showAccountRemovedDialog();
		}
		
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 初始化操作
		mTabs = new Button[4];
		// Same order as fragments, so one index selects both the button and the fragment.
		mTabs[0] = btn_park_service;
		mTabs[1] = friendcircle;
		mTabs[2] = btn_conversation;
		mTabs[3] = btn_mine;
		// 把第一个tab设为选中状态
		mTabs[0].setSelected(true);

		inviteMessgeDao = new InviteMessgeDao(this);
		userDao = new UserDao(this);
		// 初始化fragment
		friendCircleFragment = new FriendCircleFragment();
		chatFragment = new ChatFragment();
		parkServiceFragment = new ParkServiceFragment();
		mineFragment = new MineFragment();
		// Only park service and chat are added up front, chat hidden; friend circle and mine are
		// added by setIndex the first time their tab is chosen.
		fragments = new Fragment[] { parkServiceFragment, friendCircleFragment,
				chatFragment, mineFragment };
		// 添加显示第一个fragment
		getSupportFragmentManager()
				.beginTransaction()
				.add(R.id.fragment_container, parkServiceFragment)
				.add(R.id.fragment_container, chatFragment)
				.hide(chatFragment)
				.show(parkServiceFragment).commit();
	}

	/**
	 * Listeners are registered before the profile fetch and the receiver, so contact and group
	 * events that follow are caught by this activity.
	 */
	@Override
	protected void setViewsValue() {
		// setContactListener监听联系人的变化等
		initListener();
		// 注册一个接收消息的BroadcastReceiver
		// 以下尽量不要修改
		((DemoHXSDKHelper) HXSDKHelper.getInstance()).getUserProfileManager()
				.asyncGetCurrentUserInfo();

		// These views use this activity as their click listener; their ids are handled in
		// onPressClick's switch.
		iv_add.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_expression.setOnClickListener(this);
		edittext.setOnClickListener(this);
		registerMessageReceiver();
	}

	/**
	 * 自定义广播接收
	 * */
	public MyReceiver myReceiver;
	/**
	 * Action matched by the receiver registered in registerMessageReceiver; the receiver only logs
	 * the "message" extra.
	 */
	public static String ACTION_INTENT_RECEIVER = "com.seldavan.zhyqpark.receiver";

	/**
	 * Each call creates a new receiver and overwrites myReceiver, and onDestroy unregisters only
	 * the one that field holds.
	 */
	public void registerMessageReceiver() {
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_INTENT_RECEIVER);
		registerReceiver(myReceiver, filter);
	}

	public class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ACTION_INTENT_RECEIVER)) {
				MyLog.i("message : " + intent.getStringExtra("message"));
			}
		}
	}

	/**
	 * setContactListener 监听联系人的变化等
	 */
	private void initListener() {
		// The connection and group listeners are kept in fields because onDestroy needs the same
		// instances to remove them.
		EMContactManager.getInstance().setContactListener(new MyContactListener());
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
		groupChangeListener = new MyGroupChangeListener();
		EMGroupManager.getInstance().addGroupChangeListener(groupChangeListener);
	}

	/**
	 * on tab clicked
	 * 
	 * @param view
	 */
	public void onTabClicked(View view) {
		// Maps the clicked button to a tab index; an id not listed leaves index unchanged, so
		// setIndex then just reapplies the current selection. Example: tapping btn_mine sets index
		// 3 and shows MineFragment.
		switch (view.getId()) {
		case R.id.btn_park_service:
			index = 0;
			break;
		case R.id.btn_friendcircle:
			index = 1;
			break;
		case R.id.btn_conversation:
			index = 2;
			break;
		case R.id.btn_mine:
			index = 3;
			break;
		}
		setIndex();
	}
	
	/**
	 * Hides the current fragment, adds the target if it was never added, and shows it, all in one
	 * transaction. Example: moving from 0 to 1 for the first time hides ParkServiceFragment and
	 * adds and shows FriendCircleFragment; going back to 0 only hides and shows. Also called by
	 * onResume with Constant.MAIN_INDEX, which must lie from 0 to 3.
	 */
	public void setIndex(){
		if (currentTabIndex != index) {
			FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
			trx.hide(fragments[currentTabIndex]);
			if (!fragments[index].isAdded()) {
				trx.add(R.id.fragment_container, fragments[index]);
			}
			trx.show(fragments[index]).commit();
		}
		// Runs even when the index did not change, so tab selection and keyboard hiding happen on
		// every call.
		mTabs[currentTabIndex].setSelected(false);
		// 把当前tab设为选中状态
		mTabs[index].setSelected(true);
		currentTabIndex = index;
		hideKeyboard();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyLog.i("mainactivity_onResume");
		// Same login guard as onCreate, so a session lost while in the background sends the user
		// to LoginActivity on return.
		if (!MyApplication.isLogined) {
			Intent intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		// Badges and the SDK resume call are skipped once a conflict or account removal has been
		// shown, since the session is already logged out.
		if (!isConflict && !isCurrentAccountRemoved) {
			MyLog.i("刷新底部消息栏");
			updateUnreadAddressLable();
			updateUnreadLabel();
			EMChatManager.getInstance().activityResumed();
		}

		// Paired with popActivity in onStop, so the helper sees this activity only while it is
		// visible.
		DemoHXSDKHelper sdkHelper = DemoHXSDKHelper.getInstance();
		sdkHelper.pushActivity(this);
		// register the event listener when enter the foreground
		EMChatManager
				.getInstance()
				.registerEventListener(
						this,
						new EMNotifierEvent.Event[] {
								EMNotifierEvent.Event.EventNewMessage,
								EMNotifierEvent.Event.EventOfflineMessage,
								EMNotifierEvent.Event.EventConversationListChanged });
		// When the flag is set, the screen jumps to the tab at Constant.MAIN_INDEX on return; this
		// method does not clear the flag.
		if (Constant.ADD_NEW_FRIEND_CIRCLE) {
			index = Constant.MAIN_INDEX;
			setIndex();
		}
		// Removing first keeps a single polling chain: handledMessage reposts this message every
		// ten seconds, so each resume without the removal would start another parallel chain.
		mHandler.removeMessages(Constant.MESSAGE_GET_NOTICE);
		mHandler.sendEmptyMessage(Constant.MESSAGE_GET_NOTICE);
	}

	/**
	 * Unregistering here means onEvent and its badge refresh stop while the activity is not
	 * visible; onResume re-registers and refreshes the badges directly.
	 */
	@Override
	protected void onStop() {
		EMChatManager.getInstance().unregisterEventListener(this);
		DemoHXSDKHelper sdkHelper = DemoHXSDKHelper.getInstance();
		sdkHelper.popActivity(this);
		super.onStop();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the notice poll while paused; onResume starts it again immediately.
		mHandler.removeMessages(Constant.MESSAGE_GET_NOTICE);
	}

	@Override
	protected void onDestroy() {
		// Removes the listeners added in initListener, stops the poll, and unregisters the
		// receiver from registerMessageReceiver.
		super.onDestroy();
		if (conflictBuilder != null) {
			conflictBuilder.create().dismiss();
			conflictBuilder = null;
		}

		if (connectionListener != null) {
			EMChatManager.getInstance().removeConnectionListener(connectionListener);
		}
		if (groupChangeListener != null) {
			EMGroupManager.getInstance().removeGroupChangeListener(
					groupChangeListener);
		}
		mHandler.removeMessages(Constant.MESSAGE_GET_NOTICE);
		if (myReceiver != null) {
			unregisterReceiver(myReceiver);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate: either flag being true sends a recreated activity to
		// LoginActivity.
		outState.putBoolean("isConflict", isConflict);
		outState.putBoolean("account_removed", isCurrentAccountRemoved);
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		// The SDK may call this off the UI thread, so every case goes through refreshUI, which
		// posts to the UI thread. Only a new message also triggers the notifier.
		switch (event.getEvent()) {
		case EventNewMessage:
			// 获取到message
			EMMessage message = (EMMessage) event.getData();
			// 提示新消息
			HXSDKHelper.getInstance().getNotifier().onNewMsg(message);
			Log.i("ImChat", "接收新消息");
			refreshUI();
			break;

		case EventOfflineMessage:
			Log.i("ImChat", "接收离线消息");
			refreshUI();
			break;

		case EventConversationListChanged:
			Log.i("ImChat", "EventConversationListChanged");
			refreshUI();
			break;

		default:
			break;
		}
	}

	/**
	 * Updates the message badge and, when the chat tab is shown, reloads the conversation list.
	 */
	private void refreshUI() {
		runOnUiThread(new Runnable() {
			public void run() {
				// 刷新bottom bar消息未读数
				updateUnreadLabel();
				if (currentTabIndex == 2) {
					// 当前页面如果为聊天历史页面，刷新此页面
					if (chatFragment != null) {
						chatFragment.refresh();
					}
				}
			}
		});
	}

	/**
	 * 刷新未读消息数
	 */
	public void updateUnreadLabel() {
		// Touches views, so callers run it on the UI thread. The message number and the contact
		// dot share the badge spot: a positive count hides the dot, and updateUnreadAddressLable
		// does the reverse. In onResume runOnUiThread runs at once, so with 3 unread messages and
		// 1 request the address update shows the dot, then this shows "3" and hides it.
		int count = getUnreadMsgCountTotal();
		MyLog.i("mainactivity_UnreadLabel : " + count);
		if (count > 0) {
			unread_msg_number.setText(String.valueOf(count));
			unread_msg_number.setVisibility(View.VISIBLE);
			// Hiding the contact dot here means unread messages take priority in the bottom bar
			// when both counts are positive.
			unread_contact_number.setVisibility(View.GONE);
			if (chatFragment != null) {
				chatFragment.showUnreadChatView(true);
			}
		} else {
			unread_msg_number.setVisibility(View.GONE);
			if (chatFragment != null) {
				chatFragment.showUnreadChatView(false);
			}
		}
	}

	/**
	 * 刷新申请与通知消息数
	 */
	public void updateUnreadAddressLable() {
		runOnUiThread(new Runnable() {
			public void run() {
				int count = getUnreadAddressCountTotal();
				MyLog.i("mainactivity_通讯录消息 : " + count);
				if (count > 0) {
					unread_contact_number.setVisibility(View.VISIBLE);
					unread_msg_number.setVisibility(View.GONE);
					if (chatFragment != null) {
						chatFragment.showUnreadContactView(true);
					}
				} else {
					unread_contact_number.setVisibility(View.GONE);
					if (chatFragment != null) {
						chatFragment.showUnreadContactView(false);
					}

				}
			}
		});

	}

	/**
	 * 获取未读申请与通知消息
	 * 
	 * @return
	 */
	public int getUnreadAddressCountTotal() {
		int unreadAddressCountTotal = 0;
		// Counts unread items on the "item_new_friends" entry of the in-memory contact list; if
		// that entry is missing the result is 0. saveInviteMsg is what sets this count.
		if (((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get("item_new_friends") != null) {
			unreadAddressCountTotal = ((DemoHXSDKHelper) HXSDKHelper.getInstance())
					.getContactList().get("item_new_friends").getUnreadMsgCount();
		}

		return unreadAddressCountTotal;
	}

	/**
	 * 获取未读消息数
	 * 
	 * @return
	 */
	public int getUnreadMsgCountTotal() {
		// Subtracts chat-room unread counts from the SDK total. Example: a total of 12, with 5 of
		// them in one chat room, gives 7.
		int unreadMsgCountTotal = 0;
		int chatroomUnreadMsgCount = 0;
		unreadMsgCountTotal = EMChatManager.getInstance().getUnreadMsgsCount();
		for (EMConversation conversation : EMChatManager.getInstance()
				.getAllConversations().values()) {
			if (conversation.getType() == EMConversation.EMConversationType.ChatRoom)
				chatroomUnreadMsgCount = chatroomUnreadMsgCount
						+ conversation.getUnreadMsgCount();
		}
		// Can only be negative if the per-conversation counts exceed the SDK total.
		return unreadMsgCountTotal - chatroomUnreadMsgCount;
	}

	/**
	 * 连接监听listener
	 * 
	 */
	public class MyConnectionListener implements EMConnectionListener {

		/**
		 * If groups and contacts are both synced, the helper is notified on a new thread;
		 * otherwise each unsynced list, including the blacklist, is fetched.
		 */
		@Override
		public void onConnected() {
			Log.i("ImChat", "ConnectionListener_onConnected");
			// 群组、黑名单列表同步完成后再通知DemoModel
			// 可根据具体产品需求决定是否需要在没有同步群组和黑名单前让用户进入主页面
			boolean groupSynced = HXSDKHelper.getInstance()
					.isGroupsSyncedWithServer();
			boolean contactSynced = HXSDKHelper.getInstance()
					.isContactsSyncedWithServer();
			if (groupSynced && contactSynced) {
				new Thread() {
					@Override
					public void run() {
						HXSDKHelper.getInstance().notifyForRecevingEvents();
					}
				}.start();
			} else {
				if (!groupSynced) {
					asyncFetchGroupsFromServer();
					Log.i("ImChat", "获取群组");
				}
				if (!contactSynced) {
					asyncFetchContactsFromServer();
					Log.i("ImChat", "获取通讯录");
				}
				// The blacklist is only checked in this branch; when groups and contacts are
				// already synced it is not fetched.
				if (!HXSDKHelper.getInstance().isBlackListSyncedWithServer()) {
					asyncFetchBlackListFromServer();
					Log.i("ImChat", "获取黑名单");
				}
			}
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
				}
			});
		}

		/**
		 * Runs on an SDK thread, so dialogs are shown through runOnUiThread. Error -1023 leads to
		 * the account-removed dialog and -1014 to the conflict dialog, as the existing comments
		 * say; other codes change nothing.
		 */
		@Override
		public void onDisconnected(final int error) {
			Log.i("ImChat", "ConnectionListener_onDisconnected");
			final String st1 = getResources().getString(
					R.string.can_not_connect_chat_server_connection);
			final String st2 = getResources().getString(
					R.string.the_current_network);
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (error == -1023) {
						// 显示帐号已经被移除
						showAccountRemovedDialog();
					} else if (error == -1014) {
						// 显示帐号在其他设备登陆dialog
						showConflictDialog();
					}
				}
			});
		}
	}

	/**
	 * 从服务器同步群组
	 * */
	static void asyncFetchGroupsFromServer() {
		// On success the group listeners are notified, and notifyForRecevingEvents runs only if
		// contacts are already synced; the contact fetch never makes that call itself.
		HXSDKHelper.getInstance().asyncFetchGroupsFromServer(new EMCallBack() {

			@Override
			public void onSuccess() {
				HXSDKHelper.getInstance().notifyGroupSyncListeners(true);

				if (HXSDKHelper.getInstance().isContactsSyncedWithServer()) {
					HXSDKHelper.getInstance().notifyForRecevingEvents();
				}
			}

			@Override
			public void onError(int code, String message) {
				HXSDKHelper.getInstance().notifyGroupSyncListeners(false);
			}

			@Override
			public void onProgress(int progress, String status) {

			}

		});
	}

	/**
	 * Static, so it takes the Context from the helper. Each server username becomes a User with
	 * local nickname and avatar merged and a header assigned; then the "new friends" and "group
	 * chat" entries are added, the whole list is saved, and the synced flag is set.
	 */
	static void asyncFetchContactsFromServer() {
		MyLog.d("从服务器获取联系人列表");
		HXSDKHelper.getInstance().asyncFetchContactsFromServer(
				new EMValueCallBack<List<String>>() {

					@Override
					public void onSuccess(List<String> usernames) {
						// 保存好友数据
						Context context = HXSDKHelper.getInstance().appContext;
						// Keyed by username, so a name the server returns twice ends up as one
						// entry.
						Map<String, User> userList = new HashMap<String, User>();
						for (String username : usernames) {
							// 如果当前通讯录中有此用户，则读取保存
							User avatarUser = setUserData(new User(username),
									username);
							// Runs after setUserData so the header letter comes from the local
							// nickname when one exists.
							setUserHearder(username, avatarUser);
							userList.put(username, avatarUser);
						}
						// 添加user"申请与通知"
						User newFriends = new User();
						// Pseudo-contact whose unread count serves as the request badge; it always
						// gets the "Application and notify" nickname and an empty avatar.
						newFriends.setUsername(Constant.NEW_FRIENDS_USERNAME);
						newFriends.setAvatar("");
						String strChat = context.getString(R.string.Application_and_notify);
						newFriends.setNick(strChat);

						userList.put(Constant.NEW_FRIENDS_USERNAME, newFriends);
						// 添加"群聊"
						User groupUser = new User();
						String strGroup = context.getString(R.string.group_chat);
						groupUser.setUsername(Constant.GROUP_USERNAME);
						groupUser.setAvatar("");
						groupUser.setNick(strGroup);
						groupUser.setHeader("");
						userList.put(Constant.GROUP_USERNAME, groupUser);

						// 将内存中的数据存入本地
						((DemoHXSDKHelper) HXSDKHelper.getInstance())
								.saveContactList(new ArrayList<User>(userList
										.values()));
						// 同步过通信录
						HXSDKHelper.getInstance().setContactsSyncedWithServer(
								true);

						MyLog.d("存到数据库");
						// 通知监听器，联系人同步完毕
						HXSDKHelper.getInstance().notifyContactsSyncListener(
								true);
					}

					// Clears the synced flag so onConnected fetches contacts again on the next
					// connection.
					@Override
					public void onError(int error, String errorMsg) {
						// failed to fetch contact list from server
						HXSDKHelper.getInstance().setContactsSyncedWithServer(
								false);
						// 通知等待同步联系人的listener
						HXSDKHelper.getInstance().notifyContactsSyncListener(
								false);
					}
				});
	}

	// 用本地通讯录中的昵称和头像填充user
	public static User setUserData(User user, String username) {
		// Copies nickname, username and avatar from the local contact with the same name. If that
		// list is empty the user is returned as given; if the name is not in it, only the username
		// is set.
		Map<String, User> userList = ((DemoHXSDKHelper) HXSDKHelper
				.getInstance()).getContactList();// 本地的通讯录
		if (userList.size() > 0) {
			User myUser = userList.get(username);
			if (myUser != null) {
				user.setNick(myUser.getNick());
				user.setUsername(myUser.getUsername());
				user.setAvatar(myUser.getAvatar());
			} else {
				user.setUsername(username);
			}
		}
		return user;
	}

	/**
	 * 从服务器获取黑名单列表,并保存到本地
	 */
	static void asyncFetchBlackListFromServer() {
		// Saves the server blacklist locally, then reports the result to the blacklist sync
		// listeners.
		HXSDKHelper.getInstance().asyncFetchBlackListFromServer(
				new EMValueCallBack<List<String>>() {

					@Override
					public void onSuccess(List<String> value) {
						EMContactManager.getInstance().saveBlackList(value);
						HXSDKHelper.getInstance().notifyBlackListSyncListener(true);
					}

					@Override
					public void onError(int error, String errorMsg) {
						HXSDKHelper.getInstance()
								.notifyBlackListSyncListener(false);
					}
				});
	}

	/**
	 * 设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 * @param user
	 */
	static void setUserHearder(String username, User user) {
		// Header source is the nickname, or the username if the nickname is empty.
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		// The new-friends entry gets an empty header, a leading digit gives "#", otherwise the
		// first pinyin letter in upper case. Example: a nickname starting with 张 gives "Z"; one
		// starting with "9" gives "#".
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			// Anything whose letter does not fall within a to z after lower-casing is filed under
			// "#".
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
	}

	/**
	 * 用户新加好友
	 * 
	 * @param loginid
	 *            ,localUsers
	 * */
	public void getLoginidUser(final String loginid, final Map<String, User> localUsers) {
		// Looks up a profile by login id; a success goes to parseJson under the original username
		// key. Network failures are ignored, and a server failure shows the server message.
		String createURL = "http://sns.host.example/sociality/app/sns/user/findUserloginid.json?loginid=" + loginid;
		DataUtil.requestPost(context, createURL,
				new DataUtil.OnRequestPostListener() {

					@Override
					public void onResponseSuccess(String response) {
						hideKeyboard();
						parseJson(response, loginid, localUsers);
					}

					@Override
					public void onResponseServerFail(String code, String serverMsg) {
						CommonUtil.showToastCenter(context, serverMsg);
						hideKeyboard();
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
	 * The header comes from the display name, or from the login id when the name is empty;
	 * nickname, username and avatar are then overwritten from the profile. Example: an empty name
	 * with login id "1001" gives header "#".
	 */
	protected void parseJson(String response, String username, Map<String, User> localUsers) {

		ValidateEntity<Users> validateEntity = gson.fromJson(response,
				new TypeToken<ValidateEntity<Users>>() {
				}.getType());
		newUsers = validateEntity.getEntity();
		if (newUsers != null) {
			String name = newUsers.getName();
			if (TextUtils.isEmpty(name)) {
				name = newUsers.getLoginid();
			}
			User user = setUserHead(name);
			user.setNick(newUsers.getName());
			user.setUsername(newUsers.getLoginid());
			user.setAvatar(newUsers.getLittleheadimage());
			// Written to the database only for users not yet in the map, but the in-memory entry
			// is always replaced with the fresh profile.
			if (!localUsers.containsKey(username)) {
				userDao.saveContact(user);
			}
			localUsers.put(username, user);

			if (currentTabIndex == 2) {
				// 当前页面如果为聊天历史页面，刷新此页面
				chatFragment.refresh();
			}
		}
	}

	// 收到好友请求或对方同意了好友请求时，获取对方用户信息
	public void getLoginidUserInvite(final String loginid, final String reason,
			final int type) {
		// Same lookup as getLoginidUser; reason and type are passed on to parseInviteJson.
		String createURL = "http://sns.host.example/sociality/app/sns/user/findUserloginid.json?loginid=" + loginid;
		DataUtil.requestPost(context, createURL,
				new DataUtil.OnRequestPostListener() {

					@Override
					public void onResponseSuccess(String response) {
						hideKeyboard();
						parseInviteJson(response, reason, type);
					}

					@Override
					public void onResponseServerFail(String code, String serverMsg) {
						CommonUtil.showToastCenter(context, serverMsg);
						hideKeyboard();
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
	 * Turns the fetched profile into an InviteMessage with the large avatar. An invitation keeps
	 * its reason and gets BEINVITEED; an agreement has no reason and gets BEAGREED. Other types,
	 * or a missing entity, do nothing.
	 */
	protected void parseInviteJson(String response, final String reason, final int type) {
		ValidateEntity<Users> validateEntity = gson.fromJson(response,
				new TypeToken<ValidateEntity<Users>>() {
				}.getType());
		newUsers = validateEntity.getEntity();
		if (newUsers != null) {
			if (type == Constant.CONTACT_INVITED) {
				InviteMessage msg = new InviteMessage();
				msg.setFrom(newUsers.getLoginid());
				msg.setNickName(newUsers.getName());
				msg.setAvatar(newUsers.getBigheadimage());
				msg.setTime(System.currentTimeMillis());
				msg.setReason(reason);
				MyLog.i(newUsers.getLoginid() + "请求加你为好友,reason: " + reason);
				// 设置相应status
				msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
				notifyNewIviteMessage(msg);
			} else if (type == Constant.CONTACT_AGREED) {
				InviteMessage msg = new InviteMessage();
				msg.setFrom(newUsers.getLoginid());
				msg.setNickName(newUsers.getName());
				msg.setAvatar(newUsers.getBigheadimage());
				msg.setTime(System.currentTimeMillis());
				MyLog.d(newUsers.getLoginid() + "同意了你的好友请求");
				msg.setStatus(InviteMessage.InviteMesageStatus.BEAGREED);
				notifyNewIviteMessage(msg);
			}
		}
	}

	/**
	 * Called from listener threads; updateUnreadAddressLable posts itself to the UI thread before
	 * touching views.
	 */
	private void notifyNewIviteMessage(InviteMessage msg) {
		saveInviteMsg(msg);
		// 提示有新消息
		HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(null);
		// 刷新bottom bar消息未读数
		updateUnreadAddressLable();
		if (currentTabIndex == 2) {
			// 当前页面如果为聊天历史页面，刷新此页面
			chatFragment.refresh();
		}
	}

	/**
	 * 保存邀请等msg
	 * 
	 * @param msg
	 */
	private void saveInviteMsg(InviteMessage msg) {
		// 保存msg
		List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
		// 如果已经在请求列表有此条数据，则不再保存
		for (InviteMessage inviteMessage : msgs) {
			// Any stored message from the same sender, group or not, stops the save, so a sender
			// can hold only one stored message until it is deleted.
			if (inviteMessage.getFrom().equals(msg.getFrom())) {
				return;
			}
		}
		MyLog.d("保存邀请信息到数据库");
		inviteMessgeDao.saveMessage(msg);
		// 修改好友表未读消息数量
		User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList()
				.get("item_new_friends");
		// The count rises only from 0 to 1, so the badge marks that requests exist rather than how
		// many. Example: two new invitations still leave the count at 1.
		if (user != null && user.getUnreadMsgCount() == 0) {
			user.setUnreadMsgCount(user.getUnreadMsgCount() + 1);
		}
	}

	/**
	 * 新建user并设置hearder属性，方便通讯中对联系人按header分类显示，以及通过右侧ABCD...字母栏快速定位联系人
	 * 
	 * @param username
	 */
	User setUserHead(String username) {
		// Builds a fresh User and derives its header by the same rules as setUserHearder;
		// parseJson passes the display name or login id, so the letter follows that text.
		User user = new User();
		user.setUsername(username);
		String headerName = null;
		if (!TextUtils.isEmpty(user.getNick())) {
			headerName = user.getNick();
		} else {
			headerName = user.getUsername();
		}
		if (username.equals("item_new_friends")) {
			user.setHeader("");
		} else if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
		} else {
			user.setHeader(HanziToPinyin.getInstance()
					.get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
					.toUpperCase());
			char header = user.getHeader().toLowerCase().charAt(0);
			if (header < 'a' || header > 'z') {
				user.setHeader("#");
			}
		}
		return user;
	}

	/**
	 * disconnect with server
	 */
	private void showConflictDialog() {
		// Logs out before building the dialog, and shows nothing if the activity is finishing. The
		// dialog cannot be cancelled, so only OK leaves, finishing this activity and opening
		// LoginActivity.
		isConflictDialogShow = true;
		DemoHXSDKHelper.getInstance().logout(false, null);
		String st = getResources().getString(R.string.Logoff_notification);
		if (!isFinishing()) {
			try {
				if (conflictBuilder == null)
					conflictBuilder = new AlertDialog.Builder(this);
				conflictBuilder.setTitle(st);
				conflictBuilder.setMessage(R.string.connect_conflict);
				conflictBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								conflictBuilder = null;
								finish();
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						});
				conflictBuilder.setCancelable(false);
				conflictBuilder.create().show();
				// Set only after the dialog is shown; an exception while building it is logged and
				// leaves isConflict false.
				isConflict = true;
			} catch (Exception e) {
				MyLog.e("---------color conflictBuilder error" + e.getMessage());
			}
		}
	}

	/**
	 * ====================== 账号被移除 ===========================
	 */
	private void showAccountRemovedDialog() {
		// Same flow as the conflict dialog, but logs out with true and sets
		// isCurrentAccountRemoved after showing.
		isAccountRemovedDialogShow = true;
		DemoHXSDKHelper.getInstance().logout(true, null);
		String st5 = getResources().getString(R.string.Remove_the_notification);
		if (!isFinishing()) {
			try {
				if (accountRemovedBuilder == null)
					accountRemovedBuilder = new AlertDialog.Builder(this);
				accountRemovedBuilder.setTitle(st5);
				accountRemovedBuilder.setMessage(R.string.em_user_remove);
				accountRemovedBuilder.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								accountRemovedBuilder = null;
								finish();
								Intent intent = new Intent(MainActivity.this,
										LoginActivity.class);
								startActivity(intent);
							}
						});
				accountRemovedBuilder.setCancelable(false);
				accountRemovedBuilder.create().show();
				isCurrentAccountRemoved = true;
			} catch (Exception e) {
				MyLog.e("---------color userRemovedBuilder error"
						+ e.getMessage());
			}
		}
	}

	/**
	 * A new view is inflated for every iv_add tap; all its clickable ids, including the background
	 * rl_main that closes the dialog, go to onPressClick.
	 */
	public View getReleaseView() {
		View view = View.inflate(context, R.layout.layout_release, null);
		RelativeLayout rl_main = (RelativeLayout) view.findViewById(R.id.rl_main);
		TextView content = (TextView) view.findViewById(R.id.content);
		ImageButton ib_cancle = (ImageButton) view.findViewById(R.id.ib_cancle);
		ImageView iv_release_text = (ImageView) view
				.findViewById(R.id.iv_release_text);
		ImageView iv_release_signin = (ImageView) view
				.findViewById(R.id.iv_release_signin);
		ImageView iv_release_photo = (ImageView) view
				.findViewById(R.id.iv_release_photo);
		ib_cancle.setOnClickListener(this);
		iv_release_text.setOnClickListener(this);
		iv_release_signin.setOnClickListener(this);
		iv_release_photo.setOnClickListener(this);
		rl_main.setOnClickListener(this);
		return view;
	}

	/**
	 * Starts a top-level comment on the given post: reply mode is cleared and the default hint
	 * restored before the bar opens.
	 */
	public void comment(Parkfriendinfo parkfriendinfo) {
		this.parkfriendinfo = parkfriendinfo;
		isCommentReplay = false;
		edittext.setHint(R.string.hint_let_me_say);
		showInput();
	}
	/**
	 * Stores who is being replied to; btn_submit later sends friendid and replyuserid, and the "@"
	 * hint shows the name.
	 */
	public void commentReplay(String friendid, String replyuserid,
			String replyname, Parkfriendinfo parkfriendinfo) {
		this.replyuserid = replyuserid;
		this.replyname = replyname;
		this.friendid = friendid;
		this.parkfriendinfo = parkfriendinfo;
		isCommentReplay = true;
		edittext.setHint("@" + replyname);
		showInput();
	}
	/**
	 * Hides the add button and navigation while the bar is open; hideInput brings them back.
	 */
	public void showInput() {
		rl_input.setVisibility(View.VISIBLE);
		iv_add.setVisibility(View.GONE);
		main_navigation.setVisibility(View.GONE);
		edittext.setFocusable(true);
		edittext.setFocusableInTouchMode(true);
		edittext.requestFocus();
		// toggleSoftInput flips the keyboard state instead of forcing it open.
		manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	/**
	 * 隐藏输入框
	 */
	public void hideInput() {
		// Only runs while the bar is visible; it also closes the emoji panel and fades the add
		// button and navigation in over one second with one shared animation.
		if (rl_input.isShown()) {
			hideKeyboard();
			emojiIconContainer.setVisibility(View.GONE);
			isExpressionShow = false;
			rl_input.setVisibility(View.GONE);
			AlphaAnimation animation = new AlphaAnimation(0, 1);
			animation.setDuration(1000);
			iv_add.startAnimation(animation);
			main_navigation.startAnimation(animation);
			iv_add.setVisibility(View.VISIBLE);
			main_navigation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 点击表情按钮
	 * */
	public void showExpression(EditText editText) {
		// Toggles the emoji panel; when it opens, the navigation and add button are hidden and the
		// keyboard is closed so the panel takes its place.
		inpuText = editText;
		if (isExpressionShow) {
			emojiIconContainer.setVisibility(View.GONE);
			iv_add.setVisibility(View.VISIBLE);
			main_navigation.setVisibility(View.VISIBLE);
		} else {
			// SelectFaceHelper is created once and reused; the btn_expression case in onPressClick
			// shares this instance.
			if (mFaceHelper == null) {
				mFaceHelper = new SelectFaceHelper(context, emojiIconContainer);
				mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
			}
			emojiIconContainer.setVisibility(View.VISIBLE);
			iv_add.setVisibility(View.GONE);
			main_navigation.setVisibility(View.GONE);
			hideKeyboard();
		}
		isExpressionShow = isExpressionShow ? false : true;
	}

	/**
	 * Selected emoji are always appended to the end of edittext, whatever the cursor position.
	 */
	SelectFaceHelper.OnFaceOprateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOprateListener() {
		@Override
		public void onFaceSelected(SpannableString spanEmojiStr) {
			if (spanEmojiStr != null) {
				edittext.append(spanEmojiStr);
			}
		}
		@Override
		public void onFaceDeleted() {
			// Deletes the character before the cursor, or a whole bracketed tag when that
			// character is "]". Example: with "hi[smile]" and the cursor at 9, the "[" at 2 is
			// found and characters 2 to 9 are removed, leaving "hi".
			int selection = edittext.getSelectionStart();
			String text = edittext.getText().toString();
			if (selection > 0) {
				// 光标前一个字符
				String text2 = text.substring(selection - 1, selection);
				// Any earlier "[" counts; if none exists a lone "]" is removed as one character.
				int start = text.lastIndexOf("[", selection - 1);
				if ("]".equals(text2) && start >= 0) {
					int end = selection;
					edittext.getText().delete(start, end);
				} else {
					edittext.getText().delete(selection - 1, selection);
				}
			}
		}
	};

	/**
	 * Acts only while the panel is visible, restoring the navigation and add button.
	 */
	public void hiddeExpression() {
		if (emojiIconContainer.isShown()) {
			hideKeyboard();
			emojiIconContainer.setVisibility(View.GONE);
			iv_add.setVisibility(View.VISIBLE);
			main_navigation.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 评论内容
	 * */
	public void submitComment(final Parkfriendinfo parkfriendinfo, final EditText editText) {
		// Sends the post id, the current user id and the trimmed text. On success the box is
		// cleared and the returned comment is added to the friend-circle list, or the list reloads
		// if the response has no entity; failures are ignored.
		String message = editText.getText().toString().trim();
		String createURL = "http://sns.host.example/sociality/app/sns/comment/createComment.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("friendid", String.valueOf(parkfriendinfo.getFriendid()));
		map.put("commentuserid", String.valueOf(MyApplication.userInfo.getUserid()));
		map.put("message", message);
		DataUtil.requestPost(context, createURL,Request.Method.POST,
				new DataUtil.OnRequestPostListener() {

					@Override
					public void onResponseSuccess(String response) {
						SimpleHUD.dismiss();
						CommonUtil.showToast(context, R.string.comment_success);
						editText.setText("");
						ValidateEntity<Commentuser> validateEntity = gson.fromJson(response,
								new TypeToken<ValidateEntity<Commentuser>>() {}
								.getType());
						commentuser = validateEntity.getEntity();
						if (friendCircleFragment != null) {
							if (commentuser!=null) {
								friendCircleFragment.addComment(commentuser,parkfriendinfo);
							}else{
								friendCircleFragment.refreshList();
							}
						}
					}

					@Override
					public void onResponseServerFail(String code, String serverMsg) {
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
	 * 回复评论
	 * */
	public void submitCommentReplay(String friendid, String replayid, final EditText editText) {
		// Like submitComment, plus the replied-to user id; a success also leaves reply mode and
		// restores the default hint. The friend-circle entry updated is the parkfriendinfo stored
		// by commentReplay.
		String message = editText.getText().toString().trim();
		String createURL = "http://sns.host.example/sociality/app/sns/comment/createReplyComment.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("friendid", friendid);
		map.put("commentuserid",String.valueOf(MyApplication.userInfo.getUserid()));
		map.put("message", message);
		map.put("replyuserid", replayid);
		DataUtil.requestPost(context, createURL,Request.Method.POST,
				new DataUtil.OnRequestPostListener() {

					@Override
					public void onResponseSuccess(String response) {
						SimpleHUD.dismiss();
						CommonUtil.showToast(context, R.string.comment_success);
						editText.setText("");
						isCommentReplay = false;
						edittext.setHint(R.string.hint_let_me_say);
						ValidateEntity<Commentuser> validateEntity = gson.fromJson(response,
								new TypeToken<ValidateEntity<Commentuser>>() {}.getType());
						commentuser = validateEntity.getEntity();
						if (friendCircleFragment != null) {
							if (commentuser!=null) {
								friendCircleFragment.addComment(commentuser,parkfriendinfo);
							}else{
								friendCircleFragment.refreshList();
							}
						}
					}

					@Override
					public void onResponseServerFail(String code, String serverMsg) {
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
	 * Sends the user id, the count from the friend-circle fragment and the current latitude and
	 * longitude. No new notice hides the friend-circle dot; a new one shows it and passes the
	 * message to the fragment.
	 */
	public void getNewNoticeData(int count) {
		String createURL = "http://sns.host.example/sociality/app/sns/dynamic/getnewnotice.json?userid="+MyApplication.userInfo.getUserid()+"&count="+count + "&latitude=" + MyApplication.getInstance().location.getLatitude() + "&longitude=" + MyApplication.getInstance().location.getLongitude();
		DataUtil.requestNotice(context, createURL,
				new DataUtil.OnNoticeListener() {
					@Override
					public void onResponseFail(VolleyError error) {
					}

					@Override
					public void noNewNotice() {
						setFriendCircleNotice(false);
					}

					@Override
					public void noNetwork() {
					}

					@Override
					public void hasNewNotice(String msg) {
						setFriendCircleNotice(true);
						if (friendCircleFragment!=null) {
							friendCircleFragment.showNewNoticeView(msg);
						}
					}
				});
	}

	/**
	 * Visible dot when flag is true, otherwise gone.
	 */
	public void setFriendCircleNotice(boolean flag) {
		if (flag) {
			unread_friendcircle.setVisibility(View.VISIBLE);
		} else {
			unread_friendcircle.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPressClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Whitespace-only text only shows a toast and leaves the bar open. Otherwise reply
			// mode wins, and a top-level comment is sent only when a target post has been set.
			if (TextUtils.isEmpty(edittext.getText().toString().trim())) {
				CommonUtil.showToast(context, "说点什么吧!");
			} else {
				if (isCommentReplay) {
					submitCommentReplay(friendid,replyuserid,edittext);
				}else {
					if (parkfriendinfo!=null) {
						submitComment(parkfriendinfo,edittext);
					}
				}
				// The bar closes right after the request is queued; the text is cleared only when
				// the request succeeds.
				hideInput();
			}
			break;
		// Unlike showExpression, this toggle leaves the navigation and add button as they are.
		case R.id.btn_expression:
			if (isExpressionShow) {
				emojiIconContainer.setVisibility(View.GONE);
			} else {
				if (mFaceHelper == null) {
					mFaceHelper = new SelectFaceHelper(context, emojiIconContainer);
					mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
				}
				hideKeyboard();
				emojiIconContainer.setVisibility(View.VISIBLE);
			}
			isExpressionShow = isExpressionShow ? false : true;
			break;
		// Tapping the text box closes the emoji panel so the keyboard can take its place.
		case R.id.edittext:
			if (isExpressionShow) {
				emojiIconContainer.setVisibility(View.GONE);
			}
			isExpressionShow = false;
			break;
		// The release dialog is sized to the full screen in pixels.
		case R.id.iv_add:
			int width = getResources().getDisplayMetrics().widthPixels;
			int height = getResources().getDisplayMetrics().heightPixels;
			dialog = DialogUtil.showDialog(context, getReleaseView(), width, height, R.style.DialogStyle);
			break;
		case R.id.rl_main:
			dialogDismiss();
			break;
		case R.id.iv_release_text:
			Intent textIntent = new Intent(context, AddFriendCircleActivity.class);
			startActivity(textIntent);
			dialogDismiss();
			break;
		// The selector's result is recognised in onActivityResult by resultCode
		// Constant.SELECTOR_PIC_BACK, not by this request code 0.
		case R.id.iv_release_signin:
			Intent mIntent = new Intent(context, PhotoSelectorActivity.class);
			startActivityForResult(mIntent, 0);
			dialogDismiss();
			break;
		case R.id.iv_release_photo:
			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 定义存放照相的地址
			String path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zhyqpark/" + "paizhao.jpg";
			File imageFile = new File(path);
			imageFile.getParentFile().mkdirs();
			// The camera always writes to the same file, so each capture overwrites the last;
			// photoUri is static, which keeps it set if this instance is recreated within the same
			// process.
			photoUri = Uri.fromFile(imageFile);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(captureIntent, PHOTOHRAPH);
			dialogDismiss();
			break;
		case R.id.ib_cancle:
			dialogDismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Closes the release dialog only if one exists and is showing.
	 */
	public void dialogDismiss() {
		if (dialog != null && dialog.isShowing()) {
	        dialog.dismiss();
	    }
	}

	/**
	 * Back never reaches super and returns false; exit decides between the reminder toast and
	 * leaving.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isSuper = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		}else{
			isSuper = super.onKeyDown(keyCode, event);
		}
		return isSuper;
	}

	/**
	 * Static, so the double-back window is shared across instances within the process.
	 */
	private static boolean isExit = false;

	/**
	 * The first press sets the flag and posts message 0 after 2000 ms to clear it; a second press
	 * inside that window closes every activity and ends the process. Example: presses at 0 s and
	 * 1.5 s exit, while presses at 0 s and 2.5 s only show the toast again.
	 */
	@SuppressLint("NewApi")
	private void exit() {
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
			// 利用handler延迟发送更改状态信息
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			// finishAffinity closes this task's activities before the process is killed.
			try {
				finishAffinity();
				finish();
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			} catch (Exception e) {
				System.exit(1);
				e.printStackTrace();
			}
		}
	}

	/**
	 * Message 0 ends the back-press window from exit.
	 */
	@Override
	public void handledMessage(Message msg) {
		switch (msg.what) {
		// 改变退出状态
		case 0:
			isExit = false;
			break;
		// Notices are requested only when the fragment reports a count above zero.
		case Constant.MESSAGE_GET_NOTICE:
			if (friendCircleFragment!=null) {
				if (friendCircleFragment.getCount()>0) {
					getNewNoticeData(friendCircleFragment.getCount());
				}else{
					MyLog.d("message is null");
				}
				// Reposted every 10 000 ms whatever the count; this chain stops only through
				// removeMessages in onPause or onDestroy.
				mHandler.sendEmptyMessageDelayed(Constant.MESSAGE_GET_NOTICE, 1000 * 10);
			}
			break;
		}
	}

	// 跳转到二维码扫描界面
	public void doScan() {
		// The scan returns under SCANNING_REQUEST_CODE, and onActivityResult passes its "result"
		// extra to chatFragment.scanAddFriend.
		Intent intent = new Intent();
		intent.setClass(context, MipcaActivityCapture.class);
		// 添加一个标记位
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, Constant.SCANNING_REQUEST_CODE);
	}

	/**
	 * Remembers which ImageView shows the background, so onActivityResult can preview the picked
	 * image in it.
	 */
	public void clickUserBg(ImageView imageView) {
		mineBg =imageView;
		onChoosePicDialog();
	}

	/**
	 * Second step of the chain onActivityResult, token, uploadImgToQiniu, uploadImg. The loading
	 * message stays until the upload fails or uploadImg shows success.
	 */
	public void getTokenAndUploadImg() {
		SimpleHUD.showLoadingMessage(context, "正在修改背景图片...", true);
		String createURL = "http://sns.host.example/sociality/app/sns/common/getQiNiuToken.json";

		DataUtil.requestPost(context, createURL, Request.Method.POST,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String response) {
						token = parseCode(response);
						MyLog.i("response : " + response);
						uploadImgToQiniu(imageFile, token);
					}

					@Override
					public void onResponseFail(VolleyError error) {
						CommonUtil.showToast(context, R.string.network_error);
					}

					@Override
					public void noNetwork() {
						CommonUtil.showToast(context, R.string.network_error);
					}

					@Override
					public void onResponseServerFail(String code,
							String serverMsg) {
						CommonUtil.showToast(context, serverMsg);
					}
				});
	}

	/**
	 * Returns "entity" only when "code" reads as "200"; JSONObject.getString turns a numeric 200
	 * into "200" as well. Example: {"code":"200","entity":"abc"} gives "abc", while {"code":"500"}
	 * or malformed JSON gives "".
	 */
	public String parseCode(String json) {
		String result = "";
		try {
			JSONObject jsonObject = new JSONObject(json);
			result = jsonObject.getString("code");
			if ("200".equals(result)) {
				result = jsonObject.getString("entity");
				return result;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Uploads only when file is an existing regular file; otherwise nothing runs and no callback
	 * follows.
	 */
	public void uploadImgToQiniu(File file, String token) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmsssss");
		// The key is "/user/", the user id and a timestamp. In SimpleDateFormat "s" is seconds, so
		// "sssss" gives seconds padded to five digits: 10:15:07 becomes "101500007" in the time
		// part.
		String key = "/user/" + MyApplication.userInfo.getUserid() + "/" + simpleDateFormat.format(new Date());
		UploadManager uploadManager = new UploadManager();
		if (file != null && file.isFile()) {
			uploadManager.put(file, key, token,
					new UpCompletionHandler() {
						@Override
						public void complete(String key, ResponseInfo info,
								JSONObject response) {
							MyLog.i("info.toString() : " + info.toString());
							MyLog.i("qiniu图片上传statusCode: " + info.statusCode);
							MyLog.i("qiniu图片上传error: " + info.error);
							MyLog.i("qiniu key:" + key);
							// A failed upload clears the loading message and stops; a success
							// records the key and tells the server through uploadImg.
							if (!info.isOK()) {
								SimpleHUD.dismiss();
								CommonUtil.showToast(context, "上传背景图片失败");
								return;
							}
							imageKey = key;
							uploadImg(key);
						}
					}, null);
		}
	}

	/**
	 * Sends the new image key and user id; only a success updates shared preferences, and failures
	 * are ignored.
	 */
	public void uploadImg(String key) {
		String createURL = "http://sns.host.example/sociality/app/sns/user/background/replacebackground.json";
		Map<String, String> map = new HashMap<String, String>();
		map.put("imagekey", key);
		map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));

		DataUtil.requestPost(context, createURL, Request.Method.POST,
				new DataUtil.OnRequestPostListener() {
					@Override
					public void onResponseSuccess(String response) {
						SimpleHUD.showSuccessMessage(context, "上传背景图片成功");
						// Maps the storage key to the local file path, so a later read can find
						// the picked image by its key.
						sharedPreferencesMenager.saveString(imageKey, imgPath);
					}

					@Override
					public void onResponseFail(VolleyError error) {
					}

					@Override
					public void noNetwork() {
					}

					@Override
					public void onResponseServerFail(String code,
							String serverMsg) {
					}
				}, map);
	}

	/**
	 * 选择背景图片的Dialog
	 **/
	private void onChoosePicDialog() {
		// Bottom sheet that fills the width; the camera button is hidden, so the only choice is a
		// gallery pick under PHOTOZOOM.
		final Dialog dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
		dialog.setContentView(R.layout.touxiang_dialog);
		Window dialogWindow = dialog.getWindow();
		WindowManager windowManager = getWindowManager();
		windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setAttributes(lp);
		Button camera_photo = (Button) dialog.findViewById(R.id.camera_photo);
		Button uploadLocalPhoto = (Button) dialog.findViewById(R.id.uploadLocalPhoto);
		// The sheet layout is reused with the camera option hidden and the upload button
		// relabelled.
		camera_photo.setVisibility(View.GONE);
		uploadLocalPhoto.setText("修改背景图片");
		dialog.findViewById(R.id.uploadLocalPhoto).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {						
						Intent intent = new Intent(Intent.ACTION_PICK, null);
						intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
						startActivityForResult(intent, PHOTOZOOM);
						dialog.dismiss();
					}
				});
		dialog.findViewById(R.id.cancel).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
		dialog.show();
	}
	
	/**
	 * Static so the capture path survives if this instance is recreated while the camera runs.
	 */
	private static Uri photoUri;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The gallery, scan and photo-selector results all need data, so they run only when it is
		// present.
		if(data != null){
			if (requestCode == PHOTOZOOM) {
				// Resolves the picked image to a file path, previews it in mineBg, downscales it
				// with Bimp.revitionImageSize, writes it as JPEG at quality 100 into the zhyqpark
				// folder, then starts the upload.
				imgPath = getimgPath(data);
				MyLog.e("getimgPath(data) : " + getimgPath(data));
				CommonUtils.setNativeimg(bitmapUtils, imgPath, mineBg);
				Bitmap bitmap;
				try {
					bitmap = Bimp.revitionImageSize(imgPath);
					File dir = new File(Environment.getExternalStorageDirectory(), "/zhyqpark");
					File mapFile = new File(dir.getAbsoluteFile(), "/" + temp);
					if (!dir.exists()) {
						dir.mkdir();
					}
					if (!mapFile.exists()) {
						mapFile.createNewFile();
					}
					FileOutputStream out = new FileOutputStream(mapFile);
					// The stream is flushed and closed only when compress reports success.
					if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
						out.flush();
						out.close();
					}
					imageFile = mapFile;
					MyLog.e("imageFile : " + imageFile.getAbsolutePath());
					getTokenAndUploadImg();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
			MyLog.e("requestCode : " + requestCode + " resultCode : " + resultCode);
			// Only a successful scan is forwarded; the "result" string becomes the argument of
			// scanAddFriend.
			if (requestCode == Constant.SCANNING_REQUEST_CODE && resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (chatFragment!=null) {
					chatFragment.scanAddFriend(bundle.getString("result"));
				}
			}
			
			//刚刚发的朋友圈
			if(resultCode == Constant.SELECTOR_PIC_BACK){
				// Matched by resultCode alone. The original paths are added to the static list
				// Bimp.drr before AddFriendCircleActivity starts.
				ArrayList<PhotoModel> photos = (ArrayList<PhotoModel>) data.getSerializableExtra("photos");
				if (photos != null && photos.size() > 0) {
					for (PhotoModel photoModel : photos) {
						Bimp.drr.add(photoModel.getOriginalPath());
					}
				}
				startActivity(new Intent(context,AddFriendCircleActivity.class));
			}
		}
		// A successful capture adds the fixed capture path to Bimp.drr and opens
		// AddFriendCircleActivity.
		if (requestCode == PHOTOHRAPH && resultCode == RESULT_OK) {
			MyLog.i("photoUri.getPath() : " + photoUri.getPath());
			Bimp.drr.add(photoUri.getPath());
			startActivity(new Intent(context,AddFriendCircleActivity.class));
		}
	}
	/* 从返回的Uri查询图片的本地路径 */
	public String getimgPath(Intent data){
		// Reads the DATA column of the first row for the returned content Uri, giving a file path
		// that BitmapUtils and Bimp can open.
		String path ="";
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(data.getData(), projection, null, null,
				null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		path = cursor.getString(column_index);
		return path;
	}

	/**
	 * 联系人变化监听
	 */
	public class MyContactListener implements EMContactListener {

		/**
		 * Each added contact is fetched by login id; parseJson later writes its profile into this
		 * shared in-memory map.
		 */
		@Override
		public void onContactAdded(List<String> usernameList) {
			Log.i("ImChat", "EMContactListener_onContactAdded : " + usernameList.toString());
			Map<String, User> localUsers = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
			for (String username : usernameList) {
				getLoginidUser(username, localUsers);
			}
		}

		/**
		 * Removes each user from memory, the contact table and the invite table. Then, on the UI
		 * thread, an open chat with a removed user shows a toast and is closed, and the lists are
		 * refreshed.
		 */
		@Override
		public void onContactDeleted(final List<String> usernameList) {
			Log.i("ImChat", "EMContactListener_onContactDeleted");
			Map<String, User> localUsers = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
			for (String username : usernameList) {
				localUsers.remove(username);
				userDao.deleteContact(username);
				inviteMessgeDao.deleteMessage(username);
			}
			runOnUiThread(new Runnable() {
				public void run() {
					String st10 = getResources().getString(R.string.have_you_removed);
					// 如果正在与此用户聊天，提示并关闭聊天页面
					if (ChatActivity.activityInstance != null
							&& usernameList.contains(ChatActivity.activityInstance.getToChatUsername())) {
						Toast.makeText(MainActivity.this,
								ChatActivity.activityInstance.getToChatUsername() + st10,
								Toast.LENGTH_LONG).show();
						ChatActivity.activityInstance.finish();
					}
					updateUnreadLabel();
					friendCircleFragment.refresh();
					chatFragment.refresh();
				}
			});
		}

		/**
		 * Clears earlier non-group invitations from this user first; otherwise saveInviteMsg would
		 * find the old entry and drop the new one.
		 */
		@Override
		public void onContactInvited(String username, String reason) {
			Log.i("ImChat", "EMContactListener_onContactInvited " + username);
			// 删除此用户之前的好友邀请
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getGroupId() == null && inviteMessage.getFrom().equals(username)) {
					inviteMessgeDao.deleteMessage(username);
				}
			}
			getLoginidUserInvite(username, reason, Constant.CONTACT_INVITED);
		}

		/**
		 * Any stored message from this user, such as an earlier invitation, ends processing, so
		 * the agreement is recorded only when no entry exists.
		 */
		@Override
		public void onContactAgreed(String username) {
			Log.i("ImChat", "EMContactListener_onContactAgreed " + username);
			List<InviteMessage> msgs = inviteMessgeDao.getMessagesList();
			for (InviteMessage inviteMessage : msgs) {
				if (inviteMessage.getFrom().equals(username)) {
					return;
				}
			}
			getLoginidUserInvite(username, "", Constant.CONTACT_AGREED);
		}

		/**
		 * Refusals are only logged; nothing is stored and no badge changes.
		 */
		@Override
		public void onContactRefused(String username) {
			Log.i("ImChat", "EMContactListener_onContactRefused");
			Log.d("ImChat", username + "拒绝了你的好友请求");
		}
	}

	/**
	 * 群组变化监听
	 */
	public class MyGroupChangeListener implements EMGroupChangeListener {

		/**
		 * Only acts when the group is already in the local list: a text message with a new UUID is
		 * saved into that group's conversation, the notifier runs, and the badge and chat list
		 * refresh on the UI thread.
		 */
		@Override
		public void onInvitationReceived(String groupId, String groupName,
				String inviter, String reason) {
			boolean hasGroup = false;
			for (EMGroup group : EMGroupManager.getInstance().getAllGroups()) {
				if (group.getGroupId().equals(groupId)) {
					hasGroup = true;
					break;
				}
			}
			if (hasGroup) {
				String st3 = getResources().getString(R.string.Invite_you_to_join_a_group_chat);
				// 在群聊中插入一条被邀请的提示消息
				EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
				msg.setChatType(EMMessage.ChatType.GroupChat);
				msg.setFrom(inviter);
				msg.setTo(groupId);
				msg.setMsgId(UUID.randomUUID().toString());
				msg.addBody(new TextMessageBody(inviter + " " + st3));
				EMChatManager.getInstance().saveMessage(msg);
				HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(msg);
				runOnUiThread(new Runnable() {
					public void run() {
						updateUnreadLabel();
						if (currentTabIndex == 2) {
							chatFragment.refresh();
						}
					}
				});
			}
		}

		@Override
		public void onInvitationAccpted(String groupId, String inviter,
				String reason) {
		}

		@Override
		public void onInvitationDeclined(String groupId, String invitee,
				String reason) {
		}

		/**
		 * The refresh is wrapped in a catch, so a failure while updating the views is logged
		 * instead of thrown.
		 */
		@Override
		public void onUserRemoved(String groupId, String groupName) {
			runOnUiThread(new Runnable() {
				public void run() {
					try {
						updateUnreadLabel();
						if (currentTabIndex == 2) {
							chatFragment.refresh();
						}
					} catch (Exception e) {
						MyLog.e("refresh exception " + e.getMessage());
					}
				}
			});
		}

		@Override
		public void onGroupDestroy(String groupId, String groupName) {
			runOnUiThread(new Runnable() {
				public void run() {
					updateUnreadLabel();
					if (currentTabIndex == 2) {
						chatFragment.refresh();
					}
				}
			});
		}

		/**
		 * Stored as an invite message with the group's id and name and status BEAPPLYED, so
		 * saveInviteMsg's one-message-per-sender rule applies here too.
		 */
		@Override
		public void onApplicationReceived(String groupId, String groupName,
				String applyer, String reason) {
			InviteMessage msg = new InviteMessage();
			msg.setFrom(applyer);
			msg.setTime(System.currentTimeMillis());
			msg.setGroupId(groupId);
			msg.setGroupName(groupName);
			msg.setReason(reason);
			MyLog.d(applyer + " 申请加入群聊：" + groupName);
			msg.setStatus(InviteMessage.InviteMesageStatus.BEAPPLYED);
			notifyNewIviteMessage(msg);
		}

		/**
		 * Unlike onInvitationReceived, the notice message is saved without checking whether the
		 * group is in the local list.
		 */
		@Override
		public void onApplicationAccept(String groupId, String groupName,
				String accepter) {
			String st4 = getResources().getString(R.string.Agreed_to_your_group_chat_application);
			// 在群聊中插入一条申请被同意的提示消息
			EMMessage msg = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
			msg.setChatType(EMMessage.ChatType.GroupChat);
			msg.setFrom(accepter);
			msg.setTo(groupId);
			msg.setMsgId(UUID.randomUUID().toString());
			msg.addBody(new TextMessageBody(accepter + " " + st4));
			EMChatManager.getInstance().saveMessage(msg);
			HXSDKHelper.getInstance().getNotifier().viberateAndPlayTone(msg);
			runOnUiThread(new Runnable() {
				public void run() {
					updateUnreadLabel();
					if (currentTabIndex == 2) {
						chatFragment.refresh();
					}
				}
			});
		}

		@Override
		public void onApplicationDeclined(String groupId, String groupName,
				String decliner, String reason) {
		}
	}

}
