package com.pelvelio.tools;

import com.qp.Interface.PubSubInterface;
import com.qp.tools.ATU;
import com.pelvelio.db.AnsData;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.SubChlObj;
import com.pelvelio.db.TTQueue;
import com.pelvelio.log.LogUtil;
import com.pelvelio.task.StartTask;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wltea.analyzer.sample.IKProfess;

public class ATUtility {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	public static boolean hasParse = false;

	public static AtomicLong colineNOSeed = new AtomicLong(0);

	public static AtomicLong receiptsSeed = new AtomicLong(0);

	public static int zdeskSeed = 0;

	public static int step = 10;

	public static String SERV_POS;

	public static String DMZ_LOADBACK_IP;

	private static AtomicLong sessionSeed = new AtomicLong(0);

	private static AtomicInteger smackSeed = new AtomicInteger(0);

	private static AtomicInteger recordSeed = new AtomicInteger(0);

	private static AtomicInteger qAndANo = null;

	private static Random random = new Random();

	/**
	 * Loads the local settings and the system rows of DataItemAllocation into ConfInfo.
	 */
	public static void parseConfAT() {
		try {
			ConfInfo.parseConfDB();
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
		DMZ_LOADBACK_IP = ConfInfo.pBase.getProperty("DMZ_LOADBACK_IP");
		SERV_POS = ConfInfo.pBase.getProperty("SERV_POS");
		hasParse = true;
	}

	/**
	 * Pinyin of every Chinese character (lower case, no tone); other characters, spaces included, stay.
	 */
	public static String converterToSpell(String s) {
		if (s == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
			sb.append(py == null || py.length == 0 ? String.valueOf(c) : py[0]);
		}
		return sb.toString();
	}

	/**
	 * The text as single characters separated by spaces, whitespace dropped.
	 */
	public static String getOneWordStr(String s, boolean flag) {
		if (s == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (!Character.isWhitespace(c)) {
				if (sb.length() > 0) {
					sb.append(' ');
				}
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * XML-special characters and the backslash as character entities.
	 */
	public static String replaceAllXMLKeyWords(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&apos;").replace("\\", "&#92;");
	}

	/**
	 * Drops the control characters that XML cannot carry.
	 */
	public static String replaceAllXMLKeyWords2(String s) {
		if (s == null) {
			return "";
		}
		return s.replaceAll("[\\x00-\\x08\\x0B\\x0C\\x0E-\\x1F]", "");
	}

	/**
	 * XML-special characters, quotes and the backslash as their full-width forms.
	 */
	public static String replaceAllXMLKeyWords3(String s) {
		if (s == null) {
			return "";
		}
		return s.replace('&', '＆').replace('<', '＜').replace('>', '＞').replace('"', '＂').replace('\'', '＇')
				.replace('\\', '＼');
	}

	/**
	 * Full-text rows (ans, desc, ansId, quesQ, type, ww, key2[, preNode, treeName]) as AnsData, with
	 * matchCount/misCount the words of quesQ found/not found in words, ordered by AnsData.compareTo.
	 */
	public static ArrayList sortBotRet(ArrayList rows, HashMap words, HashSet<String> ansSet) {
		ArrayList<AnsData> ret = new ArrayList<AnsData>();
		if (rows == null) {
			return ret;
		}
		for (int i = 0; i < rows.size(); i++) {
			Object[] row = (Object[]) rows.get(i);
			AnsData ad = new AnsData();
			ad.ans = str(row[0]);
			ad.desc = str(row[1]);
			ad.ansId = str(row[2]);
			ad.quesQ = str(row[3]);
			ad.type = str(row[4]);
			ad.ww = row[5] == null ? 0 : Double.parseDouble(String.valueOf(row[5]));
			ad.key2 = str(row[6]);
			if (row.length >= 9) {
				ad.preNode = str(row[7]);
				ad.treeName = str(row[8]);
			}
			if (ad.quesQ != null) {
				for (String w : ad.quesQ.split(" ")) {
					if (w.length() == 0) {
						continue;
					}
					if (words != null && words.containsKey(w)) {
						ad.matchCount++;
					} else {
						ad.misCount++;
					}
				}
			}
			// insertion by compareTo: it never answers 0, which Collections.sort does not allow
			int pos = 0;
			while (pos < ret.size() && ad.compareTo(ret.get(pos)) > 0) {
				pos++;
			}
			ret.add(pos, ad);
		}
		return ret;
	}

	private static String str(Object o) {
		return o == null ? null : String.valueOf(o);
	}

	/**
	 * Next session (coline) number of this node: the numbers step by step from zdeskSeed.
	 */
	public static String getColineNo() {
		return String.valueOf(colineNOSeed.addAndGet(step));
	}

	/**
	 * Unique 24-digit SSC frame session id: the time to the millisecond and a counter.
	 */
	public static String getSessionId() {
		String n = String.valueOf(sessionSeed.incrementAndGet() % 10000000L);
		return new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()) + "0000000".substring(n.length()) + n;
	}

	public static int getRandomInt(int n) {
		return n <= 0 ? 0 : random.nextInt(n);
	}

	/**
	 * Round-robin index into StartTask.smackList.
	 */
	public static String getSmackSeed() {
		return String.valueOf((smackSeed.getAndIncrement() & Integer.MAX_VALUE) % StartTask.smackList.size());
	}

	/**
	 * Round-robin record channel of StartTask.recordChlList; "" when none is open.
	 */
	public static String loadRecordChl() {
		ArrayList<String> l = StartTask.recordChlList;
		if (l == null || l.size() == 0) {
			return "";
		}
		return l.get((recordSeed.getAndIncrement() & Integer.MAX_VALUE) % l.size());
	}

	/**
	 * "true" inside the chat service hours, setting chatWorkTime (HH:mm-HH:mm).
	 */
	public static String getChatWorkTimeStatus() {
		String[] hours = ConfInfo.pBase.getProperty("chatWorkTime", "00:00-24:00").split("-");
		String now = new SimpleDateFormat("HH:mm").format(new Date());
		return String.valueOf(now.compareTo(hours[0].trim()) >= 0 && now.compareTo(hours[1].trim()) < 0);
	}

	/**
	 * Logs a web-chat client out: its channel object leaves pubsubObjMap and is stopped.
	 */
	public static String ATLogout(String phoneNum, String rchl, String peerNick, String peerNickMsg) throws Exception {
		LogUtil.debug("ATLogout " + phoneNum + " rchl:" + rchl + " peerNick:" + peerNick + " peerNickMsg:" + peerNickMsg, SKIP_Logger);
		PubSubInterface ps = phoneNum == null ? null : SubChlObj.pubsubObjMap.remove(phoneNum);
		if (ps == null) {
			return "false";
		}
		ps.cleanAndStop();
		return "true";
	}

	/**
	 * The web desk's configuration: the Z_ClientWinCfg rows as XML.
	 */
	public static String loadAllZIMConf() throws Exception {
		return DAOTools.easyQueryXml("select cwcCode,cwcValue from Z_ClientWinCfg", "ZDesk", "Z_ClientWinCfg", true, null);
	}

	/**
	 * Reloads the direct answers (VT_BotProcess cusAsk to speAns) into TTQueue.ansConfMap.
	 */
	public static void refreshAnsConf() throws Exception {
		ArrayList rows = DAOTools.execSelectS("select cusAsk,speAns from VT_BotProcess where speAns!=''", "ZDesk");
		TTQueue.ansConfMap.clear();
		for (int i = 0; i < rows.size(); i++) {
			Object[] row = (Object[]) rows.get(i);
			if (row[0] != null && row[1] != null) {
				TTQueue.ansConfMap.put(String.valueOf(row[0]), String.valueOf(row[1]));
			}
		}
	}

	public static String decodeUTF2(String s) {
		return ATU.decodeUTF2(s);
	}

	/**
	 * JavaScript escape(): letters, digits and @*_+-./ stay, other characters as %XX or %uXXXX.
	 */
	public static String encodeStr(String s) {
		StringBuilder sb = new StringBuilder(s.length() * 2);
		for (char c : s.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "@*_+-./".indexOf(c) >= 0) {
				sb.append(c);
			} else if (c < 256) {
				sb.append(String.format("%%%02X", (int) c));
			} else {
				sb.append(String.format("%%u%04X", (int) c));
			}
		}
		return sb.toString();
	}

	/**
	 * Text for the report charset: a request parameter still holding its bytes as ISO-8859-1
	 * characters is decoded (UTF-8, else the given charset); decoded text comes back as it is.
	 */
	public static String changeStrEncoding(String s, String charset) throws Exception {
		if (s == null) {
			return null;
		}
		boolean raw = false;
		for (char c : s.toCharArray()) {
			if (c > 0xFF) {
				return s;
			}
			raw |= c > 0x7F;
		}
		if (!raw) {
			return s;
		}
		byte[] b = s.getBytes("ISO-8859-1");
		String u = new String(b, "UTF-8");
		return u.indexOf('\uFFFD') < 0 ? u : new String(b, charset == null ? "GBK" : charset);
	}

	/**
	 * Name of the first charset that carries the text unchanged.
	 */
	public static String getStrEncoding(String s) throws Exception {
		String[] cs = { "ISO-8859-1", "GBK", "UTF-8" };
		for (int i = 0; i < cs.length; i++) {
			if (s.equals(new String(s.getBytes(cs[i]), cs[i]))) {
				return cs[i];
			}
		}
		return "";
	}

	/**
	 * A begin_time cell (Timestamp, Date or text in the format f) as a Timestamp; null otherwise.
	 */
	public static Timestamp getTimestamp2(Object v, SimpleDateFormat f) {
		if (v instanceof Timestamp) {
			return (Timestamp) v;
		}
		if (v instanceof Date) {
			return new Timestamp(((Date) v).getTime());
		}
		try {
			return v == null ? null : new Timestamp(f.parse(String.valueOf(v)).getTime());
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
			return null;
		}
	}

	/**
	 * A fresh answer id on every call, above every ansId already stored.
	 */
	public static synchronized int getQAndANo() throws Exception {
		if (qAndANo == null) {
			Object[] row = (Object[]) DAOTools.execSelectS("select max(ansId) from ZBotQAndAQ", "ZDesk").get(0);
			qAndANo = new AtomicInteger(row[0] == null ? 0 : ((Number) row[0]).intValue());
		}
		return qAndANo.incrementAndGet();
	}

	public static String getProfessWordStr(String s) throws IOException {
		return IKProfess.IKWords(s, true);
	}

	public static String TranEncodeTOGB(String s) throws Exception {
		return new String(s.getBytes("GBK"), "GBK");
	}

	public static byte[] gbk2utf8(String s) throws Exception {
		return s.getBytes("UTF-8");
	}
}
