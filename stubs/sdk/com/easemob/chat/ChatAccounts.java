// Replacement for the EaseMob 2.x chat SDK (com.easemob.*): the chat server's accounts, kept in the process.
// The app's backend provisions them (sign-up, password changes) and reads the contacts (the friends), as a
// real backend does through the chat server's REST API; createAccountOnServer and login use the same store.
// Plain Java, so that the backend replacement can call it outside Android too.
package com.easemob.chat;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class ChatAccounts {

	/** user name -> password */
	static final Map<String, String> ACCOUNTS = Collections.synchronizedMap(new HashMap<String, String>());

	private ChatAccounts() {
	}

	/** Creates the account, or sets its password when it exists. */
	public static void provision(String username, String password) {
		ACCOUNTS.put(username, password);
	}

	/** The user's contacts: the requests he or they accepted, less the contacts deleted since. */
	public static Set<String> contacts(String username) {
		synchronized (ChatServer.LOCK) {
			Set<String> contacts = ChatServer.contacts.get(username);
			return contacts == null ? new LinkedHashSet<String>() : new LinkedHashSet<String>(contacts);
		}
	}
}
