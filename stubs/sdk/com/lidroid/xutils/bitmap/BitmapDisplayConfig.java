// Replacement for xUtils 2 (com.lidroid.xutils): the display settings handed to BitmapLoadCallBack.onLoadCompleted;
// the app sets none, so BitmapUtils always passes its default (empty) configuration.
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {

    public BitmapDisplayConfig() {
    }
}
