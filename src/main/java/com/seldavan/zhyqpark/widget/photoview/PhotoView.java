/*
 * An ImageView that draws its picture through a matrix made of two parts. baseMatrix fits the
 * picture, centred, in the view; suppMatrix holds the user's zoom and pan. Pinches and double taps
 * go through zoomTo, while drags move suppMatrix directly. Both end in applyMatrix, which corrects
 * suppMatrix to keep the picture on screen and then sets base followed by supp as the image
 * matrix. A new picture or a size change rebuilds baseMatrix and resets the zoom.
 */
package com.seldavan.zhyqpark.widget.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that fits its picture in the middle and lets the user zoom it: pinch to zoom
 * between 1x and MAX_SCALE, drag to move a zoomed picture, double tap to zoom in to
 * DOUBLE_TAP_SCALE at the tap or back to 1x.
 */
public class PhotoView extends ImageView {

	/**
	 * The upper bound used by zoomTo; the lower bound is 1, the fitted size.
	 */
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** Fits the picture in the view. */
	private Matrix baseMatrix;
	/** The user's zoom and move on top of baseMatrix. */
	private Matrix suppMatrix;
	/**
	 * A reused scratch matrix holding the combined base-then-supp matrix passed to setImageMatrix.
	 */
	private Matrix drawMatrix;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		baseMatrix = new Matrix();
		suppMatrix = new Matrix();
		drawMatrix = new Matrix();
		// The MATRIX scale type makes ImageView draw with the matrix given to setImageMatrix.
		super.setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				// Each step's factor multiplies the current scale, so the zoom builds up over the
				// pinch; zoomTo clamps the result.
				zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At 1x the picture fits, so drags are ignored; applyMatrix would centre it again
				// anyway.
				if (getScale() > 1f) {
					suppMatrix.postTranslate(-distanceX, -distanceY);
					applyMatrix();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Below 2x, a double tap zooms to 2x around the tap; at 2x or more it returns to
				// 1x, so from 2.5x it goes to 1x.
				zoomTo(getScale() < DOUBLE_TAP_SCALE ? DOUBLE_TAP_SCALE : 1f, e.getX(), e.getY());
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// A single tap becomes an ordinary click for the view's OnClickListener.
				return performClick();
			}
		});
		updateBaseMatrix();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no picture, the view behaves as a plain ImageView.
		if (getDrawable() == null) {
			return super.onTouchEvent(event);
		}
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// Both detectors see every event, and consuming every event keeps the rest of the gesture
		// coming to this view.
		return true;
	}

	/** The user's zoom, 1 when the picture just fits. */
	public float getScale() {
		float[] values = new float[9];
		suppMatrix.getValues(values);
		// The x scale is the whole zoom, because zoomTo scales both axes equally and nothing
		// rotates.
		return values[Matrix.MSCALE_X];
	}

	private void zoomTo(float scale, float focusX, float focusY) {
		// Clamps, then scales by the ratio to the current zoom around the focus. At 1.5x, asking
		// for 4x clamps to 3 and applies a factor of 2.
		scale = Math.max(1f, Math.min(MAX_SCALE, scale));
		float factor = scale / getScale();
		suppMatrix.postScale(factor, factor, focusX, focusY);
		applyMatrix();
	}

	/** Fits the picture in the middle of the view and drops the user's zoom. */
	private void updateBaseMatrix() {
		// The ImageView constructor sets the picture of the layout before the matrices exist;
		// the constructor calls this again once they do.
		if (baseMatrix == null) {
			return;
		}
		// Both are reset, so a new picture or size always starts at the fitted view.
		baseMatrix.reset();
		suppMatrix.reset();
		Drawable drawable = getDrawable();
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Until the view has been laid out and the picture has a size, baseMatrix stays the
		// identity.
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
				&& viewWidth > 0 && viewHeight > 0) {
			// CENTER keeps the aspect ratio. A 2000x1000 picture in a 1000x1000 view is scaled by
			// 0.5 to 1000x500 and moved 250 down.
			baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
					new RectF(0, 0, viewWidth, viewHeight), Matrix.ScaleToFit.CENTER);
		}
		applyMatrix();
	}

	/** Keeps the picture on screen (centred where it is smaller than the view) and shows it. */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
			drawMatrix.set(baseMatrix);
			drawMatrix.postConcat(suppMatrix);
			RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			// The picture's bounds as they would be drawn now, in view coordinates.
			drawMatrix.mapRect(rect);
			int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
			int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
			// The correction goes into suppMatrix, so it carries over into the next gesture.
			suppMatrix.postTranslate(correction(rect.left, rect.right, viewWidth),
					correction(rect.top, rect.bottom, viewHeight));
		}
		// Recomputed after the correction. For a picture with no size, it is simply base then
		// supp.
		drawMatrix.set(baseMatrix);
		drawMatrix.postConcat(suppMatrix);
		setImageMatrix(drawMatrix);
	}

	/** The move that centres [start, end] in [0, size] when shorter, else closes gaps at the edges. */
	private static float correction(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			// Shorter than the view: length 500 starting at 100 in a 1000 view moves by 250 - 100
			// = 150, which centres it.
			return (size - length) / 2 - start;
		}
		// Longer than the view: a gap on the left (start 40) moves it 40 left, and a gap on the
		// right moves it right.
		if (start > 0) {
			return -start;
		}
		if (end < size) {
			return size - end;
		}
		return 0;
	}
}
