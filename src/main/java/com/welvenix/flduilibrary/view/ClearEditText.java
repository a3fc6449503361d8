/*
 * Shows a clear icon in the right compound-drawable slot only while the field has focus and holds
 * text, and empties the text when a touch is released over that icon. The icon's visibility is
 * recomputed in two places, the text watcher added in init and onFocusChanged, so a change in
 * either condition updates it. onTouchEvent treats a non-null right drawable as meaning the icon
 * is shown.
 */
package com.welvenix.flduilibrary.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.seldavan.zhyqpark.R;

/**
 * 右边带清除按钮的输入框：有焦点且有文字时显示按钮，点按钮清空文字。
 * 清除按钮用布局里的drawableRight，没有时用search_clear。
 */
public class ClearEditText extends EditText {
	/**
	 * Kept even while the icon is hidden, because hiding empties the right slot and the drawable
	 * is put back from here.
	 */
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		super(context);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// Index 2 is the right drawable; it is read before setClearIconVisible(false) removes it.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.search_clear);
		}
		// setCompoundDrawables uses the drawable's bounds as they are, so they are set here once
		// to the intrinsic size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
		// 自己的监听单独加，调用者加的TextWatcher照常收到变化
		super.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, typing into a focused empty field shows the icon, and setText("")
				// from onTouchEvent hides it again.
				setClearIconVisible(hasFocus() && s.length() > 0);
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			// The icon sits just inside the right padding. With width 500, paddingRight 20 and a
			// 40 px icon, a lift with x between 440 and 480 clears the text.
			int right = getWidth() - getPaddingRight();
			boolean touchable = event.getX() > right - mClearDrawable.getBounds().width()
					&& event.getX() < right;
			if (touchable) {
				setText("");
			}
		}
		// The event still goes to super, so the usual touch handling runs after the text is
		// cleared.
		return super.onTouchEvent(event);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
	}
}
