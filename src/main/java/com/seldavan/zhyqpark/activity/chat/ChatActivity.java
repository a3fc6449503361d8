/*
 * Shows one chat SDK conversation with the user named by extra "userId" and sends text messages to
 * that user. All list updates go through refresh, which rereads every message of the conversation,
 * clears its unread count, notifies the adapter and scrolls to the end; SDK callbacks and events
 * reach it through refreshOnUiThread because they may arrive on other threads. The event listener
 * is registered in onResume and removed in onPause, so events are only handled while the screen is
 * in front. activityInstance is a static handle to the open chat, cleared on destroy only if it
 * still points here.
 */
package com.seldavan.zhyqpark.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.applib.controller.HXSDKHelper;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.DemoHXSDKHelper;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.ShowNormalFileActivity;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.domain.User;
import com.seldavan.zhyqpark.utils.UserUtils;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 单聊：与 extra "userId"（对方 loginid）的文字和文件消息，发文字消息
 */
public class ChatActivity extends BaseActivity implements EMEventListener {

	/** 正在显示的聊天页，没有时为 null（对方删除好友时 MainActivity 用它关掉聊天页） */
	public static ChatActivity activityInstance;

	/**
	 * View type ids; they must stay within 0 to 3 because getViewTypeCount returns 4 and ListView
	 * keeps one recycle pool per type.
	 */
	private static final int TYPE_SENT_TXT = 0;
	private static final int TYPE_RECEIVED_TXT = 1;
	private static final int TYPE_SENT_FILE = 2;
	private static final int TYPE_RECEIVED_FILE = 3;
	/** 相邻两条消息隔这么久才再显示时间 */
	private static final long TIME_GAP = 5 * 60 * 1000;

