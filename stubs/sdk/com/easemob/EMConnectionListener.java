// Replacement for the EaseMob 2.x chat SDK (com.easemob.*), which keeps the chat server's state in the
// process: told when the chat connection is up (after login, or at once when added while logged in) or
// lost (error -1023: account removed, -1014: the account logged in on another device).
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
