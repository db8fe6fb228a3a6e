/*
 * Turns question-and-answer spreadsheets and Word documents into SQL insert statements for the
 * ZBotQAndA tables, plus CSV side files. The Excel readers pick a sheet whose header row carries
 * the expected labels and build one keyword string for the whole sheet from the IK column. They
 * then walk the rows, segment each question with IKProfess, map the words through
 * Main.simpWordMap, and queue Q, P and O inserts numbered by ATUtility.getQAndANo, flushing
 * through DAOTools once the queue passes 1000 statements. The Word path must start with readWord,
 * which sets the static document and CSV name that readWordText then uses to pair each chain of
 * titles with the body text under it. Static flags choose which outputs are written, and static
 * append offsets carry file positions from one call to the next, so every caller shares them.
 * keyValuLoopProcess keeps a word-to-main-word map and merges two groups when both words are
 * already known.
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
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
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wltea.analyzer.sample.IKProfess;

/**
 * Mixes two styles: instance members that keep the current workbook, sheet and row between calls,
 * and static members that share settings, file names and write offsets across all callers and
 * files.
 */
public class PoiPF extends BaseAbs {
	private POIDocument doc;
	/**
	 * Excel
	 */
	private HSSFWorkbook workbook;
	/**
	 * Current sheet. readSheet, readBotQAndAExcel and getListMap set it, and readRow and readCell
	 * read from it, so one of those must run first.
	 */
	private HSSFSheet sheet;
	/**
	 * Row last returned by readRow; nothing else in the class reads it.
	 */
	private HSSFRow excelrow;
	/**
	 * Word
	 */
	private static HWPFDocument worddoc;
	/**
	 * Extractor replaced by each call to readWord(path, type) or readWordText(path); the previous
	 * one is simply dropped.
	 */
	private WordExtractor wordext;
	/**
	 * PPT
	 */
	private HSLFSlideShow silideshow;
	/**
	 * Publisher
	 */
	private HPBFDocument publidoc;
	/**
	 * Visio
	 */
	private HDGFDiagram diagram;
	
	/**
	 * When true, readWordText creates the CSV named by nowFileName and appends one line per
	 * question it emits.
	 */
	public static boolean isWriteFile=true;
	/**
	 * When true, the K-column readers append "path,keyword" lines to nowFileNameTK.
	 */
	public static boolean isWriteFileKey=true;
	/**
	 * Gates every DAOTools.execBatchS call in readBotQAndAExcel3, readBotQAndAExcel4NoSimpeWords
	 * and readBotQAndAExcel4USE; when it is false those methods still build statements but execute
	 * none. readBotQAndAExcel does not check it.
	 */
	public static boolean isWriteDB=true;
	/**
	 * When true, each processed question also appends a line of question, words, K text and answer
	 * to nowFileNameT3.
	 */
	public static boolean isWriteFileRes=true;
	/**
	 * How many leading sheets the header search tries. A workbook with fewer sheets makes
	 * getSheetAt throw, and that ends the search.
	 */
	public static int maxsheetCount;
	public static File docDir;
	/**
	 * CSV file for Word output, set by the static readWord to the input path plus ".csv" and read
	 * by readWordText.
	 */
	public static String nowFileName;
	public static int fileEndPosT;
	/**
	 * Append offset shared by the dictionary output of readBotQAndAExcel2 and the word-list file
	 * of keyValuLoopProcess, although they write different files.
	 */
	public static int fileEndPosT2;
	/**
	 * Append offset for nowFileNameTK. Every K-column writer stores the value returned by
	 * Utility.writeToFileEnd2 here and passes it into the next call.
	 */
	public static int fileEndPosTK;
	public static String nowFileNameTK;
	public static String nowFileNameT3;
	public static String AllTKLine;
	public static String AllT3Line;
	/**
	 * Append offset passed along by every writer of the T3 result file, and also by
	 * keyValuLoopProcess when it writes its word-pair file.
	 */
	public static int fileEndPosT3;
	/**
	 * Column read when building the sheet-wide keyword string; 1 lines up with tType[1], the IK
	 * role.
	 */
	public static int IKPos;
	/**
	 * Columns read per row by the tType readers, and the length of both label arrays. Raising it
	 * without filling the extra entries in the static blocks leaves null roles, and
	 * tType[i].equals would then throw inside the per-cell try.
	 */
	public static int cellCount=7;
	/**
	 * Role of each column by index. The readers compare tType[i] with role names rather than
	 * hard-coding positions.
	 */
	public static String tType[]=new String[cellCount];
	static {
		 maxsheetCount=3;
		 docDir= new File("C://docDir");
		 fileEndPosT=0;
		 fileEndPosT2=0;
		 fileEndPosTK=0;
		 IKPos=1;
		 nowFileNameTK="d://TK.csv";
		 nowFileNameT3="d://T3.csv";
		 AllTKLine="d://TKLine.csv";
		 AllT3Line="d://T3Line.csv";
		 // Roles by column: 0 type text, 1 IK keywords, 2 question, 3 K keywords, 4 answer, 5 tree
		 // name, 6 previous node.
		 tType[0]="TYPE";
		 tType[1]="IK";
		 tType[2]="SQ";
		 tType[3]="K";
		 tType[4]="A";
		 tType[5]="TREE_NAME";
		 tType[6]="PRE_NODE";
	}
	/**
	 * Header labels in the same column order as tType. getAvaSheetInfo checks only entries 2 to 4,
	 * each as a substring of the header cell.
	 */
	public static String t0Ret[]=new String[cellCount];
	static {
		t0Ret[0]="原拆分关键字";
		t0Ret[1]="重要关键词";
		t0Ret[2]="问题";
		t0Ret[3]="专业关键词";
		t0Ret[4]="问题答案";
		t0Ret[5]="引导树名称";
		t0Ret[6]="前一节点";
	}
	 /**
	  * Logger named "AT" that every LogUtil call in this class writes to, both for error reports
	  * and for progress output.
	  */
	 public static Logger SKIP_Logger = LoggerFactory
				.getLogger("AT");
	 /**
	  * 讲key映射到value
	  */
	public static HashMap<String, String> docKeyMap;
	static {
		docKeyMap=new HashMap<String, String>();
	}
	/**
	 * When true, keyValuLoopProcess logs its merges and calls loopMapKey to list the keys that
	 * share a main word.
	 */
	public static boolean isKeyValuLoopProcessDebug;
	static {
		isKeyValuLoopProcessDebug=true;
	}
	/**
	 * read Excel
	 */
	public HSSFWorkbook readExcel(String path) throws FileNotFoundException,
			IOException {
		// Replaces the stored workbook. readSheet, readRow and readCell all work on whatever this
		// call loaded.
		workbook = new HSSFWorkbook(new FileInputStream(path));
		return workbook;
	}

	/**
	 * The index is zero-based, and POI throws for an index past the last sheet.
	 */
	public HSSFSheet readSheet(int sheetnum) {
		sheet = workbook.getSheetAt(sheetnum);
		return sheet;
	}

	/**
	 * POI returns null when no sheet has this name, which leaves sheet null and makes the next
	 * readRow or readCell fail.
	 */
	public HSSFSheet readSheet(String sr) {
		sheet = workbook.getSheet(sr);
		return sheet;
	}

	/**
	 * Returns null for a row that was never written in the file.
	 */
	public HSSFRow readRow(int rownumindex) {
		excelrow = sheet.getRow(rownumindex);
		return excelrow;
	}

	/**
	 * The row must exist, or getRow gives null and the chained getCell throws. The cell itself may
	 * come back null.
	 */
	public HSSFCell readCell(int rownumindex, int cellindex) {
		HSSFCell cell = null;
		cell = sheet.getRow(rownumindex).getCell(cellindex);
		return cell;
	}

