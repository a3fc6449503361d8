/*
 * Settings screen for one chat partner: it fetches the partner's profile by the loginid passed in
 * the intent, then shows the avatar, name and signature and restores two switches, one pinning the
 * chat and one muting it. Both switches persist to SharedPreferences under keys that setView
 * builds from the signed-in user's and the partner's loginids, so the listeners set up in
 * setViewsValue only write useful keys after the profile has loaded. Menu rows open the profile,
 * clear history, blacklist or delete the partner, each after a confirmation dialog. Blacklisting,
 * clearing and deleting run chat SDK calls on worker threads and post the HUD dismissal and toasts
 * back with runOnUiThread. A completed delete also asks the server to drop the friendship and
 * closes the screen.
 */
package com.seldavan.zhyqpark.activity.chat;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.VolleyError;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.welvenix.flduilibrary.simplehud.SimpleHUD;
import com.welvenix.flduilibrary.util.BitmapUtil;
import com.welvenix.flduilibrary.util.CommonUtil;
import com.welvenix.flduilibrary.util.DialogUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.applib.controller.HXSDKHelper;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.DemoHXSDKHelper;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;
import com.seldavan.zhyqpark.bean.User;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.bean.ValidateEntity;
import com.seldavan.zhyqpark.db.InviteMessgeDao;
import com.seldavan.zhyqpark.db.UserDao;
import com.seldavan.zhyqpark.utils.DataUtil;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;
import com.seldavan.zhyqpark.widget.SwitchBtnItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChatSetActivity extends BaseActivity {

	@ViewInject(R.id.rl_user_info)   
	private RelativeLayout rl_user_info;  //查看用户信息
	@ViewInject(R.id.rl_clean_message)
	private RelativeLayout rl_clean_message;  //清空聊天信息
	@ViewInject(R.id.rl_add_to_blacklist)
	private RelativeLayout rl_add_to_blacklist;  //加入黑名单
	@ViewInject(R.id.btn_delete)
	private Button btn_delete;
	@ViewInject(R.id.iv_user_head)
	private ImageView iv_user_head;
	@ViewInject(R.id.tv_nick_name)
	private TextView tv_nick_name;
	@ViewInject(R.id.tv_signature)
	private TextView tv_signature;
	@ViewInject(R.id.rl_chat_top)
	private SwitchBtnItem rl_chat_top;//聊天置顶
	@ViewInject(R.id.rl_free_message)
	private SwitchBtnItem rl_free_message;//消息免打扰
	
	
	
	/**
	 * The chat partner's profile; it stays null until getLoginidUser's response is parsed, and
	 * every click action checks it first.
	 */
	private Users user;
	/**
	 * Partner loginid read from the intent extras in setViewsValue and sent as the lookup query.
	 */
	private String loginid = "";
	/**
	 * Working copy of the pinned-chat list; the toggle listeners reload it from preferences before
	 * each change when a value is stored.
	 */
	private List<String> topList = new ArrayList<String>();
	/**
	 * Preference keys for the signed-in user's mute list and pinned list; both stay empty strings
	 * until setView fills them.
	 */
	private String isfreemessage = "";  //消息免打扰
	private String ischattop = "";  //聊天置顶
	/**
	 * Per-partner preference keys for the two switch states; unlike the list keys they also
	 * include the partner's loginid.
	 */
	private String isfreemessageboolean = "";  //消息免打扰
	private String ischattopboolean = "";  //聊天置顶
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set, then the views are injected, the action bar is titled, and the
		// listeners and the profile request are started, in that order, because setViewsValue uses
		// the injected views.
		setContentView(R.layout.activity_chat_set);
		super.onCreate(savedInstanceState);
		initView();
		initActionBar();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		// Created here because setView uses it to load the avatar.
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	protected void initActionBar() {
		super.initActionBar();
		barTitle.setText(R.string.chat_detail);
	}
	

	@Override
	protected void setViewsValue() {
		rl_chat_top
		.setOnToggleListener(new com.seldavan.zhyqpark.widget.SwitchBtnItem.onToggleListener() {

			@Override
			public void onOpen() {
				// The stored value is a JSON array of pinned loginids, and the partner is appended
				// only once, so repeat opens change nothing; for partner b2, ["c3"] becomes
				// ["c3","b2"].
				String loginString = SharedPreferencesMenager.getInstance(context).getString(ischattop);
				if (!TextUtils.isEmpty(loginString)) {
					topList = gson.fromJson(loginString, new TypeToken<List<String>>(){}.getType());
					if (!topList.contains(user.getLoginid())){
						topList.add(user.getLoginid()); 
					}
				}else{
					// With nothing stored, topList keeps whatever it already held in memory, plus
					// the partner.
					topList.add(user.getLoginid()); 
				}
				loginString = gson.toJson(topList);
				MyLog.i("onOpen : " + loginString + " ischattop : " + ischattop);
				SharedPreferencesMenager.getInstance(context).saveString(ischattop, loginString);
				// This per-partner boolean is what setView reads back to restore the switch.
				SharedPreferencesMenager.getInstance(context).saveBoolean(ischattopboolean, true); 
				
			}

			@Override
			public void onClose() {
				String loginString = SharedPreferencesMenager.getInstance(context).getString(ischattop);
				// When nothing is stored, the empty string is saved back unchanged; otherwise the
				// partner is dropped and the list is serialized again.
				if (!TextUtils.isEmpty(loginString)) {
					topList = gson.fromJson(loginString, new TypeToken<List<String>>(){}.getType());
					if (topList.contains(user.getLoginid())){
						topList.remove(user.getLoginid()); 
					}
					loginString = gson.toJson(topList);
				}
				
				MyLog.i("onClose : " + loginString);
				SharedPreferencesMenager.getInstance(context).saveString(ischattop, loginString); 
				SharedPreferencesMenager.getInstance(context).saveBoolean(ischattopboolean, false); 
			}
		});
		rl_free_message
		.setOnToggleListener(new com.seldavan.zhyqpark.widget.SwitchBtnItem.onToggleListener() {

			@Override
			public void onOpen() {
				String loginString = SharedPreferencesMenager.getInstance(context).getString(isfreemessage);
				
				// The mute list is a plain string of loginids, each ending in '、'. For partner b2,
				// stored "c3、" becomes "c3、b2、", an empty value becomes "b2、", and a value that
				// already holds "b2、" is left alone.
				if (!TextUtils.isEmpty(loginString) && !loginString.contains(user.getLoginid() + "、")) {
					loginString += user.getLoginid() + "、";
				}else if (TextUtils.isEmpty(loginString)) {
					loginString =user.getLoginid() + "、";
				}
				
				SharedPreferencesMenager.getInstance(context).saveString(isfreemessage, loginString);
				SharedPreferencesMenager.getInstance(context).saveBoolean(isfreemessageboolean, true);
			}

			@Override
			public void onClose() {
				String loginString = SharedPreferencesMenager.getInstance(context).getString(isfreemessage);
				// Removes the partner's "loginid、" token, so "c3、b2、" becomes "c3、"; an empty
				// value is saved back as it is.
				String strid = user.getLoginid() + "、";
				//判断是否包含loginid
				if (!TextUtils.isEmpty(loginString)) {
					if (loginString.contains(strid)){
						loginString = loginString.replace(strid, ""); 
					}
				}
				

				SharedPreferencesMenager.getInstance(context).saveString(isfreemessage, loginString);
				SharedPreferencesMenager.getInstance(context).saveBoolean(isfreemessageboolean, false);
			}
		});
		
		
		// Requires the starting intent to carry extras with a "loginid" string; getExtras()
		// returns null when the intent has no extras at all.
		loginid = getIntent().getExtras().getString("loginid");
		
		
		
		rl_user_info.setOnClickListener(this);
		rl_clean_message.setOnClickListener(this);
		rl_add_to_blacklist.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		// The switch rows are also click targets, so onPressClick can ignore taps on them until
		// the profile is loaded.
		rl_chat_top.setOnClickListener(this);
		rl_free_message.setOnClickListener(this);
		
		
		
		getLoginidUser();
	}

	public void setView() {
		// Runs only once the profile is known, because all four preference keys need loginids.
		if (user != null) {
			// These keys are scoped to the signed-in user: loginid a1 gives
			// "a1_free_message_bother" and "a1_is_chat_to_top".
			isfreemessage = MyApplication.userInfo.getLoginid() + "_" + "free_message_bother" ;  //特定用户的消息免打扰list
			ischattop = MyApplication.userInfo.getLoginid() + "_" + "is_chat_to_top" ;  //特定用户的置顶list
			
			// For user a1 and partner b2 this yields "a1_b2_boolean_free_message_bother".
			isfreemessageboolean = MyApplication.userInfo.getLoginid() + "_"  + user.getLoginid() + "_boolean_" + "free_message_bother" ;  //特定用户的消息免打扰boolean
			ischattopboolean = MyApplication.userInfo.getLoginid() + "_" + user.getLoginid() + "_boolean_" + "is_chat_to_top" ; //特定用户的置顶boolean
			
			boolean isfreeMessage_open = SharedPreferencesMenager.getInstance(context).getBoolean(isfreemessageboolean);
			rl_free_message.setOpenAndClose(isfreeMessage_open);
			
			boolean ischattop_open = SharedPreferencesMenager.getInstance(context).getBoolean(ischattopboolean);
			rl_chat_top.setOpenAndClose(ischattop_open);
			
			// The placeholder shows while the avatar loads. On success the bitmap is made round
			// with BitmapUtil.toRoundBitmap; on failure the placeholder is set as the background.
			iv_user_head.setImageResource(R.drawable.user_headimageplaceholder);
			bitmapUtils.display(iv_user_head, user.getBigheadimage(), new BitmapLoadCallBack<View>() {
				
				@Override
				public void onLoadCompleted(View container, String uri,
						Bitmap bitmap, BitmapDisplayConfig config,
						BitmapLoadFrom from) {
					ImageView imageView = ((ImageView) container);
					imageView.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap, 1));
				}
				
				@Override
				public void onLoadFailed(View container, String uri,                         
						Drawable drawable) {
					((ImageView) container).setBackgroundResource(R.drawable.user_headimageplaceholder);
				}
			});  
			
			tv_nick_name.setText(user.getName());
			String signature = user.getSignature();
			// A missing signature is shown as empty text.
			if (signature == null) {
				signature = "";
			}
			tv_signature.setText(signature);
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
	
	public void getLoginidUser() {
		// Only the success callback dismisses this HUD and parses the body; the other three
		// callbacks take no action.
		SimpleHUD.showLoadingMessage(context, getString(R.string.loading), true);
		String createURL = "http://sns.social-app.example/sociality/app/sns/user/findUserloginid.json?loginid=" + loginid;
		DataUtil.requestPost(context, createURL, new DataUtil.OnRequestPostListener() {
			
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				parseJson(response);
				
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
		});
	}
	
	protected void parseJson(String response) {
		// The body is a ValidateEntity wrapper around Users. A null entity leaves user null, and
		// setView then changes nothing.
		ValidateEntity<Users> validateEntity = gson.fromJson(response, new TypeToken<ValidateEntity<Users>>(){}.getType());
		user = validateEntity.getEntity();
		setView();
	}

	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		case R.id.rl_user_info:   //查看用户信息
			if (user != null) {
				// Passes the loaded profile under the "userinfo" extra.
				startActivity(new Intent(context, ChatUserInfoActivity.class).putExtra("userinfo", user));
			}
			
			
			break;
		case R.id.rl_chat_top:  //置顶聊天
			if (user != null) {
				// The switch is forwarded only once the profile exists, so its listeners have both
				// their keys and user.
				rl_chat_top.clickSwitch();
			}
			break;
		case R.id.rl_free_message:  //消息免打扰
			if (user != null) {
				rl_free_message.clickSwitch();
			}
			break;
		case R.id.rl_add_to_blacklist:   //加入黑名单
			if (user != null) {
				DialogUtil.showSimpleDialog(context, getString(R.string.is_move_friend_to_blacklist), new DialogUtil.DialogClickListener() {
					
					@Override
					public void onPositive() {
						moveToBlacklist(user.getLoginid());
					}
					
					@Override
					public void onNegative() {
						
					}
				});
			}
			 
			break;
		case R.id.rl_clean_message:   //清空聊天记录
			if (user != null) {
				DialogUtil.showSimpleDialog(context, getString(R.string.is_clean_chat_history), new DialogUtil.DialogClickListener() {
					
					@Override
					public void onPositive() {
						cleanChatHistory(user.getLoginid());
					}
					
					@Override
					public void onNegative() {
						
					}
				});
			}
			 
			break;
		case R.id.btn_delete:
			if (user != null) {
				String name = user.getName();
				// The confirmation text falls back to the loginid when the partner has no name.
				if (TextUtils.isEmpty(name)) {
					name = user.getLoginid();
				}
				DialogUtil.showSimpleDialog(context, "确定删除【" + name + "】吗？", new DialogUtil.DialogClickListener() {
					
					@Override
					public void onPositive() {
						// Wraps the partner's loginid in a User because deleteContact and
						// InviteMessgeDao work by username.
						User toBeProcessUser = new User();
						toBeProcessUser.setUsername(user.getLoginid());
						try {
							// deleteContact returns right after starting its worker thread, so the
							// invite messages are removed before the contact deletion finishes.
							deleteContact(toBeProcessUser);
						    //删除此人的邀请消息
						    InviteMessgeDao dao = new InviteMessgeDao(context);
						    dao.deleteMessage(toBeProcessUser.getUsername());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
					@Override
					public void onNegative() {
						
					}
				});
			}
			break;
		default:
			break;
		}
	}
	
	private void moveToBlacklist(final String username){
        final String st1 = getResources().getString(R.string.Is_moved_into_blacklist);
        final String st2 = getResources().getString(R.string.Move_into_blacklist_success);
        final String st3 = getResources().getString(R.string.Move_into_blacklist_failure);
        SimpleHUD.showLoadingMessage(context, st1, true);
        new Thread(new Runnable(){
            public void run(){
                // addUserToBlackList runs on this worker thread; either outcome dismisses the HUD
                // and shows a success or failure toast on the UI thread.
                try{
                    //移入黑名单
                    EMContactManager.getInstance().addUserToBlackList(username, false);
                    runOnUiThread(new Runnable(){
                        public void run(){
                            SimpleHUD.dismiss();
                            Toast.makeText(context, st2, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                catch (EaseMobException e){
                    e.printStackTrace();
                    runOnUiThread(new Runnable(){
                        public void run(){
                            SimpleHUD.dismiss();
                            Toast.makeText(context, st3, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
    }
 
	
	private void cleanChatHistory(final String username){
		final String st1 = getResources().getString(R.string.is_cleaning_history);
        final String st2 = getResources().getString(R.string.clean_history_success);
        SimpleHUD.showLoadingMessage(context, st1, true);
        new Thread(new Runnable(){
            public void run(){
            	// The result of clearConversation is not checked, so the success toast appears
            	// whenever the call returns.
            	EMChatManager.getInstance().clearConversation(username); 
                runOnUiThread(new Runnable(){
                    public void run(){
                        SimpleHUD.dismiss();
                        Toast.makeText(context, st2, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).start();
		
	}
	
	
	public void deleteContact(final User tobeDeleteUser) {
		final String st1 = getResources().getString(R.string.deleting);
        final String st2 = getResources().getString(R.string.Delete_failed);
        SimpleHUD.showLoadingMessage(context, st1, true);
		new Thread(new Runnable() {
			public void run() {
				try {
					// Removes the contact from the SDK, then the local database, then the
					// in-memory contact list held by DemoHXSDKHelper, and then notifies the
					// server. An exception at any step skips the later steps and shows the failure
					// toast with its message.
					EMContactManager.getInstance().deleteContact(tobeDeleteUser.getUsername());
					// 删除db和内存中此好友的数据
					UserDao dao = new UserDao(context);
					dao.deleteContact(tobeDeleteUser.getUsername());
					((DemoHXSDKHelper)HXSDKHelper.getInstance()).getContactList().remove(tobeDeleteUser.getUsername());
					// Called from this worker thread; its request callbacks handle the HUD and
					// closing the screen.
					removeFriend(tobeDeleteUser);
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(context, st2 + e.getMessage(), Toast.LENGTH_LONG).show();
						}
					});

				}

			}
		}).start();
	}


	/**
	 * 通知服务器解除好友关系，成功后关闭当前界面
	 */
	private void removeFriend(User tobeDeleteUser) {
        final String st2 = getResources().getString(R.string.Delete_failed);

		String url = "http://sns.social-app.example/sociality/app/sns/friendsManage/removeFriend.json";
		Map<String, String> map = new HashMap<String, String>();
		// The request names both sides: the signed-in user's id and loginid, plus the partner's
		// loginid as tologinid.
		map.put("userid", String.valueOf(MyApplication.userInfo.getUserid()));
		map.put("tologinid", tobeDeleteUser.getUsername());
		map.put("loginid", MyApplication.userInfo.getLoginid());
		DataUtil.requestPost(context, url, Method.POST, new DataUtil.OnRequestPostListener() {
			
			@Override
			public void onResponseSuccess(String response) {
				SimpleHUD.dismiss();
				// Sets the shared Constant.REMOVE_USER flag before closing this screen.
				Constant.REMOVE_USER = true;
				finish();
			}
			
			@Override
			public void onResponseServerFail(String code, String serverMsg) {
			}
			
			@Override
			public void onResponseFail(VolleyError error) {
				// Only a failed request shows the delete-failed toast; the server-fail and
				// no-network callbacks do nothing.
				CommonUtil.showToast(context, st2);
			}
			
			@Override
			public void noNetwork() {
				
			}
		}, map);
		
	}
	
	
}
