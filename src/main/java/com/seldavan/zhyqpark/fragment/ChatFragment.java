/*
 * Fills the chat tab's two lists, from the chat SDK and from the contact map held by the app's
 * HXSDKHelper, and runs the friend-request dialog. Adapters and listeners are made once in
 * initData. Every later change goes through refresh, which refills the conversations and contacts
 * lists in place and notifies both adapters, whichever page is visible. refresh runs on tab
 * switches, on resume and on becoming shown, but not while the fragment is hidden. Accepting a
 * request calls the SDK on a worker thread and redraws the dialog back on the UI thread.
 */
package com.seldavan.zhyqpark.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.FileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.applib.controller.HXSDKHelper;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.DemoHXSDKHelper;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.MainActivity;
import com.seldavan.zhyqpark.activity.chat.AddContactActivity;
import com.seldavan.zhyqpark.activity.chat.ChatActivity;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;
import com.seldavan.zhyqpark.base.BaseFragment;
import com.seldavan.zhyqpark.db.InviteMessgeDao;
import com.seldavan.zhyqpark.domain.InviteMessage;
import com.seldavan.zhyqpark.domain.User;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;
import com.seldavan.zhyqpark.utils.UserUtils;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.TimeUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 聊天tab：会话列表和通讯录两页（rb_chat / rb_contact 切换），申请与通知、添加好友、扫一扫入口。
 */
public class ChatFragment extends BaseFragment {

	@ViewInject(R.id.order_radio)
	private RadioGroup order_radio;
	@ViewInject(R.id.rb_chat)
	private RadioButton rb_chat;
	@ViewInject(R.id.rb_contact)
	private RadioButton rb_contact;
	@ViewInject(R.id.unread_chat)
	private ImageView unread_chat;
	@ViewInject(R.id.unread_contact)
	private ImageView unread_contact;
	@ViewInject(R.id.iv_new_contact)
	private ImageView iv_new_contact;
	@ViewInject(R.id.ll_chat)
	private LinearLayout ll_chat;
	@ViewInject(R.id.list)
	private ListView list;
	@ViewInject(R.id.ll_contact)
	private LinearLayout ll_contact;
	@ViewInject(R.id.contact_list)
	private ListView contact_list;
	@ViewInject(R.id.tv_add_friend)
	private TextView tv_add_friend;
	@ViewInject(R.id.tv_scan)
	private TextView tv_scan;

	private BitmapUtils bitmapUtils;
	private InviteMessgeDao inviteMessgeDao;
	/**
	 * Cleared and refilled in place by loadConversations; the adapter and the row click both read
	 * it by position.
	 */
	private List<EMConversation> conversations = new ArrayList<EMConversation>();
	/**
	 * Cleared and refilled in place by loadContacts, sorted; contact_list positions index into it.
	 */
	private List<User> contacts = new ArrayList<User>();
	private CommonAdapter<EMConversation> conversationAdapter;
	private CommonAdapter<User> contactAdapter;
	/**
	 * Last value passed to onHiddenChanged; it is false until the fragment is first hidden, so
	 * onResume refreshes by default.
	 */
	private boolean hidden;

