/*
 * Lets the user tick pictures found on the device and appends them to Bimp.drr. setViewsValue
 * fixes how many may still be picked (free), loads the path list once through findPictures, and
 * binds PictureAdapter, which shows a tick on every path that is in selected. A tap toggles a path
 * in selected and refreshes both the grid and the count on the done button. Done copies selected
 * into Bimp.drr under its lock; cancel finishes and leaves Bimp as it was.
 */
package com.seldavan.zhyqpark.widget.picture;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.welvenix.flduilibrary.util.CommonUtil;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The pictures on the device, newest first. The user ticks up to the free places of the post
 * (Constant.GRIDVIEW_MAX_SIZE less the pictures already picked); done adds them to Bimp.drr.
 */
public class PicListActivity extends BaseActivity {

	@ViewInject(R.id.gridview)
	private GridView gridview;
	@ViewInject(R.id.bt)
	private Button bt;
	@ViewInject(R.id.btn_canlce)
	private Button btn_canlce;

	/**
	 * Every candidate path, filled once by findPictures; grid positions index straight into it.
	 */
	private List<String> pictures = new ArrayList<String>();
	/**
	 * Ticked paths in tap order, which is also the order in which done appends them to Bimp.drr.
	 */
	private List<String> selected = new ArrayList<String>();
	/**
	 * Can be zero or below when Bimp.drr is already full; then every new tick is refused and the
	 * label shows 0.
	 */
	private int free;
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_image_grid);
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
		// For example, if GRIDVIEW_MAX_SIZE were 9 and 4 pictures were already picked, free would
		// be 5.
		free = Constant.GRIDVIEW_MAX_SIZE - Bimp.drr.size();
		pictures = findPictures();
		adapter = new PictureAdapter();
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String path = pictures.get(position);
				// Tapping a ticked picture always unticks it, even at the limit; a new tick is
				// refused with a toast once selected.size() reaches free.
				if (selected.contains(path)) {
					selected.remove(path);
				} else if (selected.size() >= free) {
					// Math.max keeps the number in the message from going below zero when free is
					// negative.
					CommonUtil.showToast(context, "最多只能再选" + Math.max(free, 0) + "张图片");
					return;
				} else {
					selected.add(path);
				}
				adapter.notifyDataSetChanged();
				showCount();
			}
		});
		bt.setOnClickListener(this);
		btn_canlce.setOnClickListener(this);
		showCount();
	}

	private void showCount() {
		// The label shows the ticked count over the free places, for example 2 of 5.
		bt.setText("完成(" + selected.size() + "/" + Math.max(free, 0) + ")");
	}

	@Override
	protected void onPressClick(View view) {
		switch (view.getId()) {
		case R.id.bt:
			synchronized (Bimp.drr) {
				for (String path : selected) {
					// The contains check keeps a path that is already in Bimp.drr from being added
					// a second time.
					if (!Bimp.drr.contains(path)) {
						Bimp.drr.add(path);
					}
				}
			}
			finish();
			break;
		case R.id.btn_canlce:
			finish();
			break;
		}
	}

	/**
	 * Paths of the pictures the media store lists, newest first. When it lists none (no media
	 * store, or one that has not indexed the storage) the external storage is searched for
	 * picture files instead.
	 */
	private List<String> findPictures() {
		List<String> list = new ArrayList<String>();
		// Only the DATA column is asked for, so getString(0) reads it; rows come newest-modified
		// first.
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String path = cursor.getString(0);
					// Rows with a null path, or whose file no longer exists, are skipped.
					if (path != null && new File(path).isFile()) {
						list.add(path);
					}
				}
			} finally {
				// The finally block closes the cursor even when reading a row throws.
				cursor.close();
			}
		}
		// The file-system search runs only when the media store gave no usable path.
		if (!list.isEmpty()) {
			return list;
		}
		List<File> files = new ArrayList<File>();
		collectPictures(Environment.getExternalStorageDirectory(), files);
		Collections.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Comparing the sign of the long difference, rather than casting it to int, keeps
				// large time gaps from wrapping; b minus a puts the newest file first.
				long d = b.lastModified() - a.lastModified();
				return d > 0 ? 1 : d < 0 ? -1 : 0;
			}
		});
		for (File file : files) {
			list.add(file.getAbsolutePath());
		}
		return list;
	}

	/** Picture files under dir, skipping hidden folders and the app folder of FileUtils. */
	private void collectPictures(File dir, List<File> out) {
		// listFiles returns null for a folder that cannot be read, so such a folder is simply
		// skipped.
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			// Hidden entries are skipped, both folders and files.
			if (child.getName().startsWith(".")) {
				continue;
			}
			if (child.isDirectory()) {
				// The path is given a trailing slash before the comparison, so the folder is left
				// out only when FileUtils.SDPATH ends with "/".
				if (!(child.getAbsolutePath() + "/").equals(FileUtils.SDPATH)) {
					collectPictures(child, out);
				}
			} else {
				// Locale.US lowercasing makes the extension match independent of the device
				// language.
				String name = child.getName().toLowerCase(Locale.US);
				if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")
						|| name.endsWith(".gif") || name.endsWith(".bmp") || name.endsWith(".webp")) {
					out.add(child);
				}
			}
		}
	}

	/**
	 * Grid adapter over pictures; it reads selected on every bind, so notifyDataSetChanged is
	 * enough to redraw the ticks.
	 */
	private class PictureAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.image);
			ImageView isselected = (ImageView) convertView.findViewById(R.id.isselected);
			String path = pictures.get(position);
			// The placeholder is set first, so a recycled cell does not show its previous picture
			// while the new one loads.
			image.setImageResource(R.drawable.empty_photo);
			bitmapUtils.display(image, path);
			// Visibility is set on every bind, because a recycled convertView may still show
			// another row's tick.
			isselected.setVisibility(selected.contains(path) ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
