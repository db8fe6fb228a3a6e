package com.pelvelio.tools;

import com.pelvelio.db.AnsData;
import com.pelvelio.db.ConfInfo;
import com.pelvelio.log.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicLong;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ATUtility {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	public static boolean hasParse = false;

	public static AtomicLong colineNOSeed = new AtomicLong(0);

	public static AtomicLong receiptsSeed = new AtomicLong(0);

	public static int zdeskSeed = 0;

	public static int step = 10;

	public static String SERV_POS;

	public static String DMZ_LOADBACK_IP;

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
}
