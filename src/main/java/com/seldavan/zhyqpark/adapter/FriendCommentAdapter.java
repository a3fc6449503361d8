/*
 * Turns a list of Commentuser records into comment rows, reusing each row's inflated views through
 * a ViewHolder stored as the view's tag. For each row, getView builds one clickable name line: the
 * commenter, an optional reply target, then the message with its URL coloured and emoji replaced.
 * It also shows the time, loads the head image, and wires two clicks. A tap on the head opens the
 * user's profile, and a tap on the comment icon is passed to the OnCommentListener given at
 * construction. A null list is shown as zero rows.
 */
package com.seldavan.zhyqpark.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welvenix.flduilibrary.util.BitmapUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;
import com.seldavan.zhyqpark.activity.friendcircle.CommentClickableSpan;
import com.seldavan.zhyqpark.activity.friendcircle.OnCommentListener;
import com.seldavan.zhyqpark.bean.Commentuser;
import com.seldavan.zhyqpark.emoji.MsgFaceUtils;
import com.seldavan.zhyqpark.utils.CommonUtils;

import java.util.List;

public class FriendCommentAdapter extends BaseAdapter {
	private List<Commentuser> mlist;
	private Context context;
	private LayoutInflater inflater;
	private BitmapUtils bitmapUtils;
	private OnCommentListener onCommentListener;

	public FriendCommentAdapter(Context context, List<Commentuser> list,
			OnCommentListener onCommentListener) {
		this.context = context;
		this.mlist = list;
		this.inflater = LayoutInflater.from(context);
		// One BitmapUtils instance serves every row of this adapter.
		this.bitmapUtils = new BitmapUtils(context);
		this.onCommentListener = onCommentListener;
	}

	/**
	 * Only swaps the reference; the view is not refreshed from here.
	 */
	public void setMlist(List<Commentuser> mlist) {
		this.mlist = mlist;
	}

	@Override
	public int getCount() {
		return mlist == null ? 0 : mlist.size();
	}

