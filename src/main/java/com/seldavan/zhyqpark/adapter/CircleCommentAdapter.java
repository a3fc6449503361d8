/*
 * Binds each circle reply to a list row: the reply text with its link highlighted and emoji
 * rendered, a relative time, the author's name and round avatar, and a nested list of the reply's
 * own comments. Taps leave the adapter in two ways. Tapping the avatar opens ChatUserInfoActivity
 * for the author's loginid. Tapping the comment icon or any nested comment line calls the
 * OnChooseListener given to setOnChooseListener. convert builds the top-level text itself and
 * passes each nested comment to setReplyContent, which runs the same highlight-then-emoji steps on
 * a composed "name 回复 name : content" string.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.welvenix.flduilibrary.util.BitmapUtil;
import com.welvenix.flduilibrary.util.MyLog;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;
import com.seldavan.zhyqpark.bean.Circlereply;
import com.seldavan.zhyqpark.bean.Circlereplycomment;
import com.seldavan.zhyqpark.emoji.MsgFaceUtils;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.TimeUtils;

import java.util.List;

public class CircleCommentAdapter extends CommonAdapter<Circlereply> {

	/**
	 * One image loader, created in the constructor and used for every avatar drawn in convert.
	 */
	private BitmapUtils bitmapUtils;

	private Context context;
	/**
	 * Null until setOnChooseListener is called. The click handlers read this field when tapped,
	 * not when bound, so a listener set after rows are drawn still receives clicks.
	 */
	private OnChooseListener onChooseListener;

	public void setOnChooseListener(OnChooseListener onChooseListener) {
		this.onChooseListener = onChooseListener;
	}

	/**
	 * onComment receives the top-level reply whose comment icon was tapped; onCommentReply
	 * receives the nested comment whose text line was tapped.
	 */
	public interface OnChooseListener{
		public void onComment(Circlereply circlereply);
		public void onCommentReply(Circlereplycomment replycomment);
	}
	
	public CircleCommentAdapter(Context context, List<Circlereply> list,
			int layoutid) {
		super(context, list, layoutid);
		bitmapUtils = new BitmapUtils(context);
		this.context = context;
	}

	@Override
    public void convert(ViewHolder holder, final Circlereply t, int position) {
		
		String messageString = t.getContent();
		Spannable span;
		// Only when interceptURL returns a non-null, non-empty string is a colored span built;
		// otherwise the raw message goes straight to emoji conversion.
		String urlString = CommonUtils.interceptURL(messageString);
		if(!TextUtils.isEmpty(urlString)){//包含链接
			SpannableStringBuilder builder = new SpannableStringBuilder(messageString);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_bg));
			int bstart = messageString.indexOf(urlString);
			int bend = bstart + urlString.length();
			//高亮显示链接
			builder.setSpan(redSpan, bstart , bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The colored builder, not the raw string, is passed on, so emoji replacement runs
			// over the already styled text.
			span = MsgFaceUtils.getSmiledText(context, builder);
		}else{
			span = MsgFaceUtils.getSmiledText(context, messageString);
		}
		
		final TextView textView = (TextView) holder.getView(R.id.tv_message);
        textView.setText(span);
		
		// parseCommentTime turns the reply's createtime into the string shown in iv_time.
		String time = TimeUtils.parseCommentTime(t.getCreatetime());
		holder.setText(R.id.iv_time, time);
		
		ImageView iv_head = (ImageView) holder.getView(R.id.iv_head);
		TextView tv_name = (TextView) holder.getView(R.id.tv_name);
		ImageView iv_comment = (ImageView) holder.getView(R.id.iv_comment);
		// The name, the avatar and both click handlers are set only when the reply carries a user;
		// with a null user these three views are not touched here.
		if(t.getUser() != null){
			tv_name.setText(t.getUser().getName());
			// Overriding the callback takes over display. A loaded bitmap is set cropped round
			// through toRoundBitmap, and a failed load puts the placeholder on the view's
			// background.
			bitmapUtils.display(iv_head, t.getUser().getLittleheadimage(), new BitmapLoadCallBack<View>() {

				@Override
				public void onLoadCompleted(View view, String arg1,
						Bitmap bitmap, BitmapDisplayConfig arg3,
						BitmapLoadFrom arg4) {
					ImageView imageView = (ImageView)view;
					imageView.setImageBitmap(BitmapUtil.toRoundBitmap(bitmap,1));
				}

				@Override
				public void onLoadFailed(View view, String arg1,
						Drawable arg2) {
					ImageView imageView = (ImageView)view;
					imageView.setBackgroundResource(R.drawable.user_headimageplaceholder);
				}
			});
			// The user is checked again when tapped before its loginid is read and sent as the
			// "loginid" extra.
			iv_head.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					if(t.getUser() != null){
						context.startActivity(new Intent(context, ChatUserInfoActivity.class).putExtra("loginid", t.getUser().getLoginid()));
					}
					
				}
			});
			iv_comment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					MyLog.i("onChooseListener : "+onChooseListener);
					if(t != null && onChooseListener != null){
						onChooseListener.onComment(t);
                    }
				}
			});
		}
		
		LinearLayout ll_comment_reply = (LinearLayout) holder.getView(R.id.ll_comment_reply);
		// A null or empty comments list hides the nested container. Otherwise the container is
		// shown, emptied and filled with one inflated layout_circle_comment view per comment, in
		// list order.
		if(t.getComments() != null && t.getComments().size() > 0){
			//处理回复的评论
			ll_comment_reply.setVisibility(View.VISIBLE);
			// Clearing first keeps a rebound row from appending a second copy of its nested
			// comments to views added in an earlier binding.
			ll_comment_reply.removeAllViews();
			for(final Circlereplycomment circlereplycomment : t.getComments()){
				View view = View.inflate(context, R.layout.layout_circle_comment, null);
				final TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			
			
				setReplyContent(circlereplycomment, tv_content);
				ll_comment_reply.addView(view);
				
				// Each listener captures its own comment, so a tap reports exactly that line's
				// comment to onCommentReply.
				tv_content.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(onChooseListener != null){
                            onChooseListener.onCommentReply(circlereplycomment);
						}
					}
				});
			}
		}else{
			ll_comment_reply.setVisibility(View.GONE);
		}
	}

	/**
	 * Composes the nested line and styles it the way convert styles the top-level text. getUser()
	 * is read without a null check, so every comment must carry a user.
	 */
	private void setReplyContent(Circlereplycomment circlereplycomment, TextView tv_content) {
		String messageString;//回复：
		if(circlereplycomment.getReplyuser() != null){
			// With a reply target, replyuser "Ann", user "Bo" and content "hi" give "Ann 回复 Bo :
			// hi"; without one the line is just "Bo : hi".
			messageString =  circlereplycomment.getReplyuser().getName()+ " 回复 "+circlereplycomment.getUser().getName()+" : "+circlereplycomment.getContent();
		}else{
			messageString =  circlereplycomment.getUser().getName()+" : "+circlereplycomment.getContent();
		}
		Spannable span;
		// The link is searched in the composed string, so bstart includes the name prefix. With
		// the prefix "Bo : " (5 characters), a link that opens the content starts at index 5.
		String urlString = CommonUtils.interceptURL(messageString);
		if(!TextUtils.isEmpty(urlString)){//包含链接
			SpannableStringBuilder builder = new SpannableStringBuilder(messageString);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_bg));
			int bstart = messageString.indexOf(urlString);
			int bend = bstart + urlString.length();
			//高亮显示链接
			builder.setSpan(redSpan, bstart , bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			span = MsgFaceUtils.getSmiledText(context, builder);
		}else{
			span = MsgFaceUtils.getSmiledText(context, messageString);
		}
		
		tv_content.setText(span);
	}
	
}
