/*
 * Turns Office documents into question-and-answer rows for the ZDesk database: spreadsheet rows
 * carrying questions, keywords and answers, and Word documents whose styled headings become
 * questions and the text under them answers. Text is segmented with IKProfess.IKWords, in places
 * mapped through Main.simpWordMap, and converted by ATUtility helpers. It is then queued as INSERT
 * statements executed through DAOTools, with the spreadsheet readers flushing once more than 1000
 * are waiting, while side CSV files are appended through Utility.writeToFileEnd2 at positions kept
 * in static counters. The instance Excel readers share workbook, sheet and row fields, so
 * readExcel must come before readSheet, readRow and readCell, and the static readWord(String) must
 * come before the static readWordText(). Static flags switch the file and database outputs,
 * loopDir feeds every spreadsheet in a directory tree to readBotQAndAExcel3, and
 * keyValuLoopProcess merges synonym groups.
 */
package com.pelvelio.tools;

import com.pelvelio.base.absImpl.BaseAbs;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.ParagraphInfo;
import com.pelvelio.log.LogUtil;
import com.pelvelio.servlet.Main;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.poi.POIDocument;
import org.apache.poi.hdgf.HDGFDiagram;
import org.apache.poi.hpbf.HPBFDocument;
import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.apache.poi.hwpf.usermodel.CharacterRun;
import org.apache.poi.hwpf.usermodel.Paragraph;
import org.apache.poi.hwpf.usermodel.Range;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wltea.analyzer.sample.IKProfess;

public class Poi extends BaseAbs {

	private POIDocument doc;
	/**
	 * Current workbook, sheet and row for the instance readers: readExcel sets workbook, readSheet
	 * sets sheet from it, and readRow and readCell read from sheet. readBotQAndAExcel and
	 * getListMap overwrite workbook and sheet as well.
	 */
	private HSSFWorkbook workbook;
	private HSSFSheet sheet;
	private HSSFRow excelrow;

	/**
	 * Static, so the document loaded by the static readWord(String) is the one the static
	 * no-argument readWordText walks; a later readWord call replaces it for every caller.
	 */
	private static HWPFDocument worddoc;
	private WordExtractor wordext;
	private HSLFSlideShow silideshow;
	private HPBFDocument publidoc;
	private HDGFDiagram diagram;

	/**
	 * When true, readWordText also appends each stored question and answer as a CSV line to
	 * nowFileName.
	 */
	public static boolean isWriteFile = false;
	/**
	 * When true, readBotQAndAExcel3 appends one "path,keyword" line per keyword piece from column
	 * K to nowFileNameTK.
	 */
	public static boolean isWriteFileKey = true;
	/**
	 * When false, readBotQAndAExcel3 still builds its INSERT statements but never executes them;
	 * the list is cleared at each flush point either way.
	 */
	public static boolean isWriteDB = true;
	/**
	 * When true, readBotQAndAExcel3 appends one CSV line per stored question to nowFileNameT3.
	 */
	public static boolean isWriteFileRes = true;
	/**
	 * Number of leading sheets readBotQAndAExcel3 probes for its title row. If a workbook has
	 * fewer sheets than this and none of them matches, getSheetAt throws; the method logs this and
	 * returns.
	 */
	public static int maxsheetCount = 3;

	public static File docDir = new File("C://docDir");
	/**
	 * Set by readWord(String) to the document path plus ".csv", so "a.doc" gives "a.doc.csv";
	 * readWordText writes its CSV lines there when isWriteFile is set.
	 */
	public static String nowFileName;
	public static int fileEndPosT = 0;

	/**
	 * Write positions for Utility.writeToFileEnd2: each call passes the stored value and stores
	 * the one it returns. fileEndPosT2 serves both the dictprofes.csv lines of readBotQAndAExcel2
	 * and the KKK.csv lines of keyValuLoopProcess. fileEndPosT3 serves both the T3 file of
	 * readBotQAndAExcel3 and KKK2.csv.
	 */
	public static int fileEndPosT2 = 0;
	public static int fileEndPosTK = 0;
	/**
	 * Output files of readBotQAndAExcel3: the TK file receives keyword lines and the T3 file
	 * receives question and answer lines.
	 */
	public static String nowFileNameTK = "d://TK.csv";
	public static String nowFileNameT3 = "d://T3.csv";
	public static int fileEndPosT3 = 0;

	// read excel
	public HSSFWorkbook readExcel(String excelPath)
			throws FileNotFoundException, IOException {
		try {
			// HSSFWorkbook accepts only the binary .xls format; the parsed workbook replaces the
			// instance field that readSheet reads from.
			workbook = new HSSFWorkbook(new FileInputStream(excelPath));
		} catch (IOException e) {
			throw e;
		}
		return workbook;
	}

	// 读excel中index的sheet,从0开始
	public HSSFSheet readSheet(int index) {
		// Zero-based index; POI throws IllegalArgumentException for an index outside the
		// workbook's sheets. A workbook must already be loaded, since the field starts out null.
		sheet = workbook.getSheetAt(index);
		return sheet;
	}

	// 读excel中sheetName的sheet
	public HSSFSheet readSheet(String sheetName) {
		// POI returns null when no sheet has this name, and that null is stored, so a later
		// readRow or readCell fails.
		sheet = workbook.getSheet(sheetName);
		return sheet;
	}

	// 读excle中index行 从0开始
	public HSSFRow readRow(int index) {
		// POI returns null for a row that holds no data; the row is also kept in excelrow.
		excelrow = sheet.getRow(index);
		return excelrow;
	}

	/**
	 * Reads cell index of row rowNum in the current sheet. The row must exist, because getRow's
	 * result is dereferenced directly; a missing cell comes back as null.
	 */
	public HSSFCell readCell(int rowNum, int index) {
		HSSFCell cell = null;
		cell = sheet.getRow(rowNum).getCell(index);
		return cell;
	}

	/**
	 * Column read from every row in the first pass of readBotQAndAExcel3 to build the sheet-wide
	 * keyword string docIK.
	 */
	public static int IKPos = 1;
	/**
	 * Diagnostics written through LogUtil in this class go to this logger named AT, including
	 * skipped rows and malformed cells.
	 */
	public  static Logger SKIP_Logger = LoggerFactory
			.getLogger("AT");

