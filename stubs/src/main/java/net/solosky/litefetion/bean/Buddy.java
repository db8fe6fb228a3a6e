/*
 * Stand-in for the LiteFetion client's buddy bean: a Fetion user id.
 */
package net.solosky.litefetion.bean;

public class Buddy {

	private int userId;

	public Buddy(int userId) {
		this.userId = userId;
	}

	public int getUserId() {
		return userId;
	}
}
