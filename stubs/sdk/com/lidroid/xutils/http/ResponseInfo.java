// Replacement for xUtils 2 (com.lidroid.xutils): the answer handed to RequestCallBack.onSuccess; result is the
// response body as a string (send) or the written file (download).
package com.lidroid.xutils.http;

public final class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
