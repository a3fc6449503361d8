/*
 * Builds the whole face picker once, in the constructor, and afterwards only reacts to page swipes
 * and cell taps. initViews finds or adds the pager and the dot row, makes one grid page and one
 * dot for each PAGE_SIZE faces, and hands the finished pages to a PagerAdapter that only attaches
 * and detaches them. Each page's FaceAdapter and its click listener share the page's first index
 * and face count, so cell position maps to overall face index first + position. The listener is
 * read only when a cell is tapped, so it may be set after construction.
 */
package com.seldavan.zhyqpark.emoji;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.seldavan.zhyqpark.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The face panel: pages of faces in the ViewPager vPager of the given container (made and added
 * to the container when it has none), with a row of page dots in msg_face_index_view. Each page
 * holds PAGE_SIZE faces and, in its last cell, a delete key. A tapped face is handed to the
 * listener as its code showing the picture (see MsgFaceUtils); the delete key calls
 * onFaceDeleted.
 */
public class SelectFaceHelper {

	/** Faces on one page; the cell after them is the delete key. */
	private static final int PAGE_SIZE = 20;

	private Context context;
	private View toolView;
	private ViewPager faceViewPager;
	private LinearLayout faceIndexView;
	/**
	 * One per page, in page order; onPageSelected highlights the entry at the shown index.
	 */
	private List<ImageView> dots = new ArrayList<ImageView>();
	/**
	 * May stay null; taps are then ignored.
	 */
	private OnFaceOprateListener mOnFaceOprateListener;

	/**
	 * toolView must be a ViewGroup that takes LinearLayout params whenever it lacks vPager or
	 * msg_face_index_view, because the missing views are added to it.
	 */
	public SelectFaceHelper(Context context, View toolView) {
		this.context = context;
		this.toolView = toolView;
		initViews();
	}

	public void setFaceOpreateListener(OnFaceOprateListener listener) {
		mOnFaceOprateListener = listener;
	}

	private void initViews() {
		faceViewPager = (ViewPager) toolView.findViewById(R.id.vPager);
		faceIndexView = (LinearLayout) toolView.findViewById(R.id.msg_face_index_view);
		float density = context.getResources().getDisplayMetrics().density;
		if (faceViewPager == null) {
			faceViewPager = new ViewPager(context);
			// Giving the new views the layout ids means a later lookup on toolView, such as
			// another helper made on it, finds and reuses them instead of adding more.
			faceViewPager.setId(R.id.vPager);
			((ViewGroup) toolView).addView(faceViewPager, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (150 * density)));
		}
		if (faceIndexView == null) {
			faceIndexView = new LinearLayout(context);
			faceIndexView.setId(R.id.msg_face_index_view);
			faceIndexView.setGravity(android.view.Gravity.CENTER);
			((ViewGroup) toolView).addView(faceIndexView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, (int) (20 * density)));
		}

		// Rounds up: 198 faces give (198 + 19) / 20 = 10 pages, and the last page holds 18.
		int pageCount = (MsgFaceUtils.FACE_IDS.length + PAGE_SIZE - 1) / PAGE_SIZE;
		final List<View> pages = new ArrayList<View>();
		LayoutInflater inflater = LayoutInflater.from(context);
		// Clears dots left in a reused row, so there is exactly one dot per page.
		faceIndexView.removeAllViews();
		int dotMargin = (int) (4 * density);
		for (int i = 0; i < pageCount; i++) {
			pages.add(createPage(inflater, i));
			ImageView dot = new ImageView(context);
			// The pager starts on page 0, so the first dot begins highlighted.
			dot.setImageResource(i == 0 ? R.drawable.icon_jw_face_index_prs : R.drawable.icon_jw_face_index_nor);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = dotMargin;
			lp.rightMargin = dotMargin;
			faceIndexView.addView(dot, lp);
			dots.add(dot);
		}

		// pages is built in full beforehand and never changes, so the page count is fixed.
		faceViewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the page view itself, so identity is the match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The kept page view is attached again each time; destroyItem detaches it first,
				// so it never has two parents.
				View page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		faceViewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Redraws every dot so that only the one at position stays highlighted.
				for (int i = 0; i < dots.size(); i++) {
					dots.get(i).setImageResource(i == position ? R.drawable.icon_jw_face_index_prs
							: R.drawable.icon_jw_face_index_nor);
				}
			}
		});
	}

	/** Page page of the faces, a grid of PAGE_SIZE face cells and the delete key. */
	private View createPage(LayoutInflater inflater, final int page) {
		GridView gridView = (GridView) inflater.inflate(R.layout.msg_face_gridview, null);
		// first is the overall index of the page's first face, and faces is how many remain; page
		// 9 gives first 180 and min(20, 198 - 180) = 18.
		final int first = page * PAGE_SIZE;
		final int faces = Math.min(PAGE_SIZE, MsgFaceUtils.FACE_IDS.length - first);
		gridView.setAdapter(new FaceAdapter(first, faces));
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mOnFaceOprateListener == null) {
					return;
				}
				// Cell 20 is the delete key on every page, even a short one; cells between the
				// faces and 20, such as 18 and 19 on the last page, are empty and ignored.
				if (position == PAGE_SIZE) {
					mOnFaceOprateListener.onFaceDeleted();
				} else if (position < faces) {
					// Page 2, cell 3 gives face 43.
					mOnFaceOprateListener.onFaceSelected(MsgFaceUtils.getFaceSpan(context, first + position));
				}
			}
		});
		return gridView;
	}

	/** Cells of one page: faces from first, empty cells up to PAGE_SIZE, then the delete key. */
	private class FaceAdapter extends BaseAdapter {
		private int first;
		private int faces;

		FaceAdapter(int first, int faces) {
			this.first = first;
			this.faces = faces;
		}

		@Override
		public int getCount() {
			// Always PAGE_SIZE + 1 cells, so the delete key sits in the same last cell on every
			// page.
			return PAGE_SIZE + 1;
		}

		@Override
		public Object getItem(int position) {
			// null for empty cells and for the delete key.
			return position < faces ? MsgFaceUtils.getFaceCode(first + position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses the recycled cell view when the grid passes one.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.face_item, parent, false);
			}
			ImageView faceIv = (ImageView) convertView.findViewById(R.id.face_iv);
			if (position == PAGE_SIZE) {
				faceIv.setImageResource(R.drawable.face_delete_select);
			} else if (position < faces) {
				faceIv.setImageResource(MsgFaceUtils.FACE_IDS[first + position]);
			} else {
				// A recycled cell may still show a face, so empty cells clear their picture.
				faceIv.setImageDrawable(null);
			}
			return convertView;
		}
	}

	public interface OnFaceOprateListener {
		void onFaceSelected(SpannableString spanEmojiStr);

		void onFaceDeleted();
	}
}
