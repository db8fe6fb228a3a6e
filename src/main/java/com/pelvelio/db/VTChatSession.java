/*
 * Row object for the VT_ChatSession table: the public fields hold column values, and the static
 * SKIP_select and SKIP_delete strings are completed with a caller's condition into the inherited
 * SKIP_selectSql and SKIP_deleteSql. The no-argument constructor nulls or zeroes every field.
 */
package com.pelvelio.db;

import java.sql.Timestamp;
import java.util.ArrayList;

public class VTChatSession extends BaseLogData {
	public Timestamp inboundTime;
	public Timestamp endTime;
	public String MYD;
	public String MYD2;
	public String colineNo;
	public String cusType;
	public String area;
	public String businessAgent2;
	public String businessAgent1;
	public String businessType1;
	public String businessType2;
	public Timestamp IMRBeginTime;
	public Timestamp BotBeginTime;
	public int agentAnsCount;
	public int BotTalkCount;
	public Timestamp CSRBeginTime;
	public String sessionID;
	public String sgName;
	public Timestamp ringBeginTime;
	public Timestamp chatBeginTime;
	public Timestamp hangUpTime;
	public String ip;
	public String agentId;
	public String agentName;
	public String cusName;
	public int queuePeriod;
	public int businessPerd;
	public int solvePerd;
	public String fileName;
	public String cookie;
	public String endType;
	public String phoneNum;
	public int fileSize;

	/**
	 * Stores ret as the inherited SKIP_retValue, then passes this object to DAOTools.defultValue;
	 * any exception from that call propagates.
	 */
	public VTChatSession(ArrayList<VTChatSession> ret) throws Exception {
		super.SKIP_retValue = ret;
		DAOTools.defultValue(this);
	}

	public VTChatSession() {
		inboundTime = null;
		endTime = null;
		MYD = null;
		MYD2 = null;
		colineNo = null;
		cusType = null;
		area = null;
		businessAgent2 = null;
		businessAgent1 = null;
		businessType1 = null;
		businessType2 = null;
		IMRBeginTime = null;
		BotBeginTime = null;
		agentAnsCount = 0;
		BotTalkCount = 0;
		CSRBeginTime = null;
		sessionID = null;
		sgName = null;
		ringBeginTime = null;
		chatBeginTime = null;
		hangUpTime = null;
		ip = null;
		agentId = null;
		agentName = null;
		cusName = null;
		queuePeriod = 0;
		businessPerd = 0;
		solvePerd = 0;
		fileName = null;
		cookie = null;
		endType = null;
		phoneNum = null;
		fileSize = 0;
	}

	/**
	 * The condition follows the table name with no separator, so it needs a leading space, e.g. "
	 * WHERE sessionID='a1'"; SKIP_delete already ends in one.
	 */
	public void setSelectSql(String condition) {
		SKIP_selectSql = SKIP_select + condition;
	}

	public void setDeleteSql(String condition) {
		SKIP_deleteSql = SKIP_delete + condition;
	}

	@Override
	public String toString() {
		return null;
	}
	/**
	 * Selects 29 columns; cookie, endType, phoneNum and fileSize are not among them.
	 */
	public static String SKIP_select = "SELECT inboundTime,endTime,MYD,MYD2,colineNo,cusType,`area`,businessAgent2,businessAgent1,businessType1,businessType2,IMRBeginTime,BotBeginTime,"
			+ "agentAnsCount,BotTalkCount,CSRBeginTime,sessionID,sgName,ringBeginTime,chatBeginTime,"
			+ "hangUpTime,ip,agentId,agentName,cusName,queuePeriod,businessPerd,solvePerd,fileName FROM VT_ChatSession";
	public static String SKIP_delete = "delete from VT_ChatSession ";
}
