/*
 * Shows the pictures picked so far as pages and lets the user drop some of them. Deletions are
 * held only in the kept index list until done writes them back. setViewsValue copies Bimp.drr
 * once, and the adapter maps each page position through kept to an index into that copy. Delete
 * removes the current position from kept and rebuilds the pages. keepChanges rewrites Bimp.drr and
 * Bimp.bmp together under the Bimp.drr lock, while the exit button just finishes and leaves Bimp
 * as it was.
 */
package com.seldavan.zhyqpark.widget.picture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages through the picked pictures (Bimp.drr). Delete takes the shown one out; done keeps the
 * deletions (and closes by itself once none is left); back drops them.
 */
public class PhotoActivity extends BaseActivity {

	@ViewInject(R.id.viewpager)
	private ViewPager viewpager;
	@ViewInject(R.id.photo_bt_exit)
	private Button photo_bt_exit;
	@ViewInject(R.id.photo_bt_del)
	private Button photo_bt_del;
	@ViewInject(R.id.photo_bt_enter)
	private Button photo_bt_enter;

	/** Bimp.drr as it was when this screen opened. */
	private List<String> paths = new ArrayList<String>();
	/** Indexes into paths of the pictures still kept, in order. */
	private List<Integer> kept = new ArrayList<Integer>();
	private PagerAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_photo);
		super.onCreate(savedInstanceState);
		initView();
		setViewsValue();
	}

	@Override
	protected void initView() {
		ViewUtils.inject(this);
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	protected void setViewsValue() {
		// The copy is taken under the same lock that keepChanges and the picker hold while they
		// change Bimp.drr, so it never sees a list half changed.
		synchronized (Bimp.drr) {
			paths.addAll(Bimp.drr);
		}
		// kept starts as every index in order; for example, three pictures give [0, 1, 2], and
		// deleting page 1 leaves [0, 2], so page 1 then shows paths.get(2).
		for (int i = 0; i < paths.size(); i++) {
			kept.add(i);
		}
		adapter = new PagerAdapter() {
			@Override
			public int getCount() {
				return kept.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView image = new ImageView(context);
				image.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// position counts pages, which are entries of kept; index counts entries of paths
				// and of Bimp.bmp.
				int index = kept.get(position);
				Bitmap bitmap = null;
				synchronized (Bimp.drr) {
					// Bimp.bmp may hold fewer entries than the paths; past its end, or on a null
					// entry, the picture is loaded from its file by bitmapUtils instead.
					if (index < Bimp.bmp.size()) {
						bitmap = Bimp.bmp.get(index);
					}
				}
				if (bitmap != null) {
					image.setImageBitmap(bitmap);
				} else {
					bitmapUtils.display(image, paths.get(index));
				}
				container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				return image;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public int getItemPosition(Object object) {
				// Pages are rebuilt after a deletion.
				return POSITION_NONE;
			}
		};
		viewpager.setAdapter(adapter);
		photo_bt_exit.setOnClickListener(this);
		photo_bt_del.setOnClickListener(this);
		photo_bt_enter.setOnClickListener(this);
	}

	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		case R.id.photo_bt_exit:
			finish();
			break;
		case R.id.photo_bt_del:
			// Guards against a tap with no page left, since remove on an empty list would throw.
			if (kept.size() > 0) {
				// getCurrentItem is a position in kept, so remove(int) drops that entry rather
				// than a matching value; once the last one is gone the change is saved at once and
				// the screen closes, as no page is left to show.
				kept.remove(viewpager.getCurrentItem());
				if (kept.isEmpty()) {
					keepChanges();
					finish();
				} else {
					// Together with POSITION_NONE in getItemPosition, this makes the pager
					// recreate every page from the shortened kept list.
					adapter.notifyDataSetChanged();
				}
			}
			break;
		case R.id.photo_bt_enter:
			keepChanges();
			finish();
			break;
		}
	}

	/** Takes the deleted pictures out of Bimp, keeping bmp in step with drr. */
	private void keepChanges() {
		synchronized (Bimp.drr) {
			List<String> drr = new ArrayList<String>();
			List<Bitmap> bmp = new ArrayList<Bitmap>();
			// Both lists are rebuilt as new copies and swapped in only afterwards, so the loop
			// reads Bimp while it is still unchanged; indexes below paths.size() are the ones the
			// snapshot taken on open counted.
			for (int i = 0; i < Bimp.drr.size(); i++) {
				// Pictures picked after this screen opened are kept.
				if (i >= paths.size() || kept.contains(i)) {
					drr.add(Bimp.drr.get(i));
					// Only the first Bimp.max entries are copied into bmp, and they are copied in
					// the same order as drr, so the two lists stay aligned by index.
					if (i < Bimp.max) {
						bmp.add(Bimp.bmp.get(i));
					}
				}
			}
			Bimp.drr.clear();
			Bimp.drr.addAll(drr);
			Bimp.bmp.clear();
			Bimp.bmp.addAll(bmp);
			// max becomes the number of bitmaps carried over, which is the new size of bmp.
			Bimp.max = bmp.size();
		}
	}
}
