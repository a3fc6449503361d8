// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process: the answer of an asynchronous call. The SDK calls it on its own worker thread.
package com.easemob;

public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
