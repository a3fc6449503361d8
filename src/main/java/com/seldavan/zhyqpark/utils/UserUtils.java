/*
 * Loads round user avatars through xUtils and turns the server's friend records into chat
 * contacts. getUserList maps each Users to a User and gives it an index letter through
 * setUserHeader. updateUserDataToDb then writes those users both to UserDao and to
 * DemoHXSDKHelper's in-memory contact list, which isFriend reads. setCurrentUserAvatar reads
 * MyApplication.userInfo directly, so a user must be logged in before it is called.
 */
package com.seldavan.zhyqpark.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.easemob.util.HanziToPinyin;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.seldavan.applib.controller.HXSDKHelper;
import com.seldavan.zhyqpark.DemoHXSDKHelper;
import com.seldavan.zhyqpark.MyApplication;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Users;
import com.seldavan.zhyqpark.db.UserDao;
import com.seldavan.zhyqpark.domain.User;
import com.welvenix.flduilibrary.util.BitmapUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Avatars of users and the chat contact list built from the server's friend list.
 */
public class UserUtils {

	/**
	 * Shows the avatar at url in imageView as a round picture; the placeholder avatar stays
	 * when the url is empty or can't be loaded.
	 */
	public static void setUserHead(BitmapUtils bitmapUtils, String url, ImageView imageView) {
		// Set first so that a reused view does not keep the previous avatar while loading or when
		// the url is empty.
		imageView.setImageResource(R.drawable.user_headimageplaceholder);
		if (TextUtils.isEmpty(url)) {
			return;
		}
		bitmapUtils.display(imageView, url, new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
					BitmapDisplayConfig config, BitmapLoadFrom from) {
				// The loaded bitmap is turned into a round version before it is shown.
				container.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap, 1));
			}

			@Override
			public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
				container.setImageResource(R.drawable.user_headimageplaceholder);
			}
		});
	}

	/** Shows the logged-in user's avatar (the big one, else the little one). */
	public static void setCurrentUserAvatar(BitmapUtils bitmapUtils, ImageView imageView) {
		// userInfo is used without a null check here, so it must already be set.
		String url = MyApplication.userInfo.getBigheadimage();
		if (TextUtils.isEmpty(url)) {
			url = MyApplication.userInfo.getLittleheadimage();
		}
		setUserHead(bitmapUtils, url, imageView);
	}

	/** Whether loginid is in the chat contact list. */
	public static boolean isFriend(String loginid) {
		// The contact list is keyed by username, which getUserList sets to loginid.
		return ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList().containsKey(loginid);
	}

	/**
	 * The friends as chat contacts: username = loginid, nick = name, avatar = little head image,
	 * header = the first letter for the A-Z index.
	 */
	public static List<User> getUserList(List<Users> friends) {
		List<User> users = new ArrayList<User>();
		for (Users friend : friends) {
			// Null entries and entries without a loginid are skipped, so the result can be shorter
			// than friends.
			if (friend == null || TextUtils.isEmpty(friend.getLoginid())) {
				continue;
			}
			User user = new User(friend.getLoginid());
			user.setNick(friend.getName());
			user.setAvatar(friend.getLittleheadimage());
			setUserHeader(user);
			users.add(user);
		}
		return users;
	}

	/** Saves the contacts in the database and in the contact list kept in memory. */
	public static void updateUserDataToDb(Context context, List<User> users) {
		UserDao userDao = new UserDao(context);
		// This is the same map isFriend reads. A user with an existing username replaces the
		// earlier entry.
		Map<String, User> contacts = ((DemoHXSDKHelper) HXSDKHelper.getInstance()).getContactList();
		for (User user : users) {
			userDao.saveContact(user);
			contacts.put(user.getUsername(), user);
		}
	}

	/** The same rule as MainActivity's contacts: "#" for digits and non-letters, else A-Z. */
	private static void setUserHeader(User user) {
		// An empty nick falls back to the username, which getUserList never leaves empty, so
		// charAt(0) always has a character.
		String headerName = !TextUtils.isEmpty(user.getNick()) ? user.getNick() : user.getUsername();
		if (Character.isDigit(headerName.charAt(0))) {
			user.setHeader("#");
			return;
		}
		// Only the first character is converted. The letter is the upper-cased start of the first
		// token's target, or "#" when there is no token or the target is empty.
		List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(headerName.substring(0, 1));
		String letter = tokens.isEmpty() || TextUtils.isEmpty(tokens.get(0).target) ? "#"
				: tokens.get(0).target.substring(0, 1).toUpperCase();
		char c = letter.toLowerCase().charAt(0);
		// Anything that is not a-z after lower-casing goes under "#". For example, a target
		// starting with "z" gives "Z", and one starting with "_" gives "#".
		user.setHeader(c < 'a' || c > 'z' ? "#" : letter);
	}
}
