// Replacement for the Qiniu upload SDK (com.qiniu.android): the outcome of UploadManager.put. statusCode is the
// HTTP status of the upload answer (200 on success, -1 when no answer came), error is null on success, else the
// server's "error" message or the I/O exception's message.
package com.qiniu.android.http;

public final class ResponseInfo {

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    /** Whether the file was stored: the upload answered 200 without an error. */
    public boolean isOK() {
        return statusCode == 200 && error == null;
    }

    @Override
    public String toString() {
        return "{ResponseInfo: statusCode:" + statusCode + ", error:" + error + "}";
    }
}
