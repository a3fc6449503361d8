/*
 * A horizontally scrolling adapter view that creates item views only for the visible window and
 * recycles the rest. Touch goes through a GestureDetector: a drag changes mScrollX and a fling
 * starts the Scroller, and both request layout. onLayout then clamps the scroll, drops children
 * that have left the window, asks the adapter for those that have entered it, and places them side
 * by side. Positions are kept in content coordinates: mFirstPosition and mFirstLeft mark the first
 * child, and each later child starts where the one before it ends. The row's end, mMaxX, is only
 * known once the last item has been laid out.
 */
package com.seldavan.zhyqpark.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * A list that lays its items out in a row from left to right and scrolls sideways (drag and
 * fling). Only the items on screen are views; views that leave the screen are handed back to
 * the adapter as convertView. A tap on an item calls the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	/** How far the row is scrolled: content x of the left edge of the view. */
	private int mScrollX;
	/** The largest mScrollX, known once the last item has been laid out. */
	private int mMaxX = Integer.MAX_VALUE;
	/** Adapter position of the first child. */
	private int mFirstPosition;
	/** Content x of the left edge of the first child. */
	private int mFirstLeft;
	/**
	 * Set by the observer's onChanged. The next onLayout then rebuilds every child while keeping
	 * mScrollX.
	 */
	private boolean mDataChanged;
	/**
	 * Detached item views waiting to be passed to the adapter as convertView; one pool is shared
	 * by all positions.
	 */
	private final LinkedList<View> mRecycled = new LinkedList<View>();
	private Scroller mScroller;
	private GestureDetector mGesture;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Only sets a flag; the rebuild waits for the next onLayout, so several changes in one
			// frame cost one rebuild.
			mDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			// Unlike onChanged, invalidated data also drops the scroll position.
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A touch stops any running fling, so the row stays under the finger.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// Keeps a scrolling parent, such as a vertical list, from taking over the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				// distanceX is the old x minus the new x, so dragging left is positive and
				// increases mScrollX. Clamping waits for onLayout.
				mScrollX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The velocity is negated because a leftward fling, whose velocityX is negative,
				// must increase mScrollX. The bound is mMaxX, which is still Integer.MAX_VALUE
				// while the row's end is unknown.
				mScroller.fling(mScrollX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Child hit rects and the event's x and y are both in this view's coordinates. The
				// child index plus mFirstPosition gives the adapter position, so the third child
				// with mFirstPosition 7 is position 9.
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			// Stops the old adapter from triggering layouts on this view.
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// A new adapter starts at the left end, and the previous adapter's pooled views are
		// dropped.
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** Back to the start of the row with no item views. */
	private void reset() {
		// The InLayout variants keep these removals from requesting another layout from inside
		// onLayout.
		removeAllViewsInLayout();
		mRecycled.clear();
		mScrollX = 0;
		// The end is unknown again, so the row may have any length until it is filled up to its
		// last item.
		mMaxX = Integer.MAX_VALUE;
		mFirstPosition = 0;
		mFirstLeft = 0;
		mScroller.forceFinished(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// An exact height keeps the parent's size. Otherwise the height is item 0's, measured
		// unbounded and capped by an AT_MOST limit: an 80px item with 4px padding on each side
		// under AT_MOST 60 measures 60.
		if (heightMode != MeasureSpec.EXACTLY && mAdapter != null && mAdapter.getCount() > 0) {
			// As high as the first item.
			View child = mAdapter.getView(0, mRecycled.poll(), this);
			measureItem(child, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			// The measured view goes into the pool, so the first fill can reuse it.
			mRecycled.offer(child);
			setMeasuredDimension(getMeasuredWidth(), height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// Rebuild the views at the same scroll position.
			mDataChanged = false;
			// reset clears mScrollX, so it is saved and restored. Children are then made from
			// position 0 up to the window, and the next layout drops those to its left.
			int scrollX = mScrollX;
			reset();
			mScrollX = scrollX;
		}
		// A running fling advances one step per layout; the post at the end asks for the next
		// step.
		if (mScroller.computeScrollOffset()) {
			mScrollX = mScroller.getCurrX();
		}
		// Clamps to 0..mMaxX, where mMaxX may still be Integer.MAX_VALUE.
		mScrollX = Math.max(0, Math.min(mScrollX, mMaxX));

		removeInvisibleChildren();
		fillRow();
		// Filling may have found the end of the row.
		if (mScrollX > mMaxX) {
			// Example: a fling asks for 900 but the row turns out to end at 700. The scroll is
			// pulled back to 700, the fling is stopped, and the window is rebuilt for 700.
			mScrollX = mMaxX;
			mScroller.forceFinished(true);
			removeInvisibleChildren();
			fillRow();
		}
		positionChildren();

		// Posted, so the next fling step runs in a later layout pass.
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private int rowWidth() {
		// Width left for items inside the padding.
		return getWidth() - getPaddingLeft() - getPaddingRight();
	}

	private void removeInvisibleChildren() {
		View child = getChildAt(0);
		// Drops children whose right edge is at or left of the window's left edge, moving
		// mFirstLeft and mFirstPosition past each one. With mFirstLeft 0, children 100 wide and
		// mScrollX 150, one child is dropped and mFirstLeft becomes 100.
		while (child != null && mFirstLeft + child.getMeasuredWidth() <= mScrollX) {
			mFirstLeft += child.getMeasuredWidth();
			mFirstPosition++;
			mRecycled.offer(child);
			removeViewInLayout(child);
			child = getChildAt(0);
		}
		// Content x of the last child's right edge, summed from measured widths.
		int right = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		child = getChildAt(getChildCount() - 1);
		// Then drops children whose left edge is at or past the window's right edge, mScrollX +
		// rowWidth.
		while (child != null && right - child.getMeasuredWidth() >= mScrollX + rowWidth()) {
			right -= child.getMeasuredWidth();
			mRecycled.offer(child);
			removeViewInLayout(child);
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void fillRow() {
		int count = mAdapter.getCount();
		if (mFirstPosition >= count) {
			// The data shrank below the scroll position: start again.
			removeAllViewsInLayout();
			mFirstPosition = 0;
			mFirstLeft = 0;
			mScrollX = 0;
			mMaxX = Integer.MAX_VALUE;
		}
		// Leftwards.
		while (mFirstLeft > mScrollX && mFirstPosition > 0) {
			// Inserted at index 0 and measured first; mFirstLeft then moves back by its width, so
			// the children stay side by side without gaps.
			View child = obtainChild(mFirstPosition - 1, 0);
			mFirstPosition--;
			mFirstLeft -= child.getMeasuredWidth();
		}
		// Rightwards.
		int right = mFirstLeft;
		for (int i = 0; i < getChildCount(); i++) {
			right += getChildAt(i).getMeasuredWidth();
		}
		int next = mFirstPosition + getChildCount();
		// Adds children at the end until the window's right edge is covered or the adapter runs
		// out of items.
		while (right < mScrollX + rowWidth() && next < count) {
			View child = obtainChild(next, -1);
			right += child.getMeasuredWidth();
			next++;
		}
		if (next >= count) {
			// Once the last item is placed, mMaxX is the scroll that puts its right edge at the
			// view's right edge. Items totalling 700 in a 300-wide row give 400; a row narrower
			// than the view gives 0.
			mMaxX = Math.max(0, right - rowWidth());
		}
	}

	/** The view of position from the adapter, measured and added at index (-1: at the end). */
	private View obtainChild(int position, int index) {
		// Takes any pooled view as convertView, or null when the pool is empty.
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Views without params get wrap-content width and full height.
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// The true argument keeps adding during onLayout from scheduling a new layout.
		addViewInLayout(child, index, params, true);
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// The height is forced to the view's inner height unless the item's params give a fixed
		// one; the width is the item's own.
		measureItem(child, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		return child;
	}

	private void measureItem(View child, int heightSpec) {
		ViewGroup.LayoutParams params = child.getLayoutParams();
		// Only a positive params.width is used exactly. MATCH_PARENT and WRAP_CONTENT, both
		// negative, are measured unbounded.
		int widthSpec = params != null && params.width > 0
				? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		if (params != null && params.height > 0) {
			heightSpec = MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY);
		}
		child.measure(widthSpec, heightSpec);
	}

	private void positionChildren() {
		// Screen x is content x minus the scroll, plus padding. With mFirstLeft 100, mScrollX 150
		// and no padding, the first child starts at -50.
		int left = getPaddingLeft() + mFirstLeft - mScrollX;
		int top = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(left, top, left + width, top + child.getMeasuredHeight());
			left += width;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Children get the event first, for their pressed state and clicks. The detector always
		// sees it too, and the event counts as handled if either took it.
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
