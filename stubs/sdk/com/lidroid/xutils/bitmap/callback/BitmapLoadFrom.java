// Replacement for xUtils 2 (com.lidroid.xutils): where BitmapUtils got a bitmap from, handed to
// BitmapLoadCallBack.onLoadCompleted: its in-memory cache or the URI itself (network, file or content).
package com.lidroid.xutils.bitmap.callback;

public enum BitmapLoadFrom {
    MEMORY_CACHE, URI
}
