/*
 * Lists the chat SDK's blacklisted usernames, each with its contact nickname and avatar when that
 * user is in the local contact map, and removes a user after a confirm dialog. refresh rereads the
 * whole blacklist and switches between the list and the empty notice; it runs at start and after
 * every successful removal. Removal runs on a new thread behind a loading HUD, and both the
 * success and the failure path return to the UI thread to dismiss it.
 */
package com.seldavan.zhyqpark.activity.chat;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.easemob.chat.EMContactManager;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.applib.controller.HXSDKHelper;
import com.seldavan.zhyqpark.DemoHXSDKHelper;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.domain.User;
import com.seldavan.zhyqpark.utils.UserUtils;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 黑名单：列出被拉黑的人，点一下可移出黑名单
 */
public class BlacklistActivity extends BaseActivity {

	private ListView list;
	private LinearLayout ll_no_data_notice;
	/**
	 * Backing list of the adapter; refresh changes its contents in place, so the adapter keeps
	 * working on the same list object.
	 */
	private List<String> blacklist = new ArrayList<String>();
	private CommonAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		// Created before setViewsValue because the row binding uses it to load avatars.
		bitmapUtils = new BitmapUtils(context);
		initActionBar();
		initView();
		setViewsValue();
	}

	@Override
	protected void initView() {
		list = (ListView) findViewById(R.id.list);
		ll_no_data_notice = (LinearLayout) findViewById(R.id.ll_no_data_notice);
	}

	@Override
	protected void setViewsValue() {
		setBarTitle(R.string.blacklist);
		adapter = new CommonAdapter<String>(context, blacklist, R.layout.row_contact) {
			@Override
			public void convert(ViewHolder holder, String username, int position) {
				// A blacklisted user may not be in the contact map; then user is null, the row
				// shows the raw username and the avatar call gets null.
				User user = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().get(username);
				holder.setText(R.id.name, user != null && !TextUtils.isEmpty(user.getNick()) ? user.getNick() : username);
				UserUtils.setUserHead(bitmapUtils, user == null ? null : user.getAvatar(),
						(ImageView) holder.getView(R.id.avatar));
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Read from blacklist at tap time; the index matches because the adapter shows
				// this same list.
				final String username = blacklist.get(position);
				DialogUtil.showSimpleDialog(context, getString(R.string.move_out_backlist) + "：" + username + "？",
						new DialogUtil.DialogClickListener() {
							@Override
							public void onPositive() {
								removeOutBlacklist(username);
							}

							@Override
							public void onNegative() {
							}
						});
			}
		});
		refresh();
	}

	private void refresh() {
		blacklist.clear();
		// Clearing first keeps entries from an earlier load from being doubled.
		blacklist.addAll(EMContactManager.getInstance().getBlackListUsernames());
		adapter.notifyDataSetChanged();
		ll_no_data_notice.setVisibility(blacklist.isEmpty() ? View.VISIBLE : View.GONE);
		list.setVisibility(blacklist.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/** 在工作线程里把此人移出黑名单 */
	private void removeOutBlacklist(final String username) {
		SimpleHUD.showLoadingMessage(context, getString(R.string.Are_removed), true);
		// The failure text is read on the UI thread before the worker starts; the worker only
		// appends the exception message to it.
		final String failure = getString(R.string.Removed_from_the_failure);
		new Thread(new Runnable() {
			public void run() {
				try {
					// A blocking SDK call, so it runs on this worker; on success the whole list is
					// reread rather than the one row removed.
					EMContactManager.getInstance().deleteUserFromBlackList(username);
					runOnUiThread(new Runnable() {
						public void run() {
							SimpleHUD.dismiss();
							refresh();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							SimpleHUD.dismiss();
							// The toast is the failure text followed directly by the exception
							// message, with no separator.
							CommonUtil.showToast(context, failure + e.getMessage());
						}
					});
				}
			}
		}).start();
	}
}
