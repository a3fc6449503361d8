/*
 * Holds a login id and a context; the context both starts the profile screen on a tap and supplies
 * the span's blue color.
 */
package com.seldavan.zhyqpark.activity.friendcircle;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;

/**
 * A user's name in a comment or praise line: blue, not underlined; a tap opens that user's
 * profile.
 */
public class CommentClickableSpan extends ClickableSpan {

	private String loginid;
	private Context context;

	public CommentClickableSpan(String loginid, Context context) {
		this.loginid = loginid;
		this.context = context;
	}

	@Override
	public void onClick(View widget) {
		// The id goes in extra "loginid" as it is, without any null or empty check.
		context.startActivity(new Intent(context, ChatUserInfoActivity.class).putExtra("loginid", loginid));
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super applies the default link style first; the two lines below then replace its color
		// and underline.
		super.updateDrawState(ds);
		ds.setColor(context.getResources().getColor(R.color.blue_bg));
		ds.setUnderlineText(false);
	}
}
