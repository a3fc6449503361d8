/*
 * Fills one row of a post's comment list per Commentuser, through convert, overridden from
 * CommonAdapter, which is given the row's ViewHolder. convert shows the commenter's name, falling
 * back to the login id, and the comment text with its first URL colored and emoji converted. A tap
 * on the comment row reports the friend id, the commenter's user id and name to the
 * OnCommentListener set with setOnCommentListener.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.friendcircle.OnCommentListener;
import com.seldavan.zhyqpark.bean.Commentuser;
import com.seldavan.zhyqpark.emoji.MsgFaceUtils;
import com.seldavan.zhyqpark.utils.CommonUtils;

import java.util.List;

/**
 * 朋友圈 评论列表 Adapter
 */
public class FriendCircleCommentListAdapter extends CommonAdapter<Commentuser> {
	/**
	 * Must be set before any comment row is tapped, because the row click calls it without a null
	 * check.
	 */
	private OnCommentListener onCommentListener;
	private Context context;
	

	public FriendCircleCommentListAdapter(Context context,
			List<Commentuser> datas,int layoutId) {
		super(context, datas, layoutId);
		this.context = context;
	}

	public void setOnCommentListener(OnCommentListener onCommentListener) {
		this.onCommentListener = onCommentListener;
	}

	@Override
	public void convert(ViewHolder holder,final Commentuser commentuser, int position) {
		TextView tv_name = holder.getView(R.id.tv_name);
		LinearLayout ll_comment = holder.getView(R.id.ll_comment);

		// A null or empty name falls back to the login id for the label.
		String name = commentuser.getCommentuser().getName();
		if (TextUtils.isEmpty(name)) {
			name = commentuser.getCommentuser().getLoginid();
		}

		// 表情Spannable
		Spannable span = null;
		String messageString = commentuser.getMessage();
		// Only the first occurrence of the extracted URL is colored; for example, a 12-character
		// URL at the start of the message gets a span from 0 to 12.
		String urlString = CommonUtils.interceptURL(messageString);
		if (!TextUtils.isEmpty(urlString)) {
			SpannableStringBuilder builder = new SpannableStringBuilder(messageString);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_bg));
			int bstart = messageString.indexOf(urlString);
			int bend = bstart + urlString.length();
			builder.setSpan(redSpan, bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span = MsgFaceUtils.getSmiledText(context, builder);
		} else {
			span = MsgFaceUtils.getSmiledText(context, commentuser.getMessage());
		}

		tv_name.setText(name);
		TextView textView = holder.getView(R.id.tv_comment);
		textView.setText(span);
		tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		ll_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Passes the raw name from getName rather than the login-id fallback shown in
				// tv_name, with the user id converted by String.valueOf.
				onCommentListener.clickComment(commentuser.getFriendid(),String.valueOf(commentuser.getCommentuser().getUserid()),commentuser.getCommentuser().getName());
			}
		});

	}

	

}
