/*
 * One chat message: sender, recipient, body and creation time in milliseconds.
 */
package com.pelvelio.db;

public class RecordMsg {
	public String nickFrom = null;
	public String nickTo = null;
	public String msgBody = null;
	public long msgTime  = System.currentTimeMillis();	
}
