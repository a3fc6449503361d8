// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process: receives the events it was registered for with EMChatManager.registerEventListener, on the
// SDK's worker thread.
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
