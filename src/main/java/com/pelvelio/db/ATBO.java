/*
 * Answers customer chat questions from a full-text question-and-answer table and records
 * chat-session data, all through static methods that build SQL strings and run them with DAOTools
 * against the ZDesk and z3000_ext sources. refreshIMR and loadIMR cache an XML document of IVR
 * tree and event rows in IMR, and refreshPageConf fills pageConfMap from Z_ClientWinCfg; both
 * caches are shared static state. talkToBot and talkToBotWX segment the question with IKProfess,
 * map tokens through Main.simpWordMap, rank MATCH ... AGAINST hits with ATUtility.sortBotRet and
 * return up to five answers, either as XML or as a text reply whose extra answers are numbered and
 * stored per openid. updateBot writes knowledge rows, and the save methods create or update
 * session fields keyed by colineNo.
 */
package com.pelvelio.db;

import com.pelvelio.log.LogUtil;
import com.pelvelio.servlet.Main;
import com.pelvelio.tools.ATParseEncoding;
import com.pelvelio.tools.ATUtility;
import com.pelvelio.tools.TTDAO;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wltea.analyzer.sample.IKProfess;

/**
 * All members are static, so the class is used without instances and its caches are shared by
 * every caller.
 */
public class ATBO {
	/**
	 * Cached IVR document built by refreshIMR; null means not built yet. loadIMR rebuilds only
	 * while this is null, so once set it keeps the flow chosen by that build, whatever flow_name
	 * later loadIMR calls pass, until refreshIMR runs again.
	 */
	public static String IMR = null;	
	/**
	 * Returns the cached IVR document and builds it on the first call. A null or empty flow_name
	 * becomes "im", but the name only matters for that first build.
	 */
	public static String loadIMR(String flow_name) {
		if (flow_name == null || flow_name.length() == 0) {
			flow_name = "im";
		}
		if (IMR == null) {
				refreshIMR(flow_name);
		}
		return IMR;
	}
	
	/**
	 * Rebuilds and returns the IVR document: a datasets root holding the SA_IVR_TREE rows of
	 * flow_name, followed by the SA_IVR_EVENT rows of flow "im". The event query uses the fixed
	 * name "im" whatever flow_name is. If TTDAO throws, the exception propagates and IMR stays
	 * null, so the next loadIMR tries again.
	 */
	public static String refreshIMR(String flow_name) {
		if (flow_name == null || flow_name.length() == 0) {
			flow_name = "im";
		}
		// Clearing the cache makes the while condition true, so the body runs.
		IMR = null;
		// The body runs once: StringBuffer.toString never returns null, so IMR is non-null after
		// the first pass.
		while (IMR == null) {
			IMR = null;
			String sql = "";
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
			sb.append("<datasets>");
			// flow_name passes through escapeSqlLiteral before it is quoted. The returned fragment
			// is appended as it is inside datasets; its length is read for the log, so it is
			// treated as non-null.
			String tableXml = TTDAO.queryIVRXml2("select * from `SA_IVR_TREE` a where a.`flow_name`='" + escapeSqlLiteral(flow_name)
					+ "'", "z3000", "SQL_TYPE_COMMON", "SA_IVR_TREE");
			LogUtil.debug("ZIM_GET_ALL_IMR SA_IVR_TREE length:" + tableXml.length(), SKIP_Logger);
			sb.append(tableXml);

			//ivr events
			tableXml = TTDAO.queryIVRXml2("select * from `SA_IVR_EVENT` a where a.`flow_name`='im'", "z3000", "SQL_TYPE_COMMON", "SA_IVR_EVENT");
			LogUtil.debug("ZIM_GET_ALL_IMR SA_IVR_TREE length:" + tableXml.length(), SKIP_Logger);
			sb.append(tableXml);
			// The result has the shape of an XML header, then datasets containing the tree
			// fragment followed by the event fragment.
			sb.append("</datasets>");
			IMR = sb.toString();
		}
		LogUtil.debug("IMR:"+IMR, SKIP_Logger);
		return IMR;
	}
	
	/**
	 * Client window settings, cwcCode to cwcValue, filled by refreshPageConf. A refresh only puts,
	 * so keys deleted from Z_ClientWinCfg keep their last value here; the concurrent map lets
	 * readers use it while a refresh writes.
	 */
	public static ConcurrentHashMap<String, String> pageConfMap = new ConcurrentHashMap();
	/**
	 * Copies the rows of Z_ClientWinCfg from ZDesk into pageConfMap and overwrites the values of
	 * keys that already exist.
	 */
	public static void refreshPageConf() {
		String sql = "SELECT cwcCode,cwcValue FROM Z_ClientWinCfg";
		ArrayList al = DAOTools.execSelectS(sql, "ZDesk");
		String key = null;
		String value = null;
		if (al.size() > 0) {
			for (int idx = 0; idx < al.size(); idx++) {
				Object [] row = (Object [])al.get(idx);
				String cwcCode = null;
				String cwcValue = null;
				// A row with either column null is skipped; String.valueOf would otherwise turn
				// the null into the text "null" and store it.
				if (row[0] != null && row[1] != null) {
					cwcCode = String.valueOf(row[0]);
					cwcValue = String.valueOf(row[1]);
					pageConfMap.put(cwcCode, cwcValue);
				}
			}
		}
		LogUtil.debug("refreshPageConf "+al.size(), SKIP_Logger);
	}
	
	/**
	 * Answers one question with an XML dataset: a ZBotAns table of at most five item elements,
	 * each carrying ans, desc, ansId, quesQ, preNode, type and the full-text score ww. Only tokens
	 * that map through Main.simpWordMap reach the SQL. As a side effect it logs the question and
	 * the chosen answers to VT_BotProcess, unless a row with the same cusAsk is found. Database
	 * exceptions propagate to the caller.
	 */
	public static String talkToBot(String cusContentOri) throws Exception {
		StringBuffer ret = new StringBuffer();
		//measure info
		StringBuffer recordSqlSb = new StringBuffer();
		// The insert is assembled piece by piece: cusAsk and sWords now, then the five
		// accumulators below in the order botAns, botWords, ww, matchCount, misCount, and an empty
		// speAns at the end.
		recordSqlSb.append("insert into VT_BotProcess(cusAsk,sWords,botAns,botWords,ww,matchCount,misCount,speAns)values(");
		StringBuffer answerSb = new StringBuffer();
		StringBuffer questionSb = new StringBuffer();
		StringBuffer wwSb = new StringBuffer();
		StringBuffer matchCountSb = new StringBuffer();
		StringBuffer misCountSb = new StringBuffer();
		// Each accumulator opens with a quote, and every chosen answer adds a value followed by
		// ##. The closing "'," appended later turns them into literals such as 'd1##d2##'; with no
		// answers they become ''.
		answerSb.append("'");
		questionSb.append("'");
		wwSb.append("'");
		matchCountSb.append("'");
		misCountSb.append("'");
		//end of measure info
		String cusContent = ATUtility.replaceAllXMLKeyWords3(cusContentOri);
		// The trimmed text is stored as cusAsk and is also the key checked at the end to decide
		// whether a VT_BotProcess row is written.
		String cusAsk = cusContent.trim();
		recordSqlSb.append("'");
		recordSqlSb.append(cusAsk);
		recordSqlSb.append("',");
		String cusContentSpe = "";
		
		//IK Analyzer word segmentation
		String keyWordsTmp = IKProfess.IKWords(cusContent, true);
		LogUtil.debug("content:"+cusContent + " qWordsTmp:"+keyWordsTmp, SKIP_Logger);
		// The segmented text is split on single spaces; runs of spaces yield empty tokens, which
		// are looked up like any other.
		String[] keyWords = keyWordsTmp.split(" ");
		
		String keyWordsSpe = "";
		HashMap wordsSpeMap = new HashMap();
		HashSet<String> wordsSpeSet = new HashSet();
		StringBuffer splitWordsSb = new StringBuffer();
		for (int i = 0; i < keyWords.length; i++) {
			// Tokens equal to "br" are dropped before lookup and logging.
			if (keyWords[i].equals("br")) {
				continue;
			}
			splitWordsSb.append(keyWords[i]);
			splitWordsSb.append(" is content :");
			splitWordsSb.append(Main.simpWordMap.containsKey(keyWords[i]));
			splitWordsSb.append(" ");
			// Only tokens found in Main.simpWordMap count, and unmapped tokens are ignored. A
			// question with no mapped token leaves keyWordsSpe empty, so the queries below search
			// AGAINST ('').
			if (keyWords[i] != null
					&& Main.simpWordMap.containsKey(keyWords[i])) {
				String simpWord = Main.simpWordMap
						.get(keyWords[i]);
				
				// The set keeps each mapped word once: tokens "a", "b", "a" mapping to X, Y, X
				// give {X, Y}.
				wordsSpeSet.add(simpWord);
				cusContent = cusContent.replaceAll(keyWords[i],
						simpWord);
			}
		}
		LogUtil.debug("talkToBot split words " + splitWordsSb.toString(), SKIP_Logger);
		StringBuffer speDebugSb  = new StringBuffer();
		// keyWordsSpe becomes the mapped words, each preceded by a space, e.g. " X Y", in HashSet
		// iteration order, which is not fixed. wordsSpeMap holds the same words as keys and values
		// and is handed to sortBotRet with the query rows.
		Iterator<String> it = wordsSpeSet.iterator();
		while(it.hasNext()){
			String word = it.next();
			keyWordsSpe = keyWordsSpe + " " + word;
			wordsSpeMap.put(word, word);
			speDebugSb.append(word);
			speDebugSb.append(" ");
		}
		LogUtil.debug("ppWordTmp:" + speDebugSb.toString(), SKIP_Logger);
		// The sWords column gets the mapped words, leading space included.
		recordSqlSb.append("'");
		recordSqlSb.append(keyWordsSpe);
		recordSqlSb.append("',");
		String keyWordsSpell = ATUtility.converterToSpell(keyWordsSpe);
		
		String oneKeyWord = ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords3(keyWordsSpe),false);
		List<Object[]> alPA = null;
		List<Object[]> alP = null;
		// First pass: rows whose quesQ and key2 both match the mapped words in natural-language
		// full-text mode. ww is the quesQ relevance score; rows come ordered by score, then
		// treeName descending, capped at 50, and are then passed to sortBotRet.
		String sql = "select ans,`desc`,ansId,quesQ,type, MATCH(quesQ) AGAINST ('"+keyWordsSpe+"') as ww,key2,preNode,treeName FROM ZBotQAndAQ where MATCH(quesQ) AGAINST ('"+keyWordsSpe+"') and MATCH(key2) AGAINST ('"+keyWordsSpe+"') ORDER BY ww DESC, treeName DESC limit 50";
		ArrayList al = DAOTools.execSelectS(sql, "ZDesk");

