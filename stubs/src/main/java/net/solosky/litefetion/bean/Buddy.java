/*
 * Stand-in for the LiteFetion client's buddy bean (used as a type only).
 */
package net.solosky.litefetion.bean;

public class Buddy {

	private int userId;

	public Buddy(int userId) {
		this.userId = userId;
	}

	public String toString() {
		return "Buddy " + userId;
	}
}