	private ListView list;
	private EditText et_sendmessage;
	/**
	 * The partner's login id: both the key of the conversation and the sender id that marks a
	 * message as received.
	 */
	private String toChatUsername;
	private EMConversation conversation;
	/**
	 * Backing list of the adapter; refresh refills it in place.
	 */
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		// Set before the views are built; a later ChatActivity overwrites it.
		activityInstance = this;
		toChatUsername = getIntent().getStringExtra("userId");
		bitmapUtils = new BitmapUtils(context);
		initActionBar();
		initView();
		setViewsValue();
	}

	@Override
	protected void initView() {
		list = (ListView) findViewById(R.id.list);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		findViewById(R.id.btn_send).setOnClickListener(this);
		barRight.setOnClickListener(this);
	}

	@Override
	protected void setViewsValue() {
		// Falls back to the login id when the contact is unknown or has an empty nickname.
		User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(toChatUsername);
		setBarTitle(user != null && !TextUtils.isEmpty(user.getNick()) ? user.getNick() : toChatUsername);
		barRight.setText(R.string.chatset);
		adapter = new MessageAdapter();
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				EMMessage message = messages.get(position);
				// Only file messages open a screen; the body itself goes in extra "msgbody". Taps
				// on text messages do nothing.
				if (message.getBody() instanceof FileMessageBody) {
					startActivity(new Intent(context, ShowNormalFileActivity.class).putExtra("msgbody",
							(FileMessageBody) message.getBody()));
				}
			}
		});
		// Runs only after the adapter exists, since refresh returns early while it is null.
		refresh();
	}

	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		case R.id.btn_send:
			sendText(et_sendmessage.getText().toString());
			break;
		case R.id.actionBar_right:
			startActivity(new Intent(context, ChatSetActivity.class).putExtra("loginid", toChatUsername));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Constant.REMOVE_USER is a shared static flag; resetting it here means it is acted on
		// once, and returning early skips the refresh and the listener registration.
		if (Constant.REMOVE_USER) {
			// 在聊天设置里删除了此好友
			Constant.REMOVE_USER = false;
			finish();
			return;
		}
		refresh();
		// Only new and offline messages are listened for, matching the two cases in onEvent.
		EMChatManager.getInstance().registerEventListener(this, new EMNotifierEvent.Event[] {
				EMNotifierEvent.Event.EventNewMessage, EMNotifierEvent.Event.EventOfflineMessage });
	}

	@Override
	protected void onPause() {
		// Unregistered before super.onPause, so no event is handled while the screen is paused.
		EMChatManager.getInstance().unregisterEventListener(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer ChatActivity may already have replaced the static handle, so it is cleared only
		// if it still points at this one.
		if (activityInstance == this) {
			activityInstance = null;
		}
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage:
			EMMessage message = (EMMessage) event.getData();
			// New messages from other users cause no refresh here.
			if (toChatUsername.equals(message.getFrom())) {
				refreshOnUiThread();
			}
			break;
		case EventOfflineMessage:
			// Offline messages refresh without checking the sender.
			refreshOnUiThread();
			break;
		default:
			break;
		}
	}

	public String getToChatUsername() {
		return toChatUsername;
	}

	private void sendText(String content) {
		// Whitespace-only input is not sent and stays in the box; for example "  " trims to "" and
		// returns.
		if (TextUtils.isEmpty(content.trim())) {
			return;
		}
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.addBody(new TextMessageBody(content));
		// Sets the recipient of the outgoing message.
		message.setReceipt(toChatUsername);
		final String failure = getString(R.string.send_fail);
		// Both callbacks may run off the UI thread, so each one moves back to it before touching
		// views.
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				refreshOnUiThread();
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					public void run() {
						CommonUtil.showToast(context, failure);
						// The list is reread after a failure so the failed message shows in its
						// current state.
						refresh();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// Cleared and refreshed right after sendMessage returns, so the new message is listed
		// before the send completes.
		et_sendmessage.setText("");
		refresh();
	}

	private void refreshOnUiThread() {
		runOnUiThread(new Runnable() {
			public void run() {
				refresh();
			}
		});
	}

	/** 重读会话的消息，标为已读，滚到最后一条 */
	private void refresh() {
		// Guards against a call before setViewsValue has created the adapter.
		if (adapter == null) {
			return;
		}
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		// Opening or refreshing the chat marks all its messages read.
		conversation.resetUnreadMsgCount();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		// An empty list is skipped, since size minus one would be -1.
		if (!messages.isEmpty()) {
			list.setSelection(messages.size() - 1);
		}
	}

	private class MessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public EMMessage getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return 4;
		}

		@Override
		public int getItemViewType(int position) {
			// A message counts as received only when its sender is the partner; anything else,
			// including the user's own messages, is treated as sent.
			EMMessage message = getItem(position);
			boolean received = toChatUsername.equals(message.getFrom());
			if (message.getBody() instanceof FileMessageBody) {
				return received ? TYPE_RECEIVED_FILE : TYPE_SENT_FILE;
			}
			return received ? TYPE_RECEIVED_TXT : TYPE_SENT_TXT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			EMMessage message = getItem(position);
			int type = getItemViewType(position);
			if (convertView == null) {
				// ListView only passes back a recycled view of the same type, so the layout is
				// chosen only when a row is first inflated.
				int layout = type == TYPE_SENT_TXT ? R.layout.row_sent_message
						: type == TYPE_RECEIVED_TXT ? R.layout.row_received_message
								: type == TYPE_SENT_FILE ? R.layout.row_sent_file : R.layout.row_received_file;
				convertView = LayoutInflater.from(context).inflate(layout, parent, false);
			}
			TextView timestamp = (TextView) convertView.findViewById(R.id.timestamp);
			// The time shows on the first row and when a message is more than TIME_GAP after the
			// one before: 10:00 then 10:04 hides it, 10:00 then 10:06 shows it, and exactly five
			// minutes hides it since the test is strictly greater.
			if (position == 0 || message.getMsgTime() - getItem(position - 1).getMsgTime() > TIME_GAP) {
				timestamp.setText(TimeUtil.transferLongToDate(TimeUtil.datesimple2, message.getMsgTime()));
				timestamp.setVisibility(View.VISIBLE);
			} else {
				timestamp.setVisibility(View.GONE);
			}
			ImageView iv_userhead = (ImageView) convertView.findViewById(R.id.iv_userhead);
			// Received rows show the partner's avatar from the contact map; sent rows show the
			// current user's avatar.
			if (type == TYPE_RECEIVED_TXT || type == TYPE_RECEIVED_FILE) {
				User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(toChatUsername);
				UserUtils.setUserHead(bitmapUtils, user == null ? null : user.getAvatar(), iv_userhead);
			} else {
				UserUtils.setCurrentUserAvatar(bitmapUtils, iv_userhead);
			}
			// File rows show the file name; text rows show the text, and any other body type shows
			// empty text.
			if (message.getBody() instanceof FileMessageBody) {
				((TextView) convertView.findViewById(R.id.tv_file_name))
						.setText(((FileMessageBody) message.getBody()).getFileName());
			} else {
				((TextView) convertView.findViewById(R.id.tv_chatcontent)).setText(message.getBody() instanceof TextMessageBody
						? ((TextMessageBody) message.getBody()).getMessage() : "");
			}
			return convertView;
		}
	}
}
