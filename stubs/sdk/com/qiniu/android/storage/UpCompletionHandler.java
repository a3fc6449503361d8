// Replacement for the Qiniu upload SDK (com.qiniu.android): called on the main thread when UploadManager.put ends,
// with the key given to put, the outcome and the JSON the server answered (null if it answered no JSON object).
package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

public interface UpCompletionHandler {

    void complete(String key, ResponseInfo info, JSONObject response);
}
