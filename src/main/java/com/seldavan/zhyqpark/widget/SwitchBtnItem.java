/*
 * A row with a title and two images that stand for the on and off states: the open image is
 * visible when checked, and the close image otherwise. Only the XML (two-argument) constructor
 * reads the title and both images from the SwitchBtn attributes. clickSwitch flips the state,
 * swaps the images and notifies the listener. setOpenAndClose sets the images and the state
 * without notifying anyone. setChecked changes only the flag, so the images can disagree with it
 * until one of the other two is called.
 */
package com.seldavan.zhyqpark.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;

public class SwitchBtnItem extends RelativeLayout {

    private TextView mContentView;
    private ImageView mOpenImage;
    private ImageView mCloseImage;
    private onToggleListener onToggleListener;
    private static final String TAG = SwitchBtnItem.class.getSimpleName();
    private boolean isChecked = false;

    public SwitchBtnItem(Context context) {
        super(context);
        initView(context);
    }

    public SwitchBtnItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitchBtn);
        String content = a.getString(R.styleable.SwitchBtn_content);
        // -1 is returned when the attribute is not set.
        int img_open_Id = a.getResourceId(R.styleable.SwitchBtn_open_img, -1);
        int img_close_Id = a.getResourceId(R.styleable.SwitchBtn_close_img, -1);
        mContentView.setText(content);
        mOpenImage.setImageResource(img_open_Id);
        mCloseImage.setImageResource(img_close_Id);
        // Recycled after all reads, because a TypedArray must not be used once it is returned.
        a.recycle();
    }

    public SwitchBtnItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setOnToggleListener(onToggleListener onToggleListener) {
        this.onToggleListener = onToggleListener;
    }

    public interface onToggleListener {
        public void onOpen();

        public void onClose();
    }

    /**
     * Changes only the flag; the visible images stay as they were.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    /**
     * 初始化控件
     */
    private void initView(Context context) {
        View.inflate(context, R.layout.view_text_slipbtn_item, this);
        mContentView = (TextView) findViewById(R.id.tv_title);
        mOpenImage = (ImageView) findViewById(R.id.iv_open);
        mCloseImage = (ImageView) findViewById(R.id.iv_close);
    }

    /**
     * For example, an unchecked item becomes checked, shows the open image and calls onOpen. The
     * listener is optional.
     */
    public void clickSwitch() {
        isChecked = !isChecked;
        if (isChecked) {
            mOpenImage.setVisibility(View.VISIBLE);
            mCloseImage.setVisibility(View.GONE);
            if (onToggleListener != null) {
                onToggleListener.onOpen();
            }
        } else {
            mOpenImage.setVisibility(View.GONE);
            mCloseImage.setVisibility(View.VISIBLE);
            if (onToggleListener != null) {
                onToggleListener.onClose();
            }
        }

    }

    /**
     * Updates the images and the flag but never calls the listener.
     */
    public void setOpenAndClose(boolean flag) {
        if (flag) {
            mOpenImage.setVisibility(View.VISIBLE);
            mCloseImage.setVisibility(View.GONE);
        } else {
            mOpenImage.setVisibility(View.GONE);
            mCloseImage.setVisibility(View.VISIBLE);
        }
        this.isChecked = flag;

    }

}
