package com.lx.app.app;

/**
 * Flags shared between screens.
 */
public class Common {

	/** Set when a chat message arrives, cleared when the chat history screen shows the list. */
	public static boolean NOTICE_CHAT_CHANGE = false;
}
