/*
 * Binds Usersactivity entries into rows with a cover image, title, time range, view count and
 * place. When an entry has images, a Fresco controller loads the first one's big image
 * progressively into the row's SimpleDraweeView; otherwise a default drawable is shown.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.net.Uri;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.welvenix.flduilibrary.baseadapter.CommonAdapter;
import com.welvenix.flduilibrary.baseadapter.ViewHolder;
import com.lidroid.xutils.BitmapUtils;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.bean.Usersactivity;
import com.seldavan.zhyqpark.utils.TimeUtils;

import java.util.List;

public class MyActListAdapter extends CommonAdapter<Usersactivity> {
	private BitmapUtils bitmapUtils;

	private Context context;


	public MyActListAdapter(Context context, List<Usersactivity> mDatas,
			int itemLayoutId) {
		super(context, mDatas, itemLayoutId);
		this.bitmapUtils = new BitmapUtils(context);
		this.context = context;
	}

	@Override
	public void convert(ViewHolder holder, Usersactivity usersactivity, int position) {
		SimpleDraweeView iv_pic = holder.getView(R.id.iv_pic);
		TextView tv_title = holder.getView(R.id.tv_title);
		TextView tv_time = holder.getView(R.id.tv_time);
		TextView tv_looknum = holder.getView(R.id.tv_looknum);
		TextView tv_address = holder.getView(R.id.tv_address);
		// Only the first image's big URL is loaded; with no images, the default park drawable is
		// shown instead.
		if (usersactivity.getImages() != null && usersactivity.getImages().size() >0) {
			Uri uri = Uri.parse(usersactivity.getImages().get(0).getBigimage());
			// Progressive rendering lets a progressive JPEG appear in stages while it downloads.
			ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
					.setProgressiveRenderingEnabled(true)
					.build();
			PipelineDraweeController controller = (PipelineDraweeController)
					Fresco.newDraweeControllerBuilder()
							.setImageRequest(request)
							.setOldController(iv_pic.getController())
							.build();
			iv_pic.setController(controller);
		}else {
			iv_pic.setImageResource(R.drawable.park);
		}

		tv_title.setText(usersactivity.getActivitytitle());
		// Start and finish times are combined into one display string by TimeUtils.
		tv_time.setText(TimeUtils.parseActTime(usersactivity.getStarttime(), usersactivity.getFinishtime()));
		// The read count is followed by a fixed views suffix, for example 12 becomes "12次浏览".
		tv_looknum.setText(String.valueOf(usersactivity.getReadnumber())+"次浏览");
		tv_address.setText(usersactivity.getLocale());
	}
}
