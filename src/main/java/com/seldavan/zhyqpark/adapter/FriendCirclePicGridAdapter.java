/*
 * Fills each cell of a post's picture grid with one image, loaded from its big URL through
 * ImageUtils. A tap on a cell opens ShowBigImageActivity with that same URL. The CommonAdapter
 * base handles the list and the view holder for the given layout.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.activity.friendcircle.ShowBigImageActivity;
import com.seldavan.zhyqpark.bean.Parkinfoimages;
import com.seldavan.zhyqpark.utils.ImageUtils;

import java.util.List;

public class FriendCirclePicGridAdapter extends CommonAdapter<Parkinfoimages> {
    private BitmapUtils bitmapUtils;
    private Context context;
    public FriendCirclePicGridAdapter(Context context, List<Parkinfoimages> mlist, int layoutId) {
        super(context, mlist, layoutId);
        bitmapUtils=new BitmapUtils(context);
        this.context=context;
    }

    @Override
    public void convert(ViewHolder holder, final Parkinfoimages t,final int position) {
        ImageView iv_pic= (ImageView) holder.getView(R.id.iv_pic);
        ImageUtils.setPicImage(iv_pic,t.getBigimage());
        iv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, ShowBigImageActivity.class).putExtra( "url", t.getBigimage()));
            }
        });
    }
}
