/*
 * Holds the fields of one message record as strings.
 */
package com.pelvelio.db;

public class SSCMsg {
	public String msgId;
	public String medType;
	public String msgLen;
	public String callerNum;
	public String isAgent;
	public String commond; //坐席命令
	public String commondTxt;
	public String calledNum;
}