		LogUtil.debug(sql, SKIP_Logger);
		boolean findMainA = false;
		String []kwstmp = keyWordsSpe.split(" ");
		int iRet = 0;
		ret.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		ret.append("<datasets>");
		ret.append("<table id=\"ZBotAns\">");
		// Answer texts already emitted. The same set goes to both sortBotRet calls and both loops,
		// so an answer text appears at most once in the reply across both passes.
		HashSet<String> hsAns = new HashSet();
		String questionStrTmp = null;
		String desc = null;
		String ansId = null;
		String preNode = null;
		String type = null;
		String key2 = null;
		AnsData ad = null;
		// The loop takes the AnsData entries in the order sortBotRet returns them. matchCount and
		// misCount are only logged and recorded; the choice below depends on ww, the null checks
		// and hsAns.
		ArrayList alAd = ATUtility.sortBotRet(al, wordsSpeMap, hsAns);
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < alAd.size(); i++){
			ad = (AnsData)alAd.get(i);
			sb.append("i:");
			sb.append(i);
			sb.append(" ");
			sb.append(ad.matchCount);
			sb.append(" ");
			sb.append(ad.misCount);
			sb.append(" ");
			sb.append(ad.ww);
			sb.append(" ");
			sb.append(ad.desc);
			sb.append("\r\n");
			// An entry is skipped when ans or quesQ is null, when its answer text was already
			// used, or when its score is zero or negative.
			if (ad.ans == null || ad.quesQ == null || hsAns.contains(ad.ans) || ad.ww <= 0) {
				continue;				
			}
			// At most five items are emitted; entries after the fifth are still walked, but only
			// for the debug log.
			if (iRet < 5) {
				iRet++;
				hsAns.add(ad.ans);
				ret.append("<item ");
				ret.append("ans=\"");
				if (ad.ans != null) {
					ret.append(ad.ans);
				}
				ret.append("\" ");
				
				ret.append("desc=\"");
				if (ad.desc != null) {
					ret.append(ad.desc);
				}
				ret.append("\" ");
				
				ret.append("ansId=\"");
				if (ad.ansId != null) {
					ret.append(ad.ansId);
				}
				ret.append("\" ");
				
				ret.append("quesQ=\"");
				if (ad.quesQ != null) {
					ret.append(ad.quesQ);
				}
				ret.append("\" ");
				
				ret.append("preNode=\"");
				if (ad.preNode != null) {
					ret.append(ad.preNode);
				}
				ret.append("\" ");
				
				// The first emitted item is marked MAIN in place of its stored type, and later
				// items carry their own type. iRet was already incremented, so 1 means first.
				if (iRet == 1) {
					ret.append("type=\"MAIN\" ");
				} else {
					ret.append("type=\"");
					if (ad.type != null) {
						ret.append(ad.type);
					}
					ret.append("\" ");
				}
				
				ret.append("ww=\"");
				if (String.valueOf(ad.ww) != null) {
					ret.append(String.valueOf(ad.ww));
				}
				ret.append("\" ");
				ret.append("/>");
				// In this pass botWords gets key2, five pipes and quesQ for each answer; the
				// fallback pass appends quesQ alone.
				questionSb.append(ad.key2);
				questionSb.append("|||||");
				questionSb.append(ad.quesQ);
				questionSb.append("##");
				answerSb.append(ad.desc);
				answerSb.append("##");
				wwSb.append(ad.ww);
				wwSb.append("##");
				matchCountSb.append(ad.matchCount);
				matchCountSb.append("##");
				misCountSb.append(ad.misCount);
				misCountSb.append("##");
				
			}
		}
		LogUtil.debug(sb.toString(), SKIP_Logger);
		boolean needFindP = false;
		// Fallback when the first pass gave fewer than five items: the key2 condition is dropped
		// and 25 rows are read. iRet and hsAns carry over, so the total stays at five and
		// first-pass answers are not repeated; e.g. 2 first-pass items leave room for 3 more.
		if (iRet < 5) {
			sql = "select ans,`desc`,ansId,quesQ,type, MATCH(quesQ) AGAINST ('"+keyWordsSpe+"')  as ww,key2,preNode,treeName FROM ZBotQAndAQ where MATCH(quesQ) AGAINST ('"+keyWordsSpe+"')  ORDER BY ww DESC, treeName DESC  limit 25";
			
			al = DAOTools.execSelectS(sql, "ZDesk");
			LogUtil.debug(sql, SKIP_Logger);
			// The second ranking gets the same word map and the answer set as the first pass left
			// it.
			alAd = ATUtility.sortBotRet(al, wordsSpeMap, hsAns);
			sb.setLength(0);
			for(int i = 0; i < alAd.size(); i++){
				ad = (AnsData)alAd.get(i);
				sb.append("i:");
				sb.append(i);
				sb.append(" ");
				sb.append(ad.matchCount);
				sb.append(" ");
				sb.append(ad.misCount);
				sb.append(" ");
				sb.append(ad.desc);
				sb.append("\r\n");
				if (ad.ans == null || ad.quesQ == null || hsAns.contains(ad.ans) || ad.ww <= 0) {
					continue;				
				}
				if (iRet < 5) {
					iRet++;
					hsAns.add(ad.ans);
					ret.append("<item ");
					ret.append("ans=\"");
					if (ad.ans != null) {
						ret.append(ad.ans);
					}
					ret.append("\" ");
					
					ret.append("desc=\"");
					if (ad.desc != null) {
						ret.append(ad.desc);
					}
					ret.append("\" ");
					
					ret.append("ansId=\"");
					if (ad.ansId != null) {
						ret.append(ad.ansId);
					}
					ret.append("\" ");
					
					ret.append("quesQ=\"");
					if (ad.quesQ != null) {
						ret.append(ad.quesQ);
					}
					ret.append("\" ");
					
					ret.append("preNode=\"");
					if (ad.preNode != null) {
						ret.append(ad.preNode);
					}
					ret.append("\" ");
					
					// MAIN lands here only when the first pass emitted nothing.
					if (iRet == 1) {
						ret.append("type=\"MAIN\" ");
					} else {
						ret.append("type=\"");
						if (ad.type != null) {
							ret.append(ad.type);
						}
						ret.append("\" ");
					}
					ret.append("ww=\"");
					if (String.valueOf(ad.ww) != null) {
						ret.append(String.valueOf(ad.ww));
					}
					ret.append("\" ");
					ret.append("/>");
					questionSb.append(ad.quesQ);
					questionSb.append("##");
					answerSb.append(ad.desc);
					answerSb.append("##");
					wwSb.append(ad.ww);
					wwSb.append("##");
					matchCountSb.append(ad.matchCount);
					matchCountSb.append("##");
					misCountSb.append(ad.misCount);
					misCountSb.append("##");
					
				}
			}
		}
		
		// Closing the accumulators gives a values list shaped like ('q',' X
		// Y','d1##d2##','k|||||q1##k|||||q2##','3.2##1.5##','2##1##','0##1##','').
		recordSqlSb.append(answerSb.toString());
		recordSqlSb.append("',");
		recordSqlSb.append(questionSb.toString());
		recordSqlSb.append("',");
		recordSqlSb.append(wwSb.toString());
		recordSqlSb.append("',");
		recordSqlSb.append(matchCountSb.toString());
		recordSqlSb.append("',");
		recordSqlSb.append(misCountSb.toString());
		// speAns is always written as an empty string.
		recordSqlSb.append("','')");
		
		//save the result
		sql = "select id,cusAsk from VT_BotProcess where cusAsk='"+cusAsk+"'";
		al = DAOTools.execSelectS(sql, "ZDesk");
		LogUtil.debug(sql +"  "+al.size(), SKIP_Logger);
		if(al.size() == 0){
			ArrayList alrec = new ArrayList();
			alrec.add(recordSqlSb.toString());
			LogUtil.debug(recordSqlSb.toString(), SKIP_Logger);
			DAOTools.execBatchS(alrec, "z3000_ext");
		}
		

		// With no match the reply is the XML header with an empty ZBotAns table.
		ret.append("</table>");
		ret.append("</datasets>");
		return ret.toString();
	}
	
	/**
	 * Plain-text form of talkToBot for a conversation identified by openId. A message equal to a
	 * menu number stored for that openId is answered at once from ZBotQAndAM. Otherwise it matches
	 * like talkToBot: the best answer is shown in full, up to four more are listed as numbered
	 * titles, and each number is saved in ZBotQAndAM so the user can reply with it. Numbers
	 * continue per openId and restart at 1 once they would reach 97.
	 */
	public static String talkToBotWX(String cusContentOri,String openId) throws Exception {
		LogUtil.debug("talkToBotWX : " +openId +" cusMsg:"+cusContentOri+" ", SKIP_Logger);
		StringBuffer ret = new StringBuffer();
		// The raw message, before any XML conversion, is compared with botId as a quoted string,
		// so "3" finds the menu entry stored under number 3.
		String sql = "select botAns,botDesc from ZBotQAndAM where openid='"+escapeSqlLiteral(openId)+"' and botId='"+escapeSqlLiteral(cusContentOri)+"' ";
		ArrayList menuRows = null;
		menuRows = DAOTools.execSelectS(sql, "ZDesk");
		LogUtil.debug(sql, SKIP_Logger);
		for(int ei = 0; ei < menuRows.size(); ei++){
			Object []menuRow = (Object [])menuRows.get(ei);
			if (menuRow[0] != null && menuRow[1] != null) {
				String ans = String.valueOf(menuRow[0]);
				String quesQ = String.valueOf(menuRow[1]);
				// Rows where either text is empty are passed over. The first row with both filled
				// answers the message and ends the method, which skips matching and the
				// VT_BotProcess log.
				if (ans.length()  > 0 && quesQ.length() > 0) {
					ret.append("智能客服:");
					ret.append("\n");
					ret.append(quesQ);
					ret.append(":");
					ret.append("\n");
					ret.append(ans);
					ret.append("\n");
					
					return ret.toString();
				}
			}
		}
		
		
		
		
		//measure info
		StringBuffer recordSqlSb = new StringBuffer();
		// Same VT_BotProcess record as in talkToBot, filled the same way.
		recordSqlSb.append("insert into VT_BotProcess(cusAsk,sWords,botAns,botWords,ww,matchCount,misCount,speAns)values(");
		StringBuffer answerSb = new StringBuffer();
		StringBuffer questionSb = new StringBuffer();
		StringBuffer wwSb = new StringBuffer();
		StringBuffer matchCountSb = new StringBuffer();
		StringBuffer misCountSb = new StringBuffer();
		answerSb.append("'");
		questionSb.append("'");
		wwSb.append("'");
		matchCountSb.append("'");
		misCountSb.append("'");
		//end of measure info
		String cusContent = ATUtility.replaceAllXMLKeyWords3(cusContentOri);
		String cusAsk = cusContent.trim();
		recordSqlSb.append("'");
		recordSqlSb.append(cusAsk);
		recordSqlSb.append("',");
		String cusContentSpe = "";
		
		//IK Analyzer word segmentation
		String keyWordsTmp = IKProfess.IKWords(cusContent, true);
		LogUtil.debug("content:"+cusContent + " qWordsTmp:"+keyWordsTmp, SKIP_Logger);
		String[] keyWords = keyWordsTmp.split(" ");
		
		String keyWordsSpe = "";
		HashMap wordsSpeMap = new HashMap();
		HashSet<String> wordsSpeSet = new HashSet();
		for (int i = 0; i < keyWords.length; i++) {
			if (keyWords[i].equals("br")) {
				continue;
			}
			LogUtil.debug(keyWords[i] + " talkToBot split words " + Main.simpWordMap.containsKey(keyWords[i]),SKIP_Logger);
			if (keyWords[i] != null
					&& Main.simpWordMap.containsKey(keyWords[i])) {
				String simpWord = Main.simpWordMap
						.get(keyWords[i]);
				wordsSpeSet.add(simpWord);
				cusContent = cusContent.replaceAll(keyWords[i],
						simpWord);
			}
		}
		Iterator<String> it = wordsSpeSet.iterator();
		while(it.hasNext()){
			String word = it.next();
			keyWordsSpe = keyWordsSpe + " " + word;
			wordsSpeMap.put(word, word);
			LogUtil.debug("ppWordTmp:"+word, SKIP_Logger);
		}
		recordSqlSb.append("'");
		recordSqlSb.append(keyWordsSpe);
		recordSqlSb.append("',");
		String keyWordsSpell = ATUtility.converterToSpell(keyWordsSpe);
		
		String oneKeyWord = ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords3(keyWordsSpe),false);
		LogUtil.debug("oneKeyWord:"+oneKeyWord, SKIP_Logger);
		List<Object[]> alPA = null;
		List<Object[]> alP = null;
		ArrayList al = null;
		// A failure of the first query is logged rather than thrown, and al then stays null and is
		// passed as null to sortBotRet below. An Error is caught as well, and only its message is
		// logged.
		try {
			LogUtil.debug("talkToBotWX 1", SKIP_Logger);
			sql = "select ans,`desc`,ansId,quesQ,type, MATCH(quesQ) AGAINST ('"+keyWordsSpe+"') as ww,key2,preNode,treeName FROM ZBotQAndAQ where MATCH(quesQ) AGAINST ('"+keyWordsSpe+"') and MATCH(key2) AGAINST ('"+keyWordsSpe+"') ORDER BY ww DESC, treeName DESC limit 50";
			LogUtil.debug("talkToBotWX 3", SKIP_Logger);
			al = DAOTools.execSelectS(sql, "ZDesk");
			LogUtil.debug("talkToBotWX 2", SKIP_Logger);
			LogUtil.debug(sql, SKIP_Logger);
		} catch (Exception ee) {
			LogUtil.error(ee, SKIP_Logger);
		} catch (Error ee) {
			LogUtil.error(ee.getMessage(), SKIP_Logger);
		}

		boolean findMainA = false;
		String []kwstmp = keyWordsSpe.split(" ");
		int iRet = 0;
		HashSet<String> hsAns = new HashSet();
		String questionStrTmp = null;
		String desc = null;
		String ansId = null;
		String preNode = null;
		String type = null;
		String key2 = null;
		AnsData ad = null;
		ArrayList alAd = ATUtility.sortBotRet(al, wordsSpeMap, hsAns);
		int iAmIdStart = 1;
		// max(botId) returns one row, holding null when the openId has no menu rows; numbering
		// then starts at 1.
		ArrayList alQAndAM = DAOTools.execSelectS("select max(botId) from ZBotQAndAM where openid='"+escapeSqlLiteral(openId)+"'","ZDesk" );
		
		for(int ai = 0; ai < alQAndAM.size(); ai++){
			Object []row = (Object [])alQAndAM.get(ai);
			if (row[0] != null) {
				try {
					// The next free number is the stored maximum plus one, e.g. 7 gives 8. A value
					// that does not parse as an integer is ignored and leaves the start at 1.
					iAmIdStart = Integer.parseInt(String.valueOf(row[0]));
					if (iAmIdStart > 0) {
						iAmIdStart++;
						break;
					}
				} catch (Exception e) {
					
				}
			}
		}
		// A stored maximum of zero or less also restarts numbering at 1.
		if (iAmIdStart <=0) {
			iAmIdStart = 1;
		}
		// When the next number would be 97 or more, all menu rows of this openId are deleted and
		// numbering restarts. One reply uses at most four numbers and starts at 96 or below, so
		// the numbers shown stay within two digits, e.g. 96 to 99.
		if (iAmIdStart >= 97) {
			sql = "delete from ZBotQAndAM where openid='"+escapeSqlLiteral(openId)+"'";
			DAOTools.execUpdateS(sql, "ZDesk");
			iAmIdStart = 1;
		}
		// Insert statements for the numbered entries, run after the reply is built. The list's
		// size also tells whether a numbered line has been written yet, which decides where the
		// prompt line goes.
		ArrayList alExecM = new ArrayList();
		for(int i = 0; i < alAd.size(); i++){
			ad = (AnsData)alAd.get(i);
			LogUtil.debug("sort ret: i:"+i+" "+ad.matchCount+" "+ad.misCount+" desc:"+ad.desc+" ww:"+ad.ww, SKIP_Logger);
			if (ad.ans == null || ad.quesQ == null || hsAns.contains(ad.ans) || ad.ww <= 0) {
				continue;				
			}
			if (iRet < 5) {
				hsAns.add(ad.ans);
				// The first accepted entry is shown in full, desc then ans, under a fixed header
				// line; it gets no number and no ZBotQAndAM row. Here iRet grows at the end of the
				// block, unlike in talkToBot, so 0 means first.
				if (iRet == 0) {
					ret.append("智能客服:");
					ret.append("\n");
					ret.append(ad.desc);
					ret.append(":");
					ret.append("\n");
					if (ad.ans != null) {
						ret.append(ad.ans);
					}
					ret.append("\n");
				} else {
					// The prompt line is written once, just before the first numbered entry.
					if (alExecM.size() == 0) {
						ret.append("欲了解相关内容，请回复如下数字:");
						ret.append("\n");
					}
					ret.append(iAmIdStart+". ");
					ret.append(ad.desc);
					ret.append("\n");
					// Each numbered entry saves its answer and title under the number shown, so a
					// later message with that number is answered by the lookup at the start of
					// this method.
					alExecM.add("insert into ZBotQAndAM (botAns,botDesc,openid,botId) values('"+escapeSqlLiteral(ad.ans)+"','"+escapeSqlLiteral(ad.desc)+"','"+escapeSqlLiteral(openId)+"',"+iAmIdStart+")");
					iAmIdStart++;
				}
				
				questionSb.append(ad.key2);
				questionSb.append("|||||");
				questionSb.append(ad.quesQ);
				questionSb.append("##");
				answerSb.append(ad.desc);
				answerSb.append("##");
				wwSb.append(ad.ww);
				wwSb.append("##");
				matchCountSb.append(ad.matchCount);
				matchCountSb.append("##");
				misCountSb.append(ad.misCount);
				misCountSb.append("##");
				iRet++;
			}
		}
		LogUtil.debug(ret.toString(), SKIP_Logger);
		boolean needFindP = false;
		// Same fallback as in talkToBot; numbering and the prompt carry on from the first pass.
		if (iRet < 5) {
			sql = "select ans,`desc`,ansId,quesQ,type, MATCH(quesQ) AGAINST ('"+keyWordsSpe+"')  as ww,key2,preNode,treeName FROM ZBotQAndAQ where MATCH(quesQ) AGAINST ('"+keyWordsSpe+"')  ORDER BY ww DESC, treeName DESC  limit 25";
			
			al = DAOTools.execSelectS(sql, "ZDesk");
			LogUtil.debug(sql, SKIP_Logger);
			alAd = ATUtility.sortBotRet(al, wordsSpeMap, hsAns);
			for(int i = 0; i < alAd.size(); i++){
				ad = (AnsData)alAd.get(i);
				LogUtil.debug("sort ret: i:"+i+" "+ad.matchCount+" "+ad.misCount+" desc:"+ad.desc, SKIP_Logger);
				if (ad.ans == null || ad.quesQ == null || hsAns.contains(ad.ans) || ad.ww <= 0) {
					continue;				
				}
				if (iRet < 5) {
					hsAns.add(ad.ans);
					if (iRet == 0) {
						ret.append("智能客服:");
						ret.append("\n");
						ret.append(ad.desc);
						ret.append(":");
						ret.append("\n");
						if (ad.ans != null) {
							ret.append(ad.ans);
						}
						ret.append("\n");
					} else {
						if (alExecM.size() == 0) {
							ret.append("欲了解相关内容，请回复如下数字:");
							ret.append("\n");
						}
						ret.append(iAmIdStart+". ");
						ret.append(ad.desc);
						ret.append("\n");
						alExecM.add("insert into ZBotQAndAM (botAns,botDesc,openid,botId) values('"+escapeSqlLiteral(ad.ans)+"','"+escapeSqlLiteral(ad.desc)+"','"+escapeSqlLiteral(openId)+"',"+iAmIdStart+")");
						iAmIdStart++;
					}
					
					questionSb.append(ad.quesQ);
					questionSb.append("##");
					answerSb.append(ad.desc);
					answerSb.append("##");
					wwSb.append(ad.ww);
					wwSb.append("##");
					matchCountSb.append(ad.matchCount);
					matchCountSb.append("##");
					misCountSb.append(ad.misCount);
					misCountSb.append("##");
					iRet++;
				}
			}
		}
		LogUtil.debug(openId + " alExecM size:" +alExecM.size(), SKIP_Logger);
		// The menu rows are written after both passes, and the batch is called even when the list
		// is empty.
		DAOTools.execBatchS(alExecM, "ZDesk",false);
		
		recordSqlSb.append(answerSb.toString());
		recordSqlSb.append("',");
		recordSqlSb.append(questionSb.toString());
		recordSqlSb.append("',");
		recordSqlSb.append(wwSb.toString());
		recordSqlSb.append("',");
		recordSqlSb.append(matchCountSb.toString());
		recordSqlSb.append("',");
		recordSqlSb.append(misCountSb.toString());
		recordSqlSb.append("','')");
		
		
		//save the result
		sql = "select id,cusAsk from VT_BotProcess where cusAsk='"+cusAsk+"'";
		al = DAOTools.execSelectS(sql, "ZDesk");
		LogUtil.debug(sql +"  "+al.size(), SKIP_Logger);
		if(al.size() == 0){
			ArrayList alrec = new ArrayList();
			alrec.add(recordSqlSb.toString());
			LogUtil.debug(recordSqlSb.toString(), SKIP_Logger);
			DAOTools.execBatchS(alrec, "z3000_ext");
		}
		

		// An empty string means no menu number and no match was found.
		return ret.toString();
	}
	
	/**
	 * Adds a question and answer to ZBotQAndAQ, or rewrites the row whose id is idOri, plus up to
	 * two ZBotQAndAP rows holding spelled forms of the question. qstOri is stored as desc and,
	 * once segmented by IKProfess, as quesQ; ansOri is stored as ans. Every call draws a new
	 * ansId, so an update moves the row to a new ansId, and its old type Q spelling rows are
	 * deleted first.
	 */
	public static void updateBot(String ansOri,String idOri,String qstOri) throws Exception {
		String retCharset=ConfInfo.proerties.getProperty("Report_charset");
		if(retCharset==null || retCharset.length()==0){
			retCharset="GBK";
		}
		String charset=retCharset;
		if(charset==null) charset="GBK";
		String simpleChinese = "gbk";
		// Encoding to GBK and decoding again leaves characters that GBK can represent unchanged
		// and turns the rest into question marks. A null ansOri or qstOri throws here, before the
		// empty check below.
		String ansOriDs = new String(ansOri.getBytes("gbk"), simpleChinese);
		String qstOriDs = new String(qstOri.getBytes("gbk"), simpleChinese);
		LogUtil.debug("ZIM_UPDATE_ROBOT ans:"+ansOriDs + "id:"+idOri+" desc:"+qstOriDs, SKIP_Logger);
		// An empty answer or question returns without writing anything.
		if (ansOriDs == null || ansOriDs.length() <= 0 || qstOriDs == null || qstOriDs.length() <= 0) {
			return;
		}
		ArrayList execList = new ArrayList();
		String ansTmp = ansOriDs;
		String descTmp = qstOriDs;
		// The segmented question is what full-text matching searches: it goes into quesQ in both
		// cases and into key2 on insert, while an update sets key2 to ''.
		String questionTmp = IKProfess.IKWords(descTmp, true);
		
		// Two spelled forms are made, the getOneWordStr output and converterToSpell of that
		// output; each becomes its own ZBotQAndAP row when non-empty.
		String questionStrTmpSpellOne = ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords3(descTmp),false);
		String questionStrTmpSpell = null;
		try {
			questionStrTmpSpell = ATUtility.converterToSpell(questionStrTmpSpellOne);
		} catch (Exception ee) {
			LogUtil.error("converterToSpell Exc "+questionTmp, SKIP_Logger);
			LogUtil.error(ee, SKIP_Logger);
			// A conversion failure is logged, and only that spelling row is left out; the rest of
			// the write goes ahead.
			questionStrTmpSpell = "";
		}
		String kindStr = null;
		String sql = null;
		// A new ansId is drawn on every call, offset by 100000 from ATUtility.getQAndANo(), e.g.
		// 42 gives 100042.
		int ansaIdInt = ATUtility.getQAndANo()+100000;
		String ansaId = String.valueOf(ansaIdInt);
		// When segmentation yields nothing, execList stays empty and no row is added or changed.
		if((questionTmp != null && questionTmp.length() > 0) ){
			if(idOri == null || idOri.length() == 0){
				sql = "INSERT INTO `ZBotQAndAQ` (key2,type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('"+ATUtility.replaceAllXMLKeyWords3(questionTmp)+"','Q','"+ATUtility.replaceAllXMLKeyWords3(questionTmp)+"',"+ansaId+",'"+ATUtility.replaceAllXMLKeyWords3(descTmp)+"','"+ATUtility.replaceAllXMLKeyWords3(ansTmp)+"','','','')";
				execList.add(sql);
			}else{
				// the spelling rows (type Q) go, and are written anew under the new ansId below, as for a new entry
				Connection con = DAOTools.getConnectionOutS("ZDesk");
				try {
					// The subquery reads the row's current ansId, so this delete has to run before
					// the UPDATE in execList replaces it. It runs at once on its own connection,
					// outside the later batch.
					PreparedStatement ps = con.prepareStatement("DELETE FROM ZBotQAndAP where type='Q' and ansId=(select ansId from ZBotQAndAQ where `id`=?)");
					ps.setString(1, idOri);
					ps.executeUpdate();
					ps.close();
				} finally {
					DAOTools.releaseConnectionOutS("ZDesk", con);
				}
				// The update keeps the row id but replaces quesQ, ans, desc and ansId and clears
				// key2. The id passes through escapeSqlLiteral, while the texts pass through
				// replaceAllXMLKeyWords3.
				sql="UPDATE ZBotQAndAQ set key2='' , type='Q' , quesQ='"+ATUtility.replaceAllXMLKeyWords3(questionTmp)+"',ansId="+ansaId+",ans='"+ATUtility.replaceAllXMLKeyWords3(ansTmp)+"',`desc`='"+ATUtility.replaceAllXMLKeyWords3(descTmp)+"' where `id`='"+escapeSqlLiteral(idOri)+"'";
				execList.add(sql);
			}
			// The spelling rows share the new ansId with the main row, which is what links them to
			// it.
			if(questionStrTmpSpell!=null&questionStrTmpSpell.length()>0){
				sql = "INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('Q','"+ATUtility.replaceAllXMLKeyWords3(questionStrTmpSpell)+"',"+ansaId+",'"+ATUtility.replaceAllXMLKeyWords3(descTmp)+"','"+ATUtility.replaceAllXMLKeyWords3(ansTmp)+"','','','')";
				execList.add(sql);
			}
			if(questionStrTmpSpellOne!=null&questionStrTmpSpellOne.length()>0){
				sql = "INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('Q','"+ATUtility.replaceAllXMLKeyWords3(questionStrTmpSpellOne)+"',"+ansaId+",'"+ATUtility.replaceAllXMLKeyWords3(descTmp)+"','"+ATUtility.replaceAllXMLKeyWords3(ansTmp)+"','','','')";
				execList.add(sql);
			}
		}
		LogUtil.debug("ZIM_UPDATE_ROBOT "+execList.size()+" sql:"+sql, SKIP_Logger);
		// The statements are passed in the order main insert or update first, then the spelling
		// rows.
		DAOTools.execBatchS(execList, "ZDesk");
	}
	
	/**
	 * Creates or updates the VT_ChatSession row for the chat given by the colineNo parameter. Text
	 * fields go through ATUtility.changeStrEncoding with the Report_charset setting, GBK when
	 * unset; times arrive as epoch milliseconds and are written as yyyy-MM-dd HH:mm:ss. An update
	 * sets only the fields that came with a value, keeps the earlier chat start and the later
	 * hang-up, and changes a rating only while it is unrated or pushed. Failures while saving are
	 * logged and not thrown.
	 */
	public static void saveSessionInfo(HttpServletRequest request) throws Exception {
		HashMap sgNameMap = (HashMap) ConfInfo.dynamicFields.get("sgNameMap");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String retCharset=ConfInfo.proerties.getProperty("Report_charset");
		if(retCharset==null || retCharset.length()==0){
			retCharset="GBK";
		}
		String charset=retCharset;
		if(charset==null) charset="GBK";
		String inCharset="UTF-8";
		String agentId = "";
		String agentName = "";
		String inboundTimeStr = "";
		String endTimeStr = "";
		String MYD = "";
		String MYD2 = "";
		String cusType = "";
		String area = "";
		String businessType1 = "";
		String businessType2 = "";
		String sgName = "";
		String businessAgent1 = "";
		String businessAgent2 = "";
		// Most parameters fall back to "" when missing, but endTime and the begin and hang-up
		// times stay null. Further down a null becomes the placeholder 0000-00-00 00:00:00
		// directly, while "" reaches the same placeholder through the failed parse.
		agentId = request.getParameter("agentId");
		if (agentId == null) agentId = "";
		agentName = request.getParameter("agentName");
		if (agentName == null) agentName = "";
		inboundTimeStr = request.getParameter("inboundTime");
		if (inboundTimeStr == null) inboundTimeStr = "";
		endTimeStr = request.getParameter("endTime");
		MYD = request.getParameter("MYD");
		if (MYD == null) MYD = "";
		// Only the descriptive texts, MYD through cusName, are re-encoded; ids, times, ip, cookie
		// and colineNo are used as received.
		MYD = ATUtility.changeStrEncoding(MYD, charset);
		MYD2 = request.getParameter("MYD2");
		if (MYD2 == null) MYD2 = "";
		MYD2 = ATUtility.changeStrEncoding(MYD2, charset);
		cusType = request.getParameter("cusType");
		if (cusType == null) cusType = "";
		cusType = ATUtility.changeStrEncoding(cusType, charset);
		area = request.getParameter("area");
		if (area == null) area = "";
		area = ATUtility.changeStrEncoding(area, charset);
		businessType1 = request.getParameter("businessType1");
		if (businessType1 == null) businessType1 = "";
		businessType1 = ATUtility.changeStrEncoding(businessType1, charset);
		businessType2 = request.getParameter("businessType2");
		if (businessType2 == null) businessType2 = "";
		businessType2 = ATUtility.changeStrEncoding(businessType2, charset);
		sgName = request.getParameter("sgName");
		if (sgName == null) sgName = "";
		sgName = ATUtility.changeStrEncoding(sgName, charset);
		businessAgent1 = request.getParameter("businessAgent1");
		if (businessAgent1 == null) businessAgent1 = "";
		businessAgent1 = ATUtility.changeStrEncoding(businessAgent1, charset);
		businessAgent2 = request.getParameter("businessAgent2");
		if (businessAgent2 == null) businessAgent2 = "";
		businessAgent2 = ATUtility.changeStrEncoding(businessAgent2, charset);
		String cusName = request.getParameter("cusName");
		if (cusName == null) cusName = "";
		cusName = ATUtility.changeStrEncoding(cusName, charset);
		LogUtil.debug("agentName:"+agentName+" businessType2:"+businessType2+" businessType1:"+businessType1+" area:"+area+" cusType:"+cusType+" MYD:"+MYD+" MYD2:"+MYD2, SKIP_Logger);
		LogUtil.debug("agentName:"+agentName+" businessType2:"+ATUtility.getStrEncoding(businessType2)+
				" businessType1:"+ATUtility.getStrEncoding(businessType1)+
				" area:"+ATUtility.getStrEncoding(area)+
				" cusType:"+ATUtility.getStrEncoding(cusType)+" MYD:"+ATUtility.getStrEncoding(MYD)+" MYD2:"+ATUtility.getStrEncoding(MYD2), SKIP_Logger);
		ATParseEncoding pc = new ATParseEncoding();
		LogUtil.debug("agentName:"+agentName+" businessType2:"+pc.getEncoding(businessType2.getBytes())+
				" businessType1:"+pc.getEncoding(businessType1.getBytes())+
				" area:"+pc.getEncoding(area.getBytes())+
				" cusType:"+pc.getEncoding(cusType.getBytes())+" MYD:"+pc.getEncoding(MYD.getBytes())+" MYD2:"+pc.getEncoding(MYD2.getBytes()), SKIP_Logger);
		String IMRBeginTimeStr = "";
		String BotBeginTimeStr = "";
		String BotTalkCountStr = "";
		String AgentAnsCountStr = "";
		String CSRBeginTimeStr = "";
		String sessionId = "";
		String ringBeginTimeStr = "";
		String chatBeginTimeStr = "";
		String hangUpTimeStr = "";
		String ip = "";
		String cookie = "";
		String colineNo = "";
		IMRBeginTimeStr = request.getParameter("IMRBeginTime");
		BotBeginTimeStr = request.getParameter("BotBeginTime");
		BotTalkCountStr = request.getParameter("BotTalkCount");
		if (BotTalkCountStr == null) BotTalkCountStr = "";
		AgentAnsCountStr = request.getParameter("agentAnsCount");
		if (AgentAnsCountStr == null) AgentAnsCountStr = "";
		CSRBeginTimeStr = request.getParameter("CSRBeginTime");
		sessionId = request.getParameter("sessionId");
		if (sessionId == null) sessionId = "";
		ringBeginTimeStr = request.getParameter("ringBeginTime");
		chatBeginTimeStr = request.getParameter("chatBeginTime");
		hangUpTimeStr = request.getParameter("hangUpTime");
		ip = request.getParameter("ip");
		if (ip == null) ip = "";
		cookie = request.getParameter("cookie");
		if (cookie == null) cookie = "";
		colineNo = request.getParameter("colineNo");
		if (colineNo == null) colineNo = "";
		
		String queuePeriod = request.getParameter("queuePeriod");
		// Missing period values default to "0", so an update always writes queuePeriod and
		// businessPerd.
		if(queuePeriod == null)queuePeriod = "0";
		String businessPerd = request.getParameter("businessPerd");
		if(businessPerd == null)businessPerd = "0";		
		String solvePerd = request.getParameter("solvePerd");
		if(solvePerd == null)solvePerd = "0";
		
		String  fileName = request.getParameter("fileName");
		if(fileName == null)fileName = "";
		String agentIdDS = "";
		String agentNameDS = "";
		String inboundTimeStrDS = "";
		String endTimeDS = "";
		String IMRBeginTimeDS = "";
		String BotBeginTimeDS = "";
		String BotTalkCountStrDS = "";
		String AgentAnsCountStrDS = "";
		String CSRBeginTimeDS = "";
		String sessionIdDS = "";
		String ringBeginTimeDS = "";
		String chatBeginTimeDS = "";
		String hangUpTimeDS = "";
		String ipDS = "";
		String cookieDS = "";
		String fileNameDS = "";
		String simpleChinese = "gbk";
		// Both branches read the same parameters, so the DS values are the same whether or not
		// agentId and agentName are set.
		if(agentId != null && agentId.length() > 0 && agentName != null && agentName.length() > 0){			
			agentIdDS = request.getParameter("agentId");
			if (agentIdDS == null) agentIdDS = "";
			agentNameDS = request.getParameter("agentName");
			if (agentNameDS == null) agentNameDS = "";
			inboundTimeStrDS = request.getParameter("inboundTime");
			if (inboundTimeStrDS == null) inboundTimeStrDS = "";
			endTimeDS = request.getParameter("endTime");
			IMRBeginTimeDS = request.getParameter("IMRBeginTime");
			BotBeginTimeDS = request.getParameter("BotBeginTime");
			BotTalkCountStrDS = request.getParameter("BotTalkCount");
			if (BotTalkCountStrDS == null) BotTalkCountStrDS = "";
			AgentAnsCountStrDS = request.getParameter("agentAnsCount");
			if (AgentAnsCountStrDS == null) AgentAnsCountStrDS = "";
			CSRBeginTimeDS = request.getParameter("CSRBeginTime");
			sessionIdDS = request.getParameter("sessionId");
			if (sessionIdDS == null) sessionIdDS = "";
			ringBeginTimeDS = request.getParameter("ringBeginTime");
			chatBeginTimeDS = request.getParameter("chatBeginTime");
			hangUpTimeDS = request.getParameter("hangUpTime");
			ipDS = request.getParameter("ip");
			if (ipDS == null) ipDS = "";
			cookieDS = request.getParameter("cookie");
			if (cookieDS == null) cookieDS = "";
			fileNameDS = request.getParameter("fileName");
			if (fileNameDS == null) fileNameDS = "";
		} else {
			agentIdDS = request.getParameter("agentId");
			if (agentIdDS == null) agentIdDS = "";
			agentNameDS = request.getParameter("agentName");
			if (agentNameDS == null) agentNameDS = "";
			inboundTimeStrDS = request.getParameter("inboundTime");
			if (inboundTimeStrDS == null) inboundTimeStrDS = "";
			endTimeDS = request.getParameter("endTime");
			IMRBeginTimeDS = request.getParameter("IMRBeginTime");
			BotBeginTimeDS = request.getParameter("BotBeginTime");
			BotTalkCountStrDS = request.getParameter("BotTalkCount");
			if (BotTalkCountStrDS == null) BotTalkCountStrDS = "";
			AgentAnsCountStrDS = request.getParameter("agentAnsCount");
			if (AgentAnsCountStrDS == null) AgentAnsCountStrDS = "";
			CSRBeginTimeDS = request.getParameter("CSRBeginTime");
			sessionIdDS = request.getParameter("sessionId");
			if (sessionIdDS == null) sessionIdDS = "";
			ringBeginTimeDS = request.getParameter("ringBeginTime");
			chatBeginTimeDS = request.getParameter("chatBeginTime");
			hangUpTimeDS = request.getParameter("hangUpTime");
			ipDS = request.getParameter("ip");
			if (ipDS == null) ipDS = "";
			cookieDS = request.getParameter("cookie");
			if (cookieDS == null) cookieDS = "";
			fileNameDS = request.getParameter("fileName");
			if (fileNameDS == null) fileNameDS = "";
		}
		LogUtil.debug("sessioninfo new xxx inboundTime:"+inboundTimeStrDS+
				"endTime:"+endTimeDS+
				"MYD:"+MYD+
				"MYD2:"+MYD2+
				"cusType:"+cusType+
				"area:"+area+
				"businessType1:"+businessType1+
				"businessType2:"+businessType2+
				"sgName:"+sgName+
				"businessAgent1:"+businessAgent1+
				"businessAgent2:"+businessAgent2+
				"IMRBeginTime:"+IMRBeginTimeDS+
				"BotBeginTime:"+BotBeginTimeDS+
				"BotTalkCount:"+BotTalkCountStrDS+
				"CSRBeginTime:"+CSRBeginTimeDS+
				"sessionId:"+sessionIdDS+
				"ringBeginTime:"+ringBeginTimeDS+
				"chatBeginTime:"+chatBeginTimeDS+
				"hangUpTime:"+hangUpTimeDS+
				"ip:"+ipDS+
				"cookie:"+cookieDS+
				"agentId:"+agentIdDS+
				"agentName:"+agentNameDS+
				"colineNo:"+colineNo, SKIP_Logger);
		Timestamp inboundTime = null;
		Timestamp endTime = null;
		Timestamp IMRBeginTime = null;
		Timestamp BotBeginTime = null;
		Timestamp CSRBeginTime = null;
		Timestamp chatBeginTime = null;
		Timestamp ringBeginTime = null;
		Timestamp hangUpTime = null;
		// Nothing is saved unless inboundTime and colineNo are both non-empty; colineNo is the key
		// for every lookup and update below.
		if ((inboundTimeStrDS != null && inboundTimeStrDS.length() > 0)  
				&& (colineNo != null && colineNo.length() > 0)) {
			String inboundTimeSql = "";
			try {
				// "0" formats as the Unix epoch in the JVM's default time zone, and a non-numeric
				// value gives the placeholder.
				inboundTimeSql = formatter.format(new Timestamp(Long.parseLong(inboundTimeStrDS)));
			} catch(Exception ee) {
				inboundTimeSql = "0000-00-00 00:00:00";
			}
			// endTime is also kept as a Timestamp, for the hang-up fallback and for the endTime
			// column of an update.
			try {
				if (endTimeDS != null && endTimeDS.length() > 0){
					endTime = new Timestamp(Long.parseLong(endTimeDS));
				}
			} catch(Exception ee){
				endTime = null;
			}
			String endTimeSql = "";
			try {
				// An empty string is not null, so it reaches Long.parseLong, fails, and also ends
				// as the placeholder.
				endTimeSql = endTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(endTimeDS)));
			} catch(Exception ee) {
				endTimeSql = "0000-00-00 00:00:00";
			}
			String BotBeginTimeSql = "";
			try {
				BotBeginTimeSql = BotBeginTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(BotBeginTimeDS)));
			} catch(Exception ee) {
				BotBeginTimeSql = "0000-00-00 00:00:00";
			}
			String IMRBeginTimeSql = "";
			try {
				IMRBeginTimeSql = IMRBeginTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(IMRBeginTimeDS)));
			} catch(Exception ee) {
				IMRBeginTimeSql = "0000-00-00 00:00:00";
			}
			String CSRBeginTimeSql = "";
			try {
				CSRBeginTimeSql = CSRBeginTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(CSRBeginTimeDS)));
			} catch(Exception ee) {
				CSRBeginTimeSql = "0000-00-00 00:00:00";
			}
			String ringBeginTimeSql = "";
			try {
				ringBeginTimeSql = ringBeginTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(ringBeginTimeDS)));
			} catch(Exception ee) {
				ringBeginTimeSql = "0000-00-00 00:00:00";
			}
			String chatBeginTimeSql = "";
			try {
				// chatBeginTime and hangUpTime are parsed from the same strings as their formatted
				// forms, so they are non-null whenever those forms are not the placeholder; the
				// merge below relies on this.
				if (chatBeginTimeDS != null && chatBeginTimeDS.length() > 0){
					chatBeginTime = new Timestamp(Long.parseLong(chatBeginTimeDS));
				}
			} catch(Exception ee) {
				chatBeginTime = null;
			}
			try {
				chatBeginTimeSql = chatBeginTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(chatBeginTimeDS)));
			} catch(Exception ee) {
				chatBeginTimeSql = "0000-00-00 00:00:00";
			}
			String hangUpTimeSql = "";
			try {
				if (hangUpTimeDS != null && hangUpTimeDS.length() > 0){
					hangUpTime = new Timestamp(Long.parseLong(hangUpTimeDS));
				}
			} catch(Exception ee) {
				hangUpTime = null;
			}
			try {
				hangUpTimeSql = hangUpTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(hangUpTimeDS)));
			} catch(Exception ee) {
				hangUpTimeSql = "0000-00-00 00:00:00";
			}
			String sql = "";
			String exeSql = "";
			String desc = "";
			try {
				ArrayList al = new ArrayList();
				// Text values are escaped just before the SQL is built; the formatted times come
				// from SimpleDateFormat and are inserted as they are.
				MYD = escapeSqlLiteral(MYD);
				MYD2 = escapeSqlLiteral(MYD2);
				cusType = escapeSqlLiteral(cusType);
				area = escapeSqlLiteral(area);
				businessType1 = escapeSqlLiteral(businessType1);
				businessType2 = escapeSqlLiteral(businessType2);
				sgName = escapeSqlLiteral(sgName);
				businessAgent1 = escapeSqlLiteral(businessAgent1);
				businessAgent2 = escapeSqlLiteral(businessAgent2);
				cusName = escapeSqlLiteral(cusName);
				BotTalkCountStrDS = escapeSqlLiteral(BotTalkCountStrDS);
				AgentAnsCountStrDS = escapeSqlLiteral(AgentAnsCountStrDS);
				sessionIdDS = escapeSqlLiteral(sessionIdDS);
				ipDS = escapeSqlLiteral(ipDS);
				cookieDS = escapeSqlLiteral(cookieDS);
				agentIdDS = escapeSqlLiteral(agentIdDS);
				agentNameDS = escapeSqlLiteral(agentNameDS);
				colineNo = escapeSqlLiteral(colineNo);
				fileNameDS = escapeSqlLiteral(fileNameDS);
				queuePeriod = escapeSqlLiteral(queuePeriod);
				businessPerd = escapeSqlLiteral(businessPerd);
				sql = "SELECT inboundTime,endTime,MYD,MYD2,colineNo,cusType,`area`,businessAgent2,businessAgent1,businessType1,businessType2,IMRBeginTime,BotBeginTime,agentAnsCount,BotTalkCount,CSRBeginTime,sessionID,sgName,ringBeginTime,chatBeginTime,hangUpTime,ip,agentId,agentName,cusName,queuePeriod,businessPerd,solvePerd,fileName FROM vt_chatsession";
				String selectSql = sql;
				ArrayList<VTChatSession> alCC = new ArrayList<VTChatSession>();
			    // VTChatSession gets the list to fill and a where clause on colineNo.
			    // execSelectAutoS runs it against z3000_ext, and the size check below reads the
			    // result from alCC.
			    VTChatSession vtcs = new VTChatSession(alCC);
			    vtcs.setSelectSql(" where colineNo='"+colineNo+"' ");
			    DAOTools.execSelectAutoS(vtcs, "z3000_ext");			
				LogUtil.debug(" load bef session info ret:" + alCC.size() + " sql:"+vtcs.getSelectSql(), SKIP_Logger);
				String removeCondition = "";
				// An insert writes all 25 listed columns, placeholders included, and takes MYD as
				// given; cusName, agentAnsCount, queuePeriod and businessPerd are not in its
				// column list.
				if(alCC.size() == 0){/* no session row yet */						
					StringBuffer sbCC = new StringBuffer();
                    sbCC.append("insert into VT_ChatSession (inboundTime,endTime,MYD,MYD2,cusType,area,businessType1,businessType2,sgName,businessAgent1,businessAgent2,IMRBeginTime,BotBeginTime,BotTalkCount,CSRBeginTime,sessionId,ringBeginTime,chatBeginTime,hangUpTime,ip,cookie,agentId,agentName,colineNo,fileName) values(");
					sbCC.append("'");
					sbCC.append(inboundTimeSql);
					sbCC.append("','");
					sbCC.append(endTimeSql);
					sbCC.append("','");
					sbCC.append(MYD);
					sbCC.append("','");
					sbCC.append(MYD2);
					sbCC.append("','");
					sbCC.append(cusType);
					sbCC.append("','");
					sbCC.append(area);
					sbCC.append("','");
					sbCC.append(businessType1);
					sbCC.append("','");
					sbCC.append(businessType2);
					sbCC.append("','");
					sbCC.append(sgName);
					sbCC.append("','");
					sbCC.append(businessAgent1);
					sbCC.append("','");
					sbCC.append(businessAgent2);
					sbCC.append("','");
					sbCC.append(IMRBeginTimeSql);
					sbCC.append("','");
					sbCC.append(BotBeginTimeSql);
					sbCC.append("','");
					sbCC.append(BotTalkCountStrDS);
					sbCC.append("','");
					sbCC.append(CSRBeginTimeSql);
					sbCC.append("','");
					sbCC.append(sessionIdDS);
					sbCC.append("','");
					sbCC.append(ringBeginTimeSql);
					sbCC.append("','");
					sbCC.append(chatBeginTimeSql);
					sbCC.append("','");
					sbCC.append(hangUpTimeSql);
					sbCC.append("','");
					sbCC.append(ipDS);
					sbCC.append("','");
					sbCC.append(cookieDS);
					sbCC.append("','");
					sbCC.append(agentIdDS);
					sbCC.append("','");
					sbCC.append(agentNameDS);
					sbCC.append("','");
					sbCC.append(colineNo);
					sbCC.append("','");
					sbCC.append(fileNameDS);
					sbCC.append("')");
					exeSql = sbCC.toString();
				}
				else {/* session row exists */
					// Only the first returned row is used; its MYD, MYD2, chatBeginTime and
					// hangUpTime drive the rules below.
					VTChatSession vt_cc = (VTChatSession) alCC.get(0);						
					// inboundTime is set on every update, even to the placeholder when parsing
					// failed. Every other column is appended as ",col='value'" only when it has a
					// value.
					sql = "update `VT_ChatSession` set inboundTime='"
						+ inboundTimeSql + "'";
					// An empty text value leaves the stored column as it is, so a partial request
					// does not blank fields saved earlier.
					if (area != null && area.length() > 0) {
						sql += " ,area='" + area + "' ";
					}
					if (sessionIdDS != null && sessionIdDS.length() > 0) {
						sql += ",sessionId='" + sessionIdDS + "'";
					}
					if (cusType != null && cusType.length() > 0) {
						sql += ",cusType='" + cusType + "'";
					}
					if (businessAgent1 != null && businessAgent1.length() > 0) {
						sql += ",businessAgent1='" + businessAgent1 + "'";
					}
					if (businessAgent2 != null && businessAgent2.length() > 0) {
						sql += ",businessAgent2='" + businessAgent2 + "'";
					}
					if (cusName != null && cusName.length() > 0) {
						sql += ",cusName='" + cusName + "'";
					}
					if (businessType1 != null && businessType1.length() > 0) {
						sql += ",businessType1='" + businessType1 + "'";
					}
					if (businessType2 != null && businessType2.length() > 0) {
						sql += ",businessType2='" + businessType2 + "'";
					}
					if (sgName != null && sgName.length() > 0) {
						sql += ",sgName='" + sgName + "'";
					}
					
					// Times that ended as the placeholder are left out for the same reason.
					if (IMRBeginTimeSql != null && IMRBeginTimeSql.length() > 0 
							&& !IMRBeginTimeSql.equals("0000-00-00 00:00:00")) {
						sql += ",IMRBeginTime='" + IMRBeginTimeSql + "'";
					}
					if (BotBeginTimeSql != null && BotBeginTimeSql.length() > 0 
							&& !BotBeginTimeSql.equals("0000-00-00 00:00:00")) {
						sql += ",BotBeginTime='" + BotBeginTimeSql + "'";
					}
					if (ringBeginTimeSql != null
							&& ringBeginTimeSql.length() > 0
							&& !ringBeginTimeSql.equals("0000-00-00 00:00:00")) {
						sql += ",ringBeginTime='" + ringBeginTimeSql + "'";
					}
					if (BotTalkCountStrDS != null
							&& BotTalkCountStrDS.length() > 0) {
						sql += ",BotTalkCount='" + BotTalkCountStrDS + "'";
					}
					if (CSRBeginTimeSql != null
							&& CSRBeginTimeSql.length() > 0
							&& !CSRBeginTimeSql.equals("0000-00-00 00:00:00")) {
						sql += ",CSRBeginTime='" + CSRBeginTimeSql + "'";
					}
					if (ipDS != null && ipDS.length() > 0) {
						sql += ",ip='" + ipDS + "'";
					}
					if (cookieDS != null && cookieDS.length() > 0) {
						sql += ",cookie='" + cookieDS + "'";
					}
					if (agentIdDS != null && agentIdDS.length() > 0) {
						sql += ",agentId='" + agentIdDS + "'";
					}
					if (agentNameDS != null && agentNameDS.length() > 0) {
						sql += ",agentName='" + agentNameDS + "'";
					}
					if (fileNameDS != null && fileNameDS.length() > 0) {
						sql += ",fileName='" + fileNameDS + "'";
					}
					if (AgentAnsCountStrDS != null
							&& AgentAnsCountStrDS.length() > 0) {
						sql += ",agentAnsCount='" + AgentAnsCountStrDS + "'";
					}
					if (colineNo != null && colineNo.length() > 0) {
						sql += ",colineNo='" + colineNo + "'";
					}
					//MYD only changes while unrated or pushed; a pushed rating is not reset to unrated
					if (MYD != null && MYD.length() > 0 && vt_cc != null 
							&& (vt_cc.MYD.equals("未评价") || vt_cc.MYD.equals("已推送"))) {
						if(!(MYD.equals("未评价") && vt_cc.MYD.equals("已推送"))){
							sql += ",MYD='" + MYD + "'";
						}
					}
					// MYD2 is written only while the stored MYD2 is unrated; it has no pushed
					// state.
					if (MYD2 != null && MYD2.length() > 0 && vt_cc != null
							&& (vt_cc.MYD2.equals("未评价"))) {
						sql += ",MYD2='" + MYD2 + "'";
					}
					
					if (queuePeriod != null && queuePeriod.length() > 0) {
						sql += ",queuePeriod='" + queuePeriod + "'";
					}
					
					if (businessPerd != null && businessPerd.length() > 0) {
						sql += ",businessPerd='" + businessPerd + "'";
					}
					Timestamp chatBeginTimeT = null;
					Timestamp hangUpTimeT = null;
					//keep the earlier chat start; stored values before the cutoff count as unset
					if (chatBeginTimeSql != null && chatBeginTimeSql.length() > 0 
							&& !chatBeginTimeSql.equals("0000-00-00 00:00:00")) {		
						// Example: a stored start above the cutoff at 10:02 and a new one at 10:00
						// give 10:00. A stored value exactly equal to the cutoff fits neither
						// branch and leaves chatBeginTimeT null, so neither time is written.
						if(vt_cc !=null && vt_cc.chatBeginTime != null && vt_cc.chatBeginTime.getTime() > 1380055509835L){
							if(vt_cc.chatBeginTime.getTime() <= chatBeginTime.getTime()){
								chatBeginTimeT = new Timestamp(vt_cc.chatBeginTime.getTime());
							}else {
								chatBeginTimeT = new Timestamp(chatBeginTime.getTime());
							}
						} else if(vt_cc.chatBeginTime == null || vt_cc.chatBeginTime.getTime() < 1380055509835L){
							chatBeginTimeT = new Timestamp(chatBeginTime.getTime());
						}
						
					}
					//keep the later hang up time
					if (hangUpTimeSql != null && hangUpTimeSql.length() > 0 
							&& !hangUpTimeSql.equals("0000-00-00 00:00:00")) {
						// A stored hang-up that is the same or later is kept; with none stored,
						// the new one is used.
						if(vt_cc != null && vt_cc.hangUpTime != null){
							if(vt_cc.hangUpTime.getTime() >= hangUpTime.getTime()){
								hangUpTimeT = new Timestamp(vt_cc.hangUpTime.getTime());
							}else{
								hangUpTimeT = new Timestamp(hangUpTime.getTime());
							}
						} else if(vt_cc.hangUpTime == null){
							hangUpTimeT = new Timestamp(hangUpTime.getTime());
						}
					}
					// The two times are written together, and every pair written here has the
					// hang-up at or after the chat start.
					if(hangUpTimeT != null && chatBeginTimeT != null){
						if(hangUpTimeT.getTime() > chatBeginTimeT.getTime() ){
							String chatBeginTimeSqlT = formatter.format(chatBeginTimeT);
							sql += ",chatBeginTime='"+chatBeginTimeSqlT+"'";
							String hangUpTimeSqlT = formatter.format(hangUpTimeT);
							sql += ",hangUpTime='"+hangUpTimeSqlT+"'";
						}else {
							removeCondition = "hangUpTime :"+hangUpTimeT + " < chatBeginTime :"+chatBeginTimeT + " ";
							//fall back to the end time, or to the chat start itself
							if (endTime != null && endTime.getTime() > chatBeginTimeT.getTime()){
								String chatBeginTimeSqlT = formatter.format(chatBeginTimeT);
								sql += ",chatBeginTime='"+chatBeginTimeSqlT+"'";
								String hangUpTimeSqlT = formatter.format(endTime);
								sql += ",hangUpTime='"+hangUpTimeSqlT+"'";
							} else {
								String chatBeginTimeSqlT = formatter.format(chatBeginTimeT);
								sql += ",chatBeginTime='"+chatBeginTimeSqlT+"'";
								String hangUpTimeSqlT = formatter.format(chatBeginTimeT);
								sql += ",hangUpTime='"+hangUpTimeSqlT+"'";
							}
						}
					}else if(hangUpTimeT == null && chatBeginTimeT != null) {
						// When either time is missing, neither column is written; removeCondition
						// only records why, for the log line.
						removeCondition = "hangUpTime is null";
					}else if(hangUpTimeT != null && chatBeginTimeT == null) {
						removeCondition = "chatBeginTime is null";
					}else if(hangUpTimeT == null && chatBeginTimeT ==null) {
						removeCondition = "both null";
					}
					// endTime is written whenever its parameter parsed.
					if(endTime != null){
						String endTimeSqlT2 = formatter.format(endTime);
						if(endTimeSqlT2 != null && endTimeSqlT2.length() > 0 && !endTimeSqlT2.equals("0000-00-00 00:00:00")){						
							sql += ",endTime='"+endTimeSqlT2+"'";
						}
					}
					
					
					sql += " where colineNo='"+colineNo+"'";
					exeSql = sql;
				}
				LogUtil.debug("time ret:"+removeCondition+" save session info sql:" + exeSql, SKIP_Logger);
				// The single statement, insert or update, runs through execBatchS on z3000_ext.
				al.add(exeSql);
				DAOTools.execBatchS(al, "z3000_ext");
				LogUtil.debug("save session :" + exeSql , SKIP_Logger);
			} catch (Exception ee) {
				// Exceptions from the lookup or the write end here, logged and not rethrown.
				LogUtil.error(ee, SKIP_Logger);
				LogUtil.error("vvxc save session ", SKIP_Logger);
			}
        } else {
        	// When inboundTime or colineNo is missing, only an error is logged.
        	LogUtil.error("vvxc2 save session", SKIP_Logger);
        }
    }
	
	/**
	 * Reads and converts the request exactly like saveSessionInfo but saves differently. The
	 * existing row is found with a plain query, and the insert also writes businessPerd. An update
	 * resets MYD to the unrated value, writes generateTime back with its current value, and leaves
	 * MYD2, chatBeginTime and hangUpTime untouched. Failures are logged as in saveSessionInfo.
	 */
	public static void saveSessionInfo2(HttpServletRequest request) throws Exception {
		HashMap sgNameMap = (HashMap) ConfInfo.dynamicFields.get("sgNameMap");
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String retCharset=ConfInfo.proerties.getProperty("Report_charset");
		if(retCharset==null || retCharset.length()==0){
			retCharset="GBK";
		}
		String charset=retCharset;
		if(charset==null) charset="GBK";
		String inCharset="UTF-8";
		String agentId = "";
		String agentName = "";
		String inboundTimeStr = "";
		String endTimeStr = "";
		String MYD = "";
		String MYD2 = "";
		String cusType = "";
		String area = "";
		String businessType1 = "";
		String businessType2 = "";
		String sgName = "";
		String businessAgent1 = "";
		String businessAgent2 = "";
		agentId = request.getParameter("agentId");
		if (agentId == null) agentId = "";
		agentName = request.getParameter("agentName");
		if (agentName == null) agentName = "";
		inboundTimeStr = request.getParameter("inboundTime");
		if (inboundTimeStr == null) inboundTimeStr = "";
		endTimeStr = request.getParameter("endTime");
		MYD = request.getParameter("MYD");
		if (MYD == null) MYD = "";
		MYD = ATUtility.changeStrEncoding(MYD, charset);
		MYD2 = request.getParameter("MYD2");
		if (MYD2 == null) MYD2 = "";
		MYD2 = ATUtility.changeStrEncoding(MYD2, charset);
		cusType = request.getParameter("cusType");
		if (cusType == null) cusType = "";
		cusType = ATUtility.changeStrEncoding(cusType, charset);
		area = request.getParameter("area");
		if (area == null) area = "";
		area = ATUtility.changeStrEncoding(area, charset);
		businessType1 = request.getParameter("businessType1");
		if (businessType1 == null) businessType1 = "";
		businessType1 = ATUtility.changeStrEncoding(businessType1, charset);
		businessType2 = request.getParameter("businessType2");
		if (businessType2 == null) businessType2 = "";
		businessType2 = ATUtility.changeStrEncoding(businessType2, charset);
		sgName = request.getParameter("sgName");
		if (sgName == null) sgName = "";
		sgName = ATUtility.changeStrEncoding(sgName, charset);
		businessAgent1 = request.getParameter("businessAgent1");
		if (businessAgent1 == null) businessAgent1 = "";
		businessAgent1 = ATUtility.changeStrEncoding(businessAgent1, charset);
		businessAgent2 = request.getParameter("businessAgent2");
		if (businessAgent2 == null) businessAgent2 = "";
		businessAgent2 = ATUtility.changeStrEncoding(businessAgent2, charset);
		String cusName = request.getParameter("cusName");
		if (cusName == null) cusName = "";
		cusName = ATUtility.changeStrEncoding(cusName, charset);
		LogUtil.debug("agentName:"+agentName+" businessType2:"+businessType2+" businessType1:"+businessType1+" area:"+area+" cusType:"+cusType+" MYD:"+MYD+" MYD2:"+MYD2, SKIP_Logger);
		LogUtil.debug("agentName:"+agentName+" businessType2:"+ATUtility.getStrEncoding(businessType2)+
				" businessType1:"+ATUtility.getStrEncoding(businessType1)+
				" area:"+ATUtility.getStrEncoding(area)+
				" cusType:"+ATUtility.getStrEncoding(cusType)+" MYD:"+ATUtility.getStrEncoding(MYD)+" MYD2:"+ATUtility.getStrEncoding(MYD2), SKIP_Logger);
		ATParseEncoding pc = new ATParseEncoding();
		LogUtil.debug("agentName:"+agentName+" businessType2:"+pc.getEncoding(businessType2.getBytes())+
				" businessType1:"+pc.getEncoding(businessType1.getBytes())+
				" area:"+pc.getEncoding(area.getBytes())+
				" cusType:"+pc.getEncoding(cusType.getBytes())+" MYD:"+pc.getEncoding(MYD.getBytes())+" MYD2:"+pc.getEncoding(MYD2.getBytes()), SKIP_Logger);
		String IMRBeginTimeStr = "";
		String BotBeginTimeStr = "";
		String BotTalkCountStr = "";
		String AgentAnsCountStr = "";
		String CSRBeginTimeStr = "";
		String sessionId = "";
		String ringBeginTimeStr = "";
		String chatBeginTimeStr = "";
		String hangUpTimeStr = "";
		String ip = "";
		String cookie = "";
		String colineNo = "";
		IMRBeginTimeStr = request.getParameter("IMRBeginTime");
		BotBeginTimeStr = request.getParameter("BotBeginTime");
		BotTalkCountStr = request.getParameter("BotTalkCount");
		if (BotTalkCountStr == null) BotTalkCountStr = "";
		AgentAnsCountStr = request.getParameter("agentAnsCount");
		if (AgentAnsCountStr == null) AgentAnsCountStr = "";
		CSRBeginTimeStr = request.getParameter("CSRBeginTime");
		sessionId = request.getParameter("sessionId");
		if (sessionId == null) sessionId = "";
		ringBeginTimeStr = request.getParameter("ringBeginTime");
		chatBeginTimeStr = request.getParameter("chatBeginTime");
		hangUpTimeStr = request.getParameter("hangUpTime");
		ip = request.getParameter("ip");
		if (ip == null) ip = "";
		cookie = request.getParameter("cookie");
		if (cookie == null) cookie = "";
		colineNo = request.getParameter("colineNo");
		if (colineNo == null) colineNo = "";
		
		String queuePeriod = request.getParameter("queuePeriod");
		if(queuePeriod == null)queuePeriod = "0";
		String businessPerd = request.getParameter("businessPerd");
		if(businessPerd == null)businessPerd = "0";		
		String solvePerd = request.getParameter("solvePerd");
		if(solvePerd == null)solvePerd = "0";
		
		String  fileName = request.getParameter("fileName");
		if(fileName == null)fileName = "";
		String agentIdDS = "";
		String agentNameDS = "";
		String inboundTimeStrDS = "";
		String endTimeDS = "";
		String IMRBeginTimeDS = "";
		String BotBeginTimeDS = "";
		String BotTalkCountStrDS = "";
		String AgentAnsCountStrDS = "";
		String CSRBeginTimeDS = "";
		String sessionIdDS = "";
		String ringBeginTimeDS = "";
		String chatBeginTimeDS = "";
		String hangUpTimeDS = "";
		String ipDS = "";
		String cookieDS = "";
		String fileNameDS = "";
		String simpleChinese = "gbk";
		if(agentId != null && agentId.length() > 0 && agentName != null && agentName.length() > 0){			
			agentIdDS = request.getParameter("agentId");
			if (agentIdDS == null) agentIdDS = "";
			agentNameDS = request.getParameter("agentName");
			if (agentNameDS == null) agentNameDS = "";
			inboundTimeStrDS = request.getParameter("inboundTime");
			if (inboundTimeStrDS == null) inboundTimeStrDS = "";
			endTimeDS = request.getParameter("endTime");
			IMRBeginTimeDS = request.getParameter("IMRBeginTime");
			BotBeginTimeDS = request.getParameter("BotBeginTime");
			BotTalkCountStrDS = request.getParameter("BotTalkCount");
			if (BotTalkCountStrDS == null) BotTalkCountStrDS = "";
			AgentAnsCountStrDS = request.getParameter("agentAnsCount");
			if (AgentAnsCountStrDS == null) AgentAnsCountStrDS = "";
			CSRBeginTimeDS = request.getParameter("CSRBeginTime");
			sessionIdDS = request.getParameter("sessionId");
			if (sessionIdDS == null) sessionIdDS = "";
			ringBeginTimeDS = request.getParameter("ringBeginTime");
			chatBeginTimeDS = request.getParameter("chatBeginTime");
			hangUpTimeDS = request.getParameter("hangUpTime");
			ipDS = request.getParameter("ip");
			if (ipDS == null) ipDS = "";
			cookieDS = request.getParameter("cookie");
			if (cookieDS == null) cookieDS = "";
			fileNameDS = request.getParameter("fileName");
			if (fileNameDS == null) fileNameDS = "";
		} else {
			agentIdDS = request.getParameter("agentId");
			if (agentIdDS == null) agentIdDS = "";
			agentNameDS = request.getParameter("agentName");
			if (agentNameDS == null) agentNameDS = "";
			inboundTimeStrDS = request.getParameter("inboundTime");
			if (inboundTimeStrDS == null) inboundTimeStrDS = "";
			endTimeDS = request.getParameter("endTime");
			IMRBeginTimeDS = request.getParameter("IMRBeginTime");
			BotBeginTimeDS = request.getParameter("BotBeginTime");
			BotTalkCountStrDS = request.getParameter("BotTalkCount");
			if (BotTalkCountStrDS == null) BotTalkCountStrDS = "";
			AgentAnsCountStrDS = request.getParameter("agentAnsCount");
			if (AgentAnsCountStrDS == null) AgentAnsCountStrDS = "";
			CSRBeginTimeDS = request.getParameter("CSRBeginTime");
			sessionIdDS = request.getParameter("sessionId");
			if (sessionIdDS == null) sessionIdDS = "";
			ringBeginTimeDS = request.getParameter("ringBeginTime");
			chatBeginTimeDS = request.getParameter("chatBeginTime");
			hangUpTimeDS = request.getParameter("hangUpTime");
			ipDS = request.getParameter("ip");
			if (ipDS == null) ipDS = "";
			cookieDS = request.getParameter("cookie");
			if (cookieDS == null) cookieDS = "";
			fileNameDS = request.getParameter("fileName");
			if (fileNameDS == null) fileNameDS = "";
		}
		LogUtil.debug("sessioninfo new xxx inboundTime:"+inboundTimeStrDS+
				"endTime:"+endTimeDS+
				"MYD:"+MYD+
				"MYD2:"+MYD2+
				"cusType:"+cusType+
				"area:"+area+
				"businessType1:"+businessType1+
				"businessType2:"+businessType2+
				"sgName:"+sgName+
				"businessAgent1:"+businessAgent1+
				"businessAgent2:"+businessAgent2+
				"IMRBeginTime:"+IMRBeginTimeDS+
				"BotBeginTime:"+BotBeginTimeDS+
				"BotTalkCount:"+BotTalkCountStrDS+
				"CSRBeginTime:"+CSRBeginTimeDS+
				"sessionId:"+sessionIdDS+
				"ringBeginTime:"+ringBeginTimeDS+
				"chatBeginTime:"+chatBeginTimeDS+
				"hangUpTime:"+hangUpTimeDS+
				"ip:"+ipDS+
				"cookie:"+cookieDS+
				"agentId:"+agentIdDS+
				"agentName:"+agentNameDS+
				"colineNo:"+colineNo, SKIP_Logger);
		Timestamp inboundTime = null;
		Timestamp endTime = null;
		Timestamp IMRBeginTime = null;
		Timestamp BotBeginTime = null;
		Timestamp CSRBeginTime = null;
		Timestamp chatBeginTime = null;
		Timestamp ringBeginTime = null;
		Timestamp hangUpTime = null;
		if ((inboundTimeStrDS != null && inboundTimeStrDS.length() > 0)  
				&& (colineNo != null && colineNo.length() > 0)) {
			String inboundTimeSql = "";
			try {
				inboundTimeSql = formatter.format(new Timestamp(Long.parseLong(inboundTimeStrDS)));
			} catch(Exception ee) {
				inboundTimeSql = "0000-00-00 00:00:00";
			}
			try {
				if (endTimeDS != null && endTimeDS.length() > 0){
					endTime = new Timestamp(Long.parseLong(endTimeDS));
				}
			} catch(Exception ee){
				endTime = null;
			}
			String endTimeSql = "";
			try {
				endTimeSql = endTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(endTimeDS)));
			} catch(Exception ee) {
				endTimeSql = "0000-00-00 00:00:00";
			}
			String BotBeginTimeSql = "";
			try {
				BotBeginTimeSql = BotBeginTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(BotBeginTimeDS)));
			} catch(Exception ee) {
				BotBeginTimeSql = "0000-00-00 00:00:00";
			}
			String IMRBeginTimeSql = "";
			try {
				IMRBeginTimeSql = IMRBeginTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(IMRBeginTimeDS)));
			} catch(Exception ee) {
				IMRBeginTimeSql = "0000-00-00 00:00:00";
			}
			String CSRBeginTimeSql = "";
			try {
				CSRBeginTimeSql = CSRBeginTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(CSRBeginTimeDS)));
			} catch(Exception ee) {
				CSRBeginTimeSql = "0000-00-00 00:00:00";
			}
			String ringBeginTimeSql = "";
			try {
				ringBeginTimeSql = ringBeginTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(ringBeginTimeDS)));
			} catch(Exception ee) {
				ringBeginTimeSql = "0000-00-00 00:00:00";
			}
			String chatBeginTimeSql = "";
			try {
				if (chatBeginTimeDS != null && chatBeginTimeDS.length() > 0){
					chatBeginTime = new Timestamp(Long.parseLong(chatBeginTimeDS));
				}
			} catch(Exception ee) {
				chatBeginTime = null;
			}
			try {
				chatBeginTimeSql = chatBeginTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(chatBeginTimeDS)));
			} catch(Exception ee) {
				chatBeginTimeSql = "0000-00-00 00:00:00";
			}
			String hangUpTimeSql = "";
			try {
				if (hangUpTimeDS != null && hangUpTimeDS.length() > 0){
					hangUpTime = new Timestamp(Long.parseLong(hangUpTimeDS));
				}
			} catch(Exception ee) {
				hangUpTime = null;
			}
			try {
				hangUpTimeSql = hangUpTimeDS == null ? "0000-00-00 00:00:00" : formatter.format(new Timestamp(Long.parseLong(hangUpTimeDS)));
			} catch(Exception ee) {
				hangUpTimeSql = "0000-00-00 00:00:00";
			}
			String sql = "";
			String exeSql = "";
			String desc = "";
			try {
				ArrayList al = new ArrayList();
				MYD = escapeSqlLiteral(MYD);
				MYD2 = escapeSqlLiteral(MYD2);
				cusType = escapeSqlLiteral(cusType);
				area = escapeSqlLiteral(area);
				businessType1 = escapeSqlLiteral(businessType1);
				businessType2 = escapeSqlLiteral(businessType2);
				sgName = escapeSqlLiteral(sgName);
				businessAgent1 = escapeSqlLiteral(businessAgent1);
				businessAgent2 = escapeSqlLiteral(businessAgent2);
				cusName = escapeSqlLiteral(cusName);
				BotTalkCountStrDS = escapeSqlLiteral(BotTalkCountStrDS);
				AgentAnsCountStrDS = escapeSqlLiteral(AgentAnsCountStrDS);
				sessionIdDS = escapeSqlLiteral(sessionIdDS);
				ipDS = escapeSqlLiteral(ipDS);
				cookieDS = escapeSqlLiteral(cookieDS);
				agentIdDS = escapeSqlLiteral(agentIdDS);
				agentNameDS = escapeSqlLiteral(agentNameDS);
				colineNo = escapeSqlLiteral(colineNo);
				fileNameDS = escapeSqlLiteral(fileNameDS);
				queuePeriod = escapeSqlLiteral(queuePeriod);
				businessPerd = escapeSqlLiteral(businessPerd);
				// generateTime is read so that the update can write it back.
				sql = "SELECT colineNo,generateTime FROM VT_ChatSession where colineNo='"+colineNo+"' ";
			    ArrayList alCC = DAOTools.execSelectS(sql, "z3000_ext");			
				LogUtil.debug(" load bef session info ret:" + alCC.size() + " sql:"+sql, SKIP_Logger);
				String removeCondition = "";
				if(alCC.size() == 0){/* no session row yet */						
					StringBuffer sbCC = new StringBuffer();
					// 26 columns: the same 25 as saveSessionInfo plus businessPerd.
					sbCC.append("insert into VT_ChatSession (inboundTime,endTime,MYD,MYD2,cusType,area,businessType1,businessType2,sgName,businessAgent1,businessAgent2,IMRBeginTime,BotBeginTime,BotTalkCount,CSRBeginTime,sessionId,ringBeginTime,chatBeginTime,hangUpTime,ip,cookie,agentId,agentName,colineNo,fileName,businessPerd) values(");
                    sbCC.append("'");
					sbCC.append(inboundTimeSql);
					sbCC.append("','");
					sbCC.append(endTimeSql);
					sbCC.append("','");
					sbCC.append(MYD);
					sbCC.append("','");
					sbCC.append(MYD2);
					sbCC.append("','");
					sbCC.append(cusType);
					sbCC.append("','");
					sbCC.append(area);
					sbCC.append("','");
					sbCC.append(businessType1);
					sbCC.append("','");
					sbCC.append(businessType2);
					sbCC.append("','");
					sbCC.append(sgName);
					sbCC.append("','");
					sbCC.append(businessAgent1);
					sbCC.append("','");
					sbCC.append(businessAgent2);
					sbCC.append("','");
					sbCC.append(IMRBeginTimeSql);
					sbCC.append("','");
					sbCC.append(BotBeginTimeSql);
					sbCC.append("','");
					sbCC.append(BotTalkCountStrDS);
					sbCC.append("','");
					sbCC.append(CSRBeginTimeSql);
					sbCC.append("','");
					sbCC.append(sessionIdDS);
					sbCC.append("','");
					sbCC.append(ringBeginTimeSql);
					sbCC.append("','");
					sbCC.append(chatBeginTimeSql);
					sbCC.append("','");
					sbCC.append(hangUpTimeSql);
					sbCC.append("','");
					sbCC.append(ipDS);
					sbCC.append("','");
					sbCC.append(cookieDS);
					sbCC.append("','");
					sbCC.append(agentIdDS);
					sbCC.append("','");
					sbCC.append(agentNameDS);
					sbCC.append("','");
					sbCC.append(colineNo);
					sbCC.append("','");
					sbCC.append(fileNameDS);
					sbCC.append("','");
					sbCC.append(businessPerd);
					sbCC.append("')");
					exeSql = sbCC.toString();
				}
				else {/* session row exists */
					String generateTime = null;
					// If several rows share the colineNo, the last non-null generateTime read is
					// the one kept.
					for(int idx = 0 ; idx < alCC.size(); idx++){
						Object []row = (Object[])alCC.get(idx);
						if(row[1] != null){
							generateTime = String.valueOf(row[1]);
						}
					}
					sql = "update `VT_ChatSession` set inboundTime='"
						+ inboundTimeSql + "'";
					if (area != null && area.length() > 0) {
						sql += " ,area='" + area + "' ";
					}
					if(generateTime != null && generateTime.length() > 0){
						// The value just read is written back as its String.valueOf text, so the
						// update sets generateTime explicitly to the value it held.
						sql += " ,generateTime='" + generateTime + "' ";
					}
					if (sessionIdDS != null && sessionIdDS.length() > 0) {
						sql += ",sessionId='" + sessionIdDS + "'";
					}
					if (cusType != null && cusType.length() > 0) {
						sql += ",cusType='" + cusType + "'";
					}
					if (businessAgent1 != null && businessAgent1.length() > 0) {
						sql += ",businessAgent1='" + businessAgent1 + "'";
					}
					if (businessAgent2 != null && businessAgent2.length() > 0) {
						sql += ",businessAgent2='" + businessAgent2 + "'";
					}
					if (cusName != null && cusName.length() > 0) {
						sql += ",cusName='" + cusName + "'";
					}
					if (businessType1 != null && businessType1.length() > 0) {
						sql += ",businessType1='" + businessType1 + "'";
					}
					if (businessType2 != null && businessType2.length() > 0) {
						sql += ",businessType2='" + businessType2 + "'";
					}
					if (sgName != null && sgName.length() > 0) {
						sql += ",sgName='" + sgName + "'";
					}
					
					if (IMRBeginTimeSql != null && IMRBeginTimeSql.length() > 0 
							&& !IMRBeginTimeSql.equals("0000-00-00 00:00:00")) {
						sql += ",IMRBeginTime='" + IMRBeginTimeSql + "'";
					}
					if (BotBeginTimeSql != null && BotBeginTimeSql.length() > 0 
							&& !BotBeginTimeSql.equals("0000-00-00 00:00:00")) {
						sql += ",BotBeginTime='" + BotBeginTimeSql + "'";
					}
					if (ringBeginTimeSql != null
							&& ringBeginTimeSql.length() > 0
							&& !ringBeginTimeSql.equals("0000-00-00 00:00:00")) {
						sql += ",ringBeginTime='" + ringBeginTimeSql + "'";
					}
					if (BotTalkCountStrDS != null
							&& BotTalkCountStrDS.length() > 0) {
						sql += ",BotTalkCount='" + BotTalkCountStrDS + "'";
					}
					if (CSRBeginTimeSql != null
							&& CSRBeginTimeSql.length() > 0
							&& !CSRBeginTimeSql.equals("0000-00-00 00:00:00")) {
						sql += ",CSRBeginTime='" + CSRBeginTimeSql + "'";
					}
					if (ipDS != null && ipDS.length() > 0) {
						sql += ",ip='" + ipDS + "'";
					}
					if (cookieDS != null && cookieDS.length() > 0) {
						sql += ",cookie='" + cookieDS + "'";
					}
					if (agentIdDS != null && agentIdDS.length() > 0) {
						sql += ",agentId='" + agentIdDS + "'";
					}
					if (agentNameDS != null && agentNameDS.length() > 0) {
						sql += ",agentName='" + agentNameDS + "'";
					}
					if (fileNameDS != null && fileNameDS.length() > 0) {
						sql += ",fileName='" + fileNameDS + "'";
					}
					if (AgentAnsCountStrDS != null
							&& AgentAnsCountStrDS.length() > 0) {
						sql += ",agentAnsCount='" + AgentAnsCountStrDS + "'";
					}
					if (colineNo != null && colineNo.length() > 0) {
						sql += ",colineNo='" + colineNo + "'";
					}
					// MYD is reset to the unrated value on every update, whatever MYD the request
					// carried; only an insert stores the request's MYD.
					sql += ",MYD='未评价' ";
					
					if (queuePeriod != null && queuePeriod.length() > 0) {
						sql += ",queuePeriod='" + queuePeriod + "'";
					}
					
					if (businessPerd != null && businessPerd.length() > 0) {
						sql += ",businessPerd='" + businessPerd + "'";
					}
					// There is no merge of chat start and hang-up here, unlike saveSessionInfo;
					// only endTime is added, when it parsed.
					if(endTime != null){
						String endTimeSqlT2 = formatter.format(endTime);
						if(endTimeSqlT2 != null && endTimeSqlT2.length() > 0 && !endTimeSqlT2.equals("0000-00-00 00:00:00")){						
							sql += ",endTime='"+endTimeSqlT2+"'";
						}
					}
					
					
					sql += " where colineNo='"+colineNo+"' ";
					exeSql = sql;
				}
				LogUtil.debug("time ret:"+removeCondition+" save session info sql:" + exeSql, SKIP_Logger);
				al.add(exeSql);
				DAOTools.execBatchS(al, "z3000_ext");
				LogUtil.debug("save session :" + exeSql , SKIP_Logger);
			} catch (Exception ee) {
				LogUtil.error(ee, SKIP_Logger);
				LogUtil.error("vvxc save session ", SKIP_Logger);
			}
        } else {
        	LogUtil.error("vvxc2 save session", SKIP_Logger);
        }
    }
	
	/**
	 * Saves businessAgent1, businessAgent2 and area for a colineNo. The VT_CoInfoTmp row is
	 * updated or inserted, and a VT_ChatSession row with that colineNo, if one exists, gets the
	 * same three values. Unlike saveSessionInfo, empty values are written too and replace what was
	 * stored. Nothing happens when colineNo is missing or empty.
	 */
	public static void saveBusinessAgent (HttpServletRequest request) throws Exception{
		String retCharset=ConfInfo.proerties.getProperty("Report_charset");
		if(retCharset==null || retCharset.length()==0){
			retCharset="GBK";
		}
		String charset=retCharset;
		if(charset==null) charset="GBK";
		String inCharset="UTF-8";
		String businessAgent1 = "";
		String businessAgent2 = "";
		String area = "";
		String colineNo = "";
		businessAgent1 = request.getParameter("businessAgent1");
		if(businessAgent1 == null){
			businessAgent1 = "";
		}
		businessAgent1 = ATUtility.changeStrEncoding(businessAgent1, charset);
		businessAgent2 = request.getParameter("businessAgent2");
		if(businessAgent2 == null){
			businessAgent2 = "";
		}
		businessAgent2 = ATUtility.changeStrEncoding(businessAgent2, charset);
		area = request.getParameter("area");
		if(area == null){
			area = "";
		}
		area = ATUtility.changeStrEncoding(area, charset);
		// colineNo is not re-encoded, unlike the three text values.
		colineNo = request.getParameter("colineNo");
		if(colineNo == null){
			colineNo = "";
		}
		LogUtil.debug("saveBusinessAgent: businessAgent1:"+businessAgent1+" businessAgent2:"+businessAgent2+" colineNo:"+colineNo, SKIP_Logger);
		businessAgent1 = escapeSqlLiteral(businessAgent1);
		businessAgent2 = escapeSqlLiteral(businessAgent2);
		area = escapeSqlLiteral(area);
		colineNo = escapeSqlLiteral(colineNo);
		String sql = null;
		String execSql = null;
		if (colineNo != null && colineNo.length() > 0){
			sql = "select colineNo from VT_CoInfoTmp where colineNo='"+colineNo+"'";
			ArrayList al = null;
			boolean exist = false;
			al = DAOTools.execSelectS(sql, "z3000_ext");
			LogUtil.debug(sql, SKIP_Logger);
			// A row counts only when its colineNo is non-null; an empty result leads to the
			// insert.
			for(int i = 0 ; i < al.size(); i++){
				Object []row = (Object [])al.get(i);
				if(row[0] != null){
					exist = true;
					break;
				}
			}
			if(exist){
				execSql = "update VT_CoInfoTmp set businessAgent1='"+businessAgent1+"' ,businessAgent2='"+businessAgent2+"' ,area='"+area+"' where colineNo='"+colineNo+"'";
			}else{
				execSql = "insert into VT_CoInfoTmp (businessAgent1,businessAgent2,colineNo,area) values('"+businessAgent1+"','"+businessAgent2+"','"+colineNo+"','"+area+"')";
			}
			LogUtil.debug("save businessAgent sql:" + sql, SKIP_Logger);
			DAOTools.execUpdateS(execSql, "z3000_ext");
			
			
			// The session row is updated only if it already exists; no VT_ChatSession row is
			// created here.
			sql = "select colineNo from VT_ChatSession where colineNo='"+colineNo+"'";
			al.clear();
			al = DAOTools.execSelectS(sql, "z3000_ext");
			exist = false;
			LogUtil.debug(sql, SKIP_Logger);
			for(int i = 0 ; i < al.size(); i++){
				Object []row = (Object [])al.get(i);
				if(row[0] != null){
					exist = true;
					break;
				}
			}
			LogUtil.debug("save businessAgent sql 2 :" + sql, SKIP_Logger);
			if(exist){
				execSql = "update VT_ChatSession set businessAgent1='"+businessAgent1+"' ,businessAgent2='"+businessAgent2+"' ,area='"+area+"' where colineNo='"+colineNo+"'";
				DAOTools.execUpdateS(execSql, "z3000_ext");
			}
		}
	}
		
		
	/**
	 * Saves MYD, MYD2, cookie and cusName for a colineNo the same way saveBusinessAgent saves its
	 * fields: an upsert in VT_CoInfoTmp, then an update of an existing VT_ChatSession row. Empty
	 * values overwrite, and unlike saveSessionInfo the session's rating is replaced whatever it
	 * held.
	 */
	public static void saveMYD(HttpServletRequest request) throws Exception{
		String retCharset=ConfInfo.proerties.getProperty("Report_charset");
		if(retCharset==null || retCharset.length()==0){
			retCharset="GBK";
		}
		String charset=retCharset;
		if(charset==null) charset="GBK";
		String inCharset="UTF-8";
		String MYD = "";
		String MYD2 = "";
		String colineNo = "";
		String cookie = "";
		String cusName = "";
		MYD = request.getParameter("MYD");
		if(MYD == null){
			MYD = "";
		}
		MYD = ATUtility.changeStrEncoding(MYD, charset);
		MYD2 = request.getParameter("MYD2");
		if(MYD2 == null){
			MYD2 = "";
		}
		MYD2 = ATUtility.changeStrEncoding(MYD2, charset);
		colineNo = request.getParameter("colineNo");
		if(colineNo == null){
			colineNo = "";
		}
		// cookie and colineNo keep the request's encoding, while MYD, MYD2 and cusName are
		// re-encoded.
		cookie = request.getParameter("cookie");
		if(cookie == null){
			cookie = "";
		}
		cusName = request.getParameter("cusName");
		if(cusName == null){
			cusName = "";
		}
		cusName = ATUtility.changeStrEncoding(cusName, charset);
		LogUtil.debug("saveMYD: MYD:"+MYD+" MYD2:"+MYD2+" colineNo:"+colineNo+" cookie:"+cookie+" cusName:"+cusName, SKIP_Logger);
		MYD = escapeSqlLiteral(MYD);
		MYD2 = escapeSqlLiteral(MYD2);
		colineNo = escapeSqlLiteral(colineNo);
		cookie = escapeSqlLiteral(cookie);
		cusName = escapeSqlLiteral(cusName);
		String sql = null;
		String execSql = null;
		if (colineNo != null && colineNo.length() > 0){
			sql = "select colineNo from VT_CoInfoTmp where colineNo='"+colineNo+"'";
			ArrayList al = null;
			boolean exist = false;
			al = DAOTools.execSelectS(sql, "z3000_ext");
			LogUtil.debug(sql, SKIP_Logger);
			for(int i = 0 ; i < al.size(); i++){
				Object []row = (Object [])al.get(i);
				if(row[0] != null){
					exist = true;
					break;
				}
			}
			if(exist){
				execSql = "update VT_CoInfoTmp set MYD='"+MYD+"' ,MYD2='"+MYD2+"',cookie='"+cookie+"' ,cusName='"+cusName+"' where colineNo='"+colineNo+"'";
			}else{
				execSql = "insert into VT_CoInfoTmp (MYD,MYD2,cookie,colineNo,cusName) values('"+MYD+"','"+MYD2+"','"+cookie+"','"+colineNo+"','"+cusName+"')";
			}
			LogUtil.debug("save MYD sql:" + sql, SKIP_Logger);
			DAOTools.execUpdateS(execSql, "z3000_ext");
			
			
			sql = "select colineNo from VT_ChatSession where colineNo='"+colineNo+"'";
			al.clear();
			al = DAOTools.execSelectS(sql, "z3000_ext");
			exist = false;
			LogUtil.debug(sql, SKIP_Logger);
			for(int i = 0 ; i < al.size(); i++){
				Object []row = (Object [])al.get(i);
				if(row[0] != null){
					exist = true;
					break;
				}
			}
			LogUtil.debug("save MYD sql 2 :" + sql, SKIP_Logger);
			if(exist){
				execSql = "update VT_ChatSession set MYD='"+MYD+"' ,MYD2='"+MYD2+"',cookie='"+cookie+"' ,cusName='"+cusName+"' where colineNo='"+colineNo+"'";
				DAOTools.execUpdateS(execSql, "z3000_ext");
			}
		}
	}
	
	/**
	 * Saves MYD, MYD2 and cookie into VT_ChatSession when a row for the colineNo exists, and
	 * otherwise into VT_CoInfoTmp. Unlike saveMYD, one table is written per call and cusName is
	 * not handled.
	 */
	public static void saveMYDBAK(HttpServletRequest request) throws Exception{
		String retCharset=ConfInfo.proerties.getProperty("Report_charset");
		if(retCharset==null || retCharset.length()==0){
			retCharset="GBK";
		}
		String charset=retCharset;
		if(charset==null) charset="GBK";
		String inCharset="UTF-8";
		String MYD = "";
		String MYD2 = "";
		String colineNo = "";
		String cookie = "";
		MYD = request.getParameter("MYD");
		if(MYD == null){
			MYD = "";
		}
		MYD = ATUtility.changeStrEncoding(MYD, charset);
		MYD2 = request.getParameter("MYD2");
		if(MYD2 == null){
			MYD2 = "";
		}
		MYD2 = ATUtility.changeStrEncoding(MYD2, charset);
		colineNo = request.getParameter("colineNo");
		if(colineNo == null){
			colineNo = "";
		}
		cookie = request.getParameter("cookie");
		if(cookie == null){
			cookie = "";
		}
		LogUtil.debug("saveMYD: MYD:"+MYD+" MYD2:"+MYD2+" colineNo:"+colineNo+" cookie:"+cookie, SKIP_Logger);
		MYD = escapeSqlLiteral(MYD);
		MYD2 = escapeSqlLiteral(MYD2);
		colineNo = escapeSqlLiteral(colineNo);
		cookie = escapeSqlLiteral(cookie);
		String sql = null;
		String execSql = null;
		if (colineNo != null && colineNo.length() > 0){
			sql = "SELECT colineNo FROM VT_ChatSession where colineNo='"+colineNo+"'";
			ArrayList al = null;
			boolean exist = false;
			al = DAOTools.execSelectS(sql, "z3000_ext");
			LogUtil.debug(sql, SKIP_Logger);
			for(int i = 0 ; i < al.size(); i++){
				Object []row = (Object [])al.get(i);
				if(row[0] != null){
					exist = true;
					break;
				}
			}
			if(exist){
				execSql = "update VT_ChatSession set MYD='"+MYD+"' ,MYD2='"+MYD2+"',cookie='"+cookie+"' where colineNo='"+colineNo+"'";
			}else{
				// REPLACE removes an existing row only when the new one collides with it on a
				// primary or unique key, then inserts. Columns not listed take their defaults, so
				// a replaced row keeps none of its other values.
				execSql = "REPLACE into VT_CoInfoTmp (MYD,MYD2,cookie,colineNo) values('"+MYD+"','"+MYD2+"','"+cookie+"','"+colineNo+"')";
			}
			LogUtil.debug("sql:" + sql, SKIP_Logger);
			DAOTools.execUpdateS(execSql, "z3000_ext");
		}
	}
	
	/**
	 * Saves businessAgent1 and businessAgent2 the way saveMYDBAK saves ratings: an update of the
	 * existing VT_ChatSession row, or else a REPLACE into VT_CoInfoTmp. area is not handled here,
	 * unlike saveBusinessAgent.
	 */
	public static void saveAgentBusiness(HttpServletRequest request) throws Exception{
		String retCharset=ConfInfo.proerties.getProperty("Report_charset");
		if(retCharset==null || retCharset.length()==0){
			retCharset="GBK";
		}
		String charset=retCharset;
		if(charset==null) charset="GBK";
		String inCharset="UTF-8";
		String businessAgent1 = "";
		String businessAgent2 = "";
		String colineNo = "";
		businessAgent1 = request.getParameter("businessAgent1");
		if(businessAgent1 == null){
			businessAgent1 = "";
		}
		businessAgent1 = ATUtility.changeStrEncoding(businessAgent1, charset);
		businessAgent2 = request.getParameter("businessAgent2");
		if(businessAgent2 == null){
			businessAgent2 = "";
		}
		businessAgent2 = ATUtility.changeStrEncoding(businessAgent2, charset);
		colineNo = request.getParameter("colineNo");
		if(colineNo == null){
			colineNo = "";
		}
		LogUtil.debug("saveAgentBusiness: businessAgent1:"+businessAgent1+" businessAgent2:"+businessAgent2+" colineNo:"+colineNo, SKIP_Logger);
		businessAgent1 = escapeSqlLiteral(businessAgent1);
		businessAgent2 = escapeSqlLiteral(businessAgent2);
		colineNo = escapeSqlLiteral(colineNo);
		String sql = null;
		String execSql = null;
		if (colineNo != null && colineNo.length() > 0){
			sql = "SELECT colineNo FROM VT_ChatSession where colineNo='"+colineNo+"'";
			ArrayList al = null;
			boolean exist = false;
			al = DAOTools.execSelectS(sql, "z3000_ext");
			LogUtil.debug(sql, SKIP_Logger);
			for(int i = 0 ; i < al.size(); i++){
				Object []row = (Object [])al.get(i);
				if(row[0] != null){
					exist = true;
					break;
				}
			}
			if(exist){
				execSql = "update VT_ChatSession set businessAgent1='"+businessAgent1+"' ,businessAgent2='"+businessAgent2+"' where colineNo='"+colineNo+"'";
			}else{
				// As in saveMYDBAK, a REPLACE that collides on a key rewrites the whole row and
				// drops rating values stored for that colineNo.
				execSql = "REPLACE into VT_CoInfoTmp (businessAgent1,businessAgent2,colineNo) values('"+businessAgent1+"','"+businessAgent2+"','"+colineNo+"')";
			}
			LogUtil.debug("sql:" + sql, SKIP_Logger);
			DAOTools.execUpdateS(execSql, "z3000_ext");
		}
	}
	/**
	 * Doubles backslashes and single quotes so the value can sit between single quotes in the SQL
	 * text, e.g. a\'b becomes a\\''b. null comes back as null, which string concatenation turns
	 * into the text null.
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	/**
	 * slf4j logger named AT, handed to every LogUtil call in this class.
	 */
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
}