	@Override
	protected View initView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.fragment_chat, null);
		// Fills the @ViewInject fields from view; they are null before this.
		ViewUtils.inject(this, view);
		bitmapUtils = new BitmapUtils(context);
		inviteMessgeDao = new InviteMessgeDao(context);
		return view;
	}

	@Override
	protected void initData(Bundle savedInstanceState) {
		conversationAdapter = new CommonAdapter<EMConversation>(context, conversations, R.layout.row_chat_history) {
			@Override
			public void convert(ViewHolder holder, EMConversation conversation, int position) {
				// The conversation's user may be missing from the contact map; user is then null,
				// and the row shows the raw user name and a null avatar.
				User user = getContacts().get(conversation.getUserName());
				holder.setText(R.id.name, getShowName(user, conversation.getUserName()));
				UserUtils.setUserHead(bitmapUtils, user == null ? null : user.getAvatar(),
						(ImageView) holder.getView(R.id.avatar));
				// loadConversations keeps only conversations that have messages, so a last message
				// is there for the digest and the time.
				EMMessage lastMessage = conversation.getLastMessage();
				holder.setText(R.id.message, getMessageDigest(lastMessage));
				holder.setText(R.id.time, TimeUtil.transferLongToDate(TimeUtil.datesimple2, lastMessage.getMsgTime()));
				TextView unread = holder.getView(R.id.unread_msg_number);
				// A zero count hides the badge rather than showing 0.
				int count = conversation.getUnreadMsgCount();
				unread.setText(String.valueOf(count));
				unread.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		};
		list.setAdapter(conversationAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes conversations directly; ChatActivity gets the other party's
				// user name as userId.
				startActivity(new Intent(context, ChatActivity.class).putExtra("userId",
						conversations.get(position).getUserName()));
			}
		});

		contactAdapter = new CommonAdapter<User>(context, contacts, R.layout.row_contact) {
			@Override
			public void convert(ViewHolder holder, User user, int position) {
				holder.setText(R.id.name, getShowName(user, user.getUsername()));
				UserUtils.setUserHead(bitmapUtils, user.getAvatar(), (ImageView) holder.getView(R.id.avatar));
			}
		};
		contact_list.setAdapter(contactAdapter);
		contact_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				startActivity(new Intent(context, ChatUserInfoActivity.class).putExtra("loginid",
						contacts.get(position).getUsername()));
			}
		});

		order_radio.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Exactly one page is visible; refresh then reloads both lists, not just the shown
				// one.
				ll_chat.setVisibility(checkedId == R.id.rb_chat ? View.VISIBLE : View.GONE);
				ll_contact.setVisibility(checkedId == R.id.rb_contact ? View.VISIBLE : View.GONE);
				refresh();
			}
		});
		iv_new_contact.setOnClickListener(this);
		tv_add_friend.setOnClickListener(this);
		tv_scan.setOnClickListener(this);
		// First fill; earlier calls to refresh did nothing, because the adapters were still null.
		refresh();
	}

	@Override
	protected void processClick(View v) {
		switch (v.getId()) {
		case R.id.iv_new_contact:
			showInviteMessages();
			break;
		case R.id.tv_add_friend:
			startActivity(new Intent(context, AddContactActivity.class));
			break;
		// The host activity must be a MainActivity, or the cast below fails.
		case R.id.tv_scan:
			((MainActivity) getActivity()).doScan();
			break;
		default:
			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Stored so that onResume can skip refreshing while the fragment is hidden.
		this.hidden = hidden;
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	/**
	 * 重新读取会话列表和通讯录（MainActivity 在新消息、联系人变化、新申请时调用）
	 */
	public void refresh() {
		// Any call that comes before initData has built the adapters is ignored.
		if (conversationAdapter == null) {
			return;
		}
		// Each load clears and refills the list an adapter shows, so its notify has to follow
		// right after.
		loadConversations();
		conversationAdapter.notifyDataSetChanged();
		loadContacts();
		contactAdapter.notifyDataSetChanged();
	}

	public void showUnreadChatView(boolean show) {
		// The view is null before injection, so a call that comes before initView does nothing.
		if (unread_chat != null) {
			unread_chat.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	public void showUnreadContactView(boolean show) {
		if (unread_contact != null) {
			unread_contact.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 扫描二维码的结果：二维码里是对方的 loginid，打开他的资料页
	 */
	public void scanAddFriend(String result) {
		// null or "" does nothing; any other text is taken as a loginid and is not checked.
		if (TextUtils.isEmpty(result)) {
			return;
		}
		startActivity(new Intent(context, ChatUserInfoActivity.class).putExtra("loginid", result));
	}

	/** 有消息的单聊会话：聊天设置里置顶的在前，其余最近的在前 */
	private void loadConversations() {
		// The pinned list is stored per logged-in user as JSON, under their loginid plus "_" plus
		// the IS_CHAT_TO_TOP key; MyApplication.userInfo must already be set.
		String topJson = SharedPreferencesMenager.getInstance(context).getString(
				MyApplication.userInfo.getLoginid() + "_" + SharedPreferencesMenager.IS_CHAT_TO_TOP);
		// Gson can return null, e.g. for the JSON text "null", so an empty string and a null
		// result both fall back to an empty list.
		List<String> topList = TextUtils.isEmpty(topJson) ? null
				: new Gson().<List<String>>fromJson(topJson, new TypeToken<List<String>>() {
				}.getType());
		final List<String> tops = topList == null ? new ArrayList<String>() : topList;
		conversations.clear();
		// Keeps only one-to-one chats that hold messages; group conversations and empty ones never
		// reach the list.
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			if (conversation.getType() == EMConversation.EMConversationType.Chat
					&& !conversation.getAllMessages().isEmpty()) {
				conversations.add(conversation);
			}
		}
		// Pinned comes before unpinned, and within each group the newer last message comes first:
		// pinned a at time 100 precedes unpinned b at 200, and b precedes unpinned c at 150.
		Collections.sort(conversations, new Comparator<EMConversation>() {
			@Override
			public int compare(EMConversation lhs, EMConversation rhs) {
				boolean lTop = tops.contains(lhs.getUserName());
				if (lTop != tops.contains(rhs.getUserName())) {
					return lTop ? -1 : 1;
				}
				long l = lhs.getLastMessage().getMsgTime();
				long r = rhs.getLastMessage().getMsgTime();
				// Compares instead of subtracting, since the difference of two long times could
				// overflow an int result.
				return l == r ? 0 : (l > r ? -1 : 1);
			}
		});
	}

	/** 通讯录里的好友（不含"申请与通知""群聊"两个条目），按首字母排 */
	private void loadContacts() {
		contacts.clear();
		for (Map.Entry<String, User> entry : getContacts().entrySet()) {
			// The two special entries are skipped by their keys; every other map value becomes a
			// row.
			if (!Constant.NEW_FRIENDS_USERNAME.equals(entry.getKey())
					&& !Constant.GROUP_USERNAME.equals(entry.getKey())) {
				contacts.add(entry.getValue());
			}
		}
		Collections.sort(contacts, new Comparator<User>() {
			@Override
			public int compare(User lhs, User rhs) {
				// The key is header then display name, compared by String.compareTo on char codes,
				// not by locale; a null header counts as "", so header "A" with nick "Bob" gives
				// "ABob", which sorts before a header-less "zed".
				String l = (lhs.getHeader() == null ? "" : lhs.getHeader()) + getShowName(lhs, lhs.getUsername());
				String r = (rhs.getHeader() == null ? "" : rhs.getHeader()) + getShowName(rhs, rhs.getUsername());
				return l.compareTo(r);
			}
		});
	}

	private Map<String, User> getContacts() {
		// HXSDKHelper.getInstance() must be a DemoHXSDKHelper, or the cast fails;
		// showInviteMessages also changes a User taken from this map.
		return ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
	}

	private String getShowName(User user, String username) {
		// The nick is used unless it is null or empty; otherwise the given username is shown.
		if (user != null && !TextUtils.isEmpty(user.getNick())) {
			return user.getNick();
		}
		return username;
	}

	/**
	 * Text bodies show their text as it stands, face codes included; file bodies show the
	 * bracketed label and the file name; any other body gives an empty digest.
	 */
	private String getMessageDigest(EMMessage message) {
		if (message.getBody() instanceof TextMessageBody) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		if (message.getBody() instanceof FileMessageBody) {
			return "[" + getString(R.string.file) + "]" + ((FileMessageBody) message.getBody()).getFileName();
		}
		return "";
	}

	/**
	 * 申请与通知：列出收到的好友申请，可同意；看过后清零未读
	 */
	private void showInviteMessages() {
		final List<InviteMessage> msgs = new ArrayList<InviteMessage>();
		// Only requests with no group id are listed, so group invitations are left out.
		for (InviteMessage msg : inviteMessgeDao.getMessagesList()) {
			if (msg.getGroupId() == null) {
				msgs.add(msg);
			}
		}
		// Names accepted while this dialog is open; together with the contact map it decides which
		// rows show a disabled button, so a row redrawn after accepting stays marked.
		final Set<String> accepted = new HashSet<String>();
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(R.string.Application_and_notify)
				.setNegativeButton(R.string.ok, null);
		// With no requests, the dialog shows the no-data text instead of a list.
		if (msgs.isEmpty()) {
			builder.setMessage(R.string.no_data_notice_common);
		} else {
			// No item-click listener is given; only the agree button inside a row acts.
			builder.setAdapter(new CommonAdapter<InviteMessage>(context, msgs, R.layout.row_invite_msg) {
				@Override
				public void convert(ViewHolder holder, final InviteMessage msg, int position) {
					holder.setText(R.id.name, TextUtils.isEmpty(msg.getNickName()) ? msg.getFrom() : msg.getNickName());
					UserUtils.setUserHead(bitmapUtils, msg.getAvatar(), (ImageView) holder.getView(R.id.avatar));
					final Button user_state = holder.getView(R.id.user_state);
					// A request already agreed to shows a fixed line and no button.
					if (msg.getStatus() == InviteMessage.InviteMesageStatus.BEAGREED) {
						holder.setText(R.id.message, getString(R.string.Has_agreed_to_your_friend_request));
						user_state.setVisibility(View.GONE);
						return;
					}
					holder.setText(R.id.message, TextUtils.isEmpty(msg.getReason())
							? getString(R.string.Request_to_add_you_as_a_friend) : msg.getReason());
					// Visibility and enabled state are set again on every row, since the row view
					// may have had its button hidden or disabled for an earlier message.
					user_state.setVisibility(View.VISIBLE);
					// Kept for the worker's callback, which must notify this adapter and not the
					// outer this.
					final CommonAdapter<InviteMessage> adapter = this;
					// Accepted in this dialog or already a friend: the button shows as done and
					// can't be tapped.
					if (accepted.contains(msg.getFrom()) || getContacts().containsKey(msg.getFrom())) {
						user_state.setText(R.string.Has_agreed_to);
						user_state.setEnabled(false);
					} else {
						user_state.setText(R.string.agree);
						user_state.setEnabled(true);
						user_state.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Disabled at once, so a second tap can't accept twice while the
								// worker runs.
								user_state.setEnabled(false);
								acceptInvitation(msg.getFrom(), accepted, adapter);
							}
						});
					}
				}
			}, null);
		}
		builder.show();
		// Unread requests are zeroed as soon as the dialog is shown, not when it closes, in the
		// DAO and in the contact map's new-friends entry, before MainActivity's label is updated.
		inviteMessgeDao.saveUnreadMessageCount(0);
		User newFriends = getContacts().get(Constant.NEW_FRIENDS_USERNAME);
		if (newFriends != null) {
			newFriends.setUnreadMsgCount(0);
		}
		((MainActivity) getActivity()).updateUnreadAddressLable();
	}

	/** 在工作线程里同意好友申请，好友随后经联系人监听出现在双方的通讯录里 */
	private void acceptInvitation(final String from, final Set<String> accepted,
			final CommonAdapter<InviteMessage> adapter) {
		// The HUD stays up until the worker's callback dismisses it, on either outcome.
		SimpleHUD.showLoadingMessage(context, getString(R.string.Are_agree_with), true);
		// Read on the UI thread before the worker starts, so the worker uses only captured values.
		final String failure = getString(R.string.Agree_with_failure);
		// Captured now because getActivity() can return null once the fragment is detached, and
		// the worker needs an activity to post back to.
		final Activity activity = getActivity();
		new Thread(new Runnable() {
			public void run() {
				try {
					// Runs on the worker thread; everything that touches views is posted to the UI
					// thread.
					EMContactManager.getInstance().acceptInvitation(from);
					activity.runOnUiThread(new Runnable() {
						public void run() {
							SimpleHUD.dismiss();
							// Adding from to accepted and notifying redraws its row with the
							// disabled done button.
							accepted.add(from);
							adapter.notifyDataSetChanged();
						}
					});
				} catch (final Exception e) {
					activity.runOnUiThread(new Runnable() {
						public void run() {
							SimpleHUD.dismiss();
							CommonUtil.showToast(context, failure + e.getMessage());
							// After a failure from is not in accepted, so unless the contact map
							// now holds it, the redraw enables the agree button again for a retry.
							adapter.notifyDataSetChanged();
						}
					});
				}
			}
		}).start();
	}
}