	/**
	 * Reads sheet 0 of an .xls file from startRow, treating columns 0, 1 and 2 as question,
	 * supplementary question and answer. Each question cell becomes up to three INSERT statements
	 * for ZBotQAndAQ, ZBotQAndAP and ZBotQAndAO, which share one answer number from
	 * ATUtility.getQAndANo. Statements run against ZDesk in batches once more than 1000 are
	 * queued, and the remainder runs after the last row.
	 */
	public void readBotQAndAExcel(String path, int startRow)
			throws FileNotFoundException, IOException {

		// Column kinds by position; the k < qaStrCol.length bound in the cell loop means columns
		// past the third are never read.
		String[] qaStrCol = new String[] { "Q", "SQ", "A" };
		// Keyed by cell text, so a question and a supplementary question with identical text
		// collapse into one entry carrying the later column's kind.
		Map<String, String> cellKinds = new HashMap<String, String>();

		workbook = null;
		sheet = null;
		// Replaces the instance workbook and sheet, so any sheet chosen earlier through readSheet
		// is lost.
		workbook = new HSSFWorkbook(new FileInputStream(path));
		sheet = workbook.getSheetAt(0);
		String cellStrTmp = null;
		String nowA = null;
		List<String> sqlList = new ArrayList<String>();
		int i = startRow;

		for (i = startRow; i <= sheet.getLastRowNum(); i++) {
			cellKinds.clear();
			nowA = null;
			// Rows with no data come back as null from getRow and are skipped.
			if (null == sheet.getRow(i)) {
				continue;
			}
			for (int k = 0; k < sheet.getRow(i).getLastCellNum() && k < qaStrCol.length; k++) {
				if (null == sheet.getRow(i).getCell(k)) {
					continue;
				}
				// cellStrTmp is not reset per cell; the branch for the cell's type assigns it.
				// Numbers are truncated to long, so 12.7 becomes "12" and 3.0 becomes "3".
				if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(i).getCell(k).getCellType()) {// 数值型
					cellStrTmp = String.valueOf((long) sheet.getRow(i)
							.getCell(k).getNumericCellValue());
				}
				if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(i).getCell(k).getCellType()) {// 字符串型
					cellStrTmp = sheet.getRow(i).getCell(k).toString();
				}
				// Formula cells contribute the formula text, such as A1+B1, rather than its
				// computed value.
				if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(i).getCell(k).getCellType()) {// 公式
					cellStrTmp = sheet.getRow(i).getCell(k).getCellFormula()
							.toString();
				}
				if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(i).getCell(k).getCellType()) {// 空白
					cellStrTmp = "";
				}
				if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(i).getCell(k).getCellType()) {// 布尔型
					cellStrTmp = String.valueOf(sheet.getRow(i).getCell(k)
							.getBooleanCellValue());
				}
				if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(i).getCell(k).getCellType()) {// 错误型
					error("Exception excel Error" + i + " " + k);
					cellStrTmp = "";
				}
				if (cellStrTmp != null) {
					cellStrTmp = cellStrTmp.trim();
					if (cellStrTmp.equals("")) {
						continue;
					}
					// Values of five characters or fewer after trimming are dropped, such as
					// "12345". A row whose answer is that short never sets nowA and is skipped
					// below.
					if (cellStrTmp.length() <= 5) {
						continue;
					}

					// The answer text is recorded in cellKinds and also kept in nowA, which every
					// question of the row is paired with.
					if (qaStrCol[k].equals("A")){
						if (cellKinds.containsValue("A")) {
							LogUtil.debug("DATA Exception one row many A " + i + " " + k, SKIP_Logger);
						}
						cellKinds.put(cellStrTmp, "A");
						nowA = cellStrTmp;
					}else if (qaStrCol[k].equals("Q")){
						cellKinds.put(cellStrTmp, "Q");
					}else if (qaStrCol[k].equals("SQ")){
						cellKinds.put(cellStrTmp, "SQ");
					}
				}
			}
			// One answer number per row, fetched after the cells are read and shared by every
			// statement the row produces. A failed fetch leaves -1, which skips the row.
			int QAndANo = -1;
			try {
				QAndANo = ATUtility.getQAndANo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Rows lacking an answer or a positive number are only logged, so no question is
			// inserted without its answer.
			if (nowA == null || nowA.equals("") || QAndANo <= 0) {
				LogUtil.debug("Exception " + nowA + " " + QAndANo, SKIP_Logger);
			} else {
				Iterator<Map.Entry<String, String>> entries = cellKinds
						.entrySet().iterator();
				while (entries.hasNext()) {
					Map.Entry<String, String> entry = entries.next();
					String key = entry.getKey();
					String value = entry.getValue();

					String valueDB = null;
					String qWords = null, valueDBO = null, valueDBP = null;
					// The answer entry itself yields no statements: qWords, valueDBP and valueDBO
					// stay null, and all three inserts below are skipped for it.
					if (value.equals("A")) {

					} else if (value.equals("Q")) {
						// Questions and supplementary questions are handled the same way. IKWords
						// segments the text, converterToSpell of those words feeds the P table,
						// and getOneWordStr of the escaped raw text feeds the O table.
						qWords = IKProfess.IKWords(key, true);
						valueDBP = ATUtility.converterToSpell(qWords);
						valueDBO = ATUtility.getOneWordStr(ATUtility
								.replaceAllXMLKeyWords(key), false);
					} else if (value.equals("SQ")) {
						qWords = IKProfess.IKWords(key, true);
						valueDBP = ATUtility.converterToSpell(qWords);
						valueDBO = ATUtility.getOneWordStr(ATUtility
								.replaceAllXMLKeyWords(key), false);
					}

					if (qWords != null) {
						// Every text value passes through ATUtility.replaceAllXMLKeyWords before
						// it is put between quotes. The values are the type, the derived words,
						// the answer number, the original question and then the answer.
						valueDB = new StringBuilder()
								.append("INSERT INTO `ZBotQAndAQ` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('Q','")
								.append(ATUtility.replaceAllXMLKeyWords(qWords))
								.append("',").append(QAndANo).append(",")
								.append("'")
								.append(ATUtility.replaceAllXMLKeyWords(key))
								.append("','")
								.append(ATUtility.replaceAllXMLKeyWords(nowA))
								.append("','','','')").toString();
						sqlList.add(valueDB);
					}

					if (valueDBP != null) {
						valueDB = new StringBuilder()
								.append("INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('P','")
								.append(
										ATUtility
												.replaceAllXMLKeyWords(valueDBP))
								.append("',").append(QAndANo).append(",")
								.append("'")
								.append(ATUtility.replaceAllXMLKeyWords(key))
								.append("','")
								.append(ATUtility.replaceAllXMLKeyWords(nowA))
								.append("','','','')").toString();
						sqlList.add(valueDB);
					}

					if (valueDBO != null) {
						valueDB = new StringBuilder()
								.append("INSERT INTO `ZBotQAndAO` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('O','")
								.append(
										ATUtility
												.replaceAllXMLKeyWords(valueDBO))
								.append("',").append(QAndANo).append(",")
								.append("'")
								.append(ATUtility.replaceAllXMLKeyWords(key))
								.append("','")
								.append(ATUtility.replaceAllXMLKeyWords(nowA))
								.append("','','','')").toString();
						sqlList.add(valueDB);
					}
				}
			}

			// Flushing inside the row loop keeps the queue at a little over 1000 statements. A row
			// can add several statements at once, so a batch may be slightly larger than 1000.
			if (sqlList.size() > 1000) {
				DAOTools.execBatchS(sqlList, "ZDesk");
				sqlList.clear();
			}
		}
		// Statements left after the last row are executed here; an empty list is not sent.
		if (sqlList.size() > 0) {
			DAOTools.execBatchS(sqlList, "ZDesk");
		}
	}

	/**
	 * Reads sheet 0 of an .xls correction sheet and appends synonym lines to dictprofes.csv. For
	 * each row, the fixed keyword in column 1 is paired with the synonym in column 2, or with
	 * itself. No line is written when column 3 contains the marker text that is checked.
	 */
	public static void readBotQAndAExcel2(String path, int startRow)
			throws FileNotFoundException, IOException {
		// Column meanings by position. Every row's four columns are read in this order, so FIX and
		// synonym are known before the del column is reached.
		String[] qaStrCol = new String[] { "X", "FIX", "synonym", "del" };
		// Expected header titles, matched by containment against row 0, cell by cell.
		String[] qaStrCol2 = new String[] { "原拆分关键字", "修正后专业关键字", "同义词",
				"处理情况" };

		HSSFSheet hsheet = new HSSFWorkbook(new FileInputStream(path))
				.getSheetAt(0);
		String cellStrTmp = null;
		String cellStrTmpFix = null;
		int i = startRow;

		boolean isRT = true;
		// The header check covers only row 0. Any header cell that does not contain the title at
		// its position ends the method before any data row is read.
		for (i = 0; i <= 0; i++) {
			for (int k = 0; k < hsheet.getRow(i).getLastCellNum(); k++) {
				cellStrTmp = hsheet.getRow(i).getCell(k).toString();
				if (cellStrTmp.indexOf(qaStrCol2[k]) == -1) {
					isRT = false;
					LogUtil.debug("Exception filename isRTitle false",
							SKIP_Logger);
					return;
				}
			}
		}

		// Data rows start at startRow whatever the header holds; each row must exist, since getRow
		// is dereferenced without a null check.
		for (i = startRow; i <= hsheet.getLastRowNum(); i++) {
			// Reset per row so that a FIX or synonym from the previous row cannot leak into this
			// one.
			cellStrTmpFix = null;
			String kList2 = null;
			for (int k = 0; k < qaStrCol.length; k++) {

				// Missing cells read as empty text instead of keeping the previous cell's value.
				if (null == hsheet.getRow(i).getCell(k)) {
					cellStrTmp = "";
				} else if (HSSFCell.CELL_TYPE_NUMERIC == hsheet.getRow(i).getCell(k).getCellType()) {// 数值型
					cellStrTmp = String.valueOf((long) hsheet.getRow(i)
							.getCell(k).getNumericCellValue());
				} else if (HSSFCell.CELL_TYPE_STRING == hsheet.getRow(i).getCell(k).getCellType()) {// 字符串型
					cellStrTmp = hsheet.getRow(i).getCell(k).toString();
				} else if (HSSFCell.CELL_TYPE_FORMULA == hsheet.getRow(i).getCell(k).getCellType()) {// 公式
					cellStrTmp = hsheet.getRow(i).getCell(k).getCellFormula()
							.toString();
				} else if (HSSFCell.CELL_TYPE_BLANK == hsheet.getRow(i).getCell(k).getCellType()) {// 空白
					cellStrTmp = "";
				} else if (HSSFCell.CELL_TYPE_BOOLEAN == hsheet.getRow(i).getCell(k).getCellType()) {// 布尔型
					cellStrTmp = String.valueOf(hsheet.getRow(i).getCell(k)
							.getBooleanCellValue());
				} else if (HSSFCell.CELL_TYPE_ERROR == hsheet.getRow(i).getCell(k).getCellType()) {// 错误型
					LogUtil.error("Exception excel Error" + i + " " + k,
							SKIP_Logger);
					cellStrTmp = "";
				}

				// An empty FIX is logged but still stored; the del step below then writes nothing
				// for the row, because it requires a non-empty FIX.
				if (qaStrCol[k].equals("FIX")) {
					cellStrTmpFix = cellStrTmp;
					if (cellStrTmp == null || cellStrTmp.length() == 0) {
						LogUtil.error(path + " Exception FIX null" + i + " " + k,
								SKIP_Logger);
					}
				} else if (qaStrCol[k].equals("synonym")) {
					if (cellStrTmp != null && cellStrTmp.length() > 0) {
						kList2 = cellStrTmp;
					}
				} else if (qaStrCol[k].equals("del")
						&& cellStrTmp.indexOf("删除") == -1
						&& cellStrTmpFix != null && cellStrTmpFix.length() > 0) {
					// Line format is synonym,fix. With no synonym the fix is paired with itself:
					// FIX "abc" gives "abc,abc", and synonym "xyz" with the same FIX gives
					// "xyz,abc".
					if (kList2 == null) {
						kList2 = cellStrTmpFix + "," + cellStrTmpFix
								+ "\n";
					} else {
						kList2 = kList2 + "," + cellStrTmpFix + "\n";
					}

					try {
						// The returned position is kept in fileEndPosT2 for the next write.
						// Failures are printed and the row loop continues.
						fileEndPosT2 = Utility.writeToFileEnd2(
								"d:\\dictprofes.csv", kList2
										.getBytes(), fileEndPosT2);
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

		}

	}

	/**
	 * Loads an .xls or .xlsx workbook, finds the sheet whose title row matches, and builds a
	 * sheet-wide keyword string from column IKPos. It then turns each data row's questions,
	 * keywords and answer into INSERT statements for ZBotQAndAQ, ZBotQAndAP and ZBotQAndAO.
	 * Keyword and result CSV output are switched by the static flags.
	 */
	public static void readBotQAndAExcel3(String path, int startRow)
			throws Exception {
		if (path.equals("总中心_长期不动户--ZZ.xls")) {
			long timeB2 = System.currentTimeMillis() + 1;
		}

		// Column kinds by position: 0 TYPE, 1 IK, 2 SQ, 3 K, 4 A. The row loop reads columns 0 to
		// 4 in that order.
		String[] qaStrCol = new String[] { "TYPE", "IK", "SQ", "K", "A" };
		// Only titles 2 to 4 are compared against row 0; columns 0 and 1 may carry any title.
		String[] qaStrCol2 = new String[] { "原拆分关键字", "重要关键词", "补充问题", "专业关键词",
				"问题答案" };

		List<String> sqlList = new ArrayList<String>();
		Map<String, String> cellKinds = new HashMap<String, String>();

		Sheet hsheet = null;
		Workbook workbook = null;
		// WorkbookFactory picks the format from the file content, so both .xls and .xlsx are read,
		// unlike the HSSF-only methods above.
		workbook = WorkbookFactory.create(new FileInputStream(path));
		String cellStrTmp = null;
		int i = startRow;
		String spFlagStr = "";

		boolean isRT = true;
		try {
			// Probes up to maxsheetCount sheets and stops at the first whose row 0 matches; hsheet
			// keeps pointing at that sheet for the rest of the method. A failing title leaves isRT
			// false and adds the missing title to spFlagStr for the log.
			for (int si = 0; si < maxsheetCount; si++) {
				hsheet = workbook.getSheetAt(si);
				isRT = true;
				for (i = 0; i <= 0; i++) {
					for (int k = 2; k <= 4; k++) {
						cellStrTmp = hsheet.getRow(i).getCell(k).toString();
						if (cellStrTmp.indexOf(qaStrCol2[k]) == -1) {
							isRT = false;
							spFlagStr = spFlagStr + qaStrCol2[k];
							break;
						}
					}
				}
				if (isRT) {
					break;
				}
			}
			if (isRT == false) {
				LogUtil.error("Exception filename isRTitle false " + cellStrTmp
						+ "  " + spFlagStr + "  " + path, SKIP_Logger);
				return;
			}
		} catch (Exception e) {
			// Any failure while probing ends the method after logging, for example a sheet without
			// a title row, or fewer sheets than maxsheetCount and no match among them.
			LogUtil.error(e, SKIP_Logger);
			LogUtil.error(e.getMessage() + "Exception parse file title " + path,
					SKIP_Logger);
			return;
		}

		// First pass: every non-empty column-IKPos value from startRow on is appended with a
		// trailing space, giving one keyword string for the whole sheet.
		String docIK = "";
		for (i = startRow; i <= hsheet.getLastRowNum(); i++) {

			if (null != hsheet.getRow(i)
					&& null != hsheet.getRow(i).getCell(IKPos)) {
				if (HSSFCell.CELL_TYPE_NUMERIC == hsheet.getRow(i).getCell(IKPos).getCellType()) {// 数值型
					cellStrTmp = String.valueOf((long) hsheet.getRow(i)
							.getCell(IKPos).getNumericCellValue());
				}
				if (HSSFCell.CELL_TYPE_STRING == hsheet.getRow(i).getCell(IKPos).getCellType()) {// 字符串型
					cellStrTmp = hsheet.getRow(i).getCell(IKPos).toString();
				}
				if (HSSFCell.CELL_TYPE_FORMULA == hsheet.getRow(i).getCell(IKPos).getCellType()) {// 公式
					cellStrTmp = hsheet.getRow(i).getCell(IKPos)
							.getCellFormula().toString();
				}
				if (HSSFCell.CELL_TYPE_BLANK == hsheet.getRow(i).getCell(IKPos).getCellType()) {// 空白
					cellStrTmp = "";
				}
				if (HSSFCell.CELL_TYPE_BOOLEAN == hsheet.getRow(i).getCell(IKPos).getCellType()) {// 布尔型
					cellStrTmp = String.valueOf(hsheet.getRow(i)
							.getCell(IKPos).getBooleanCellValue());
				}
				if (HSSFCell.CELL_TYPE_ERROR == hsheet.getRow(i).getCell(IKPos).getCellType()) {// 错误型
					LogUtil.error("Exception excel Error" + i + " " + IKPos,
							SKIP_Logger);
					cellStrTmp = "";
				}
				if (cellStrTmp != null && cellStrTmp.trim().length() > 0) {
					docIK = docIK + cellStrTmp.trim();
					docIK = docIK + " ";
				}
			} else {
				cellStrTmp = "";
			}
		}

		try {
			// The concatenation is segmented and each token is mapped through Main.simpWordMap.
			// Each mapped word is kept once, while unmapped tokens are kept as they are, repeats
			// included. For example, tokens "a b a c", where a and b map to X and c is unmapped,
			// give " X c", with a leading space.
			docIK = IKProfess.IKWords(docIK, true);
			String[] wwlist = docIK.split(" ");
			Set<String> ikt = new HashSet<String>();
			String docIK2 = "";
			for (int ti = 0; ti < wwlist.length; ti++) {
				if (wwlist[ti] == null || wwlist[ti].trim().length() <= 0) {
					continue;
				}
				if (Main.simpWordMap.containsKey(wwlist[ti])) {
					String itemIKword = Main.simpWordMap.get(wwlist[ti]);
					if (ikt.contains(itemIKword)) {
						continue;
					} else {
						docIK2 = docIK2 + " ";
						docIK2 = docIK2 + itemIKword;
						ikt.add(itemIKword);
					}
				} else {
					docIK2 = docIK2 + " ";
					docIK2 = docIK2 + wwlist[ti];
					LogUtil.debug(" not content words  " + wwlist[ti],
							SKIP_Logger);
				}
			}

			// docIK goes into the key2 column of every ZBotQAndAQ insert from this sheet. If
			// segmentation throws, docIK keeps whatever it held at that point.
			docIK = docIK2;
			LogUtil.error("docIK" + ":" + docIK, SKIP_Logger);
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}

		// Second pass: each row is read into nowA, questions, typeText and keywords before any
		// statement is built.
		for (i = startRow; i <= hsheet.getLastRowNum(); i++) {
			cellKinds.clear();
			String nowA = "";
			String questions = "";
			String typeText = "";
			String keywords = "";
			for (int k = 0; k < 5; k++) {

				// Each column has its own try, so a failure in one cell is logged and the next
				// column is still read.
				try {
					LogUtil.debug(path + " iii: " + i + " sheet.getRow "
							+ hsheet.getRow(i), SKIP_Logger);
					if (null == hsheet.getRow(i)
							|| null == hsheet.getRow(i).getCell(k)) {
						cellStrTmp = "";
					} else {
						if (HSSFCell.CELL_TYPE_NUMERIC == hsheet.getRow(i).getCell(k).getCellType()) {// 数值型
							cellStrTmp = String.valueOf((long) hsheet.getRow(i)
									.getCell(k).getNumericCellValue());
						}
						if (HSSFCell.CELL_TYPE_STRING == hsheet.getRow(i).getCell(k).getCellType()) {// 字符串型
							cellStrTmp = hsheet.getRow(i).getCell(k).toString();
						}
						if (HSSFCell.CELL_TYPE_FORMULA == hsheet.getRow(i).getCell(k).getCellType()) {// 公式
							cellStrTmp = hsheet.getRow(i).getCell(k)
									.getCellFormula().toString();
						}
						if (HSSFCell.CELL_TYPE_BLANK == hsheet.getRow(i).getCell(k).getCellType()) {// 空白
							cellStrTmp = "";
						}
						if (HSSFCell.CELL_TYPE_BOOLEAN == hsheet.getRow(i).getCell(k).getCellType()) {// 布尔型
							cellStrTmp = String.valueOf(hsheet.getRow(i)
									.getCell(k).getBooleanCellValue());
						}
						if (HSSFCell.CELL_TYPE_ERROR == hsheet.getRow(i).getCell(k).getCellType()) {// 错误型
							LogUtil.error("Exception excel Error" + i + " " + k,
									SKIP_Logger);
							cellStrTmp = "";
						}

						// a cell filled or written in colour index 10 drops the rest of the row
						CellStyle cellStyle2 = hsheet.getRow(i).getCell(k)
								.getCellStyle();
						if (cellStyle2.getFillForegroundColor() == 10
								|| workbook.getFontAt(cellStyle2.getFontIndex())
										.getColor() == 10) {
							LogUtil
									.debug(i
											+ " "
											+ k
											+ " "
											+ path
											+ " ___DDDROP 10 color __   "
											+ hsheet.getRow(i).getCell(k)
													.getCellStyle()
													.getFillBackgroundColor()
											+ "  cellStrTmp " + cellStrTmp
											+ "    getFillForegroundColor color  "
											+ hsheet
													.getRow(i)
													.getCell(k)
													.getCellStyle()
													.getFillForegroundColor(),
											SKIP_Logger);
							// The break comes before the cell's value is stored, so the coloured
							// cell itself is ignored, while columns to its left keep their values.
							// A coloured answer cell leaves nowA empty, and the row is logged
							// instead of stored.
							break;
						}
						if (cellStrTmp == null || cellStrTmp.length() <= 0) {

						} else {
							cellStrTmp = cellStrTmp.trim();
							if (qaStrCol[k].equals("A")) {
								nowA = cellStrTmp;
							} else if (qaStrCol[k].equals("IK")) {

							} else if (qaStrCol[k].equals("SQ")) {
								// Only column 2 is SQ, so questions holds at most that one cell's
								// text.
								questions = questions + cellStrTmp;

							} else if (qaStrCol[k].equals("TYPE")) {
								typeText = typeText + cellStrTmp;
							} else if (qaStrCol[k].equals("K")) {
								// The whole K cell is kept as keywords, which are appended to each
								// question before segmentation. It is also split on "#" or the
								// full-width "＃", with "#" preferred when both appear; a cell with
								// neither marker yields one piece, the whole text.
								keywords = cellStrTmp;
								String flagStr = "#";
								String flagStr2 = "＃";
								String dflagStr = flagStr;
								if (cellStrTmp.indexOf(flagStr) >= 0) {
									dflagStr = flagStr;
								} else if (cellStrTmp.indexOf(flagStr2) >= 0) {
									dflagStr = flagStr2;
								}

								if (dflagStr == null) {

								} else {
									String[] kList = cellStrTmp
											.split(dflagStr);
									for (int ti = 0; ti < kList.length; ti++) {
										if (kList == null
												|| kList.length == 0
												|| kList[ti] == null
												|| kList[ti].length() == 0) {

										} else if(isWriteFileKey){
											try {
												// One line per piece, "path,piece": K "a#b" in file
												// x.xls writes "x.xls,a" and "x.xls,b". Empty pieces
												// from doubled markers are skipped.
												fileEndPosTK = Utility
														.writeToFileEnd2(
																nowFileNameTK,
																(path.trim()
																		+ ","
																		+ kList[ti]
																				.trim() + "\n")
																		.toString()
																		.getBytes(),
																fileEndPosTK);
											} catch (Exception e) {
												LogUtil.error(e, SKIP_Logger);
											}
										}
									}
								}
							}
						}

					}
				} catch (Exception e) {
					LogUtil.error(e, SKIP_Logger);
				}
			}
			// This number only gates the row; each question that is stored fetches a fresh number
			// further down.
			int QAndANo = -1;
			try {
				QAndANo = ATUtility.getQAndANo();
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}

			// A row is stored only with an answer, at least one question and a positive number;
			// otherwise it is logged. "null2" marks a row whose four read fields are all empty,
			// and "null1" marks a partial row.
			if ((nowA == null || nowA.equals(""))
					|| QAndANo <= 0
					|| (questions == null || questions.equals(""))) {
				if ((nowA == null || nowA.length() == 0)
						&& (typeText == null || typeText.length() == 0)
						&& (questions == null || questions.length() == 0)
						&& (keywords == null || keywords.length() == 0)) {
					LogUtil.error(path + " " + i + "  Exception Ans is null2 "
							+ nowA + " QAndANo: " + QAndANo + " nowQ:" + questions,
							SKIP_Logger);
				} else {
					LogUtil.error(path + " " + i + "  Exception Ans is null1 "
							+ nowA + " QAndANo: " + QAndANo + " nowQ:" + questions,
							SKIP_Logger);
				}
			} else {

				String valueDB = null;
				String qWords = null, valueDBO = null, valueDBP = null;
				String dflagStr = null;
				String dflagStr2 = null;
				String qWords3 = "";

				// Only a marker after the first character splits the questions (indexOf > 0), so
				// "#abc" is treated as one question. Here the full-width marker is checked first,
				// the reverse of the K column's order.
				if (questions.indexOf("＃") > 0) {
					dflagStr = "＃";
				} else if (questions.indexOf("#") > 0) {
					dflagStr = "#";
				}

				if (dflagStr != null) {

					String[] qList = questions.split(dflagStr);
					String ql2 = null;

					// Each non-empty question piece becomes its own entry with its own answer
					// number, and every piece shares the row's answer and keywords.
					for (int ti = 0; ti < qList.length; ti++) {
						if (qList[ti] == null || qList[ti].length() == 0) {
							LogUtil.error("Formatvvxc null same question row num:"
									+ i, SKIP_Logger);
							continue;
						}

						ql2 = qList[ti];

						LogUtil.debug("qWords    " + ql2, SKIP_Logger);
						qWords3 = "";
						try {
							// The keywords are appended to the question with no separator before
							// segmentation.
							qWords = IKProfess.IKWords(ql2 + keywords,
									true);

							String qWordsSS = qWords + " ";
							String[] qWordArr = qWordsSS.split(" ");

							Set<String> ikt = new HashSet<String>();
							String kk = null;
							// Only tokens found in Main.simpWordMap survive into qWords3, each
							// mapped word once. The space is added before the duplicate check, so
							// a repeated mapping leaves an extra space: tokens "a b" that both map
							// to X give " X ".
							for (int ta = 0; ta < qWordArr.length; ta++) {
								if (qWordArr[ta] == null
										|| qWordArr[ta].trim().length() <= 0) {
									continue;
								}
								if (Main.simpWordMap
										.containsKey(qWordArr[ta])) {
									qWords3 = qWords3 + " ";

									kk = Main.simpWordMap
											.get(qWordArr[ta]);
									if (ikt.contains(kk)) {
										continue;
									} else {
										qWords3 = qWords3 + kk;
										ikt.add(kk);
									}
								} else {
									LogUtil.debug(" not content words  "
											+ qWordArr[ta], SKIP_Logger);
								}
							}
							// A converterToSpell failure is logged and leaves the P value empty,
							// which suppresses the P insert.
							try {
								valueDBP = ATUtility
										.converterToSpell(qWords3);
							} catch (Exception e) {
								LogUtil.error("converterToSpell Exc "
										+ qWords3, SKIP_Logger);
								LogUtil.error(e, SKIP_Logger);
								valueDBP = "";
							}
							// In this branch the P and O values come from the mapped words in
							// qWords3, not from the raw segmentation.
							valueDBO = ATUtility.getOneWordStr(ATUtility
									.replaceAllXMLKeyWords(qWords3), false);
						} catch (Exception e) {
							LogUtil.error(e, SKIP_Logger);
						}

						ATUtility.getProfessWordStr(ql2 + " " + dflagStr2);

						// Result line "question,question,keywords,answer,". Commas in the question
						// and answer become full-width commas, and the answer's LF and CR become
						// *** and ****, so each entry stays on one CSV line.
						if (isWriteFileRes) {
							String ql2Line = ql2.replaceAll(",", "\uFF0C");
							String nowALine = nowA.replaceAll(",", "\uFF0C");
							nowALine = nowALine.replaceAll("\n", "***");
							nowALine = nowALine.replaceAll("\r", "****");
							String res = ql2Line
									+ ","
									+ ql2Line
									+ ","
									+ keywords
									+ "," + nowALine + ",";

							try {
								fileEndPosT3 = Utility.writeToFileEnd2(
										nowFileNameT3, (res + "\n")
												.toString().getBytes(),
										fileEndPosT3);

							} catch (Exception e) {
								LogUtil.error(e, SKIP_Logger);
							}
						}

						// Fetched per question piece, so the three inserts below share a number
						// that differs from the other pieces' numbers.
						try {
							QAndANo = ATUtility.getQAndANo();
						} catch (Exception e) {
							e.printStackTrace();
						}

						// The Q row stores docIK as key2, the mapped words as quesQ, the question
						// piece as desc and the answer as ans.
						if (ql2 != null && ql2.length() > 0) {
							valueDB = new StringBuilder()
									.append("INSERT INTO `ZBotQAndAQ` (key2,type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('")
									.append(docIK)
									.append("','Q','")
									.append(
											ATUtility
													.replaceAllXMLKeyWords(qWords3))
									.append("',").append(QAndANo).append(
											",").append("'").append(
											ATUtility
													.replaceAllXMLKeyWords(ql2))
									.append("','").append(
											ATUtility
													.replaceAllXMLKeyWords(nowA))
									.append("','','','')").toString();
							sqlList.add(valueDB);
						}

						if (valueDBP != null && valueDBP.length() > 0) {
							valueDB = new StringBuilder()
									.append("INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('P','")
									.append(
											ATUtility
													.replaceAllXMLKeyWords(valueDBP))
									.append("',").append(QAndANo).append(
											",").append("'").append(
											ATUtility
													.replaceAllXMLKeyWords(ql2))
									.append("','").append(
											ATUtility
													.replaceAllXMLKeyWords(nowA))
									.append("','','','')").toString();
							sqlList.add(valueDB);
						}

						if (valueDBO != null && valueDBO.length() > 0) {
							valueDB = new StringBuilder()
									.append("INSERT INTO `ZBotQAndAO` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('O','")
									.append(
											ATUtility
													.replaceAllXMLKeyWords(valueDBO))
									.append("',").append(QAndANo).append(
											",").append("'").append(
											ATUtility
													.replaceAllXMLKeyWords(ql2))
									.append("','").append(
											ATUtility
													.replaceAllXMLKeyWords(nowA))
									.append("','','','')").toString();
							sqlList.add(valueDB);
						}

						LogUtil.debug(questions + "____end_______" + ti
								+ " ______ " + qList[ti], SKIP_Logger);
					}
				} else {

					// Single-question row: the mapped words in qWords4 feed only the Q insert,
					// while the raw segmentation feeds P and O.
					String qWords4 = "";
					String q2 = questions;
					LogUtil.debug("222xxxxxxxx2" + questions, SKIP_Logger);
					if (questions.indexOf("要在网银上申请“手机交易码”，需要什么条件") >= 0
							|| questions
									.equals("要在网银上申请“手机交易码”，需要什么条件")) {
						long timeB222 = System.currentTimeMillis() - 100;
					}
					try {
						qWords = IKProfess.IKWords(questions + keywords,
								true);

						qWords = qWords + " ";

						String qWordsSS = qWords;
						String[] qWordArr = qWordsSS.split(" ");

						Set<String> ikt = new HashSet<String>();
						String kk = null;

						LogUtil.debug("qWordArr.length:" + qWordArr.length
								+ " qWordsSSS:" + qWordsSS, SKIP_Logger);
						// Here the space is added only for a new mapped word, so qWords4 has no
						// doubled spaces; unmapped tokens are left out of it.
						for (int ta = 0; ta < qWordArr.length; ta++) {
							if (qWordArr[ta] == null
									|| qWordArr[ta].trim().length() <= 0) {
								continue;
							}
							if (Main.simpWordMap.containsKey(qWordArr[ta])) {

								kk = Main.simpWordMap.get(qWordArr[ta]);
								if (ikt.contains(kk)) {
									continue;
								} else {
									qWords4 = qWords4 + " ";
									qWords4 = qWords4 + kk;
									ikt.add(kk);
								}
							} else {
								LogUtil.debug(" not content words  "
										+ qWordArr[ta], SKIP_Logger);
							}
						}
						// Unlike the split branch, P and O come from qWords, the raw segmentation
						// with its trailing space.
						valueDBP = ATUtility.converterToSpell(qWords);
						valueDBO = ATUtility.getOneWordStr(ATUtility
								.replaceAllXMLKeyWords(qWords), false);
					} catch (Exception e) {
						LogUtil.error(e, SKIP_Logger);
					}

					ATUtility.getProfessWordStr(qWords + " " + qWords);

					// The second column here is the segmented text with full-width commas, not the
					// question repeated as in the split branch.
					if (isWriteFileRes) {
						q2 = q2.replaceAll(",", "\uFF0C");

						String nowALine = nowA.replaceAll(",", "\uFF0C");
						nowALine = nowALine.replaceAll("\n", "***");
						nowALine = nowALine.replaceAll("\r", "****");
						if (qWords != null) {
							qWords3 = qWords.replaceAll(",", "\uFF0C");
						} else {
							LogUtil.debug("qWords is null", SKIP_Logger);
							qWords3 = "";
						}

						String res = q2 + "," + qWords3 + ","
								+ keywords + "," + nowALine + ",";

						try {
							fileEndPosT3 = Utility.writeToFileEnd2(
									nowFileNameT3, (res + "\n").toString()
											.getBytes(), fileEndPosT3);

						} catch (Exception e) {
							LogUtil.error(e, SKIP_Logger);
						}
					}

					try {
						QAndANo = ATUtility.getQAndANo();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// With no mapped words qWords4 is empty and no Q row is written, though P and
					// O rows may still be.
					if (qWords4 != null && qWords4.length() > 0) {
						valueDB = new StringBuilder()
								.append("INSERT INTO `ZBotQAndAQ` (key2,type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('")
								.append(docIK)
								.append(
										"','Q','"
												+ ATUtility
														.replaceAllXMLKeyWords(qWords4)
												+ "',")
								.append(QAndANo)
								.append(",")
								.append("'")
								.append(
										ATUtility
												.replaceAllXMLKeyWords(questions))
								.append("','").append(
										ATUtility
												.replaceAllXMLKeyWords(nowA))
								.append("','','','')").toString();
						sqlList.add(valueDB);
					}

					if (valueDBP != null && valueDBP.length() > 0) {
						valueDB = new StringBuilder()
								.append("INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('P','")
								.append(
										ATUtility
												.replaceAllXMLKeyWords(valueDBP))
								.append("',")
								.append(QAndANo)
								.append(",")
								.append("'")
								.append(
										ATUtility
												.replaceAllXMLKeyWords(questions))
								.append("','").append(
										ATUtility
												.replaceAllXMLKeyWords(nowA))
								.append("','','','')").toString();
						sqlList.add(valueDB);
					}

					if (valueDBO != null && valueDBO.length() > 0) {
						valueDB = new StringBuilder()
								.append("INSERT INTO `ZBotQAndAO` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('O','")
								.append(
										ATUtility
												.replaceAllXMLKeyWords(valueDBO))
								.append("',")
								.append(QAndANo)
								.append(",")
								.append("'")
								.append(
										ATUtility
												.replaceAllXMLKeyWords(questions))
								.append("','").append(
										ATUtility
												.replaceAllXMLKeyWords(nowA))
								.append("','','','')").toString();
						sqlList.add(valueDB);
					}
				}

			}

			// With isWriteDB false the statements are discarded at each flush point, so the method
			// then produces only the CSV files.
			if (sqlList.size() > 1000) {

				if (isWriteDB) {
					DAOTools.execBatchS(sqlList, "ZDesk");
				}
				sqlList.clear();

			}
		}
		if (sqlList.size() > 0) {
			if (isWriteDB) {
				DAOTools.execBatchS(sqlList, "ZDesk");
			}
		}
	}

	/**
	 * 读取excel第一个sheet的内容并逐行输出到日志
	 * 
	 * @param path
	 * @param startRow
	 * @return
	 */
	public List getListMap(String path, int startRow)
			throws FileNotFoundException, IOException {

		List<Map<Object, Object>> list = new ArrayList<Map<Object, Object>>();
		// One map, reused for every row and cleared at the start of each. Keys are "A" plus the
		// column index, so column 2 is "A2".
		Map<Object, Object> rowCells = new HashMap<Object, Object>();

		workbook = null;
		sheet = null;
		workbook = new HSSFWorkbook(new FileInputStream(path));
		sheet = workbook.getSheetAt(0);

		for (int i = startRow; i <= sheet.getLastRowNum(); i++) {
			rowCells.clear();
			// Every row from startRow must exist, because getRow is dereferenced directly; columns
			// run up to the row's last cell.
			for (int k = 0; k < sheet.getRow(i).getLastCellNum(); k++) {
				if (null == sheet.getRow(i).getCell(k)) {
					rowCells.put("A" + k, " ");
				} else {
					// Numbers are stored as truncated Long values and booleans as Boolean.
					// Missing, blank and error cells are stored as a single space.
					if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(i).getCell(k).getCellType()) {// 数值型
						rowCells.put("A" + k, (long) sheet.getRow(i)
								.getCell(k).getNumericCellValue());
					}
					if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(i).getCell(k).getCellType()) {// 字符串型
						rowCells.put("A" + k, sheet.getRow(i).getCell(
								k).toString());
					}
					if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(i).getCell(k).getCellType()) {// 公式
						rowCells.put("A" + k, sheet.getRow(i).getCell(
								k).getCellFormula().toString());
					}
					if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(i).getCell(k).getCellType()) {// 空白
						rowCells.put("A" + k, " ");
					}
					if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(i).getCell(k).getCellType()) {// 布尔型
						rowCells.put("A" + k, sheet.getRow(i).getCell(k)
								.getBooleanCellValue());
					}
					if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(i).getCell(k).getCellType()) {// 错误型
						rowCells.put("A" + k, " ");
					}
				}
			}
			LogUtil.debug("" + rowCells, SKIP_Logger);
		}
		return list;
	}

	/**
	 * Writes list to a new .xls file at path: an optional header row from headers, then one row
	 * per map with the values named by fields, in column order. It uses a local workbook, so the
	 * instance workbook and sheet fields are untouched.
	 */
	public void writeExce(String path, String sheetName, String[] headers,
			String[] fields, List<Map<Object, Object>> list)
			throws FileNotFoundException, IOException {
		OutputStream out = new FileOutputStream(new File(path));
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = null;
		// A null name lets POI choose its default sheet name.
		if (sheetName != null) {
			sheet = workbook.createSheet(sheetName);
		} else {
			sheet = workbook.createSheet();
		}
		// The header is written first, because writeExceData starts at row 1 whenever headers is
		// non-null.
		writeExceHeader(workbook, sheet, headers);
		writeExceData(sheet, headers, fields, list);
		workbook.write(out);
		out.close();
	}

	private void writeExceHeader(HSSFWorkbook work, HSSFSheet sheet,
			String[] headers) {
		// A null sheet or header array writes no header; writeExceData then starts at row 0 only
		// if headers is the null one.
		if (sheet == null || headers == null) {

		} else {
			HSSFRow row = sheet.createRow(0);
			HSSFCell cell = null;
			HSSFFont font = work.createFont();
			font.setColor(Short.MAX_VALUE);
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			// POI font height is in twentieths of a point, so 220 is 11 point.
			font.setFontHeight((short) 220);

			HSSFCellStyle cellStyle = work.createCellStyle();
			cellStyle.setFillForegroundColor((short) 13);
			cellStyle.setFont(font);
			cellStyle.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			for (int i = 0; i < headers.length; i++) {
				cell = row.createCell(i);
				cell.setCellStyle(cellStyle);
				cell.setCellValue(headers[i]);
			}
		}

	}

	/**
	 * Rows start at 1 when headers is given, so the row written by writeExceHeader is not
	 * overwritten. Every map must hold a non-null value for each name in fields, because toString
	 * is called on it; keys not listed in fields are ignored.
	 */
	@SuppressWarnings("rawtypes")
	private void writeExceData(HSSFSheet sheet, String[] headers,
			String[] fields, List<Map<Object, Object>> list) {
		HSSFRow row = null;
		HSSFCell cell = null;
		int startLine = 0;
		if (headers != null) {
			startLine = 1;
		}
		for (Map dataMap : list) {
			row = sheet.createRow(startLine++);
			for (int i = 0; i < fields.length; i++) {
				cell = row.createCell(i);
				cell.setCellValue(dataMap.get(fields[i]).toString());
			}
		}

	}

	//下面是 word的相关处理程序
	public static HWPFDocument readWord(String path) throws IOException {
		// Loads a binary .doc into the static worddoc and derives nowFileName; the no-argument
		// readWordText depends on both.
		worddoc = new HWPFDocument(new FileInputStream(path));
		nowFileName = path + ".csv";
		return worddoc;
	}

	/**
	 * Keeps the extractor in wordext; the boolean argument only selects this overload and is not
	 * read.
	 */
	public WordExtractor readWord(String path, boolean zz)
			throws IOException {
		wordext = new WordExtractor(new FileInputStream(path));
		return wordext;
	}

	/**
	 * Returns the whole document text as one string, with no heading analysis.
	 */
	public String readWordText(String path) throws IOException {
		wordext = new WordExtractor(new FileInputStream(path));
		return wordext.getText();
	}

	/**
	 * Walks the paragraphs of the static worddoc, treating short styled paragraphs as headings and
	 * the paragraphs under them as answers. Each answer longer than five characters goes to
	 * ZBotQAndA with its heading path as the question. Every processed paragraph's text is
	 * collected into the returned buffer, which is empty if readWord(String) was never called.
	 */
	public static StringBuffer readWordText() {
		StringBuffer sb = new StringBuffer();
		if (worddoc != null) {
			Range rng = worddoc.getRange();

			// Heading stack keyed by level as a string: "0" is the document title, and the keys
			// run from 0 to nowLevel without gaps, which the question-path loops below rely on.
			Map<String, ParagraphInfo> map = new HashMap<String, ParagraphInfo>();

			int snum = rng.numParagraphs();
			String fileTitle = null;
			String nowA = "";
			int nowLevel = 0;
			int fileEndPos = 0;

			int nowLevelRet = -1;
			ParagraphInfo ptmp = null;
			String[] preFixList = null;
			DAOTools daot = new DAOTools();
			List<String> parSQL = new ArrayList<String>();
			String mysql = null;

			// With CSV output on, the file is created up front; createNewFile leaves an existing
			// file in place.
			if (isWriteFile) {
				File f2 = new File(nowFileName);
				try {
					f2.createNewFile();
				} catch (Exception e2) {
					LogUtil.error(e2, SKIP_Logger);
				}
			}
			// hasIIgnoreFlag counts paragraphs since a HYPERLINK field; getWWWflag is non-zero
			// inside a [[!drop ... !]] block.
			int hasIIgnoreFlag = 0;
			int getWWWflag = 0;
			for (int k = 0; k < snum; k++) {
				Paragraph paragraph = rng.getParagraph(k);
				String text = paragraph.text().trim();
				int len = text.length();

				// paragraphs following a HYPERLINK field are skipped until PAGEREF
				if (hasIIgnoreFlag > 0) {
					if (text.indexOf("PAGEREF") >= 0) {
						hasIIgnoreFlag = 0;
						continue;
					}
					if (text.indexOf("HYPERLINK") >= 0) {
						hasIIgnoreFlag = 1;
						continue;
					}
					// Paragraphs in between are processed normally; the counter only bounds the
					// wait. A PAGEREF paragraph is dropped only if it comes within two paragraphs
					// after the HYPERLINK, because the flag resets on reaching 3.
					hasIIgnoreFlag++;
					if (hasIIgnoreFlag >= 3) {
						hasIIgnoreFlag = 0;
					}
				}

				if (text.indexOf("HYPERLINK") >= 0) {
					hasIIgnoreFlag = 1;
					continue;
				}

				// Inside a drop block every paragraph is skipped, including the one with "!]]":
				// the paragraphs "[[!drop", "text" and "x !]]" are all dropped.
				if (getWWWflag > 0) {
					if (text.indexOf("!]]") >= 0) {
						           LogUtil.debug(" drop : " + text,
						           SKIP_Logger);
						getWWWflag = 0;
						continue;
					}

					getWWWflag++;
					continue;
				} else {

					if (text.indexOf("[[!drop") >= 0) {
						getWWWflag = 1;
						           LogUtil.debug(" drop : " + text,
						           SKIP_Logger);
						continue;
					}

					// Field text for embedded objects is stripped so that it does not become part
					// of a heading or answer; paragraphs with INCLUDEPICTURE are dropped whole.
					if (text.indexOf("_ SHAPE") >= 0
							|| text.indexOf("SHAPE") >= 0) {
						if (text.indexOf("EMBED Package") >= 0) {
							text = text.replaceAll("EMBED Package", "");
						}
					}
					
					if (text.indexOf("INCLUDEPICTURE") >= 0) {
						continue;
					}
					
					if (text.indexOf("EMBED Excel.Sheet") >= 0) {
						text = text.replaceAll("EMBED Excel.Sheet", "");
					}
					
					if (text.indexOf("EMBED Word.Document") >= 0) {
						text = text.replaceAll("EMBED Word.Document", "");
					}

					
				}

				// len was measured before the field text was stripped, so this check and the
				// 43-character heading limit use the unstripped length.
				if (len < 2) {
					continue;
				}

				// Numbering pair for the paragraph; it is compared with stored headings to
				// recognise siblings.
				preFixList = getPrefixEqual(text);

				int numCRun = paragraph.numCharacterRuns();


				boolean fflagtmp = false;

				int strLen = 0;

				boolean isTitle = false;

				for (int j = 0; j < numCRun; j++) {
					CharacterRun cru = paragraph.getCharacterRun(j);
					String str = cru.text().trim();
					strLen = str.length();

					// A paragraph is a heading when it is under 43 characters and a run of at
					// least two characters is bold, or is at size 30 or more with over five
					// characters, or has a colour index other than 0 and 1. HWPF counts font sizes
					// in half-points, so 30 is 15 point.
					if (strLen >= 2 && len < 43
							&& (cru.getCharacterRun(0).isBold()
									|| cru.getFontSize() >= 30 && cru.text().length() > 5
									|| cru.getCharacterRun(0).getColor() != 0
									&& cru.getCharacterRun(0).getColor() != 1 || (preFixList[1] != "-1" && cru
									.getCharacterRun(0).isBold()))) {
						isTitle = true;
						// Only the first qualifying run fills ptmp, so the heading's bold flag,
						// colour and size are those of that run.
						if (fflagtmp == false) {
							fflagtmp = true;
							ptmp = new ParagraphInfo();
							ptmp.p = paragraph;
							ptmp.isTItle = true;
							ptmp.len = len;

							if (cru.getCharacterRun(0).isBold()) {
								ptmp.isfirstCharBold = true;
							} else {
								ptmp.isfirstCharBold = false;
							}
							ptmp.firstCharColor = cru.getColor();
							ptmp.firstCharSize = cru.getFontSize();
							ptmp.prefixSplitNo = preFixList[0];
							ptmp.prefixNo = preFixList[1];

						}
					}

				}

				if (isTitle) {

					{

						int nowLevelTmp = -1;

						List<String> lreylevel = new ArrayList<String>();

						String lastP = text.replaceAll("\n", "");
						lastP = lastP.replaceAll("\r", "");
						
						// For every heading after the first, the level is chosen, and then the
						// text gathered since the previous heading is stored as the answer for the
						// old heading path.
						if (fileTitle != null) {
							// Searches from the current level down to the title. A stored heading
							// with the same numbering pair, and a number kind other than -1, gives
							// the level outright. Otherwise headings with the same bold flag,
							// colour and size are collected, deepest first.
							for (int ji = nowLevel; ji >= 0; ji--) {
								try {
									if (map.containsKey(String.valueOf(ji))) {
										ParagraphInfo pTTT = map.get(String
												.valueOf(ji));
										LogUtil.debug(pTTT + " pTitle:" + ptmp
												+ " " + ji, SKIP_Logger);

										if (ptmp.prefixNo
												.equals(pTTT.prefixNo)
												&& ptmp.prefixSplitNo
														.equals(pTTT.prefixSplitNo)
												&& !ptmp.prefixNo
														.equals("-1")) {
											nowLevelTmp = ji;
											LogUtil.debug(ptmp.prefixNo
													+ "   prefixSplitNo："
													+ ptmp.prefixSplitNo,
													SKIP_Logger);
											break;
										}

										if (ptmp.isfirstCharBold == pTTT.isfirstCharBold
												&& ptmp.firstCharColor == pTTT.firstCharColor
												&& ptmp.firstCharSize == pTTT.firstCharSize) {
											lreylevel.add(String.valueOf(ji));

										}
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}

							LogUtil.debug(nowLevel + "__nowLevel__  "
									+ nowLevelTmp, SKIP_Logger);

							// A numbering match at level 0 does not count, since only a positive
							// level is taken. The fallback is the deepest heading with the same
							// look, then one level below the current heading. After "1.Intro" at
							// level 1, "2.Usage" has the same pair (4, 1) and becomes level 1; an
							// unnumbered bold line of a new size becomes level 2.
							if (nowLevelTmp > 0) {
								LogUtil.debug(nowLevel
										+ "____ get nowLevelRet found "
										+ nowLevelTmp, SKIP_Logger);
								nowLevelRet = nowLevelTmp;
							} else {
								LogUtil.debug(" get nowLevelRet not found",
										SKIP_Logger);
								if (lreylevel.size() > 0) {
									String mS = lreylevel.get(0);
									nowLevelRet = Integer.parseInt(mS);
								} else {
									nowLevelRet = nowLevel + 1;
									LogUtil.debug(
											" get nowLevelRet not found new ",
											SKIP_Logger);
								}

							}

							LogUtil.debug(nowLevel + "__nowLevelRet__  "
									+ nowLevelRet, SKIP_Logger);

							// The question is the joined text of headings 0 to nowLevel. It is
							// built before nowLevel moves, so it names the section the collected
							// answer belongs to.
							String toaStr = "";
							for (int ji = 0; ji <= nowLevel; ji++) {
								toaStr = toaStr
										+ map.get(String.valueOf(ji)).p.text();
							}

							toaStr = toaStr.replaceAll("\n", "");
							toaStr = toaStr.replaceAll("\r", "");

							// 去除逗号，防止写CSV时，把逗号当做分隔符
							toaStr = toaStr.replaceAll(",", "\uFF0C");
							String nowQ = toaStr;

							// The new level takes effect only after the previous section's
							// question path has been built.
							nowLevel = nowLevelRet;
							String qInfoxx = null;
							String qInfoxx2 = null;
							try {
								qInfoxx = IKProfess.IKWords(nowQ, true);
								qInfoxx2 = ATUtility.converterToSpell(qInfoxx);

							} catch (IOException e) {
								LogUtil.error(e, SKIP_Logger);
							}

							String ansStr = ATUtility.getOneWordStr(
									ATUtility
											.replaceAllXMLKeyWords(nowQ), false);

							LogUtil.debug(nowLevel + "【Q】:" + nowQ + " 【AD】"
									+ qInfoxx + " 【PY】" + qInfoxx2 + " 【A】:"
									+ nowA + " 【One】:" + ansStr, SKIP_Logger);

							// Answers of five characters or fewer, and text containing the
							// table-of-contents field code, are not stored. The question is also
							// segmented, passed through converterToSpell and reduced by
							// getOneWordStr to fill the other columns.
							if (nowA.length() > 5 && nowA.indexOf("TOC o ") < 0) {
								StringBuilder sb2 = new StringBuilder();
								sb2.append(
										nowQ + "," + qInfoxx + ","
												+ qInfoxx2 + "," + nowA
												+ "\r\n");

								mysql = "INSERT INTO `ZBotQAndA` (`autoDesc`, `pinyinDesc`, `desc`, `ans`,"
										+ "`oneWordKey`, "
										+ "`Alias1`, `Alias2`, `Alias3`, `Alias4`, `Alias5`) VALUES  ('"
										+ ATUtility
												.replaceAllXMLKeyWords(qInfoxx)
										+ "',"
										+ "'"
										+ ATUtility
												.replaceAllXMLKeyWords(qInfoxx2)
										+ "',"
										+ "'"
										+ ATUtility
												.replaceAllXMLKeyWords(nowQ)
										+ "','"
										+ ATUtility
												.replaceAllXMLKeyWords(nowA)
										+ "','"
										+ ATUtility
												.replaceAllXMLKeyWords(ansStr)
										+ "','','','','','')";
								// Queued here and executed once, after the walk, through the
								// instance execBatch.
								parSQL.add(mysql);

								if (isWriteFile) {

									try {
										fileEndPos = Utility
												.writeToFileEnd2(
														nowFileName, sb2
																.toString()
																.getBytes(),
														fileEndPos);
									} catch (Exception e) {
										LogUtil.error(e, SKIP_Logger);
									}
								}
							}

							// Deeper headings are cleared before the new heading is stored,
							// keeping the stack contiguous; only levels below 30 are cleared.
							for (int ji = nowLevel + 1; ji < 30; ji++) {

								map.remove(String.valueOf(ji));

							}
							map.put(String.valueOf(nowLevel), ptmp);
						} else {
							// First heading: it becomes the document title at level 0 and no row
							// is written. nowA is reset below, so body text before it is
							// discarded.
							if (ptmp == null) {
								LogUtil.error("Exc fileTitile is null "
										+ lastP, SKIP_Logger);
								continue;
							}
							fileTitle = lastP;
							map.put("0", ptmp);
							nowLevel = 0;
						}
						nowA = "";
						isTitle = false;
					}

				} else {
					// Body paragraphs are appended to the current answer with line breaks removed
					// and commas made full-width, with no separator between paragraphs.
					LogUtil.debug(" is not title " + text.trim(), SKIP_Logger);

					String lastP = text.replaceAll("\n", "").replaceAll("\r",
							"");
					lastP = lastP.replaceAll(",", "\uFF0C");

					nowA = nowA + lastP.trim();
				}
				
				
				// Headings and body paragraphs both reach this point; paragraphs skipped above are
				// left out of the returned text.
				sb.append(paragraph.text());

			}

			// Executed before the final section, so the last answer's row is inserted after all
			// the earlier ones.
			if (parSQL.size() > 0) {
				daot.execBatch(parSQL, "ZDesk");
				parSQL.clear();
			}

			// the answer after the last heading
			if (fileTitle != null && nowA.length() > 5 && nowA.indexOf("TOC o ") < 0) {
				String nowQ = "";
				for (int ji = 0; ji <= nowLevel; ji++) {
					nowQ = nowQ + map.get(String.valueOf(ji)).p.text();
				}
				nowQ = nowQ.replaceAll("\n", "").replaceAll("\r", "").replaceAll(",", "\uFF0C");
				Connection c = null;
				try {
					String qInfoxx = IKProfess.IKWords(nowQ, true);
					String qInfoxx2 = ATUtility.converterToSpell(qInfoxx);
					// The final row uses a prepared statement on a connection taken from DAOTools.
					// The connection is returned in finally, even when the insert fails.
					c = DAOTools.getConnectionOutS("ZDesk");
					PreparedStatement ps = c.prepareStatement("INSERT INTO `ZBotQAndA` (`autoDesc`, `pinyinDesc`, `desc`, `ans`, `oneWordKey`, "
							+ "`Alias1`, `Alias2`, `Alias3`, `Alias4`, `Alias5`) VALUES (?, ?, ?, ?, ?, '', '', '', '', '')");
					ps.setString(1, ATUtility.replaceAllXMLKeyWords(qInfoxx));
					ps.setString(2, ATUtility.replaceAllXMLKeyWords(qInfoxx2));
					ps.setString(3, ATUtility.replaceAllXMLKeyWords(nowQ));
					ps.setString(4, ATUtility.replaceAllXMLKeyWords(nowA));
					ps.setString(5, ATUtility.replaceAllXMLKeyWords(ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords(nowQ), false)));
					ps.executeUpdate();
					ps.close();
					if (isWriteFile) {
						fileEndPos = Utility.writeToFileEnd2(nowFileName,
								(nowQ + "," + qInfoxx + "," + qInfoxx2 + "," + nowA + "\r\n").getBytes(), fileEndPos);
					}
				} catch (Exception e) {
					LogUtil.error(e, SKIP_Logger);
				} finally {
					DAOTools.releaseConnectionOutS("ZDesk", c);
				}
			}

		}

		return sb;
	}

	/**
	 * Runs getPrefixEqual on each run of at least two characters and logs when a run other than
	 * the first passes the heading test (under 43 characters, plus the style or numbering
	 * condition). Every path returns null.
	 */
	public ParagraphInfo parseParagraphTitle(Paragraph paragraph) {
		String text = paragraph.text();

		int len = text.length();
		if (len < 2) {
			return null;
		}

		int numCRun = paragraph.numCharacterRuns();

		for (int j = 0; j < numCRun; j++) {
			CharacterRun cru = paragraph.getCharacterRun(j);
			String str = cru.text().trim();
			int strLen = str.length();
			if (strLen >= 2) {
				String[] preFixList = getPrefixEqual(str);
				if (strLen < 43
						&& (cru.isBold() || cru.getColor() != 0 || preFixList[1] != "-1")) {
					if (j != 0) {
						LogUtil.error("Exc parseParagraphTitle title j!=0"
								+ text, SKIP_Logger);
					}
				}
			}

		}
		return null;

	}

	/**
	 * Classifies how a line is numbered and returns two strings. Element 0 is the code of the
	 * first symbol present in checking order: full-width closing parenthesis 0, 】 1, ) 2, ] 3,
	 * period 4, 、 5, comma 9, space 11, tab 12, full-width comma 13, 』 14, } 15, or -1 if none.
	 * Element 1 is the numeral kind the whole text follows: Arabic 1, Chinese 2, Latin letters 3,
	 * Chinese financial numerals 4, otherwise -1. "3) Setup" gives {"2", "1"}.
	 */
	public static String[] getPrefixEqual(String ostr) {

		String regex = null;
		int i2 = -1;
		int i = -1;
		String[] res = new String[2];

		String orgGMstr = ostr;

		// Opening brackets are removed first, so a label like "(3)" is judged as "3)".
		orgGMstr = orgGMstr.replaceAll("（", "");
		orgGMstr = orgGMstr.replaceAll("\\(", "");
		orgGMstr = orgGMstr.replaceAll("\\{", "");
		orgGMstr = orgGMstr.replaceAll("『", "");
		// Separators are searched anywhere in the text, not only right after the number, and the
		// first symbol present in this order wins.
		if (orgGMstr.indexOf("）") >= 0) {
			i = 0;
		} else if (orgGMstr.indexOf("】") >= 0) {
			i = 1;
		} else if (orgGMstr.indexOf(")") >= 0) {
			i = 2;
		} else if (orgGMstr.indexOf("]") >= 0) {
			i = 3;
		} else if (orgGMstr.indexOf(".") >= 0) {
			i = 4;
		} else if (orgGMstr.indexOf("、") >= 0) {
			i = 5;
		} else if (orgGMstr.indexOf(".") >= 0) {
			i = 6;
		} else if (orgGMstr.indexOf(",") >= 0) {
			i = 9;
		} else if (orgGMstr.indexOf(".") >= 0) {
			i = 10;
		} else if (orgGMstr.indexOf(" ") >= 0) {
			i = 11;
		} else if (orgGMstr.indexOf("\t") >= 0) {
			i = 12;
		} else if (orgGMstr.indexOf("，") >= 0) {
			i = 13;
		} else if (orgGMstr.indexOf("』") >= 0) {
			i = 14;
		} else if (orgGMstr.indexOf("}") >= 0) {
			i = 15;
		}

		// matches() must cover the whole text: numerals first, then no further numeral of the same
		// kind. So "12 apples" is kind 1, while "1.2 apples" fails the Arabic pattern and ends as
		// -1.
		regex = "[0-9]+[^0-9]*";
		if (Pattern.compile(regex).matcher(orgGMstr).matches()) {
			i2 = 1;
		} else if (Pattern.compile("[一二三四五六七八九十]+[^一二三四五六七八九十]*")
				.matcher(orgGMstr).matches()) {
			i2 = 2;
		} else if (Pattern.compile("[a-zA-Z]+[^a-zA-Z]*").matcher(orgGMstr)
				.matches()) {
			i2 = 3;
		} else if (Pattern.compile("[壹贰叁肆伍陆柒捌玖拾]+[^壹贰叁肆伍陆柒捌玖拾]*")
				.matcher(orgGMstr).matches()) {
			i2 = 4;
		}

		res[0] = String.valueOf(i);
		res[1] = String.valueOf(i2);

		return res;

	}

	/**
	 * Writes an OLE2 container whose only stream is named WordDocument and holds the text encoded
	 * as GBK bytes.
	 */
	public void writeWord(String path, String text)
			throws FileNotFoundException, UnsupportedEncodingException,
			IOException {
		OutputStream fout = new FileOutputStream(new File(path));
		POIFSFileSystem fs = new POIFSFileSystem();
		DirectoryEntry directory = fs.getRoot();
		byte b[] = new String(text).getBytes("GBK");
		InputStream input = new ByteArrayInputStream(b);
		directory.createDocument("WordDocument", input);
		fs.writeFilesystem(fout);
		input.close();
		fout.flush();
		fout.close();
	}

	/**
	 * Recursively visits a directory and passes each file whose extension is xls or xlsx to
	 * readBotQAndAExcel3, with data starting at row 1. A failure on one file is printed and the
	 * walk continues.
	 */
	public static void loopDir(String path) {
		try {
			File filePath = new File(path);
			// listFiles returns null when the path is not a readable directory; the exception that
			// follows is caught below and ends this level of the walk.
			File[] files = filePath.listFiles();
			for (int i = 0; i < files.length; i++) {
				LogUtil.debug(files[i].getName() + "", SKIP_Logger);
				if (files[i].isFile()) {
					String ss = files[i].getName();
					String filename = new String("");
					// The extension is the text after the last dot, and the comparison is
					// case-sensitive, so "A.XLS" is skipped; a name without a dot yields the whole
					// name.
					filename = ss.substring(ss.lastIndexOf(".") + 1, ss
							.length());
					String parentPath = files[i].getParent() + File.separator;
					LogUtil.debug(filename + " " + filename.equals("xls"), SKIP_Logger);
					if (filename.equals("xlsx") || filename.equals("xls")) {

						if (ss.equals("总中心_长期不动户--ZZ.xls")) {
							long timeB2 = System.currentTimeMillis() + 1;
						}
						try {
							// Row 0 is the title row that readBotQAndAExcel3 checks, so data
							// starts at row 1.
							readBotQAndAExcel3(parentPath + ss, 1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (files[i].isDirectory()) {
					loopDir(files[i].getPath());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Entry point: processes every spreadsheet under a fixed directory tree, using the static
	 * flags' default values.
	 */
	public static void main(String args[]) {
		try {
			loopDir("D:\\pf\\");
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}

	/**
	 * Prints a running keyword trace for sheet ct of an .xls file. From row IK on, the non-empty
	 * values of columns 1 and 2 are appended to one string with no separator, and after each
	 * append the whole string and its IKWords segmentation are printed. Values "ab" then "cd"
	 * print "ab" and then "abcd".
	 */
	public static void ReadExcel(String path, int IK, int ct) throws Exception {
		HSSFSheet hsheet = null;
		HSSFWorkbook workbook = null;
		workbook = new HSSFWorkbook(new FileInputStream(path));
		hsheet = workbook.getSheetAt(ct);
		String cellStrTmp = null;
		int startRow = IK;
		int i = startRow;
		String docIK = "";
		for (i = startRow; i <= hsheet.getLastRowNum(); i++) {
			for (int k = 1; k <= 2; k++) {
				if (null != hsheet.getRow(i)
						&& null != hsheet.getRow(i).getCell(k)) {
					if (HSSFCell.CELL_TYPE_NUMERIC == hsheet.getRow(i).getCell(k).getCellType()) {// 数值型
						cellStrTmp = String.valueOf((long) hsheet.getRow(i)
								.getCell(k).getNumericCellValue());
					}
					if (HSSFCell.CELL_TYPE_STRING == hsheet.getRow(i).getCell(k).getCellType()) {// 字符串型
						cellStrTmp = hsheet.getRow(i).getCell(k).toString();
					}
					if (HSSFCell.CELL_TYPE_FORMULA == hsheet.getRow(i).getCell(k).getCellType()) {// 公式
						cellStrTmp = hsheet.getRow(i).getCell(k)
								.getCellFormula().toString();
					}
					if (HSSFCell.CELL_TYPE_BLANK == hsheet.getRow(i).getCell(k).getCellType()) {// 空白
						cellStrTmp = "";
					}
					if (HSSFCell.CELL_TYPE_BOOLEAN == hsheet.getRow(i).getCell(k).getCellType()) {// 布尔型
						cellStrTmp = String.valueOf(hsheet.getRow(i)
								.getCell(k).getBooleanCellValue());
					}
					if (HSSFCell.CELL_TYPE_ERROR == hsheet.getRow(i).getCell(k).getCellType()) {// 错误型
						System.out.println("Exception excel Error" + i + " "
								+ k);
						cellStrTmp = "";
					}
					if (cellStrTmp != null && cellStrTmp.trim().length() > 0) {
						docIK = docIK + cellStrTmp.trim();
						System.out.println(docIK + "      "
								+ IKProfess.IKWords(docIK, true));
					}

				} else {
					cellStrTmp = "";
				}
			}
		}
	}

	/**
	 * Puts key and value into the same synonym group in map, where each word maps to its group's
	 * representative. Changed entries are logged to KKK.csv as the word and to KKK2.csv as
	 * word,representative.
	 */
	public static void keyValuLoopProcess(HashMap<String, String> map, String key,
			String value) {
		int kExist = 0;
		int vExist = 0;
		int ron = 0;
		List<String> rep = null;
		if (map.containsKey(key)) {
			kExist = 1;
		}

		if (map.containsKey(value)) {
			vExist = 1;
		}
		String PrintKey = null;
		String PrintValue = null;
		boolean isp = false;
		// Four cases. If both are known, the key's group is merged into the value's group. If only
		// the key is known, the value joins the key's group; if only the value is known, the key
		// joins the value's group. If neither is known, key maps to value, and value is not added
		// as a key.
		if (kExist != 0) {
			if (vExist != 0) {
				isp = true;
				rep = new ArrayList<String>();
				LogUtil.debug(key + " ______keyValuLoopProcess______ " + value
						+ "  key value: " + map.get(key) + "  value key value "
						+ map.get(value), SKIP_Logger);
				// every entry sharing the key's value is moved to the value's value
				String newValue = map.get(value);
				// Example: {a:x, b:x, c:y} with key a and value c collects a and b, which share x,
				// and moves both to y, giving {a:y, b:y, c:y}.
				String kvFlag = map.get(key);
				Iterator<Entry<String, String>> iterator = map.entrySet()
						.iterator();
				while (iterator.hasNext()) {
					Entry<String, String> entry = iterator.next();
					String Mkey = entry.getKey();
					String Mvalue = entry.getValue();
					if (Mvalue.equals(kvFlag)) {
						rep.add(Mkey);
					}
				}
				// Matching keys are gathered in the iteration above and rewritten in this second
				// loop; each rewritten entry is logged to both files.
				for (int j = 0; j < rep.size(); j++) {
					String key2 = rep.get(j);
					String key3 = key2;
					map.put(key2, newValue);
					if (isp) {
						PrintKey = key3;
						PrintValue = newValue;
						try {
							fileEndPosT2 = Utility.writeToFileEnd2(
									"d:\\KKK.csv", (PrintKey + "\n").getBytes(),
									fileEndPosT2);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
						String ioo = PrintKey + "," + PrintValue + "\n";
						try {
							String fNa = null;
							fNa = ("d:\\KKK2.csv");
							fileEndPosT3 = Utility.writeToFileEnd2(
									fNa, ioo.getBytes(),
									fileEndPosT3);
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

				map.put(key, newValue);
				isp = true;
				PrintKey = key;
				PrintValue = newValue;
				ron = 1;
				LogUtil.debug(key + " ______keyValuLoopProcess sxxxxxxxx______ "
						+ newValue, SKIP_Logger);
			} else {
				map.put(value, map.get(key));
				isp = true;
				PrintKey = value;
				PrintValue = map.get(key);
				ron = 1;
			}
		} else if (vExist != 0) {
			map.put(key, map.get(value));
			isp = true;
			PrintKey = key;
			PrintValue = map.get(value);
			ron = 1;
		} else {
			map.put(key, value);
			isp = false;
			PrintKey = key;
			PrintValue = value;
			ron = 1;
		}

		// ron is set to 1 in each branch above, so the final change is always written to both
		// files.
		if (ron != 0) {

			try {
				fileEndPosT2 = Utility.writeToFileEnd2("d:\\KKK.csv",
						(PrintKey + "\n").getBytes(), fileEndPosT2);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			String ioo = PrintKey + "," + PrintValue + "\n";
			try {
				String fNa = null;
				fNa = ("d:\\KKK2.csv");
				fileEndPosT3 = Utility.writeToFileEnd2(fNa, ioo.getBytes(),
						fileEndPosT3);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

}
