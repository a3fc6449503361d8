// Stand-in for Fresco's SimpleDraweeView (com.facebook.*; the real one needs Android-only native libraries): an
// ImageView that loads the image of setImageURI or of its controller's request into itself through the xUtils
// BitmapUtils replacement (worker thread, shown on the main thread).
package com.facebook.drawee.view;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.lidroid.xutils.BitmapUtils;

public class SimpleDraweeView extends ImageView {

    private PipelineDraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** A null URI shows no image (a load still under way for this view is dropped). */
    @Override
    public void setImageURI(Uri uri) {
        if (uri == null) {
            setImageDrawable(null);
        }
        new BitmapUtils(getContext()).display(this, uri != null ? uri.toString() : null);
    }

    /** A resource replaces the image: a load still under way for this view is dropped. */
    @Override
    public void setImageResource(int resId) {
        new BitmapUtils(getContext()).display(this, null);
        super.setImageResource(resId);
    }

    public PipelineDraweeController getController() {
        return controller;
    }

    public void setController(PipelineDraweeController controller) {
        this.controller = controller;
        Uri uri = controller != null && controller.getImageRequest() != null
                ? controller.getImageRequest().getSourceUri() : null;
        new BitmapUtils(getContext()).display(this, uri != null ? uri.toString() : null);
    }
}
