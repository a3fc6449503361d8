/*
 * Shows a full-screen popup anchored below a header view that offers three "add" choices and
 * passes each tap to an OnChooseListener. Building the object inflates the layout, sets the popup
 * up and shows it at once, so the caller does not call a show method. Tapping a choice only calls
 * the listener and leaves the popup open; tapping the root container dismisses it.
 */
package com.seldavan.zhyqpark.activity.setting;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldavan.zhyqpark.R;

public class AddAlbumPopupWindows extends PopupWindow {
    /**
     * Assigned by casting the constructor's Context, so the popup can only be created from a
     * MyAlbumActivity; any other Context throws ClassCastException.
     */
    private MyAlbumActivity mActivity;
    TextView tv_add_pic, tv_add_video, tv_add_album;
    LinearLayout ll_main;

    /**
     * Receives the three choices; onClick calls it without a null check, so it must be non-null.
     */
    public OnChooseListener chooseListener;

    public interface OnChooseListener {

        void addPic();

        void addVideo();

        void addAlbum();
    }

    public AddAlbumPopupWindows(Context mContext, View headerView,
                                OnChooseListener chooseListener) {
        super();
        // The cast runs before anything else, so a wrong Context fails before the layout is
        // inflated.
        mActivity = (MyAlbumActivity) mContext;
        this.chooseListener = chooseListener;

        View view = View.inflate(mContext, R.layout.layout_popuwindow_add_album,
                null);
        tv_add_pic = (TextView) view.findViewById(R.id.tv_add_pic);
        tv_add_video = (TextView) view.findViewById(R.id.tv_add_video);
        tv_add_album = (TextView) view.findViewById(R.id.tv_add_album);
        ll_main = (LinearLayout) view.findViewById(R.id.ll_main);

        this.setAnimationStyle(R.style.AddAlbumDialogAnimation);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        // A non-null background drawable is set so that, together with setOutsideTouchable and
        // setFocusable, touches outside the popup and the back key can dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.setContentView(view);

        // 显示PopupWindow
        this.showAsDropDown(headerView);
        // The popup is shown inside the constructor, before the click listeners are attached.
        // Clicks are delivered on the same UI thread only after the constructor returns, so no tap
        // can arrive without a listener.
        this.update();

        tv_add_pic.setOnClickListener(new MyOnClickListener());
        tv_add_video.setOnClickListener(new MyOnClickListener());
        tv_add_album.setOnClickListener(new MyOnClickListener());
        // The popup fills the screen, so a tap that misses the three options lands on this
        // container, and that tap closes the popup.
        ll_main.setOnClickListener(new MyOnClickListener());

    }

    /**
     * Dispatches by view id. Only the container case calls dismiss(), so whatever the choices lead
     * to is left to the listener.
     */
    class MyOnClickListener implements View.OnClickListener {


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_add_pic:
                    chooseListener.addPic();
                    break;
                case R.id.tv_add_video:
                    chooseListener.addVideo();
                    break;
                case R.id.tv_add_album:
                    chooseListener.addAlbum();
                    break;
                case R.id.ll_main:
                    dismiss();
                    break;

                default:
                    break;
            }
        }

    }
}