	@Override
	public Object getItem(int position) {
		// Assumes a non-null list, which holds because the list view asks only for positions below
		// getCount.
		return mlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		public ImageView iv_head;
		public TextView tv_name;
		public TextView tv_time;
		public ImageView iv_comment;
		public LinearLayout ll_replay;
	}

	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// The row is inflated only when there is no recycled view, and the holder is cached in its
		// tag so later rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.listview_friend_comment, parent, false);
			holder = new ViewHolder();
			holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.iv_comment = (ImageView) convertView
					.findViewById(R.id.iv_comment);
			holder.ll_replay = (LinearLayout) convertView
					.findViewById(R.id.ll_replay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Commentuser commentuser = (Commentuser) getItem(position);
		
		String messageString = commentuser.getMessage();
		String urlString = CommonUtils.interceptURL(messageString);
		Spannable span;
		// If a URL was extracted, its first occurrence in the message gets the blue colour before
		// emoji substitution runs over the styled builder.
		if(!TextUtils.isEmpty(urlString)) {
			SpannableStringBuilder builder = new SpannableStringBuilder(messageString);
//			初始化span样式
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_bg));
			int bstart = messageString.indexOf(urlString);
			int bend = bstart + urlString.length();
			builder.setSpan(redSpan, bstart, bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span = MsgFaceUtils.getSmiledText(context, builder);
		}else{
			span = MsgFaceUtils.getSmiledText(context, commentuser.getMessage());//表情并且可点击的能力
		}
		commentuser.getCommentuser().getName();
		String commenterName = commentuser.getCommentuser().getName();
		// Falls back to the login id so the clickable span always has text to cover.
		if(TextUtils.isEmpty(commenterName)){
			commenterName = commentuser.getCommentuser().getLoginid();
		}
		SpannableString commenterSpan = new SpannableString(commenterName);
		// The span's click handler receives the commenter's login id; flags 0 give default span
		// behaviour.
		ClickableSpan commenterClick = new CommentClickableSpan(commentuser.getCommentuser().getLoginid(),context);
		commenterSpan.setSpan(commenterClick, 0, commenterName.length(), 0);
		// The reply form is used only when both a reply user and its name are present, giving
		// "A回复B:message"; otherwise the line is "A:message".
		if(commentuser.getReplyuser()!=null&&commentuser.getReplyuser().getName()!=null){
			String replyUserName = commentuser.getReplyuser().getName();
			SpannableString replyUserSpan = new SpannableString(replyUserName);
			ClickableSpan replyUserClick = new CommentClickableSpan(commentuser.getReplyuser().getLoginid(),context);
			replyUserSpan.setSpan(replyUserClick, 0, replyUserName.length(), 0);
			holder.tv_name.setText(commenterSpan);
			holder.tv_name.append("回复");
			holder.tv_name.append(replyUserSpan);
			holder.tv_name.append(":");
		}else{
			holder.tv_name.setText(commenterSpan);
			holder.tv_name.append(":");
		}
		holder.tv_name.append(span);
		// Without LinkMovementMethod, the TextView would not route taps to the ClickableSpans in
		// the name line.
		holder.tv_name.setMovementMethod(LinkMovementMethod.getInstance());
		holder.tv_time.setText(commentuser.getCreatetime());
		// The placeholder background covers the head while the images load, so a recycled row does
		// not keep the previous user's look.
		holder.iv_head.setBackgroundResource(R.drawable.user_headimageplaceholder);
		bitmapUtils.display(holder.iv_head, commentuser.getCommentuser().getLittleheadimage());
		// The listener captures this row's final commentuser, so each recycled view is rebound to
		// its current item.
		holder.iv_head.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (commentuser.getCommentuser() != null) {
					context.startActivity(new Intent(context, ChatUserInfoActivity.class).putExtra("loginid", commentuser.getCommentuser().getLoginid()));
				}
				
			}
		});
		// Both loads target the same ImageView; when the big head image arrives, the callback
		// replaces it with a rounded bitmap, and on failure it falls back to the placeholder
		// background.
		bitmapUtils.display(holder.iv_head, commentuser.getCommentuser().getBigheadimage(), new BitmapLoadCallBack<View>() {

			@Override
			public void onLoadCompleted(View view, String uri, Bitmap bitmap, BitmapDisplayConfig arg3,
					BitmapLoadFrom arg4) {
				ImageView imageView = (ImageView) view;
				 imageView.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap, 1));

			}

			@Override
			public void onLoadFailed(View view, String url, Drawable drawable) {
				((ImageView) view).setBackgroundResource(R.drawable.user_headimageplaceholder);
			}
		});

		holder.iv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the friend id, the commenter's numeric user id as a string, and the
				// commenter's display name to the listener.
				onCommentListener.clickComment(commentuser.getFriendid(), String.valueOf(commentuser.getCommentuser().getUserid()),  commentuser.getCommentuser().getName());

			}
		});

		return convertView;
	}

	/**
	 * Builds a line with a like icon followed by each name as a tap-to-toast span and a count
	 * suffix.
	 */
	private SpannableStringBuilder addClickablePart(String likeUsersText) {
		ImageSpan span = new ImageSpan(context, R.drawable.like);
		// The first character is covered by the like ImageSpan; the second stays as plain text, so
		// names start at offset 2.
		SpannableString spanStr = new SpannableString("p.");
		spanStr.setSpan(span, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		SpannableStringBuilder ssb = new SpannableStringBuilder(spanStr);

		ssb.append(likeUsersText);
		final String[] likeUsers = likeUsersText.split("、");
		if (likeUsers.length > 0) {
			for (int i=0; i < likeUsers.length; i++) {
				final String name = likeUsers[i];
				// Offsets come from the first match of each name, shifted by the prefix; for
				// "A、B", B is at index 2, so its span is 4 to 5. Repeated names all land on the
				// first occurrence.
				int start = likeUsersText.indexOf(name) + spanStr.length();
				ssb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						// 处理点击事件
						Toast.makeText(context, name, Toast.LENGTH_SHORT).show();
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(false); // 去掉下划线
					}

				}, start, start + name.length(), 0);

			}
		}

		// The count is the number of split parts, so an empty input still counts as 1.
		return ssb.append("等" + likeUsers.length + "个人赞了您.");
	}


}
