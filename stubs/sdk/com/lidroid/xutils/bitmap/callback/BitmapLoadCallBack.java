// Replacement for xUtils 2 (com.lidroid.xutils): what BitmapUtils.display calls on the main thread instead of
// setting the image itself: onLoadCompleted with the decoded bitmap, or onLoadFailed (drawable is null: the app
// configures no failure drawable).
package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

public abstract class BitmapLoadCallBack<T extends View> {

    public abstract void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
            BitmapLoadFrom from);

    public abstract void onLoadFailed(T container, String uri, Drawable drawable);
}
