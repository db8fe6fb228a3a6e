/*
 * Stand-in for the LiteFetion client (net.solosky.litefetion.LiteFetion): only the members
 * db/TXInfo calls. It prints what it would send.
 */
package net.solosky.litefetion;

import net.solosky.litefetion.bean.Buddy;

public class LiteFetion {

	public LiteFetion() {
	}

	public Buddy getBuddyByUserId(int userId) {
		return new Buddy(userId);
	}

	public void sendMessage(Buddy buddy, String message, boolean isSms) {
		System.out.println("LiteFetion stand-in send to " + buddy + ": " + message);
	}
}
