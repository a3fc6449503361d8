/*
 * Binds a list of Parkfriendinfo posts to ListView rows, filling each row with the poster's name,
 * age badge, location, message text with a tappable link, pictures, praise names and up to five
 * comments. getView inflates a row only once and caches its child views in a ViewHolder stored as
 * the view's tag. After that it rebinds every part on each call, so a recycled row never keeps
 * data from the post it showed before. Taps on the row, praise, comment-count and share views go
 * through MyOnClickListener to the OnClickInputListener the host sets, carrying the row position;
 * a tap on a comment goes to that listener's commentReplay. Names in the praise line and in
 * comments become CommentClickableSpan links keyed by login id.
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
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welvenix.flduilibrary.util.BitmapUtil;
import com.welvenix.flduilibrary.view.NoScrollGridView;
import com.welvenix.flduilibrary.view.NoScrollListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.chat.ChatUserInfoActivity;
import com.seldavan.zhyqpark.activity.friendcircle.CommentClickableSpan;
import com.seldavan.zhyqpark.activity.friendcircle.FriendCircleDetailActivity;
import com.seldavan.zhyqpark.activity.friendcircle.OnCommentListener;
import com.seldavan.zhyqpark.activity.friendcircle.ShowBigImageActivity;
import com.seldavan.zhyqpark.activity.friendcircle.WebviewClickableSpan;
import com.seldavan.zhyqpark.bean.Commentuser;
import com.seldavan.zhyqpark.bean.Parkfriendinfo;
import com.seldavan.zhyqpark.bean.Parkinfoimages;
import com.seldavan.zhyqpark.bean.Praiseuser;
import com.seldavan.zhyqpark.emoji.MsgFaceUtils;
import com.seldavan.zhyqpark.utils.CommonUtils;
import com.seldavan.zhyqpark.utils.ImageUtils;
import com.seldavan.zhyqpark.utils.NetWorkUtil;
import com.seldavan.zhyqpark.utils.SharedPreferencesMenager;
import com.seldavan.zhyqpark.utils.TimeUtils;

import java.util.List;

public class FriendCircleListAdapter extends BaseAdapter {
    /**
     * Backing list of posts; may be null, in which case getCount reports 0. setMlist only swaps
     * this reference and does not call notifyDataSetChanged itself.
     */
    private List<Parkfriendinfo> mlist;
    private Context context;
    /**
     * Avatar loader, created once per adapter and shared by every row.
     */
    private BitmapUtils bitmapUtils;
    private LayoutInflater inflater;
    /**
     * Receives all button and comment taps; the click handlers call it directly, so it must be set
     * through setOnClickInputListener before rows are tapped.
     */
    private OnClickInputListener onClickInputListener;
    /**
     * Holds the picture-grid adapter most recently created in getView; each row with several
     * images gets its own new one, so this field refers only to the last.
     */
    private FriendCirclePicGridAdapter adapter;
    private OnCommentListener onCommentListener;

    public FriendCircleListAdapter(Context context, List<Parkfriendinfo> mlist) {
        this.context = context;
        this.mlist = mlist;
        inflater = LayoutInflater.from(context);
        bitmapUtils = new BitmapUtils(context);
    }

    public void setOnClickInputListener(OnClickInputListener l) {
        this.onClickInputListener = l;
    }

    public void setMlist(List<Parkfriendinfo> mlist){
        this.mlist=mlist;
    }
    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions run from 0 to getCount() - 1.
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot and not the post when the list
        // changes.
        return position;
    }

    @Override
    @SuppressLint("ResourceAsColor")
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Only a newly inflated row does the view lookups; a recycled convertView already carries
        // its holder in the tag, which is read back just below.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.listview_friend_circle, parent, false);
            ViewHolder holder = new ViewHolder();
            holder.ll_layout = (LinearLayout) convertView.findViewById(R.id.ll_layout);
            holder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.tv_sex = (TextView) convertView.findViewById(R.id.tv_sex);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.tv_address = (TextView) convertView
                    .findViewById(R.id.tv_address);
            holder.tv_favor = (TextView) convertView
                    .findViewById(R.id.tv_favor);
            holder.tv_commentnum = (TextView) convertView
                    .findViewById(R.id.tv_commentnum);
            holder.tv_looknum = (TextView) convertView
                    .findViewById(R.id.tv_looknum);
            holder.tv_share = (TextView) convertView.findViewById(R.id.tv_share);
            holder.ll_favor = (LinearLayout) convertView
                    .findViewById(R.id.ll_favor);
            holder.favor_list = (TextView) convertView
                    .findViewById(R.id.favor_list);
            holder.listview = (NoScrollListView) convertView
                    .findViewById(R.id.listview);
            holder.tv_more = (TextView) convertView.findViewById(R.id.tv_more);
            holder.gridview= (NoScrollGridView) convertView.findViewById(R.id.gridview);
            holder.ll_comment_list= (LinearLayout) convertView.findViewById(R.id.ll_comment_list);
            holder.iv_pic= (SimpleDraweeView) convertView.findViewById(R.id.iv_pic);
            convertView.setTag(holder);
        }
        final ViewHolder holder = (ViewHolder) convertView.getTag();
        final Parkfriendinfo parkfriendinfo = (Parkfriendinfo) getItem(position);
        // A missing name falls back to the login id, so the row never shows an empty name.
        String name=parkfriendinfo.getUser().getName();
        if(TextUtils.isEmpty(name)){
            name=parkfriendinfo.getUser().getLoginid();
        }
        String sex = parkfriendinfo.getUser().getSex();
        // Null is turned into an empty string, so the equals test below falls through to the
        // second badge drawable instead of comparing against null.
        if (sex == null) {
            sex = "";
        }
        // Only a sex equal to the localized "man" string gets the xinbie2 background; every other
        // value, including empty, gets xinbie4.
        if (context.getString(R.string.man).equals(sex)) {
            holder.tv_sex.setBackgroundResource(R.drawable.xinbie2);
        } else {
            holder.tv_sex.setBackgroundResource(R.drawable.xinbie4);
        }

        // The badge text is the age worked out from the birthday, drawn over the sex-coloured
        // background.
        int age = TimeUtils.getAgeByBirthday(parkfriendinfo.getUser().getBirthday());
        holder.tv_sex.setText(String.valueOf(age));
        // The location view is hidden when the location is empty, and shown again when it is not,
        // because a recycled row may have hidden it.
        if(TextUtils.isEmpty(parkfriendinfo.getLocation())){
            holder.tv_address.setVisibility(View.GONE);
        }else {
            holder.tv_address.setVisibility(View.VISIBLE);
            holder.tv_address.setText(parkfriendinfo.getLocation());
        }
        // The current user's praise state picks the like5 or the like4 icon.
        if (parkfriendinfo.getIspraises()) {
            holder.tv_favor.setBackgroundResource(R.drawable.like5);
        } else {
            holder.tv_favor.setBackgroundResource(R.drawable.like4);
        }
        // With the get_pic_on_wifi preference on, pictures appear only while Wi-Fi is connected,
        // and both picture views are hidden otherwise. With the preference off, the same image
        // logic in the else branch runs on any network.
        if(SharedPreferencesMenager.getInstance(context).getBoolean("get_pic_on_wifi")){
            if(NetWorkUtil.getInstance().isWifiConnected(context)){
                if(parkfriendinfo.getImages()!=null&&parkfriendinfo.getImages().size()>0){
                    // Two or more images go into the grid through a fresh
                    // FriendCirclePicGridAdapter; exactly one goes into the single
                    // SimpleDraweeView, given both its big and mini URLs.
                    if(parkfriendinfo.getImages().size()>1){
                        holder.gridview.setVisibility(View.VISIBLE);
                        holder.iv_pic.setVisibility(View.GONE);
                        adapter=new FriendCirclePicGridAdapter(context,parkfriendinfo.getImages(),R.layout.gridview_picture);
                        holder.gridview.setAdapter(adapter);
                    }else{
                        holder.gridview.setVisibility(View.GONE);
                        holder.iv_pic.setVisibility(View.VISIBLE);
                        ImageUtils.setPicImage( holder.iv_pic,parkfriendinfo.getImages().get(0).getBigimage(),parkfriendinfo.getImages().get(0).getMiniimage(),Constant.IS_SHOW_BIG_IMAGE);
                    }
                }else{
                    // With no images both views are hidden, since a recycled row may still show
                    // the previous post's pictures.
                    holder.gridview.setVisibility(View.GONE);
                    holder.iv_pic.setVisibility(View.GONE);
                }

            }else{
                holder.gridview.setVisibility(View.GONE);
                holder.iv_pic.setVisibility(View.GONE);
            }
        }else{
            if(parkfriendinfo.getImages()!=null&&parkfriendinfo.getImages().size()>0) {
                // Same split as the Wi-Fi branch: more than one image uses the grid, one image
                // uses iv_pic.
                if(parkfriendinfo.getImages().size()>1){
                    holder.gridview.setVisibility(View.VISIBLE);
                    holder.iv_pic.setVisibility(View.GONE);
                    adapter=new FriendCirclePicGridAdapter(context,parkfriendinfo.getImages(),R.layout.gridview_picture);
                    holder.gridview.setAdapter(adapter);
                }else {
                    holder.gridview.setVisibility(View.GONE);
                    holder.iv_pic.setVisibility(View.VISIBLE);
                    ImageUtils.setPicImage(holder.iv_pic,parkfriendinfo.getImages().get(0).getBigimage(),parkfriendinfo.getImages().get(0).getMiniimage(),Constant.IS_SHOW_BIG_IMAGE);
                }
            }else{
                holder.gridview.setVisibility(View.GONE);
                holder.iv_pic.setVisibility(View.GONE);
            }
        }
        // The praise strip shows only when at least one praise exists; its text is the joined
        // names with clickable spans, followed by a count suffix.
        if (parkfriendinfo.getPraises() != null && parkfriendinfo.getPraises().size() > 0) {
            holder.ll_favor.setVisibility(View.VISIBLE);
            // 点赞的人
            holder.favor_list.setText(addClickablePart(getPraiseString(parkfriendinfo.getPraises()), parkfriendinfo.getPraises()));
            // LinkMovementMethod is needed for taps on the ClickableSpans in the praise names to
            // reach their click handlers.
            holder.favor_list.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            holder.ll_favor.setVisibility(View.GONE);
        }
        // 评论列表
        holder.ll_comment_list.removeAllViews();
        // ll_comment_list is emptied just above before any comment is added, because a recycled
        // row would otherwise keep the views added for another post.
        List<Commentuser> commentusers=parkfriendinfo.getComments();
        if(commentusers!=null&&commentusers.size()>0){
            // At most five comments are shown inline. For example, 7 comments become subList(0,
            // 5), five views are added, and tv_more is shown so the full list can be opened.
            if(commentusers.size()>5){
                commentusers=commentusers.subList(0,5);
                holder.tv_more.setVisibility(View.VISIBLE);
            }else{
                holder.tv_more.setVisibility(View.GONE);
            }
            // Each comment gets a freshly inflated row view, so nothing is reused between
            // comments.
            for(final Commentuser commentuser:commentusers){
                View view= View.inflate(context,R.layout.listview_friend_circle_comment,null);
                LinearLayout ll_comment=(LinearLayout)view.findViewById(R.id.ll_comment);
                TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
                setCommentMessage(commentuser,tv_name);
                holder.ll_comment_list.addView(view);
                // A tap on a comment passes the post id, the commenter's user id and name, and the
                // whole post, so the host can open a reply aimed at that commenter.
                ll_comment.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //评论
                        onClickInputListener.commentReplay(commentuser.getFriendid(),String.valueOf(commentuser.getCommentuser().getUserid()), commentuser.getCommentuser().getName(), parkfriendinfo);
                    }
                });
            }
        }else{
            holder.tv_more.setVisibility(View.GONE);
        }
        // The whole post goes to FriendCircleDetailActivity as an Intent extra, which the putExtra
        // overload allows only for a Serializable or Parcelable value.
        holder.tv_more.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent=new Intent(context, FriendCircleDetailActivity.class);
            intent.putExtra("parkfriendinfo",parkfriendinfo);
            context.startActivity(intent);
        }
    });
        Spannable span = null;
        String messageString = parkfriendinfo.getMessage();
        // The content view is hidden for an empty message, but the span below is still built and
        // set.
        if(TextUtils.isEmpty(messageString)){
            holder.tv_content.setVisibility(View.GONE);
        }else{
            holder.tv_content.setVisibility(View.VISIBLE);
        }
        // When interceptURL finds a URL in the message, its first occurrence becomes a
        // WebviewClickableSpan that opens getReallink rather than the visible text. For example,
        // an 8-character URL starting at index 4 gives bstart 4 and bend 12.
        String urlString = CommonUtils.interceptURL(messageString);
        if (!TextUtils.isEmpty(urlString)) {
            int bstart = 0;
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
                    messageString);
            bstart = messageString.indexOf(urlString);
            int bend = bstart + urlString.length();
                spanBuilder
                        .setSpan(
                                new WebviewClickableSpan(parkfriendinfo.getReallink(),
                                        context), bstart, bend, 0);
            // The message, with or without the link span, is then passed through
            // MsgFaceUtils.getSmiledText, and the Spannable it returns is what tv_content shows.
            span = MsgFaceUtils.getSmiledText(context, spanBuilder);
        } else {
            span = MsgFaceUtils.getSmiledText(context, parkfriendinfo.getMessage());
        }

            holder.tv_name.setText(name);
            holder.tv_time.setText(parkfriendinfo.getCreatetime());
            holder.tv_content.setText(span);
            // Lets the WebviewClickableSpan in the message react to taps.
            holder.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
        holder.tv_looknum.setText(parkfriendinfo.getReadnumber());




        // The placeholder is set before the asynchronous load starts, so a recycled row does not
        // briefly show the previous poster's avatar.
        holder.iv_head.setImageResource(R.drawable.user_headimageplaceholder);
        // A loaded avatar is cropped round through BitmapUtil.toRoundBitmap. On failure the
        // placeholder is set as the background, and the image set above stays as it is.
        bitmapUtils.display(holder.iv_head, parkfriendinfo.getUser().getLittleheadimage(), new BitmapLoadCallBack<View>() {
            @Override
            public void onLoadCompleted(View arg0, String arg1, Bitmap arg2, BitmapDisplayConfig arg3, BitmapLoadFrom arg4) {
                ImageView imageView = (ImageView) arg0;
                imageView.setImageBitmap(BitmapUtil.toRoundBitmap(arg2, 1));
            }

            @Override
            public void onLoadFailed(View arg0, String arg1, Drawable arg2) {
                ImageView imageView = (ImageView) arg0;
                imageView.setBackgroundResource(R.drawable.user_headimageplaceholder);
            }
        });
        // A tap on the avatar opens ChatUserInfoActivity for the poster's login id.
        holder.iv_head.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ChatUserInfoActivity.class).putExtra("loginid", parkfriendinfo.getUser().getLoginid()));
            }
        });

        // Each view gets its own MyOnClickListener, which switches on the view id. Only the praise
        // view also passes itself along, so the host can change that icon.
        holder.ll_layout.setOnClickListener(new MyOnClickListener(position));
        holder.tv_favor.setOnClickListener(new MyOnClickListener(position, holder.tv_favor));
        holder.tv_commentnum.setOnClickListener(new MyOnClickListener(position));
        holder.tv_share.setOnClickListener(new MyOnClickListener(position));
        // iv_pic is visible only when a post has exactly one image, so the first image's big URL
        // is the one opened.
        holder.iv_pic.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ShowBigImageActivity.class).putExtra( "url", parkfriendinfo.getImages().get(0).getBigimage()));
            }
        });
        return convertView;
    }

    /**
     * Builds one comment line as "commenter:message", or as "commenter回复replyuser:message" when a
     * reply target with a name exists. Both names are CommentClickableSpans keyed by login id. A
     * URL inside the comment is only coloured blue, not made clickable.
     */
    public void setCommentMessage(Commentuser commentuser,TextView textView) {
        Spannable span = null;
        String messageString = commentuser.getMessage();
        String urlString = CommonUtils.interceptURL(messageString);
        if (!TextUtils.isEmpty(urlString)) {
            int bstart = 0;
            SpannableStringBuilder spanBuilder = new SpannableStringBuilder(
                    messageString);
            ForegroundColorSpan linkColorSpan = new ForegroundColorSpan(context
                    .getResources().getColor(R.color.blue_bg));
            // The colour covers the first occurrence of the URL in the comment, from bstart up to
            // bstart plus the URL length.
            bstart = messageString.indexOf(urlString);
            int bend = bstart + urlString.length();
            spanBuilder.setSpan(linkColorSpan, bstart, bend,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            span = MsgFaceUtils.getSmiledText(context, spanBuilder);
        } else {
            span = MsgFaceUtils.getSmiledText(context, commentuser.getMessage());
        }
        // The commenter's name falls back to the login id when empty, so the span covers visible
        // text.
        String commenterName = commentuser.getCommentuser().getName();
        if (TextUtils.isEmpty(commenterName)) {
            commenterName = commentuser.getCommentuser().getLoginid();
        }
        SpannableString commenterSpan = new SpannableString(commenterName);  //将要设置部分的文字变为clickable Span
        ClickableSpan commenterClick = new CommentClickableSpan(commentuser.getCommentuser().getLoginid(),context);
        commenterSpan.setSpan(commenterClick, 0, commenterName.length(), 0);
        // The reply form is used only when both the reply user and that user's name are non-null.
        if(commentuser.getReplyuser()!=null&&commentuser.getReplyuser().getName()!=null){
            String replyUserName = commentuser.getReplyuser().getName();
            SpannableString replyUserSpan = new SpannableString(replyUserName);  //将要设置部分的文字变为clickable Span
            ClickableSpan replyUserClick = new CommentClickableSpan(commentuser.getReplyuser().getLoginid(),context);
            replyUserSpan.setSpan(replyUserClick, 0, replyUserName.length(), 0);
            textView.setText(commenterSpan);
            textView.append("回复");
            textView.append(replyUserSpan);
            textView.append(":");
        }else{
            textView.setText(commenterSpan);
            textView.append(":");
        }                           // 评论内容
        // The message span goes last, after the name part and the colon.
        textView.append(span);
        // Needed so the name spans in this line respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
    /**
     * Dispatches a tap by the clicked view's id to the matching host callback. An id outside the
     * four cases does nothing.
     */
    class MyOnClickListener implements OnClickListener {
        private int position;
        /**
         * Set only through the two-argument constructor, which the praise view uses, so it is null
         * for the other three views.
         */
        private TextView tvFavor;

        public MyOnClickListener(int position) {
            this.position = position;
        }

        public MyOnClickListener(int position, TextView tv) {
            this.position = position;
            this.tvFavor = tv;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_favor:
                    onClickInputListener.clickFavor(position, tvFavor);
                    break;
                case R.id.tv_commentnum:
                    onClickInputListener.clickComment(position);
                    break;
                case R.id.tv_share:
                    onClickInputListener.clickShare(position);
                    break;
                case R.id.ll_layout:
                    onClickInputListener.clickItem(position);
                    break;
            }
        }
    }
    /**
     * 监听评论 点赞 分享 回复 条目点击
     */
    public interface OnClickInputListener {
        void clickFavor(int position, TextView tvFavor);
        void clickComment(int position);
        void clickShare(int position);
        /**
         * friendId is the comment's post id, and replyUserId is the commenter's numeric user id
         * converted to a string.
         */
        void commentReplay(String friendId,String replyUserId, String replyUserName,Parkfriendinfo parkfriendinfo);
        void clickItem(int position);
    }

    /**
     * Links name i of the joined names to praise i's login id (a name may itself hold "、").
     * Example: "A、B、C" gets three spans and the suffix "等3个人觉得很赞".
     */
    private SpannableStringBuilder addClickablePart(String str, final List<Praiseuser> mlist) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(str);
        // getName() + "" turns a null name into the text "null". getPraiseString yields the same
        // text for a null name, so the search below still finds it.
        String persons[] = new String[mlist.size()];
        for (int i = 0; i < persons.length; i++) {
            persons[i] = mlist.get(i).getUser().getName() + "";
        }
        int from = 0;
        if (persons.length > 0) {
            for (int i = 0; i < persons.length; i++) {
                String name = persons[i];
                // indexOf finds where each name starts inside the joined string, after the previous one.
                int start = str.indexOf(name, from);
                // from moves past the name just matched, so a name that occurs twice gets its
                // second span at its second occurrence.
                from = start + name.length();
                final String loginid=mlist.get(i).getUser().getLoginid();
                ssb.setSpan(new CommentClickableSpan(loginid, context),start, start + name.length(), 0);
            }
        }

        // The count is the list size. For example, three praises give the suffix "等3个人觉得很赞".
        ssb.append("等" + persons.length + "个人觉得很赞");

        return ssb;
    }
    /**
     * Joins the praising users' names with "、" between them and none after the last; a null or
     * empty list gives "". For example, names A, B and C give "A、B、C", the text that
     * addClickablePart then marks up.
     */
    public String getPraiseString(List<Praiseuser> mlist) {
        StringBuilder sb = new StringBuilder();
        if (mlist != null && mlist.size() > 0) {
            int size = mlist.size();

            for (int i = 0; i < size; i++) {

                if (i < size - 1) {
                    sb.append(mlist.get(i).getUser().getName() + "、");
                } else {
                    sb.append(mlist.get(i).getUser().getName());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Filled once when a row is inflated and stored as that row's tag, so rebinding skips the view
     * lookups.
     */
    public class ViewHolder{
        public LinearLayout ll_layout, ll_favor,ll_comment_list;
        public ImageView iv_head;
        public TextView tv_name, tv_sex, tv_time, tv_content, tv_address,
                tv_favor, tv_commentnum, tv_looknum, tv_share, favor_list,
                tv_more;
         public SimpleDraweeView iv_pic;
        public NoScrollListView listview;
        public NoScrollGridView gridview;
    }
}
