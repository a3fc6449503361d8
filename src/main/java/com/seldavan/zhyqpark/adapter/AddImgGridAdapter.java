/*
 * Works on the static Bimp state: drr holds the picked paths, bmp the reduced bitmaps in the same
 * order, and max how many paths are done, with each success appending to bmp and raising max
 * together. update queues work on one shared worker that reduces pictures one at a time from index
 * max until it reaches the end of drr, posting a grid refresh to the main thread after each. max
 * and drr are read and changed only under a lock on drr, while the slow reduction and save run
 * outside that lock.
 */
package com.seldavan.zhyqpark.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.seldavan.zhyqpark.Constant;
import com.seldavan.zhyqpark.R;
import com.seldavan.zhyqpark.widget.picture.Bimp;
import com.seldavan.zhyqpark.widget.picture.FileUtils;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The picked pictures of a post (Bimp.drr) and, while fewer than Constant.GRIDVIEW_MAX_SIZE are
 * picked, a last "add" cell at position Bimp.drr.size(). update() reduces each newly picked
 * picture on a worker thread, saves it as FileUtils.SDPATH + name + ".JPEG" (name = the file
 * name without extension, which the upload reads) and shows it.
 */
public class AddImgGridAdapter extends BaseAdapter {

	/** One worker for all grids, so two update() calls never reduce the same picture twice. */
	private static final ExecutorService LOADER = Executors.newSingleThreadExecutor();

	private LayoutInflater inflater;
	/**
	 * Bound to the main looper because notifyDataSetChanged has to run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public AddImgGridAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	/** Reduces and saves the pictures picked since the last call, then shows the grid again. */
	public void update() {
		// New paths appear at once, as placeholders until their bitmaps are ready.
		notifyDataSetChanged();
		LOADER.execute(new Runnable() {
			@Override
			public void run() {
				// Loops until loadNext reports nothing left; a call queued behind a running one
				// finds max already caught up and ends at once.
				while (loadNext()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					});
				}
			}
		});
	}

	/** Reduces and saves picture Bimp.max; false when all are done. */
	private boolean loadNext() {
		String path;
		int index;
		synchronized (Bimp.drr) {
			// max at or past the list size means every picked path has been handled.
			if (Bimp.max >= Bimp.drr.size()) {
				return false;
			}
			index = Bimp.max;
			path = Bimp.drr.get(index);
		}
		Bitmap bitmap = null;
		try {
			// A failed read leaves bitmap null; it is still stored below and max still advances,
			// so the picture is not retried and shows the empty placeholder.
			bitmap = Bimp.revitionImageSize(path);
			FileUtils.saveBitmap(bitmap, fileName(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
		synchronized (Bimp.drr) {
			// The list may have changed meanwhile (a picture deleted, the post dropped).
			if (Bimp.max == index && index < Bimp.drr.size() && path.equals(Bimp.drr.get(index))) {
				Bimp.bmp.add(bitmap);
				Bimp.max++;
			}
		}
		return true;
	}

	/** The file name of path without its extension, as the upload builds it. */
	private static String fileName(String path) {
		// Example: "/sd/DCIM/a.b.jpg" gives "a.b.jpg" and then "a.b"; a path with no slash gives
		// lastIndexOf -1, so the whole string is kept.
		String name = path.substring(path.lastIndexOf("/") + 1);
		int dot = name.lastIndexOf(".");
		return dot >= 0 ? name.substring(0, dot) : name;
	}

	@Override
	public int getCount() {
		int size = Bimp.drr.size();
		// With 3 picked and a maximum above 3 the count is 4, the last cell being the add button;
		// once the maximum is reached there is no add cell.
		return size < Constant.GRIDVIEW_MAX_SIZE ? size + 1 : size;
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.drr.size() ? Bimp.drr.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item_act_add_img, parent, false);
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.item_grida_image);
		// The add cell sits at index drr.size(), which never occurs once the grid is full, because
		// the count then equals that size.
		if (position == Bimp.drr.size()) {
			image.setImageResource(R.drawable.roominfo_add_btn);
		} else if (position < Bimp.bmp.size() && Bimp.bmp.get(position) != null) {
			image.setImageBitmap(Bimp.bmp.get(position));
		} else {
			// Not reduced yet, or not readable.
			image.setImageResource(R.drawable.empty_photo);
		}
		return convertView;
	}
}
