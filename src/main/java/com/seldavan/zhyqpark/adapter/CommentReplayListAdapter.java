/*
 * Binds each Commentuser to a row. The row shows the commenter's name followed by a colon, or
 * their loginid when the name is null or empty, and the message with its link colored blue_bg and
 * emoji rendered through MsgFaceUtils.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Commentuser;
import com.seldavan.zhyqpark.emoji.MsgFaceUtils;
import com.seldavan.zhyqpark.utils.CommonUtils;

import java.util.List;

public class CommentReplayListAdapter extends CommonAdapter<Commentuser> {

	private Context context;
	
	public CommentReplayListAdapter(Context context, List<Commentuser> list,
			int layoutid) {
		super(context, list, layoutid);
		this.context = context;
	}

	@Override
    public void convert(ViewHolder holder, Commentuser commentuser, int position) {
		// getCommentuser() must be non-null, because both the name and the loginid fallback are
		// read from it.
		String replyUserName = commentuser.getCommentuser().getName();
		if(TextUtils.isEmpty(replyUserName)){
			replyUserName = commentuser.getCommentuser().getLoginid();
		}
		String content = commentuser.getMessage();
		Spannable messageSpan;
		String url = CommonUtils.interceptURL(content);
		if(!TextUtils.isEmpty(url)){//包含链接
			SpannableStringBuilder builder = new SpannableStringBuilder(content);
			ForegroundColorSpan redSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.blue_bg));
			// The span covers the first occurrence of the link in the message. For example, in "go
			// x.cn" with link "x.cn", bstart is 3 and bend is 7, so indices 3 to 6 are colored.
			int bstart = content.indexOf(url);
			int bend = bstart + url.length();
			//高亮显示链接
			builder.setSpan(redSpan, bstart , bend, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			messageSpan = MsgFaceUtils.getSmiledText(context, builder);
		}else{
			messageSpan = MsgFaceUtils.getSmiledText(context, commentuser.getMessage());
		}
		// The colon is added here, so "Ann" shows as "Ann:".
		holder.setText(R.id.tv_name, replyUserName+":");
		
		TextView textView = (TextView) holder.getView(R.id.tv_comment);
        
        textView.setText(messageSpan);
	}
	
}