	/**
	 * Reads the first sheet as columns Q, SQ and A. For each row with an answer it queues three
	 * inserts per question: IK-segmented words into ZBotQAndAQ, their pinyin into ZBotQAndAP, and
	 * the getOneWordStr form into ZBotQAndAO. Every row uses one answer number.
	 */
	public void readBotQAndAExcel(String path, int beginRow)
			throws FileNotFoundException, IOException {
		// Only the first three columns are read, and a column's role is its position in this
		// array.
		String[] title = new String[] { "Q", "SQ", "A" };
		ArrayList<String> results = new ArrayList<String>();
		// Keyed by cell text, with the role as the value. If the same text appears in two columns
		// of a row, it keeps one entry with the later column's role.
		Map rowMap = new HashMap();

		workbook = null;
		sheet = null;

		workbook = new HSSFWorkbook(new FileInputStream(path));
		sheet = workbook.getSheetAt(0);
		String cellStrTmp=null;
		String nowA=null;
		// Rows run from beginRow through getLastRowNum inclusive. Missing rows are skipped just
		// below.
		for (int j = beginRow; j <= sheet.getLastRowNum(); j++) {
			rowMap.clear();
			nowA = null;
			if (null == sheet.getRow(j)) {
				continue;
			}
			/**
			 * 每行数据
			 */
			for (int i = 0; i < sheet.getRow(j).getLastCellNum() && i < title.length; i++) {
				// Turns the cell into text by type. Numbers are cut to long, so 3.7 becomes "3",
				// and a formula cell gives its formula text, not its computed value.
				if (null == sheet.getRow(j).getCell(i)) {
					cellStrTmp = "";
				} else {
					if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = String.valueOf((long) sheet.getRow(j)
								.getCell(i).getNumericCellValue());
					}
					if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = sheet.getRow(j).getCell(i).toString();
					}
					if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = sheet.getRow(j).getCell(i).getCellFormula()
								.toString();
					}
					if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = "";
					}
					if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = String.valueOf(sheet.getRow(j).getCell(i)
								.getBooleanCellValue());
					}
					if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(j).getCell(i).getCellType()) {
						error("Exception excel Error" + j + " " + i);
						cellStrTmp = "";
					}
				}
				if (cellStrTmp == null) {
					continue;
				}
				cellStrTmp = cellStrTmp.trim();
				// Cells of five characters or fewer after trimming are ignored. "abc12" is dropped
				// and "abcdef" is kept, so short questions never reach the map.
				if (cellStrTmp.equals("") || cellStrTmp.length() <= 5) {
					continue;
				}
				// A second answer cell in a row is logged, and the later one becomes nowA; both
				// stay in rowMap with role A and produce no inserts.
				if (title[i].equals("A")) {
					if (rowMap.containsValue("A")) {
						LogUtil.debug("DATA Exception one row many A " + j + " "
								+ i, SKIP_Logger);
					}
					rowMap.put(cellStrTmp, "A");
					nowA = cellStrTmp;
				} else if (title[i].equals("Q")) {
					rowMap.put(cellStrTmp, "Q");
				} else if (title[i].equals("SQ")) {
					rowMap.put(cellStrTmp, "SQ");
				}

			}
			// One number per row, shared by every question of that row. If getQAndANo throws, the
			// value stays -1 and the check below skips the row.
			int QAndANo=-1;
			try {
				QAndANo = ATUtility.getQAndANo();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// A row needs a non-empty answer and a positive number; otherwise it is only logged.
			if (nowA != null && !nowA.equals("") && QAndANo > 0) {
				for (Map.Entry entry : (Set<Map.Entry>) rowMap.entrySet()) {
					String qA = (String) entry.getKey();
					String qB = (String) entry.getValue();
					String strTmp = null;
					String strTmpPinYin = null;
					String qword1 = null;

					// Q and SQ entries are processed the same way, and the A entry leaves all
					// three values null, so it adds nothing.
					if (!qB.equals("A")) {
						if (qB.equals("Q")) {
							strTmp = IKProfess.IKWords(qA, true);
							strTmpPinYin = ATUtility.converterToSpell(strTmp);
							qword1 = ATUtility.getOneWordStr(
									ATUtility.replaceAllXMLKeyWords3(qA), false);
						} else if (qB.equals("SQ")) {
							strTmp = IKProfess.IKWords(qA, true);
							strTmpPinYin = ATUtility.converterToSpell(strTmp);
							qword1 = ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords3(qA), false);
						}
					}

					// Each text value goes through ATUtility.replaceAllXMLKeyWords3 before it is
					// placed between quotes in the statement.
					if (strTmp != null) {
						String descTmp = "INSERT INTO `ZBotQAndAQ` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('Q','"
								+ ATUtility.replaceAllXMLKeyWords3(strTmp)
								+ "',"
								+ QAndANo
								+ ","
								+ "'"
								+ ATUtility.replaceAllXMLKeyWords3(qA)
								+ "','"
								+ ATUtility.replaceAllXMLKeyWords3(nowA) + "','','','')";
						results.add(descTmp);
					}
					if (strTmpPinYin != null) {
						String descTmp = "INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('P','"
								+ ATUtility.replaceAllXMLKeyWords3(strTmpPinYin)
								+ "',"
								+ QAndANo
								+ ","
								+ "'"
								+ ATUtility.replaceAllXMLKeyWords3(qA)
								+ "','"
								+ ATUtility.replaceAllXMLKeyWords3(nowA) + "','','','')";
						results.add(descTmp);
					}
					if (qword1 != null) {
						String descTmp = "INSERT INTO `ZBotQAndAO` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('O','"
								+ ATUtility.replaceAllXMLKeyWords3(qword1)
								+ "',"
								+ QAndANo
								+ ","
								+ "'"
								+ ATUtility.replaceAllXMLKeyWords3(qA)
								+ "','"
								+ ATUtility.replaceAllXMLKeyWords3(nowA) + "','','','')";
						results.add(descTmp);
					}
				}
			} else {
				LogUtil.debug("Exception "+nowA + " "+QAndANo, SKIP_Logger);
			}
			// The batch runs only once the list holds more than 1000 statements. A row that takes
			// it from 999 to 1002 sends all 1002, then the list is cleared.
			if (results.size() > 1000) {
				DAOTools.execBatchS(results, "ZDesk");
				results.clear();
			}

		}
		// Sends whatever is left after the last row.
		if (results.size() > 0) {
			DAOTools.execBatchS(results, "ZDesk");
		}
	}
	/**
	 * Builds a synonym dictionary from the first sheet. Each row with a column-1 value and no
	 * delete marker in column 3 appends "synonym,value" to a CSV, or "value,value" when no synonym
	 * is given.
	 */
	public static void readBotQAndAExcel2(String path, int beginRow)
			throws FileNotFoundException, IOException {
		/**
		 * 可带条件
		 */
		String[] title = new String[] { "X", "FIX", "synonym", "del" };
		// Header labels for columns 0 to 3. Each must appear inside the matching cell of row 0.
		String[] title2 = new String[] { "原拆分关键字", "修正后专业关键字", "同义词", "处理情况" };

		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(path)).getSheetAt(0);
		String cellStrTmp=null;
		String fixStr=null;
		String synonymStr=null;
		
		// Checks only row 0. A single missing label logs one line and abandons the whole file
		// before any data row is read.
		for (int j = 0; j <= 0; j++) {
			/**
			 * 每行数据
			 */
			for (int i = 0; i < sheet.getRow(j).getLastCellNum() && i < title2.length; i++) {
				
				// String.valueOf turns a missing cell into "null", which then fails the label
				// check.
				cellStrTmp = String.valueOf(sheet.getRow(j).getCell(i));
				
				int indx= cellStrTmp.indexOf(title2[i]);
				if (indx==-1) {
					LogUtil.debug("Exception filename isRTitle false", SKIP_Logger);
					return;
				}
			}
		}
		
		// Every row from beginRow to the last must exist, because getRow(j) is used without a null
		// check in this loop.
		for (int j = beginRow; j <= sheet.getLastRowNum(); j++) {
			fixStr=null;
			synonymStr=null;
			/**
			 * 每行数据
			 */
			for (int i = 0; i < 4; i++) {
				// Exactly four columns are read, whatever the row's last cell number, and a
				// missing cell counts as "".
				if (null == sheet.getRow(j).getCell(i)) {
					cellStrTmp = "";
				} else {
					if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(j).getCell(i).getCellType()) { 
						cellStrTmp = String.valueOf((long) sheet.getRow(j)
								.getCell(i).getNumericCellValue());
					}
					if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = sheet.getRow(j).getCell(i).toString();
					}
					if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = sheet.getRow(j).getCell(i).getCellFormula()
								.toString();
					}
					if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = "";
					}
					if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = String.valueOf(sheet.getRow(j).getCell(i)
								.getBooleanCellValue());
					}
					if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(j).getCell(i).getCellType()) {
						LogUtil.error("Exception excel Error" + j + " " + i, SKIP_Logger);
						cellStrTmp = "";
					}
				}
				
				// Column 1 carries the main value. It is taken even when empty; an empty value is
				// logged and stops the row from being written.
				if (title[i].equals("FIX")) {
					fixStr=cellStrTmp;
					if(cellStrTmp==null || cellStrTmp.length()==0){
						LogUtil.error(path + " Exception FIX null" + j + " " + i, SKIP_Logger);
					}
				}else if (title[i].equals("synonym")) {
					if(cellStrTmp!=null && cellStrTmp.length()>0){
						synonymStr=cellStrTmp;
					}
				}
				else  if (title[i].equals("del")) {
					// Column 3 comes last, so fixStr and synonymStr are already set for this row.
					// Example: value "X", synonym "Y", status cell without the marker gives the
					// line "Y,X"; with no synonym it gives "X,X".
					if(cellStrTmp.indexOf("删除")==-1 && fixStr!=null && fixStr.length()>0){
						if(synonymStr==null){
							synonymStr = fixStr + "," + fixStr + "\n";
						}else{
							synonymStr = synonymStr + "," + fixStr + "\n";
						}
						try {
							// The returned offset is stored back into the shared fileEndPosT2 for
							// the next append.
							fileEndPosT2 = Utility.writeToFileEnd2( "d:\\dictprofes.csv", synonymStr.getBytes(), fileEndPosT2);

						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
		
	}
	
	/**
	 * Reads a five-column sheet (type, IK, question, K, answer). It builds a sheet keyword string
	 * from the IK column, appends K parts and result lines to CSV files, and queues Q, P and O
	 * inserts for each question, splitting a question cell on either form of '#'.
	 */
	public static void readBotQAndAExcel3(String path, int beginRow) throws Exception
			{
		if(path.equals("总中心_长期不动户--ZZ.xls")){
			
			long ab= System.currentTimeMillis();
			ab++;
		}
		// Roles and header labels for this method. Only labels 2 to 4 are checked against the
		// header row.
		String[] title = new String[] { "TYPE", "IK", "SQ", "K", "A" };
		String[] title2 = new String[] { "原拆分关键字", "重要关键词", "补充问题", "专业关键词", "问题答案" };
		ArrayList<String> results = new ArrayList<String>();
		Map rowMap = new HashMap();
		HSSFSheet sheet = null;
		
		HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(path));
		String cellStrTmp=null;
		String nowA=null;
		String nowQ=null;
		String cellTmpForColumn="";
		
		boolean isRTitle=true;
		try {
		// Tries the first maxsheetCount sheets and stops at the first whose header cells 2 to 4
		// contain the labels. The sheet variable then points at that sheet.
		for (int h = 0; h < maxsheetCount; h++) {
		 sheet = workbook.getSheetAt(h);
		 isRTitle=true;
			for (int j = 0; j <= 0; j++) {
				/**
				 * 每行数据
				 */
				for (int i = 2; i <= 4; i++) {
					
					cellStrTmp = sheet.getRow(j).getCell(i).toString();
					
					int indx= cellStrTmp.indexOf(title2[i]);
					if (indx==-1) {
						isRTitle=false;
						
						// Gathers, across every sheet tried, the first missing label of each, for
						// the failure log below.
						cellTmpForColumn=cellTmpForColumn+title2[i];
						break;
					}
				}
			}
			if(isRTitle){
				break;
			}
		}
		// No sheet matched, so the file is skipped with one log line.
		if(!isRTitle){
			LogUtil.error("Exception filename isRTitle false "+cellStrTmp+"  "+ cellTmpForColumn +"  "+path, SKIP_Logger);
			return;
		}
		}catch(Exception e){
			LogUtil.error(e, SKIP_Logger);
			LogUtil.error(e.getMessage()+"Exception parse file title " +path, SKIP_Logger);
			return;
		}
		
		// Sheet-wide keyword string, attached as key2 to every Q insert from this file.
		String  docKey2="";
		
		for (int j = beginRow; j <= sheet.getLastRowNum(); j++) {
			if (null != sheet.getRow(j) && null != sheet.getRow(j).getCell(IKPos)) {
				if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = String.valueOf((long) sheet.getRow(j)
							.getCell(IKPos).getNumericCellValue());
				}
				if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = sheet.getRow(j).getCell(IKPos)
							.toString();
				}
				if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = sheet.getRow(j).getCell(IKPos)
							.getCellFormula().toString();
				}
				if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = "";
				}
				if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = String.valueOf(sheet.getRow(j).getCell(IKPos)
							.getBooleanCellValue());
				}
				if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(j).getCell(IKPos).getCellType()) {
					LogUtil.error("Exception excel Error" + j + " " + IKPos, SKIP_Logger);
					cellStrTmp = "";
				}
				// Only non-blank IK cells count. Each is trimmed and followed by one space, so
				// "a", "", "b" gives "a b ".
				if (cellStrTmp != null && cellStrTmp.trim().length() > 0) {
					docKey2 = docKey2 + cellStrTmp.trim();
					docKey2=docKey2+" ";
				}
			} else {
				cellStrTmp = "";
			}
		}
			
		// Segments the gathered text, then rebuilds it with mapped words deduplicated and unmapped
		// words kept as they are.
		try {
			docKey2=IKProfess.IKWords(docKey2, true);
			String docKey2Arr[]=docKey2.split(" ");
			HashSet<String> hsWordsKey2 = new HashSet<String>();
			String suffixWordStr="";
			// Example: tokens "a b a" with a mapped to X and b unmapped give " X b". The second a
			// maps to X, which is already in the set, so it is dropped.
			for (int kk = 0; kk < docKey2Arr.length; kk++) {
				if(docKey2Arr[kk]!=null && docKey2Arr[kk].trim().length()>0){
					if (Main.simpWordMap.containsKey(docKey2Arr[kk])) {
						String valWd = Main.simpWordMap.get(docKey2Arr[kk]);
						if(!hsWordsKey2.contains(valWd)){
							suffixWordStr=suffixWordStr+" ";
							suffixWordStr=suffixWordStr+valWd;
							hsWordsKey2.add(valWd);
						}
					}else{
						suffixWordStr=suffixWordStr+" ";
						suffixWordStr=suffixWordStr+docKey2Arr[kk];
						LogUtil.debug(" not content words  " + docKey2Arr[kk], SKIP_Logger);
					}
				}
			}
			docKey2=suffixWordStr;
			LogUtil.error("docIK:" + docKey2, SKIP_Logger);
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
		
		String docTypeName="";
		String docKeyName="";
		// Each row starts from empty fields, so no value carries over from the previous row.
		for (int j = beginRow; j <= sheet.getLastRowNum(); j++) {
			rowMap.clear();
			nowA="";
			nowQ="";
			docTypeName="";
			docKeyName="";
			
			// Only columns 0 to 4 are read here, so tree name and previous node are ignored.
			for (int i = 0; i < 5; i++) {
				/**
				 * 每行数据
				 */
				try{
					// The try wraps each cell, so a failing cell is logged and the rest of the row
					// is still read.
					LogUtil.debug(path + " iii: " + j + " sheet.getRow " + sheet.getRow(j), SKIP_Logger);
				if (null != sheet.getRow(j)&&null != sheet.getRow(j).getCell(i)) {
					
					if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = String.valueOf((long) sheet.getRow(j)
								.getCell(i).getNumericCellValue());
					}
					if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = sheet.getRow(j).getCell(i).toString();
					}
					if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = sheet.getRow(j).getCell(i)
								.getCellFormula().toString();
					}
					if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = "";
					}
					if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(j).getCell(i).getCellType()) {
						cellStrTmp = String.valueOf(sheet.getRow(j)
								.getCell(i).getBooleanCellValue());
					}
					if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(j).getCell(i).getCellType()) {
						LogUtil.error("Exception excel Error" + j + " " + i, SKIP_Logger);
						cellStrTmp = "";
					}
					
					// Fields gathered from columns left of a colour-10 cell still count for the
					// row.
					HSSFCellStyle style = sheet.getRow(j).getCell(i).getCellStyle();
					// a cell filled or written in colour index 10 ends the row
					if (style.getFillForegroundColor() == 10 || (workbook.getFontAt(style.getFontIndex()).getColor()==10)) {
						LogUtil.debug(j + " " + i + " " + path + " ___DDDROP 10 color __   " + sheet.getRow(j).getCell(i).getCellStyle().getFillBackgroundColor() + "  cellStrTmp " + cellStrTmp+"    getFillForegroundColor color  "+sheet.getRow(j).getCell(i).getCellStyle().getFillForegroundColor(), SKIP_Logger);
						break;
					}
					
					// Only non-empty text is assigned. The IK column is read but not stored per
					// row, since it already went into docKey2.
					if (cellStrTmp != null && cellStrTmp.length() > 0) {
						cellStrTmp = cellStrTmp.trim();
						if (title[i].equals("A")) {
							nowA = cellStrTmp;
						} else if (title[i].equals("IK")) {
						} else if (title[i].equals("SQ")) {
							nowQ = nowQ + cellStrTmp;
						} else if (title[i].equals("TYPE")) {
							docTypeName=docTypeName+cellStrTmp;
						} else if(title[i].equals("K")){
							// The whole K cell becomes docKeyName, which is appended to each
							// question before segmentation.
							docKeyName = cellStrTmp;
							String splitSign = "#";
							// '#' wins when both forms are present; with neither, split on '#'
							// returns the whole cell as one part.
							if (cellStrTmp.indexOf("#") >= 0) {
								splitSign = "#";
							} else if (cellStrTmp.indexOf("＃") >= 0) {
								splitSign = "＃";
							}
							// String.split takes a regular expression, and both separator
							// characters match themselves literally.
							String keyParts[] = cellStrTmp.split(splitSign);
							for (int n = 0; n < keyParts.length; n++) {
								// Each non-empty part is written as "path,part". Paths or parts
								// containing commas are not altered here.
								if(keyParts[n]!=null &&keyParts[n].length()!=0 && isWriteFileKey){
									try {
										fileEndPosTK = Utility
												.writeToFileEnd2(
														nowFileNameTK,
														(path.trim() + "," + keyParts[n].trim() + "\n")
																.getBytes(),
														fileEndPosTK);
									} catch (Exception e) {
										LogUtil.error(e,
												SKIP_Logger);
									}
								}
							}
						}
					}
				} else {
					cellStrTmp = "";
				}
				}catch(Exception e){
					LogUtil.error(e, SKIP_Logger);
				}
			}
		
			// Only used to gate the row; each question part below fetches a fresh number for its
			// inserts.
			int QAndANo=-1;
			try {
				QAndANo = ATUtility.getQAndANo();
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
			// A row needs an answer, a positive number and a question; otherwise it falls to the
			// logging branches.
			if (nowA != null && !nowA.equals("") && QAndANo > 0
					&& nowQ != null && !nowQ.equals("")) {
				String qpinyin = null;
				String qword1 = null;
				String qword2 = null;
				String splitSign = null;
				// The test is "> 0", so a separator in the first position does not count: "#a"
				// stays unsplit and goes to the single-question branch whole.
				if (nowQ.indexOf("＃") > 0) {
					splitSign = "＃";
				} else if (nowQ.indexOf("#") > 0) {
					splitSign = "#";
				}
				if (splitSign != null) {
					// split drops trailing empty parts, and empty middle parts are skipped below.
					// "a##b" gives "a", "", "b", and only a and b are processed.
					String nowQArr[] = nowQ.split(splitSign);
					for(int ii=0;ii<nowQArr.length;ii++){
						String nowQArrValue=nowQArr[ii];
						if(nowQArrValue==null || nowQArrValue.length()==0){
							LogUtil.error("Formatvvxc null same question row num:"+j, SKIP_Logger);
							continue;
						}
						// The raw question part, used for the second CSV column; the segmented
						// form goes into words.
						String qWords = nowQArr[ii];
						if (nowQArrValue.indexOf("\u8981\u5728\u7f51\u94f6\u4e0a\u7533\u8bf7\u201c\u624b\u673a\u4ea4\u6613\u7801\u201d\uff0c\u9700\u8981\u4ec0\u4e48\u6761\u4ef6") >= 0) {
							long ab = System.currentTimeMillis();
							ab--;
						}
						LogUtil.debug("qWords    " + qWords, SKIP_Logger);
						String words="";
						try {
							// The K cell text is appended to the question before segmentation, so
							// keywords from column 3 also feed the mapped words.
							String ikWords = IKProfess.IKWords(nowQArrValue + docKeyName, true);
							String keyword[] = (ikWords + " ").split(" ");
							HashSet<String> hsWords = new HashSet<String>();
							// A space is added before the duplicate check, so repeats leave extra
							// spaces: tokens "a a" both mapped to X give " X ". Unmapped tokens
							// are dropped.
							for (int i = 0; i < keyword.length; i++) {
								if(keyword[i]==null || keyword[i].trim().length()<=0){
									continue;
								}
								if (Main.simpWordMap.containsKey(keyword[i])) {
									words = words + " ";
									String tmpStr2 = Main.simpWordMap.get(keyword[i]);
									if (!hsWords.contains(tmpStr2)) {
										words = words + tmpStr2;
										hsWords.add(tmpStr2);
									}
								}else{
									 LogUtil.debug(" not content words  " + keyword[i], SKIP_Logger);
								}
							}
							try {
								// Pinyin comes from the mapped words, and any failure gives "",
								// which later suppresses the P insert.
								qpinyin = ATUtility.converterToSpell(words);
							} catch (Exception e) {
								qpinyin = "";
							}
							qword1 = ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords3(words), false);
						} catch (Exception e) {
							LogUtil.error(e, SKIP_Logger);
						}
						ATUtility.getProfessWordStr(qWords + " " + qword2);
						
						// CSV line written for each split question
						if (isWriteFileRes) {
							// CSV line: question part, raw part, K cell, answer, then a trailing
							// comma. Commas become full-width commas, and in the answer "\n"
							// becomes "***" and "\r" becomes "****", so "a,b\nc" is written as
							// "a，b***c".
							String nowQLine = nowQArrValue.replaceAll(",", "，");
							String nowALine = nowA.replaceAll(",", "，").replaceAll("\n", "***").replaceAll("\r", "****");
							qWords = qWords.replaceAll(",", "，");
							String tmpStrLine = nowQLine + "," + qWords + "," + docKeyName + "," + nowALine + ",";
							try {
								fileEndPosT3 = Utility.writeToFileEnd2(
										nowFileNameT3, (tmpStrLine +"\n").getBytes(), fileEndPosT3);
							} catch (Exception e) {
								LogUtil.error(e, SKIP_Logger);
							}
						}
						
						// Each split part takes its own number, so two questions in one cell
						// produce two answer ids for the same answer.
						try {
							QAndANo = ATUtility.getQAndANo();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// key2 is escaped with escapeSqlText, while the other text values go
						// through replaceAllXMLKeyWords3.
						if(qWords!=null && qWords.length()>0){
							results.add("INSERT INTO `ZBotQAndAQ` (key2,type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('"
									+ escapeSqlText(docKey2)
									+"','Q','"
									+ ATUtility.replaceAllXMLKeyWords3(words)
									+ "',"
									+ QAndANo
									+ ","
									+ "'"
									+ ATUtility.replaceAllXMLKeyWords3(nowQArrValue)
									+ "','"
									+ ATUtility.replaceAllXMLKeyWords3(nowA)
									+ "','','','')");
						}
						// The P and O inserts carry no key2 and are each written only when their
						// text is non-empty.
						if (qpinyin != null && qpinyin.length() > 0) {
							results.add("INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('P','"
									+ ATUtility.replaceAllXMLKeyWords3(qpinyin)
									+ "',"
									+ QAndANo
									+ ","
									+ "'"
									+ ATUtility.replaceAllXMLKeyWords3(nowQArrValue)
									+ "','"
									+ ATUtility.replaceAllXMLKeyWords3(nowA)
									+ "','','','')");
						}
						if (qword1 != null && qword1.length() > 0) {
							results.add("INSERT INTO `ZBotQAndAO` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('O','"
									+ ATUtility.replaceAllXMLKeyWords3(qword1)
									+ "',"
									+ QAndANo
									+ ","
									+ "'"
									+ ATUtility.replaceAllXMLKeyWords3(nowQArrValue)
									+ "','"
									+ ATUtility.replaceAllXMLKeyWords3(nowA)
									+ "','','','')");
						}
						LogUtil.debug(nowQ + "____end_______"+ii+" ______ " + nowQArr[ii], SKIP_Logger);
					}
				} else {
					String words = "";
					String qWords = null;
					// Single-question branch: the whole cell is processed as one question,
					// together with the K text.
					String nowQArrValue = nowQ;
					LogUtil.debug("222xxxxxxxx2" + nowQ, SKIP_Logger);
					if (nowQ.indexOf("\u8981\u5728\u7f51\u94f6\u4e0a\u7533\u8bf7\u201c\u624b\u673a\u4ea4\u6613\u7801\u201d\uff0c\u9700\u8981\u4ec0\u4e48\u6761\u4ef6") >= 0
							|| nowQ.equals("\u8981\u5728\u7f51\u94f6\u4e0a\u7533\u8bf7\u201c\u624b\u673a\u4ea4\u6613\u7801\u201d\uff0c\u9700\u8981\u4ec0\u4e48\u6761\u4ef6")) {
						long ab = System.currentTimeMillis();
						ab--;
					}
					try {
						// Unlike the split branch, qWords holds the segmented text here and is
						// what the CSV line shows.
						qWords = IKProfess.IKWords(nowQArrValue + docKeyName, true);
						qWords = qWords + " ";
						String keyword[] = qWords.split(" ");
						HashSet<String> hsWords = new HashSet<String>();
						LogUtil.debug("qWordArr.length:" + keyword.length + " qWordsSSS:" + qWords, SKIP_Logger);
						for (int i = 0; i < keyword.length; i++) {
							if(keyword[i]==null || keyword[i].trim().length()<=0){
								continue;
							}
							// Here the space is added only for a new mapped value, so "a a" mapped
							// to X gives " X".
							if (Main.simpWordMap.containsKey(keyword[i])) {
								String tmpStr2 = Main.simpWordMap.get(keyword[i]);
								if (!hsWords.contains(tmpStr2)) {
									words = words + " ";
									words = words + tmpStr2;
									hsWords.add(tmpStr2);
								}
							}else{
								LogUtil.debug(" not content words  " + keyword[i], SKIP_Logger);
							}
						}
						// Pinyin and the O form are taken from the full segmentation, not from the
						// mapped words used in the split branch.
						qpinyin = ATUtility.converterToSpell(qWords);
						qword1 = ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords3(qWords), false);
					} catch (Exception e) {
						LogUtil.error(e, SKIP_Logger);
					}
					ATUtility.getProfessWordStr(qWords + " " + qWords);
					if (isWriteFileRes) {
						String nowQLine = nowQArrValue.replaceAll(",", "，");
						String nowALine = nowA.replaceAll(",", "，").replaceAll("\n", "***").replaceAll("\r", "****");
						String qWordsLine;
						// qWords stays null when segmentation threw, and the CSV column is then
						// left empty.
						if (qWords != null) {
							qWordsLine = qWords.replaceAll(",", "，");
						} else {
							LogUtil.debug("qWords is null", SKIP_Logger);
							qWordsLine = "";
						}
						String tmpStrLine = nowQLine + "," + qWordsLine + "," + docKeyName + "," + nowALine + ",";
						try {
							fileEndPosT3 = Utility.writeToFileEnd2(nowFileNameT3, (tmpStrLine + "\n").getBytes(),
									fileEndPosT3);
						} catch (Exception e) {
							LogUtil.error(e, SKIP_Logger);
						}
					}
					try {
						QAndANo = ATUtility.getQAndANo();
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The Q insert here requires mapped words; a question with no mapped token
					// yields only P and O rows.
					if (words != null && words.length() > 0) {
						results.add("INSERT INTO `ZBotQAndAQ` (key2,type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('"
								+ escapeSqlText(docKey2)
								+ "','Q','"
								+ ATUtility.replaceAllXMLKeyWords3(words)
								+ "',"
								+ QAndANo
								+ ","
								+ "'"
								+ ATUtility.replaceAllXMLKeyWords3(nowQ)
								+ "','"
								+ ATUtility.replaceAllXMLKeyWords3(nowA)
								+ "','','','')");
					}
					if (qpinyin != null && qpinyin.length() > 0) {
						results.add("INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('P','"
								+ ATUtility.replaceAllXMLKeyWords3(qpinyin)
								+ "',"
								+ QAndANo
								+ ","
								+ "'"
								+ ATUtility.replaceAllXMLKeyWords3(nowQ)
								+ "','"
								+ ATUtility.replaceAllXMLKeyWords3(nowA)
								+ "','','','')");
					}
					if (qword1 != null && qword1.length() > 0) {
						results.add("INSERT INTO `ZBotQAndAO` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('O','"
								+ ATUtility.replaceAllXMLKeyWords3(qword1)
								+ "',"
								+ QAndANo
								+ ","
								+ "'"
								+ ATUtility.replaceAllXMLKeyWords3(nowQ)
								+ "','"
								+ ATUtility.replaceAllXMLKeyWords3(nowA)
								+ "','','','')");
					}
				}
			} else if((nowA != null &&nowA.length()!=0)  || (docTypeName != null && docTypeName.length()!=0 ) 
					 || (nowQ != null && nowQ.length()!=0 ) 
							|| (docKeyName != null && docKeyName.length()!=0)
					){
				// The row had some content but failed the answer, number or question test.
				LogUtil.error(path + " "+ j+"  Exception Ans is null1 " +(nowA)+" QAndANo: "+QAndANo+" nowQ:"+nowQ , SKIP_Logger);
			}else{
				// Reached when every field of the row is empty.
				LogUtil.error(path + " "+ j+"  Exception Ans is null2 " +(nowA)+" QAndANo: "+QAndANo+" nowQ:"+nowQ , SKIP_Logger);
			}
			// Same threshold as elsewhere, and nothing is executed while isWriteDB is false.
			if (results.size() > 1000&&isWriteDB) {
				DAOTools.execBatchS(results, "ZDesk");
				results.clear();
			}
		}

		if (results.size() > 0&&isWriteDB) {
			DAOTools.execBatchS(results, "ZDesk");
			results.clear();
		}
	}
	
	/**
	 * Returns the first of the leading maxsheetCount sheets whose header cells 2 to 4 contain
	 * t0Ret[2..4], or null. A missing sheet, header row or header cell throws, which also returns
	 * null and stops the search, even when a later sheet would have matched.
	 */
	public static HSSFSheet getAvaSheetInfo(HSSFWorkbook workbook,String path) {
		boolean isRTitle=true;
		HSSFSheet sheet = null;
		try {
		for (int h = 0; h < maxsheetCount; h++) {
		 sheet = workbook.getSheetAt(h);
		 isRTitle=true;
			for (int j = 0; j <= 0; j++) {
				/**
				 * 每行数据
				 */
				for (int i = 2; i <= 4; i++) {
					
					String cellStrTmp = sheet.getRow(j).getCell(i).toString();
					
					int indx= cellStrTmp.indexOf(t0Ret[i]);
					if (indx==-1) {
						isRTitle=false;
						break;
					}
				}
			}
			if(isRTitle){
				return sheet;
			}
		}
		// Every sheet tried had a header cell lacking its label.
		return null;
		}catch(Exception e){
			LogUtil.error(e, SKIP_Logger);
			LogUtil.error(e.getMessage()+"Exception parse file title " +path, SKIP_Logger);
		}
		return null;
	}
	
	/**
	 * Returns the last entry of splitArr that occurs in keywords, or splitArr[0] when none does.
	 * {"#","＃"} with "x＃y#z" gives "＃", and with "xyz" gives "#", so a non-empty array never
	 * yields null.
	 */
	public static String getSplitorNow(String[] splitArr, String keywords) {

		String splitorRet = splitArr[0];

		for (int aa = 0; splitArr != null && splitArr.length > 0
				&& aa < splitArr.length; aa++) {
			if (keywords.indexOf(splitArr[aa]) >= 0) {
				splitorRet = splitArr[aa];

			}
		}

		return splitorRet;
	}
	
	/**
	 * Joins the trimmed non-blank IK cells with spaces, strips line breaks and turns both forms of
	 * "!!!" into '#'. Cells "A!!!B" and "C" give "A#B C " with its trailing space; no segmentation
	 * or mapping is applied.
	 */
	public static String getSheetKey2Line(HSSFSheet sheet,int startRow)
	{
		String cellStrTmp=null;
		String docKey2All="";
		String docKey2="";
		for (int j = startRow; j <= sheet.getLastRowNum(); j++) {
			if (null != sheet.getRow(j) && null != sheet.getRow(j).getCell(IKPos)) {
				if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = String.valueOf((long) sheet.getRow(j)
							.getCell(IKPos).getNumericCellValue());
				}
				if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = sheet.getRow(j).getCell(IKPos)
							.toString();
				}
				if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = sheet.getRow(j).getCell(IKPos)
							.getCellFormula().toString();
				}
				if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = "";
				}
				if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = String.valueOf(sheet.getRow(j).getCell(IKPos)
							.getBooleanCellValue());
				}
				if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(j).getCell(IKPos).getCellType()) {
					LogUtil.error("Exception excel Error" + j + " " + IKPos, SKIP_Logger);
					cellStrTmp = "";
				}
				if (cellStrTmp != null && cellStrTmp.trim().length() > 0) {
					docKey2All = docKey2All + cellStrTmp.trim();
					docKey2All=docKey2All+" ";
				}
			} else {
				cellStrTmp = "";
			}
		}
		
		try {
			docKey2=docKey2All.replaceAll("\n", "").replaceAll("\r", "").replaceAll("!!!", "#").replaceAll("！！！", "#");
			LogUtil.error("docIK:" + docKey2, SKIP_Logger);
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
		LogUtil.debug("docKey2:" + docKey2, SKIP_Logger);
		return docKey2;
	}
	
	/**
	 * Returns the sheet's IK keywords as main words. Cells are joined with '#', "!!!" is also
	 * turned into '#', the text is split, and only pieces found in Main.simpWordMap are kept as
	 * their mapped values, without repeats and each preceded by a space.
	 */
	public static String getSheetKey2(HSSFSheet sheet,int startRow)
	{
		String cellStrTmp=null;
		String docKey2="";
		String mainWords="";
		for (int j = startRow; j <= sheet.getLastRowNum(); j++) {
			if (null != sheet.getRow(j) && null != sheet.getRow(j).getCell(IKPos)) {
				if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = String.valueOf((long) sheet.getRow(j)
							.getCell(IKPos).getNumericCellValue());
				}
				if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = sheet.getRow(j).getCell(IKPos)
							.toString();
				}
				if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = sheet.getRow(j).getCell(IKPos)
							.getCellFormula().toString();
				}
				if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = "";
				}
				if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = String.valueOf(sheet.getRow(j).getCell(IKPos)
							.getBooleanCellValue());
				}
				if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(j).getCell(IKPos).getCellType()) {
					LogUtil.error("Exception excel Error" + j + " " + IKPos, SKIP_Logger);
					cellStrTmp = "";
				}
				if (cellStrTmp != null && cellStrTmp.trim().length() > 0) {
					docKey2 = docKey2 + cellStrTmp.trim();
					// '#' after every cell also makes a trailing empty piece, which the length
					// check below skips.
					docKey2=docKey2+"#";
				}
			} else {
				cellStrTmp = "";
			}
		}
		
		try {
			String docKey2Tmp=docKey2.replaceAll("!!!", "#").replaceAll("！！！", "#");
			String splitArr[]=new String[]{"#","＃"};
			
			// If a full-width '＃' appears anywhere, it becomes the only separator, and pieces
			// joined by '#' then stay together and seldom match the map.
			String splitorNew=getSplitorNow(splitArr,docKey2Tmp);
			LogUtil.debug("IKProfess.IKWords "+docKey2Tmp, SKIP_Logger);
			
			String strArrTmp[]=
					docKey2Tmp.split(splitorNew);
			HashSet<String> hsWords = new HashSet<String>();
			String tmpStr=null;
			for (int kk = 0; kk < strArrTmp.length; kk++) {
				if (strArrTmp[kk] != null&& strArrTmp[kk].trim().length() > 0) {
					tmpStr=strArrTmp[kk].trim();

					// Example: cells "a!!!b" and "a" become "a#b#a#". With a mapped to X and b to
					// Y the result is " X Y"; an unmapped piece is dropped entirely.
					if (Main.simpWordMap.containsKey(tmpStr))
					{
						tmpStr = Main.simpWordMap.get(tmpStr);
						if (!hsWords.contains(tmpStr)) {
								mainWords = mainWords + " ";
								mainWords = mainWords + tmpStr;
								hsWords.add(tmpStr);
						}
					}
				}
			}
			
			LogUtil.error("docIK:" + docKey2Tmp, SKIP_Logger);
			
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
		LogUtil.debug("docKey2:" + mainWords, SKIP_Logger);
		return mainWords;
	}
	
	/**
	 * Joins the IK cells with spaces, splits on whichever form of "!!!" appears last in
	 * getSplitorNow's order, and returns the trimmed pieces without repeats, each preceded by a
	 * space; no word mapping is applied.
	 */
	public static String getSheetKey3(HSSFSheet sheet,int startRow)
	{
		String cellStrTmp=null;
		String docKey2="";
		String distinctWords="";
		for (int j = startRow; j <= sheet.getLastRowNum(); j++) {
			if (null != sheet.getRow(j) && null != sheet.getRow(j).getCell(IKPos)) {
				if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = String.valueOf((long) sheet.getRow(j)
							.getCell(IKPos).getNumericCellValue());
				}
				if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = sheet.getRow(j).getCell(IKPos)
							.toString();
				}
				if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = sheet.getRow(j).getCell(IKPos)
							.getCellFormula().toString();
				}
				if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = "";
				}
				if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(j).getCell(IKPos).getCellType()) {
					cellStrTmp = String.valueOf(sheet.getRow(j).getCell(IKPos)
							.getBooleanCellValue());
				}
				if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(j).getCell(IKPos).getCellType()) {
					LogUtil.error("Exception excel Error" + j + " " + IKPos, SKIP_Logger);
					cellStrTmp = "";
				}
				if (cellStrTmp != null && cellStrTmp.trim().length() > 0) {
					docKey2 = docKey2 + cellStrTmp.trim();
					docKey2=docKey2+" ";
				}
			} else {
				cellStrTmp = "";
			}
		}
		
		try {
			String splitArr[]=new String[]{"!!!","！！！"};
			
			String splitorNew=getSplitorNow(splitArr,docKey2);
			LogUtil.debug("IKProfess.IKWords "+docKey2, SKIP_Logger);
			
			String strArrTmp[]=
					docKey2.split(splitorNew);
			HashSet<String> hsWords = new HashSet<String>();
			String tmpStr=null;
			for (int kk = 0; kk < strArrTmp.length; kk++) {
				if (strArrTmp[kk] != null&& strArrTmp[kk].trim().length() > 0) {
					tmpStr=strArrTmp[kk].trim();
					if (!hsWords.contains(tmpStr)) {
						distinctWords = distinctWords + " ";
						distinctWords = distinctWords + tmpStr;
						hsWords.add(tmpStr);
					}
				}
			}
			
			LogUtil.error("docIK:" + docKey2, SKIP_Logger);
			
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
		LogUtil.debug("docKey2:" + distinctWords, SKIP_Logger);
		return distinctWords;
	}
	
	/**
	 * Doubles backslashes, then single quotes, so "it's" becomes "it''s". Backslashes go first so
	 * the quotes added later are not doubled again; null gives null.
	 */
	private static String escapeSqlText(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	public static void splitKeyWords(String path,int startRow) throws Exception{
		
	}
	
	/**
	 * Processes a seven-column sheet chosen by getAvaSheetInfo. Each question is segmented without
	 * the K text, and Q inserts carry the getSheetKey2 main words as key2, plus tree name and
	 * previous node.
	 */
	public static void readBotQAndAExcel4NoSimpeWords(String path, int startRow) throws Exception
	{
		LogUtil.debug("readBotQAndAExcel4 begin", SKIP_Logger);
		if(path.equals("总中心_长期不动户--ZZ.xls")){
			long ab=System.currentTimeMillis();
			ab++;
		}
		ArrayList<String> results = new ArrayList<String>();
		String cell=null;
		
		// Returns quietly when no sheet header matches.
		HSSFSheet sheetNow = getAvaSheetInfo(new HSSFWorkbook(new FileInputStream(path)),path);
		if(sheetNow==null){
			return;
		}
		// Main words of the IK column. If empty, no Q insert is made for any row of the file.
		String docKey2=getSheetKey2(sheetNow,startRow);
		LogUtil.debug("docKey2:"+docKey2, SKIP_Logger);
		for (int j = startRow; j <= sheetNow.getLastRowNum(); j++) {
		    String nowA="";
			String nowQ="";
			String docTypeName="";
			String docKeyName="";
			String docTreeName="";
			String docPreNode="";
			// Unlike readBotQAndAExcel4USE, this loop has no colour check, so every column is
			// read.
			for (int i = 0; i < cellCount; i++) {
				/**
				 * 每行数据
				 */
				try{
					LogUtil.debug(path + " iii: " + j + " sheet.getRow " + sheetNow.getRow(j), SKIP_Logger);

					if (null != sheetNow.getRow(j) && null != sheetNow.getRow(j).getCell(i)) {
						if (HSSFCell.CELL_TYPE_NUMERIC == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = String.valueOf((long) sheetNow.getRow(j).getCell(i)
									.getNumericCellValue());
						}
						if (HSSFCell.CELL_TYPE_STRING == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = sheetNow.getRow(j).getCell(i).toString();
						}
						if (HSSFCell.CELL_TYPE_FORMULA == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = sheetNow.getRow(j).getCell(i).getCellFormula()
									.toString();
						}
						if (HSSFCell.CELL_TYPE_BLANK == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = "";
						}
						if (HSSFCell.CELL_TYPE_BOOLEAN == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = String.valueOf(sheetNow.getRow(j).getCell(i)
									.getBooleanCellValue());
						}
						if (HSSFCell.CELL_TYPE_ERROR == sheetNow.getRow(j).getCell(i).getCellType()) {
							LogUtil.error("Exception excel Error" + j + " " + i, SKIP_Logger);
							cell = "";
						}
						
						if (cell!= null && cell.length()>0) {
							cell = cell.trim();
							// IK and K cells are read but not stored in this method; only type,
							// question, answer, tree name and previous node are kept.
							if (tType[i].equals("A")) {
								nowA = cell;
							} else if (tType[i].equals("IK")) {
							} else if (tType[i].equals("SQ")) {
								nowQ = nowQ + cell;
							} else if (tType[i].equals("TYPE")) {
								docTypeName=docTypeName+cell;
							} else if(tType[i].equals("TREE_NAME")){
								docTreeName =cell;
							}else if(tType[i].equals("PRE_NODE")){
								docPreNode=cell;
							}else if(tType[i].equals("K")){
							}
						}
					} else {
						cell = "";
					}
				}catch(Exception e){
					LogUtil.error(e, SKIP_Logger);
				}
			}
		
			int QAndANo=-1;
			try {
				QAndANo = ATUtility.getQAndANo();
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
			if (nowA != null && !nowA.equals("") && QAndANo > 0
					&& nowQ != null && !nowQ.equals("")) {
				String qWordsAll = null;
				String qpinyin = null;
				String qword1 = null;
				String splitArr[] = new String[]{"#","＃"};
				// getSplitorNow falls back to '#', so a question with neither separator is split
				// into a one-element array and handled by the loop below.
				String splitSign = getSplitorNow(splitArr, nowQ);
				if (splitSign != null) {
					String nowQArr[] = nowQ.split(splitSign);
					for(int ii=0;ii<nowQArr.length;ii++){
						String nowQArrValue=nowQArr[ii];
						if(nowQArrValue==null || nowQArrValue.length()==0){
							LogUtil.error("Formatvvxc null same question row num:"+j, SKIP_Logger);
							continue;
						}
						String words="";
						try {
							// Only the question part is segmented, without the K text.
							String ikWords = IKProfess.IKWords(nowQArrValue, true);
							String keyword[] = (ikWords + " ").split(" ");
							HashSet<String> hsWords = new HashSet<String>();
							for (int i = 0; i < keyword.length; i++) {
								if(keyword[i]==null || keyword[i].trim().length()<=0){
									continue;
								}
								LogUtil.debug(nowQArrValue + " keyWords:" + keyword[i] + " " + Main.simpWordMap.get(keyword[i]),
										SKIP_Logger);
								if (Main.simpWordMap.containsKey(keyword[i])) {
									String tmpStr2 = Main.simpWordMap.get(keyword[i]);
									if (!hsWords.contains(tmpStr2)) {
										words = words + " ";
										words = words + tmpStr2;
										hsWords.add(tmpStr2);
									}
								}else{
									LogUtil.debug(" not content words  " + keyword[i], SKIP_Logger);
								}
							}
							LogUtil.debug("parse 1 nowQArrValue:"+nowQArrValue+" docKey2:"+docKey2+" wordsTTmp:"+words, SKIP_Logger);
							// The O form comes from the mapped words, and pinyin is taken from
							// that O form.
							qword1 = ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords3(words), false);
							try {
								qpinyin = ATUtility.converterToSpell(qword1);
							} catch (Exception e) {
								qpinyin = "";
							}
						} catch (Exception e) {
							LogUtil.error(e, SKIP_Logger);
						}
						if (isWriteFileRes) {
							String nowQLine = nowQArrValue.replaceAll(",", "，");
							String nowALine = nowA.replaceAll(",", "，").replaceAll("\n", "***").replaceAll("\r", "****");
							String tmpStrLine = nowQLine + "," + qWordsAll + "," + docKeyName + "," + nowALine + ",";
							try {
								fileEndPosT3 = Utility.writeToFileEnd2(nowFileNameT3,
										(tmpStrLine + "\n").getBytes(), fileEndPosT3);
							} catch (Exception e) {
								LogUtil.error(e, SKIP_Logger);
							}
						}
						try {
							QAndANo = ATUtility.getQAndANo();
						} catch (Exception e) {
							LogUtil.error(e, SKIP_Logger);
						}
						// Needs both a sheet key string and mapped words; otherwise the Q row is
						// skipped and logged, while P and O rows may still be added.
						if (docKey2 != null && docKey2.length() > 0 && words != null && words.length() > 0) {
							// Tree name is escaped with escapeSqlText, and the previous node goes
							// through replaceAllXMLKeyWords3.
							String sql1 = "INSERT INTO `ZBotQAndAQ` (key2,type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3`,`treeName`,`preNode` ) VALUES  ('"
									+ escapeSqlText(docKey2)
									+"','Q','"
									+ ATUtility.replaceAllXMLKeyWords3(words)
									+ "',"
									+ QAndANo
									+ ","
									+ "'"
									+ ATUtility.replaceAllXMLKeyWords3(nowQArrValue)
									+ "','"
									+ ATUtility.replaceAllXMLKeyWords3(nowA)
									+ "','','','','"+escapeSqlText(docTreeName)+"','"+ATUtility.replaceAllXMLKeyWords3(
											docPreNode)+"')";
							results.add(sql1);
							LogUtil.debug("sql1:" + sql1, SKIP_Logger);
						} else {
							LogUtil.debug("Exception docKey2 is null docKey2:" + docKey2 + " wordsTTmp:" + words,
									SKIP_Logger);
						}
						if (qpinyin != null && qpinyin.length() > 0) {
							results.add("INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('P','"
									+ ATUtility.replaceAllXMLKeyWords3(qpinyin)
									+ "',"
									+ QAndANo
									+ ","
									+ "'"
									+ ATUtility.replaceAllXMLKeyWords3(nowQArrValue)
									+ "','"
									+ ATUtility.replaceAllXMLKeyWords3(nowA)
									+ "','','','')");
						}
						if (qword1 != null && qword1.length() > 0) {
							results.add("INSERT INTO `ZBotQAndAO` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('O','"
									+ ATUtility.replaceAllXMLKeyWords3(qword1)
									+ "',"
									+ QAndANo
									+ ","
									+ "'"
									+ ATUtility.replaceAllXMLKeyWords3(nowQArrValue)
									+ "','"
									+ ATUtility.replaceAllXMLKeyWords3(nowA)
									+ "','','','')");
						}
						LogUtil.debug(nowQ + "____end_______"+ii+" ______ " + nowQArr[ii], SKIP_Logger);
					}
				} else {
					String words = "";
					String qWords = null;
					String nowQArrValue = nowQ;
					if (nowQ.indexOf("\u8981\u5728\u7f51\u94f6\u4e0a\u7533\u8bf7\u201c\u624b\u673a\u4ea4\u6613\u7801\u201d\uff0c\u9700\u8981\u4ec0\u4e48\u6761\u4ef6") >= 0
							|| nowQ.equals("\u8981\u5728\u7f51\u94f6\u4e0a\u7533\u8bf7\u201c\u624b\u673a\u4ea4\u6613\u7801\u201d\uff0c\u9700\u8981\u4ec0\u4e48\u6761\u4ef6")) {
						long ab = System.currentTimeMillis();
						ab--;
					}
					try {
						qWords = IKProfess.IKWords(nowQArrValue, true);
						qWords = qWords + " ";
						String keyword[] = qWords.split(" ");
						HashSet<String> hsWords = new HashSet<String>();
						LogUtil.debug("qWordArr.length:" + keyword.length + " qWordsSSS:" + qWords, SKIP_Logger);
						for (int i = 0; i < keyword.length; i++) {
							if(keyword[i]==null || keyword[i].trim().length()<=0){
								continue;
							}
							if (Main.simpWordMap.containsKey(keyword[i])) {
								String tmpStr2 = Main.simpWordMap.get(keyword[i]);
								if (!hsWords.contains(tmpStr2)) {
									words = words + " ";
									words = words + tmpStr2;
									hsWords.add(tmpStr2);
								}
							}else{
								LogUtil.debug(" not content words  " + keyword[i], SKIP_Logger);
							}
						}
						qword1 = ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords3(words), false);
						qpinyin = ATUtility.converterToSpell(qword1);
					} catch (Exception e) {
						LogUtil.error(e, SKIP_Logger);
					}
					LogUtil.debug("parse 2 nowQArrValue:" + nowQArrValue + " docKey2:" + docKey2 + " wordsTTmp:" + words,
							SKIP_Logger);
					if (isWriteFileRes) {
						String nowQLine = nowQArrValue.replaceAll(",", "，");
						String nowALine = nowA.replaceAll(",", "，").replaceAll("\n", "***").replaceAll("\r", "****");
						String qWordsLine;
						if (qWords != null) {
							qWordsLine = qWords.replaceAll(",", "，");
						} else {
							LogUtil.debug("qWords is null", SKIP_Logger);
							qWordsLine = "";
						}
						String tmpStrLine = nowQLine + "," + qWordsLine + "," + docKeyName + "," + nowALine + ",";
						try {
							fileEndPosT3 = Utility.writeToFileEnd2(nowFileNameT3, (tmpStrLine + "\n").getBytes(),
									fileEndPosT3);
						} catch (Exception e) {
							LogUtil.error(e, SKIP_Logger);
						}
					}
					try {
						QAndANo = ATUtility.getQAndANo();
					} catch (Exception e) {
						LogUtil.error(e, SKIP_Logger);
					}
					if (docKey2 != null && docKey2.length() > 0 && words != null && words.length() > 0) {
						String sql2 = "INSERT INTO `ZBotQAndAQ` (key2,type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ,`treeName`,`preNode` ) VALUES  ('"
								+ escapeSqlText(docKey2)
								+ "','Q','"
								+ ATUtility.replaceAllXMLKeyWords3(words)
								+ "',"
								+ QAndANo
								+ ","
								+ "'"
								+ ATUtility.replaceAllXMLKeyWords3(nowQ)
								+ "','"
								+ ATUtility.replaceAllXMLKeyWords3(nowA)
								+ "','','','','" + escapeSqlText(docTreeName) + "','"
								+ ATUtility.replaceAllXMLKeyWords3(docPreNode) + "')";
						results.add(sql2);
						LogUtil.debug("sql2:" + sql2, SKIP_Logger);
					}
					if (qpinyin != null && qpinyin.length() > 0) {
						results.add("INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('P','"
								+ ATUtility.replaceAllXMLKeyWords3(qpinyin)
								+ "',"
								+ QAndANo
								+ ","
								+ "'"
								+ ATUtility.replaceAllXMLKeyWords3(nowQ)
								+ "','"
								+ ATUtility.replaceAllXMLKeyWords3(nowA)
								+ "','','','')");
					}
					if (qword1 != null && qword1.length() > 0) {
						results.add("INSERT INTO `ZBotQAndAO` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('O','"
								+ ATUtility.replaceAllXMLKeyWords3(qword1)
								+ "',"
								+ QAndANo
								+ ","
								+ "'"
								+ ATUtility.replaceAllXMLKeyWords3(nowQ)
								+ "','"
								+ ATUtility.replaceAllXMLKeyWords3(nowA)
								+ "','','','')");
					}
				}
			} else if((nowA != null &&nowA.length()!=0)  || (docTypeName != null && docTypeName.length()!=0 ) 
					 || (nowQ != null && nowQ.length()!=0 ) 
							|| (docKeyName != null && docKeyName.length()!=0)
					){
				LogUtil.error(path + " "+ j+"  Exception Ans is null1 " +(nowA)+" QAndANo: "+QAndANo+" nowQ:"+nowQ , SKIP_Logger);
			}else{
				LogUtil.error(path + " "+ j+"  Exception Ans is null2 " +(nowA)+" QAndANo: "+QAndANo+" nowQ:"+nowQ , SKIP_Logger);
			}
	
			// Flushes over 1000 statements, and only when isWriteDB is set.
			if (results.size() > 1000&&isWriteDB) {
				DAOTools.execBatchS(results, "ZDesk");
				results.clear();
			}
		}
		if (results.size() > 0&&isWriteDB) {
			DAOTools.execBatchS(results, "ZDesk");
			results.clear();
		}
	}

	/**
	 * Like readBotQAndAExcel3, but the sheet comes from getAvaSheetInfo, seven columns are read
	 * and Q rows carry tree name and previous node. Here key2 and the O and P forms all come from
	 * the sheet-wide getSheetKey2 string.
	 */
	public static void readBotQAndAExcel4USE(String path, int startRow) throws Exception
	{
		LogUtil.debug("readBotQAndAExcel4 begin", SKIP_Logger);
		if(path.equals("总中心_长期不动户--ZZ.xls")){
			long ab=System.currentTimeMillis();
			ab++;
		}
		ArrayList<String> results = new ArrayList<String>();
		HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(path));
		String cell=null;
		
		HSSFSheet sheetNow = getAvaSheetInfo(workbook,path);
		if(sheetNow==null){
			return;
		}
		String docKey2=getSheetKey2(sheetNow,startRow);
		for (int j = startRow; j <= sheetNow.getLastRowNum(); j++) {
		    String nowA="";
			String nowQ="";
			String docTypeName="";
			String docKeyName="";
			String docTreeName="";
			String docPreNode="";
			for (int i = 0; i < cellCount; i++) {
				/**
				 * 每行数据
				 */
				try{
					LogUtil.debug(path + " iii: " + j + " sheet.getRow " + sheetNow.getRow(j), SKIP_Logger);

					if (null != sheetNow.getRow(j) && null != sheetNow.getRow(j).getCell(i)) {
						if (HSSFCell.CELL_TYPE_NUMERIC == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = String.valueOf((long) sheetNow.getRow(j).getCell(i)
									.getNumericCellValue());
						}
						if (HSSFCell.CELL_TYPE_STRING == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = sheetNow.getRow(j).getCell(i).toString();
						}
						if (HSSFCell.CELL_TYPE_FORMULA == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = sheetNow.getRow(j).getCell(i).getCellFormula()
									.toString();
						}
						if (HSSFCell.CELL_TYPE_BLANK == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = "";
						}
						if (HSSFCell.CELL_TYPE_BOOLEAN == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = String.valueOf(sheetNow.getRow(j).getCell(i)
									.getBooleanCellValue());
						}
						if (HSSFCell.CELL_TYPE_ERROR == sheetNow.getRow(j).getCell(i).getCellType()) {
							LogUtil.error("Exception excel Error" + j + " " + i, SKIP_Logger);
							cell = "";
						}
						
						// Colour index 10 in fill or font stops reading further columns of this
						// row, as in readBotQAndAExcel3.
						HSSFCellStyle style = sheetNow.getRow(j).getCell(i).getCellStyle();
						// a cell filled or written in colour index 10 ends the row
						if (style.getFillForegroundColor() == 10 || (workbook.getFontAt(style.getFontIndex()).getColor()==10)) {
							LogUtil.debug(j + " " + i + " " + path + " ___DDDROP 10 color __   " + sheetNow.getRow(j).getCell(i).getCellStyle().getFillBackgroundColor() + "  cellStrTmp " + cell+"    getFillForegroundColor color  "+sheetNow.getRow(j).getCell(i).getCellStyle().getFillForegroundColor(), SKIP_Logger);
							break;
						}
						
						if (cell!= null && cell.length()>0) {
							cell = cell.trim();
							if (tType[i].equals("A")) {
								nowA = cell;
							} else if (tType[i].equals("IK")) {
							} else if (tType[i].equals("SQ")) {
								nowQ = nowQ + cell;
							} else if (tType[i].equals("TYPE")) {
								docTypeName=docTypeName+cell;
							} else if(tType[i].equals("TREE_NAME")){
								docTreeName =cell;
							}else if(tType[i].equals("PRE_NODE")){
								docPreNode=cell;
							}else if(tType[i].equals("K")){
								// The separator for the K cell depends on which form appears in
								// docKey2, not in the cell, with '#' as the fallback.
								docKeyName=cell;
								String splitArr[] = new String[]{"#","＃"};
								String keyParts[] = cell.split(getSplitorNow(splitArr, docKey2));
								for (int n = 0; n < keyParts.length; n++) {
									if(keyParts[n]!=null &&keyParts[n].length()!=0 && isWriteFileKey){
										try {
											fileEndPosTK = Utility
													.writeToFileEnd2(
															nowFileNameTK,
															(path.trim() + "," + keyParts[n].trim() + "\n")
																	.getBytes(),
															fileEndPosTK);
										} catch (Exception e) {
											LogUtil.error(e,
													SKIP_Logger);
										}
									}
								}
							}
						}
					} else {
						cell = "";
					}
				}catch(Exception e){
					LogUtil.error(e, SKIP_Logger);
				}
			}
		
			int QAndANo=-1;
			try {
				QAndANo = ATUtility.getQAndANo();
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
			if (nowA != null && !nowA.equals("") && QAndANo > 0
					&& nowQ != null && !nowQ.equals("")) {
				String qpinyin = null;
				String qword1 = null;
				String splitArr[] = new String[]{"#","＃"};
				String splitSign = getSplitorNow(splitArr, nowQ);
				if (splitSign != null) {
					String nowQArr[] = nowQ.split(splitSign);
					for(int ii=0;ii<nowQArr.length;ii++){
						String nowQArrValue=nowQArr[ii];
						if(nowQArrValue==null || nowQArrValue.length()==0){
							LogUtil.error("Formatvvxc null same question row num:"+j, SKIP_Logger);
							continue;
						}
						String qWords = nowQArr[ii];
						if (nowQArrValue.indexOf("\u8981\u5728\u7f51\u94f6\u4e0a\u7533\u8bf7\u201c\u624b\u673a\u4ea4\u6613\u7801\u201d\uff0c\u9700\u8981\u4ec0\u4e48\u6761\u4ef6") >= 0) {
							long ab = System.currentTimeMillis();
							ab--;
						}
						LogUtil.debug("qWords    " + qWords, SKIP_Logger);
						String words = "";
						// Holds the sheet-wide key string, so every question of the file gets the
						// same key2.
						String key2Sql = "";
						try {
							key2Sql = docKey2;
							LogUtil.debug(docKey2 + " IKSQL:" + key2Sql, SKIP_Logger);
							String ikWords = IKProfess.IKWords(nowQArrValue + docKeyName, true);
							String keyword[] = (ikWords + " ").split(" ");
							HashSet<String> hsWords = new HashSet<String>();
							for (int i = 0; i < keyword.length; i++) {
								if(keyword[i]==null || keyword[i].trim().length()<=0){
									continue;
								}
								if (Main.simpWordMap.containsKey(keyword[i])) {
									String tmpStr2 = Main.simpWordMap.get(keyword[i]);
									if (!hsWords.contains(tmpStr2)) {
										words = words + " ";
										words = words + tmpStr2;
										hsWords.add(tmpStr2);
									}
								}else{
									LogUtil.debug(" not content words  " + keyword[i], SKIP_Logger);
								}
							}
							// The O form, and the pinyin made from it, come from docKey2, not from
							// the question.
							qword1 = ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords3(key2Sql), false);
							try {
								qpinyin = ATUtility.converterToSpell(qword1);
							} catch (Exception e) {
								LogUtil.error("converterToSpell Exc " + words, SKIP_Logger);
								LogUtil.error(e, SKIP_Logger);
								qpinyin = "";
							}
						} catch (Exception e) {
							LogUtil.error(e, SKIP_Logger);
						}
						if (isWriteFileRes) {
							String nowQLine = nowQArrValue.replaceAll(",", "，");
							String nowALine = nowA.replaceAll(",", "，").replaceAll("\n", "***").replaceAll("\r", "****");
							String qWordsLine = qWords.replaceAll(",", "，");
							String tmpStrLine = nowQLine + "," + qWordsLine + "," + docKeyName + "," + nowALine + ",";
							try {
								fileEndPosT3 = Utility.writeToFileEnd2(nowFileNameT3,
										(tmpStrLine + "\n").getBytes(), fileEndPosT3);
							} catch (Exception e) {
								LogUtil.error(e, SKIP_Logger);
							}
						}
						try {
							QAndANo = ATUtility.getQAndANo();
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Unlike readBotQAndAExcel4NoSimpeWords, the Q row is written whenever
						// key2 is non-empty, even with no mapped words.
						if (key2Sql != null && key2Sql.length() > 0) {
							results.add("INSERT INTO `ZBotQAndAQ` (key2,type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3`,`treeName`,`preNode` ) VALUES  ('"
									+ escapeSqlText(key2Sql)
									+ "','Q','"
									+ ATUtility.replaceAllXMLKeyWords3(words)
									+ "',"
									+ QAndANo
									+ ","
									+ "'"
									+ ATUtility.replaceAllXMLKeyWords3(nowQArrValue)
									+ "','"
									+ ATUtility.replaceAllXMLKeyWords3(nowA)
									+ "','','','','" + escapeSqlText(docTreeName) + "','"
									+ ATUtility.replaceAllXMLKeyWords3(docPreNode) + "')");
						}
						if (qpinyin != null && qpinyin.length() > 0) {
							results.add("INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('P','"
									+ ATUtility.replaceAllXMLKeyWords3(qpinyin)
									+ "',"
									+ QAndANo
									+ ","
									+ "'"
									+ ATUtility.replaceAllXMLKeyWords3(nowQArrValue)
									+ "','"
									+ ATUtility.replaceAllXMLKeyWords3(nowA)
									+ "','','','')");
						}
						if (qword1 != null && qword1.length() > 0) {
							results.add("INSERT INTO `ZBotQAndAO` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('O','"
									+ ATUtility.replaceAllXMLKeyWords3(qword1)
									+ "',"
									+ QAndANo
									+ ","
									+ "'"
									+ ATUtility.replaceAllXMLKeyWords3(nowQArrValue)
									+ "','"
									+ ATUtility.replaceAllXMLKeyWords3(nowA)
									+ "','','','')");
						}
						LogUtil.debug(nowQ + "____end_______"+ii+" ______ " + nowQArr[ii], SKIP_Logger);
					}
				} else {
					String words = "";
					String qWords = null;
					String nowQArrValue = nowQ;
					LogUtil.debug("222xxxxxxxx2" + nowQ, SKIP_Logger);
					if (nowQ.indexOf("\u8981\u5728\u7f51\u94f6\u4e0a\u7533\u8bf7\u201c\u624b\u673a\u4ea4\u6613\u7801\u201d\uff0c\u9700\u8981\u4ec0\u4e48\u6761\u4ef6") >= 0
							|| nowQ.equals("\u8981\u5728\u7f51\u94f6\u4e0a\u7533\u8bf7\u201c\u624b\u673a\u4ea4\u6613\u7801\u201d\uff0c\u9700\u8981\u4ec0\u4e48\u6761\u4ef6")) {
						long ab = System.currentTimeMillis();
						ab--;
					}
					String key2Sql = null;
					try {
						qWords = IKProfess.IKWords(nowQArrValue + docKeyName, true);
						key2Sql = docKey2;
						LogUtil.debug(docKey2 + " IKSQL:" + key2Sql, SKIP_Logger);
						LogUtil.debug(nowQArrValue + docKeyName, SKIP_Logger);
						qWords = qWords + " ";
						String keyword[] = qWords.split(" ");
						HashSet<String> hsWords = new HashSet<String>();
						LogUtil.debug("qWordArr.length:" + keyword.length + " qWordsSSS:" + qWords, SKIP_Logger);
						for (int i = 0; i < keyword.length; i++) {
							if(keyword[i]==null || keyword[i].trim().length()<=0){
								continue;
							}
							if (Main.simpWordMap.containsKey(keyword[i])) {
								String tmpStr2 = Main.simpWordMap.get(keyword[i]);
								if (!hsWords.contains(tmpStr2)) {
									words = words + " ";
									words = words + tmpStr2;
									hsWords.add(tmpStr2);
								}
							}else{
								LogUtil.debug(" not content words  " + keyword[i], SKIP_Logger);
							}
						}
						qword1 = ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords3(key2Sql), false);
						qpinyin = ATUtility.converterToSpell(qword1);
					} catch (Exception e) {
						LogUtil.error(e, SKIP_Logger);
					}
					if (isWriteFileRes) {
						String nowQLine = nowQArrValue.replaceAll(",", "，");
						String nowALine = nowA.replaceAll(",", "，").replaceAll("\n", "***").replaceAll("\r", "****");
						String qWordsLine;
						if (qWords != null) {
							qWordsLine = qWords.replaceAll(",", "，");
						} else {
							LogUtil.debug("qWords is null", SKIP_Logger);
							qWordsLine = "";
						}
						String tmpStrLine = nowQLine + "," + qWordsLine + "," + docKeyName + "," + nowALine + ",";
						try {
							fileEndPosT3 = Utility.writeToFileEnd2(nowFileNameT3, (tmpStrLine + "\n").getBytes(),
									fileEndPosT3);
						} catch (Exception e) {
							LogUtil.error(e, SKIP_Logger);
						}
					}
					try {
						QAndANo = ATUtility.getQAndANo();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (key2Sql != null && key2Sql.length() > 0) {
						String sqlTmp = "INSERT INTO `ZBotQAndAQ` (key2,type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ,`treeName`,`preNode` ) VALUES  ('"
								+ escapeSqlText(key2Sql)
								+ "','Q','"
								+ ATUtility.replaceAllXMLKeyWords3(words)
								+ "',"
								+ QAndANo
								+ ","
								+ "'"
								+ ATUtility.replaceAllXMLKeyWords3(nowQ)
								+ "','"
								+ ATUtility.replaceAllXMLKeyWords3(nowA)
								+ "','','','','" + escapeSqlText(docTreeName) + "','"
								+ ATUtility.replaceAllXMLKeyWords3(docPreNode) + "')";
						results.add(sqlTmp);
						LogUtil.debug(sqlTmp, SKIP_Logger);
					}
					if (qpinyin != null && qpinyin.length() > 0) {
						results.add("INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('P','"
								+ ATUtility.replaceAllXMLKeyWords3(qpinyin)
								+ "',"
								+ QAndANo
								+ ","
								+ "'"
								+ ATUtility.replaceAllXMLKeyWords3(nowQ)
								+ "','"
								+ ATUtility.replaceAllXMLKeyWords3(nowA)
								+ "','','','')");
					}
					if (qword1 != null && qword1.length() > 0) {
						results.add("INSERT INTO `ZBotQAndAO` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  ('O','"
								+ ATUtility.replaceAllXMLKeyWords3(qword1)
								+ "',"
								+ QAndANo
								+ ","
								+ "'"
								+ ATUtility.replaceAllXMLKeyWords3(nowQ)
								+ "','"
								+ ATUtility.replaceAllXMLKeyWords3(nowA)
								+ "','','','')");
					}
				}
			} else if((nowA != null &&nowA.length()!=0)  || (docTypeName != null && docTypeName.length()!=0 ) 
					 || (nowQ != null && nowQ.length()!=0 ) 
							|| (docKeyName != null && docKeyName.length()!=0)
					){
				LogUtil.error(path + " "+ j+"  Exception Ans is null1 " +(nowA)+" QAndANo: "+QAndANo+" nowQ:"+nowQ , SKIP_Logger);
			}else{
				LogUtil.error(path + " "+ j+"  Exception Ans is null2 " +(nowA)+" QAndANo: "+QAndANo+" nowQ:"+nowQ , SKIP_Logger);
			}
			// Same 1000-statement threshold and isWriteDB gate as the other readers.
			if (results.size() > 1000&&isWriteDB) {
				DAOTools.execBatchS(results, "ZDesk");
				results.clear();
			}
		}
		if (results.size() > 0&&isWriteDB) {
			DAOTools.execBatchS(results, "ZDesk");
			results.clear();
		}
	}
	
	/**
	 * Writes two lines per file to nowFileNameTK: "path,IK text" from getSheetKey2Line, then
	 * "path,all K text" gathered over every row, with "!!!" forms turned into '#'. It queues no
	 * SQL.
	 */
	public static void getKeyWordsAndDocKey(String path, int startRow) throws Exception
	{
		LogUtil.debug("readBotQAndAExcel4 begin", SKIP_Logger);
		if(path.equals("总中心_长期不动户--ZZ.xls")){
			long ab=System.currentTimeMillis();
			ab++;
		}
		HSSFWorkbook workbook = new HSSFWorkbook(new FileInputStream(path));
		String cell=null;
		
		HSSFSheet sheetNow = getAvaSheetInfo(workbook,path);
		if(sheetNow==null){
			return;
		}

		// This line is written even when the IK column is empty, giving "path,".
		String docKey2Line=getSheetKey2Line(sheetNow,startRow);
		String docKey2ALL="";
		try {
			fileEndPosTK = Utility.writeToFileEnd2(nowFileNameTK, (path.trim()+","+docKey2Line.trim()+"\n").
					getBytes(), fileEndPosTK);
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
		// Only K values survive this loop; the other fields are reset for every row.
		for (int j = startRow; j <= sheetNow.getLastRowNum(); j++) {
		    String nowA="";
			String nowQ="";
			String docTypeName="";
			String docPreNode="";
			String docTreeName="";
			for (int i = 0; i < cellCount; i++) {
				/**
				 * 每行数据
				 */
				try{
					LogUtil.debug(path + " iii: " + j + " sheet.getRow " + sheetNow.getRow(j), SKIP_Logger);

					if (null != sheetNow.getRow(j) && null != sheetNow.getRow(j).getCell(i)) {
						if (HSSFCell.CELL_TYPE_NUMERIC == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = String.valueOf((long) sheetNow.getRow(j).getCell(i)
									.getNumericCellValue());
						}
						if (HSSFCell.CELL_TYPE_STRING == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = sheetNow.getRow(j).getCell(i).toString();
						}
						if (HSSFCell.CELL_TYPE_FORMULA == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = sheetNow.getRow(j).getCell(i).getCellFormula()
									.toString();
						}
						if (HSSFCell.CELL_TYPE_BLANK == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = "";
						}
						if (HSSFCell.CELL_TYPE_BOOLEAN == sheetNow.getRow(j).getCell(i).getCellType()) {
							cell = String.valueOf(sheetNow.getRow(j).getCell(i)
									.getBooleanCellValue());
						}
						if (HSSFCell.CELL_TYPE_ERROR == sheetNow.getRow(j).getCell(i).getCellType()) {
							LogUtil.error("Exception excel Error" + j + " " + i, SKIP_Logger);
							cell = "";
						}
						
						HSSFCellStyle style = sheetNow.getRow(j).getCell(i).getCellStyle();
						// a cell filled or written in colour index 10 ends the row
						if (style.getFillForegroundColor() == 10 || (workbook.getFontAt(style.getFontIndex()).getColor()==10)) {
							LogUtil.debug(j + " " + i + " " + path + " ___DDDROP 10 color __   " + sheetNow.getRow(j).getCell(i).getCellStyle().getFillBackgroundColor() + "  cellStrTmp " + cell+"    getFillForegroundColor color  "+sheetNow.getRow(j).getCell(i).getCellStyle().getFillForegroundColor(), SKIP_Logger);
							break;
						}
						
						if (cell!= null && cell.length()>0) {
							cell = cell.trim();
							if (tType[i].equals("A")) {
								nowA = cell;
							} else if (tType[i].equals("IK")) {
							} else if (tType[i].equals("SQ")) {
								nowQ = nowQ + cell;
							} else if (tType[i].equals("TYPE")) {
								docTypeName=docTypeName+cell;
							} else if(tType[i].equals("TREE_NAME")){
								docTreeName =cell;
							}else if(tType[i].equals("PRE_NODE")){
								docPreNode=cell;
							}
							else if(tType[i].equals("K")){
								// K cells are joined with nothing between them, so "a#b" and "c"
								// give "a#bc".
								docKey2ALL=docKey2ALL+cell;
							}
						}
					} else {
						cell = "";
					}
				}catch(Exception e){
					LogUtil.error(e, SKIP_Logger);
				}
			}
		}
		// The second line is written only when some row had K text.
		if(docKey2ALL!=null && docKey2ALL.length()>0){
			try {
				docKey2ALL=docKey2ALL.replaceAll("!!!", "#").replaceAll("！！！", "#");
				docKey2ALL=docKey2ALL.replaceAll("\n", "").replaceAll("\r", "");
				fileEndPosTK = Utility.writeToFileEnd2(nowFileNameTK, (path.trim()+","+docKey2ALL.trim()+"\n").
						getBytes(), fileEndPosTK);
			} catch (Exception e) {
				LogUtil.error(e, SKIP_Logger);
			}
		}
	}
	
	
	/**
	 * Reads the first sheet into a map per row, keyed "A0", "A1"… by column, and logs it. Missing,
	 * blank and error cells become a single space.
	 */
	public List getListMap(String filaName, int beginRow)
			throws FileNotFoundException, IOException {
		ArrayList<String> results = new ArrayList<String>();
		Map rowMap = new HashMap();

		workbook = null;
		sheet = null;

		workbook = new HSSFWorkbook(new FileInputStream(filaName));
		sheet = workbook.getSheetAt(0);
		for (int j = beginRow; j <= sheet.getLastRowNum(); j++) {
			rowMap.clear();
			/**
			 * 每行数据
			 */
			for (int i = 0; i < sheet.getRow(j).getLastCellNum(); i++) {
				if (null == sheet.getRow(j).getCell(i)) {
					rowMap.put("A" + i, " ");
				} else {
					if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(j).getCell(i).getCellType()) {
						// Numbers are stored as Long, cut from the double, and booleans as
						// Boolean, so the map values are not all strings.
						rowMap.put("A" + i, (long) sheet.getRow(j)
								.getCell(i).getNumericCellValue());
					}
					if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(j).getCell(i).getCellType()) {
						rowMap.put("A" + i, sheet.getRow(j).getCell(i)
								.toString());
					}
					if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(j).getCell(i).getCellType()) {
						rowMap.put("A" + i, sheet.getRow(j).getCell(i)
								.getCellFormula().toString());
					}
					if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(j).getCell(i).getCellType()) {
						rowMap.put("A" + i, " ");
					}
					if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(j).getCell(i).getCellType()) {
						rowMap.put("A" + i, sheet.getRow(j).getCell(i)
								.getBooleanCellValue());
					}
					if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(j).getCell(i).getCellType()) {
						rowMap.put("A" + i, " ");
					}
				}
			}
			LogUtil.debug("" + rowMap, SKIP_Logger);
		}
		return results;
	}

	/**
	 * Writes one sheet with an optional header row and one row per map, then closes the stream.
	 */
	public void writeExce(String outFile, String fileName,
			String[] rowName, String[] Keys, List<Map<Object, Object>> dataList)
					throws FileNotFoundException, IOException {

		OutputStream os = new FileOutputStream(new File(outFile));
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet;
		// A null name lets POI give the sheet its default name.
		if (fileName != null) {
			sheet = workbook.createSheet(fileName);
		} else {
			sheet = workbook.createSheet();
		}

		writeExceHeader(workbook, sheet, rowName);

		writeExceData(sheet, rowName, Keys, dataList);

		workbook.write(os);
		os.close();
	}

	/**
	 * Header goes in row 0 with one shared style; nothing is written when sheet or rowName is
	 * null.
	 */
	private void writeExceHeader(HSSFWorkbook workbook, HSSFSheet sheet,
			String[] rowName) {
		if (sheet != null && rowName != null) {

			HSSFRow row = sheet.createRow(0);
			HSSFCell cell = null;
			HSSFFont font = workbook.createFont();
			font.setColor((short) 32767);
			// 700 is the POI bold weight, and font height is in twentieths of a point, so 220 is
			// 11 points. Alignment 2 below is POI's centre alignment.
			font.setBoldweight((short) 700);
			font.setFontHeight((short) 220);

			HSSFCellStyle cellStyle = workbook.createCellStyle();
			// 设置颜色
			cellStyle.setFillForegroundColor((short) 13);
			// 应用字体样式
			cellStyle.setFont(font);
			// 对齐
			cellStyle.setAlignment((short) 2);

			for (int i = 0; i < rowName.length; i++) {
				cell = row.createCell(i);
				cell.setCellStyle(cellStyle);
				cell.setCellValue(rowName[i]);
			}
		}
	}

	/**
	 * Data starts at row 1 under a header, or at row 0 without one. Column t takes the map value
	 * for Keys[t].
	 */
	private void writeExceData(HSSFSheet sheet, String[] rowName,
			String[] Keys, List<Map<Object, Object>> dataList) {
		HSSFRow row = null;
		HSSFCell cell = null;
		int dataRow = 0;
		if (rowName != null) {
			dataRow = 1;
		}
		for (Map rowMap : dataList) {
			row = sheet.createRow(dataRow++);
			for (int t = 0; t < Keys.length; t++) {
				cell = row.createCell(t);
				// Every map must hold a non-null value for each key, since toString is called on
				// it directly.
				cell.setCellValue(rowMap.get(Keys[t]).toString());
			}
		}
	}
	
	/**
	 * read Word
	 */
	public static HWPFDocument readWord(String path) throws IOException {
		// Replaces the static document that readWordText() reads, and sets nowFileName, the CSV
		// path, to path plus ".csv".
		worddoc = null;

		worddoc = new HWPFDocument(new FileInputStream(path));
		nowFileName=path+".csv";
		return worddoc;
	}

	/**
	 * Loads the file into a WordExtractor and stores it; the boolean is not read.
	 */
	public WordExtractor readWord(String path, boolean type)
			throws IOException {
		wordext = null;

		wordext = new WordExtractor(new FileInputStream(path));
		return wordext;
	}
	
	/**
	 * Returns the whole document text through WordExtractor, without title detection.
	 */
	public String readWordText(String path)
			throws IOException {
		wordext = null;

		wordext = new WordExtractor(new FileInputStream(path));
		return wordext.getText();
	}

	/**
	 * Walks the paragraphs of the document loaded by readWord and finds titles by bold, size,
	 * colour or numbering prefix. Each time a new title arrives, the chain of titles above it
	 * becomes a question and the body text gathered since the last title becomes its answer,
	 * queued as a ZBotQAndA insert and optionally a CSV line. It returns the text of every
	 * paragraph that reached title or body handling.
	 */
	public static StringBuffer readWordText() {

		StringBuffer text = new StringBuffer();
		if (worddoc != null) {
			Range range = worddoc.getRange();
			// Maps level numbers, stored as strings, to the ParagraphInfo of the current title at
			// that depth; level 0 is the document title.
			HashMap levelMap=new HashMap();
			int sections = range.numParagraphs();
			String docTitle = null;
			// Body text gathered since the last title; the next title turns it into an answer.
			String ktStrTmp = "";
			int currentLevel = 0;
			int linkState = 0;
			// Offset for the CSV file, starting at 0 on every call.
			int fileEndPost = 0;
			int dropFlag = 0;
			boolean isTitle = false;
			ParagraphInfo info = null;
			DAOTools dt = new DAOTools();
			ArrayList results = new ArrayList();
			if(isWriteFile){
				File fileTmplate=new File(nowFileName);
				try {
					fileTmplate.createNewFile();
				} catch (Exception e1) {
					LogUtil.error(e1, SKIP_Logger);
				}
			}
			for (int k = 0; k < sections; k++) {
				Paragraph pp = range.getParagraph(k);
				String ktltmpStr=pp.text().trim();
				int ktltmpStrLen=ktltmpStr.length();
				// skip the field lines that follow a hyperlink
				if (linkState > 0) {
					// Trace: a HYPERLINK paragraph sets state 1 and is never processed. Of the
					// next two paragraphs, a PAGEREF one is dropped and any other goes on to
					// normal handling; after two paragraphs the watch ends.
					if (ktltmpStr.indexOf("PAGEREF") >= 0) {
						linkState = 0;
						continue;
					}
					if (ktltmpStr.indexOf("HYPERLINK") >= 0) {
						linkState = 1;
						continue;
					}
					if (++linkState >= 3) {
						linkState = 0;
					}
				}
				if (ktltmpStr.indexOf("HYPERLINK") >= 0) {
					linkState = 1;
				} else if(dropFlag>0){
					if(ktltmpStr.indexOf("!]]")>=0){
						LogUtil.debug(" drop : "+ktltmpStr, SKIP_Logger);
						dropFlag=0;
					}else{
						dropFlag++;
					}
				} else if(ktltmpStr.indexOf("[[!drop")>=0){
					dropFlag=1;
					LogUtil.debug(" drop : "+ktltmpStr, SKIP_Logger);
				} else {
					// Field text for embedded objects is removed, so only the surrounding text
					// remains.
					if ((ktltmpStr.indexOf("_ SHAPE")>=0 ||
							ktltmpStr.indexOf("SHAPE")>=0) && ktltmpStr.indexOf("EMBED Package")>=0) {
						ktltmpStr = ktltmpStr.replaceAll("EMBED Package",
								"");
					}
					// A paragraph holding an INCLUDEPICTURE field is skipped entirely.
					if(ktltmpStr.indexOf("INCLUDEPICTURE")<0){
						if (ktltmpStr.indexOf("EMBED Excel.Sheet")>=0) {
							ktltmpStr = ktltmpStr.replaceAll(
									"EMBED Excel.Sheet", "");
						}
						if (ktltmpStr.indexOf("EMBED Word.Document")>=0) {
							ktltmpStr = ktltmpStr.replaceAll(
									"EMBED Word.Document", "");
						}
						// Paragraphs under two characters after trimming are neither title nor
						// body and are not added to the returned text.
						if (ktltmpStrLen >= 2) {
							String[] prefixParts=getPrefixEqual(ktltmpStr);
							int runCount=pp.numCharacterRuns();
							boolean isInfoSet=false;
							for (int runIndex=0;runIndex<runCount;runIndex++) {
								CharacterRun cr=pp.getCharacterRun(runIndex);
								// A run marks a title when the paragraph is under 43 characters,
								// the run has at least two, and the first character is bold, the
								// run is size 30 or more with over five characters, or the first
								// character's colour is neither 0 nor 1. The last clause also
								// needs bold.
								if (cr.text().trim().length() >= 2 && ktltmpStrLen < 43
										&& (cr.getCharacterRun(0).isBold()
										|| cr.getFontSize() >= 30 && cr.text().length() > 5
										|| cr.getCharacterRun(0).getColor() != 0
										&& cr.getCharacterRun(0).getColor() != 1
										|| prefixParts[1] != "-1" && cr.getCharacterRun(0).isBold())) {
									isTitle=true;
									// Only the first qualifying run describes the title. Later
									// qualifying runs in the same paragraph change nothing.
									if (!isInfoSet) {
										info = new ParagraphInfo();
										info.p = pp;
										info.isTItle = true;
										info.len = ktltmpStrLen;
										info.isfirstCharBold = cr.getCharacterRun(0).isBold();
										info.firstCharColor = cr.getColor();
										info.firstCharSize = cr.getFontSize();
										info.prefixSplitNo = prefixParts[0];
										info.prefixNo = prefixParts[1];
										isInfoSet = true;
									}
								}
							}
							if (isTitle) {
								int nowLevelTmp=-1;
								String titleLine = ktltmpStr.replaceAll("\n", "").replaceAll("\r", "");
								// The first title becomes level 0. Body text before it is carried
								// into the first section's answer.
								if (docTitle != null) {
									ArrayList<String> arrIndex=new ArrayList<String>();
									
									// Walks from the current level up to 0. An equal numbering
									// prefix picks that level at once; an equal bold, colour and
									// size style only records it as a candidate.
									for (int key1=currentLevel;key1>=0;key1--) {
										try {
											if(levelMap.containsKey(String.valueOf(key1))){
												ParagraphInfo pTitle=(ParagraphInfo)levelMap.get(String.valueOf(key1));
												LogUtil.debug(pTitle+" pTitle:"+info+" "+key1, SKIP_Logger);
												if(info.prefixNo.equals(pTitle.prefixNo) && info.prefixSplitNo.equals(pTitle.prefixSplitNo) && !info.prefixNo.equals("-1")){
													nowLevelTmp=key1;
													LogUtil.debug(info.prefixNo+"   prefixSplitNo："+info.prefixSplitNo, SKIP_Logger);
													break;
												}
												if(info.isfirstCharBold==pTitle.isfirstCharBold
														&& info.firstCharColor==pTitle.firstCharColor
														&& info.firstCharSize==pTitle.firstCharSize){
													arrIndex.add(String.valueOf(key1));
												}
											}
										} catch (Exception e1) {
											e1.printStackTrace();
										}
									}
									
									LogUtil.debug(currentLevel+"__nowLevel__"+"  "+nowLevelTmp, SKIP_Logger);
									// A prefix match at level 0 is not taken here, so style
									// candidates or a new deeper level decide instead.
									if(nowLevelTmp>0){
										LogUtil.debug(currentLevel+"____ get nowLevelRet found"+" "+nowLevelTmp, SKIP_Logger);
									}else{
										LogUtil.debug(" get nowLevelRet not found", SKIP_Logger);
										if(arrIndex.size()>0){
											// The first candidate is the deepest, because the walk
											// went upward. With currentLevel 3 and style matches
											// at 3 and 1, the title goes to level 3.
											nowLevelTmp=Integer.parseInt(arrIndex.get(0));
										}else{
											// No prefix or style match, so the title opens a level
											// one deeper than the current one.
											nowLevelTmp=currentLevel+1;
											LogUtil.debug(" get nowLevelRet not found new ", SKIP_Logger);
										}
									}
									LogUtil.debug(currentLevel+"__nowLevelRet__"+"  "+nowLevelTmp, SKIP_Logger);
									
									//Q
									String q="";
									String qWords=null;
									String qPinyin=null;
									
									// Builds the question from the titles at levels 0 to the old
									// currentLevel, before the update, so it names the section
									// just closed. Titles "Guide", "Accounts", "Opening" give
									// "GuideAccountsOpening".
									for(int ik=0;ik<=currentLevel;ik++){
										q=q+((ParagraphInfo)levelMap.get(String.valueOf(ik))).p.text();
									}
									
									q=q.replaceAll("\n", "").replaceAll("\r", "").replaceAll(",", "，");
									currentLevel=nowLevelTmp;
									
									try {
										qWords=IKProfess.IKWords(q, true);
										qPinyin = ATUtility.converterToSpell(qWords);
									} catch (IOException e1) {
										LogUtil.error(e1, SKIP_Logger);
									}
									String keywords=ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords3(q)
											, false);
									LogUtil.debug(currentLevel +"【Q】:" + q+" 【AD】"+qWords+" 【PY】"+qPinyin+" 【A】:" + ktStrTmp+" 【One】:"+keywords, SKIP_Logger);
									// Answers of five characters or fewer, or containing the
									// table-of-contents field text, are dropped.
									if (ktStrTmp.length()>5 && ktStrTmp.indexOf("TOC o ")<0) {
										String tmpStrLine = q
												+","
												+qWords
												+","
												+qPinyin
												+","
												+ktStrTmp
												+"\r\n";
										String sqlStr ="INSERT INTO `ZBotQAndA` (`autoDesc`, `pinyinDesc`, `desc`, `ans`,`oneWordKey`, `Alias1`, `Alias2`, `Alias3`, `Alias4`, `Alias5`) VALUES  ('"+ATUtility.replaceAllXMLKeyWords3(qWords)
												+"',"
												+"'"+ATUtility.replaceAllXMLKeyWords3(qPinyin)
												+"',"
												+"'"+ATUtility.replaceAllXMLKeyWords3(q)
												+"','"+ATUtility.replaceAllXMLKeyWords3(ktStrTmp)
												+"','"+ATUtility.replaceAllXMLKeyWords3((keywords))
												+"','','','','','')";
										results.add(sqlStr);
										if(isWriteFile){
											try {
												fileEndPost=Utility.writeToFileEnd2(nowFileName, 
														tmpStrLine.getBytes(), fileEndPost);
											} catch (Exception e) {
												LogUtil.error(e, SKIP_Logger);
											}
										}
									}
									// Stores this title at its level and clears levels below it up
									// to 29, so later questions do not borrow stale deeper titles.
									levelMap.put(String.valueOf(currentLevel), info);
									for(int ik=currentLevel+1;ik<30;ik++){
										levelMap.remove(String.valueOf(ik));
									}
								} else {
									// The first title needs a ParagraphInfo; if none exists the
									// paragraph is skipped and the next title is tried as document
									// title.
									if (info == null) {
										LogUtil.error("Exc fileTitile is null " + titleLine, SKIP_Logger);
										continue;
									}
									docTitle = titleLine;
									levelMap.put("0", info);
									currentLevel = 0;
								}
								ktStrTmp="";
								isTitle=false;
							}else{
								LogUtil.debug(" is not title " + ktltmpStr.trim(), SKIP_Logger);
								// Line breaks are removed and commas turned full-width, so the
								// answer fits in one CSV field.
								String tmpStr = ktltmpStr.replaceAll("\n", "").replaceAll("\r", "").replaceAll(",", "，");
								ktStrTmp = ktStrTmp + tmpStr.trim();
							}
							text.append(pp.text());
						}
					}
				}
			}
			// Sends all statements in one batch at the end. Body text after the last title is not
			// emitted, since only a following title turns it into an answer.
			if (results.size() > 0) {
				dt.execBatch(results, "ZDesk");
				results.clear();
			}
		}

		return text;
	}
	

	/**
	 * Walks the runs of a paragraph and logs when a run other than the first looks like a title by
	 * being bold, coloured or numbered. Paragraphs under two characters are skipped.
	 */
	public ParagraphInfo parseParagraphTitle(Paragraph p) {

		String text = p.text();
		if(text.length()<2){
			//不存在
			return null;
		}
		int runCount = p.numCharacterRuns();
		for (int j=0;j< runCount;j++) {
			CharacterRun cr=p.getCharacterRun(j);
			String runText = cr.text().trim();
			int runTextLen=runText.length();
			if(runTextLen>=2){
				String runPrefixParts[]=getPrefixEqual(runText);
				//bold
				if (runTextLen < 43 && (cr.isBold() || cr.getColor()!=0 || runPrefixParts[1]!="-1")) {
					if(j!=0){
						LogUtil.error("Exc parseParagraphTitle title j!=0"+text, SKIP_Logger);
					}
				}
			}
		}
		return null;
		
	}

	

	/**
	 * Returns two codes as strings: [0] is the first separator found in a fixed order, and [1] is
	 * the numbering style when the whole text is numbers followed by non-numbers (1 digits, 2
	 * Chinese numerals, 3 letters, 4 formal numerals); -1 means none.
	 */
	public static String[] getPrefixEqual(String ss) {
		int octcharNo=-1;
		int octcharNoFirst=-1;
		String prefixNo[]=new String [2];
		String tmpBF=ss;
		// Opening brackets are removed first, so only closing marks and separators decide code
		// [0].
		tmpBF=tmpBF.replaceAll("（", "");
		tmpBF=tmpBF.replaceAll("\\(", "");
		tmpBF=tmpBF.replaceAll("\\{", "");
		tmpBF=tmpBF.replaceAll("『", "");
		
		
		// The first match in this chain wins. "1、intro" has none of the brackets or '.', so it
		// gets 5 from "、".
		if (tmpBF.indexOf("）")>=0) {
			octcharNo=0;
		} else if (tmpBF.indexOf("】")>=0) {
			octcharNo=1;
		} else if (tmpBF.indexOf(")")>=0) {
			octcharNo=2;
		} else if (tmpBF.indexOf("]")>=0) {
			octcharNo=3;
		} else if (tmpBF.indexOf(".")>=0) {
			octcharNo=4;
		} else if (tmpBF.indexOf("、")>=0) {
			octcharNo=5;
		} else if (tmpBF.indexOf(".")>=0) {
			octcharNo=6;
		} else if (tmpBF.indexOf(",")>=0) {
			octcharNo=9;
		} else if (tmpBF.indexOf(".")>=0) {
			octcharNo=10;
		}
		else if (tmpBF.indexOf(" ")>=0) {
			octcharNo=11;
		}
		else if (tmpBF.indexOf("\t")>=0) {
			octcharNo=12;
		} else if (tmpBF.indexOf("，")>=0) {
			octcharNo=13;
		} else if (tmpBF.indexOf("』")>=0) {
			octcharNo=14;
		}  else if (tmpBF.indexOf("}")>=0) {
			octcharNo=15;
		}
		
		// matches() needs the whole text to fit. "1、intro" fits, giving "1", while "1.2 title" has
		// a digit after the '.', fits none of the patterns and keeps -1, so it returns {"4","-1"}.
		String patternStr = "[0-9]+[^0-9]*";
		Pattern p = Pattern.compile(patternStr);
		Matcher m = p.matcher(tmpBF);
		boolean isNum = m.matches();
		if (isNum==true) {
			octcharNoFirst=1;
		} else {
			patternStr = "[一二三四五六七八九十]+[^一二三四五六七八九十]*";
			p = Pattern.compile(patternStr);
			m = p.matcher(tmpBF);
			isNum = m.matches();
			if (isNum==true) {
				octcharNoFirst=2;
			}
		}
		
		if (octcharNoFirst==-1) {
			patternStr = "[a-zA-Z]+[^a-zA-Z]*";
			p = Pattern.compile(patternStr);
			m = p.matcher(tmpBF);
			isNum = m.matches();
			if (isNum==true) {
				octcharNoFirst=3;
			}else{
				patternStr = "[壹贰叁肆伍陆柒捌玖拾]+[^壹贰叁肆伍陆柒捌玖拾]*";
				p = Pattern.compile(patternStr);
				m = p.matcher(tmpBF);
				isNum = m.matches();
				if (isNum==true) {
					octcharNoFirst=4;
				}
			}
		}
		prefixNo[0]=String.valueOf(octcharNo);
		prefixNo[1]=String.valueOf(octcharNoFirst);
		return prefixNo;
	}

	/**
	 * Stores the string as GBK bytes in a single stream named WordDocument inside a new POIFS
	 * container written to outFile.
	 */
	public void writeWord(String outFile, String str)
			throws FileNotFoundException, UnsupportedEncodingException,
			IOException {
		OutputStream os = new FileOutputStream(new File(outFile));
		POIFSFileSystem poifsfilesystem = new POIFSFileSystem();
		DirectoryEntry directoryentry = poifsfilesystem.getRoot();
		String info = new String(str);
		byte buf[] = info.getBytes("GBK");
		InputStream is = new ByteArrayInputStream(buf);
		directoryentry.createDocument("WordDocument", is);
		poifsfilesystem.writeFilesystem(os);
		is.close();

		os.flush();
		os.close();
	}
	
	
	
	/**
	 * Walks a folder tree depth-first. Each .xls file goes to readBotQAndAExcel4NoSimpeWords from
	 * row 1, and .xlsx files are only logged.
	 */
	public static void loopDir(String folderPath) {
		try {
			LogUtil.debug("loopDir begin ", SKIP_Logger);
			File dir = new File(folderPath);
			// listFiles returns null for a path that is not a readable folder; the null access
			// that follows is caught by the outer handler, which prints the trace.
			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++) {
				LogUtil.debug("" + files[i].getName(), SKIP_Logger);
				if (files[i].isFile()) {
					String fileName = files[i].getName();
					// The extension is the text after the last dot, and a name without a dot is
					// used whole. The comparisons are case-sensitive, so "a.XLS" is skipped.
					String tmpType = fileName.substring(
							fileName.lastIndexOf(".") + 1, fileName.length());
					
					String filePath=files[i].getParent()+File.separator;
					
					LogUtil.debug(tmpType+" "+tmpType.equals("xls"),
							SKIP_Logger);
					if(tmpType.equals("xlsx")){
						LogUtil.debug("Exception end Type "+tmpType+" "+fileName, SKIP_Logger);
					}
					else if (tmpType.equals("xls")) {
						if(fileName.equals("总中心_长期不动户--ZZ.xls")){
							
							long ab=System.currentTimeMillis();
							ab++;
						
						}
						try{
							// Row 0 is taken as the header, so data starts at row 1.
							readBotQAndAExcel4NoSimpeWords(filePath+fileName,1);
						}catch(Exception e){
							// A failing file is logged and the walk goes on with the next entry.
							LogUtil.error("Exception name:"+filePath+fileName, SKIP_Logger);
							LogUtil.error(e, SKIP_Logger);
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
	 * Processes every spreadsheet under one fixed folder tree; any failure is logged through the
	 * shared logger.
	 */
	public static void main(String[] args) {
		try {
			loopDir("D:\\对接微信补丁版本的全量语料\\微信对接语料\\");
			
		} catch (Exception e1) {
			
			LogUtil.error(e1, SKIP_Logger);
		}
	}
	
	/**
	 * Prints the running concatenation of columns 1 and 2 of every row with its IK segmentation,
	 * one print per non-empty cell.
	 */
	public static void ReadExcel(String filePath,int startRow,int sheetNo) throws Exception{
		
		HSSFSheet sheet = new HSSFWorkbook(new FileInputStream(filePath)).getSheetAt(sheetNo);
		String cellText=null;
		String allStr=null;
		for (int j = startRow; j <= sheet.getLastRowNum(); j++) {
			/**
			 * 每行数据
			 */
			for (int i = 1; i <= 2; i++) {
				if (null != sheet.getRow(j)&&null != sheet.getRow(j).getCell(i)) {
					if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(j).getCell(i).getCellType()) {
						cellText = String.valueOf((long) sheet.getRow(j)
								.getCell(i).getNumericCellValue());
					}
					if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(j).getCell(i).getCellType()) {
						cellText = sheet.getRow(j).getCell(i).toString();
					}
					if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(j).getCell(i).getCellType()) {
						cellText = sheet.getRow(j).getCell(i).getCellFormula()
								.toString();
					}
					if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(j).getCell(i).getCellType()) {
						cellText = "";
					}
					if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(j).getCell(i).getCellType()) {
						cellText = String.valueOf(sheet.getRow(j).getCell(i)
								.getBooleanCellValue());
					}
					if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(j).getCell(i).getCellType()) {
						System.out.println("Exception excel Error" + j + " " + i);
						cellText = "";
					}
					if(cellText!=null&&cellText.trim().length()>0){
						// allStr grows across all rows, so each print shows everything read so
						// far.
						allStr = allStr + cellText.trim();
						System.out.println(allStr + "      " + IKProfess.IKWords(allStr, true));
					}
				}else{
					cellText="";
				}
			
			}
		}
	}


	/**
	 * Records that key and keyvalue mean the same thing by giving both the same main word. If both
	 * are already known, every key sharing key's main word is moved to keyvalue's main word. Each
	 * reassigned word is appended to a word list, and "word,main word" to a pair file.
	 */
	public static void keyValuLoopProcess(HashMap<String,String> docKeyMap, String key,String keyvalue){
		boolean isKey=false,isValue=false;
		if (docKeyMap.containsKey(key)) {
			isKey=true;
		}
		if (docKeyMap.containsKey(keyvalue)) {
			isValue=true;
		}
		LogUtil.debug(isKey+" "+isValue+" "+key+" "+keyvalue, SKIP_Logger);
		String word;
		String mainWord;
		// Example: map {a→A, b→A, c→C} and call (a, c). Keys with A are a and b, both become C,
		// giving {a→C, b→C, c→C}.
		if(isKey&&isValue){
			ArrayList<String> arrValue=new ArrayList<String>();
			if(isKeyValuLoopProcessDebug){
				LogUtil.debug(key+" ______keyValuLoopProcess______ "+keyvalue
						+"  key value: "+docKeyMap.get(key)+"  value key value "+docKeyMap.get(keyvalue), SKIP_Logger);
			}
			String valueKeyvalue = docKeyMap
					.get(keyvalue);
			String valueKey = docKeyMap
					.get(key);
			String logStr1="key:"+key+" value:"+keyvalue+" "; 
			// Keys are gathered first and updated after the scan, so the map only changes once
			// iteration is done.
			for (Map.Entry<String, String> entry: docKeyMap.entrySet()) {
				String keyTmp=entry.getKey();
				String valueTmp=entry.getValue();
				if(valueTmp.equals(valueKey)){
					arrValue.add(keyTmp);
					logStr1=logStr1+keyTmp;
					logStr1=logStr1+" ";
				}
			}
			
			LogUtil.debug(logStr1, SKIP_Logger);
			// every key that pointed at the old value is moved to the new value
			for(int tt=0;tt<arrValue.size();tt++){
				// Each moved key is written to both files here, and key is written again by the
				// final writes below.
				String docKeyRe = arrValue.get(tt);
				docKeyMap.put(docKeyRe, valueKeyvalue);
				
				try {
					fileEndPosT2 = Utility.writeToFileEnd2("d:\\KKK.csv", 
							(docKeyRe+"\n").getBytes(), fileEndPosT2);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				String line=docKeyRe+","+valueKeyvalue+"\n";
				try {
					fileEndPosT3 = Utility.writeToFileEnd2("d:\\KKK2.csv", 
							line.getBytes(), fileEndPosT3);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			docKeyMap.put(key, valueKeyvalue);
			word=key;
			mainWord=valueKeyvalue;
			if(isKeyValuLoopProcessDebug){
				LogUtil.debug(key+" ______keyValuLoopProcess sxxxxxxxx______ "+valueKeyvalue, SKIP_Logger);
				loopMapKey(docKeyMap, valueKeyvalue);
			}
			
		}else if(isKey){
			if(isKeyValuLoopProcessDebug){
				LogUtil.debug("isKeyInMap "+keyvalue+" "+docKeyMap.get(key), SKIP_Logger);
				loopMapKey(docKeyMap, docKeyMap.get(key));
			}
			
			// Only key is known: keyvalue joins its group, so {a→A} with (a, d) adds d→A.
			docKeyMap.put(keyvalue, docKeyMap.get(key));
			word=keyvalue;
			mainWord=docKeyMap.get(key);
			
		}else if(isValue){
			if(isKeyValuLoopProcessDebug){
				LogUtil.debug("isValueKeyInMap "+key+" "+docKeyMap.get(keyvalue), SKIP_Logger);
				loopMapKey(docKeyMap, docKeyMap.get(keyvalue));
			}
			
			// Only keyvalue is known: key joins its group, so {c→C} with (e, c) adds e→C.
			docKeyMap.put(key, docKeyMap.get(keyvalue));
			word=key;
			mainWord=docKeyMap.get(keyvalue);
			
		}else{
			// Neither is known: key maps to keyvalue, and keyvalue itself is not added as a key,
			// so a later call with keyvalue as key finds it unknown.
			docKeyMap.put(key, keyvalue);
			word=key;
			mainWord=keyvalue;
		}
		// Runs on every path, writing the word and pair lines for the word that was assigned last.
		try {
			fileEndPosT2 = Utility.writeToFileEnd2("d:\\KKK.csv", 
					(word+"\n").getBytes(), fileEndPosT2);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		String line=word+","+mainWord+"\n";
		try {
			fileEndPosT3 = Utility.writeToFileEnd2("d:\\KKK2.csv", 
					line.getBytes(), fileEndPosT3);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Logs every key whose main word equals keyvalue, with the keys joined without separators, so
	 * a and b give "ab". The map is not changed.
	 */
	public static void loopMapKey(HashMap<String,String> docKeyMap,
			String keyvalue) {
		String logStr1="loopMapKey value:"+keyvalue+" "; 
		for (Map.Entry<String, String> entry: docKeyMap.entrySet()) {
			String keyTmp=entry.getKey();
			String valueTmp=entry.getValue();
			if(valueTmp.equals(keyvalue)){
				logStr1=logStr1+keyTmp;
			}
		}
		LogUtil.debug(logStr1, SKIP_Logger);
		
	}


}
