// Replacement for xUtils 2 (com.lidroid.xutils): callbacks of HttpUtils.send/download, all called on the main
// thread: onStart, onLoading while the body arrives (only when its length is known), then onSuccess or onFailure.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

    public void onStart() {
    }

    public void onLoading(long total, long current, boolean isUploading) {
    }

    public abstract void onSuccess(ResponseInfo<T> responseInfo);

    public abstract void onFailure(HttpException error, String msg);

    /** Called when a request is cancelled; the app has no way to cancel one, so it is never called here. */
    public void onCancelled() {
    }
}
