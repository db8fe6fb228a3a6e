/*
 * Loads question-and-answer material from binary Excel sheets and Word documents, turns each
 * question into segmented-word, spelled and single-word keys through IKTest and ATUtility, and
 * queues SQL INSERT text that DAOTools runs in batches against "ZDesk". Excel rows go through
 * readBotQAndAExcel or readBotQAndAExcel3. Word files are read by the static readWord(String),
 * which must run before the static readWordText(), because both share the static worddoc and
 * nowFileName fields. main resets the output files with initAll, writes a keyword list to two CSV
 * files, and then walks a directory with loopDir twice: the first pass only writes keyword lines,
 * the second only writes to the database. Results that go to files are appended through
 * Utility.writeToFileEnd2, and the static position counters carry its return values from one call
 * to the next.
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

/**
 * Keeps the workbook, sheet and row last read in instance fields, so readSheet, readRow and
 * readCell depend on earlier calls on the same object. The static fields below are switches and
 * file counters that every static parser and main share.
 */
public class ZBotLangParse extends BaseAbs{
	private POIDocument doc;
	/**
	 * Set by readExcel, readBotQAndAExcel and getListMap and read by readSheet; until one of them
	 * has run it is null, and readSheet then throws a NullPointerException.
	 */
	private HSSFWorkbook workbook;
	/**
	 * The sheet that readRow and readCell read from; readSheet, readBotQAndAExcel and getListMap
	 * replace it.
	 */
	private HSSFSheet sheet;
	private HSSFRow excelrow;
	/**
	 * Static, so one Word document is shared by the whole process: readWord(String) stores it here
	 * and readWordText() parses whatever was stored last.
	 */
	private static HWPFDocument worddoc;
	private WordExtractor wordext;

	private HSLFSlideShow silideshow;

	private HPBFDocument publidoc;

	private HDGFDiagram diagram;

	
	/**
	 * When true, readWordText creates nowFileName and appends a CSV line for each question it
	 * emits.
	 */
	public static boolean isWriteFile=false;
	/**
	 * When true, readBotQAndAExcel3 appends one "file,keyword" line to nowFileNameTK for each
	 * keyword split out of column K; main sets it only for its first directory pass.
	 */
	public static boolean isWriteFileKey=true;
	/**
	 * Gates both the batch flushes in readBotQAndAExcel3; while it is false, statements pile up in
	 * the list and are dropped when the method returns.
	 */
	public static boolean isWriteDB=true;
	/**
	 * When true, readBotQAndAExcel3 appends a comma-joined result line per question to
	 * nowFileNameT3; commas in the values are first turned into full-width commas so that the
	 * columns stay apart.
	 */
	public static boolean isWriteFileRes=false;
	/**
	 * readBotQAndAExcel3 checks at most this many sheets, from index 0 upward, for the expected
	 * header.
	 */
	public static int maxsheetCount=3;
	public static File docDir=new File("C://docDir");
	/**
	 * Set by readWord(String) to the document path with ".csv" added; readWordText writes its CSV
	 * there.
	 */
	public static String nowFileName;  
	public static int fileEndPosT=0;
	/**
	 * Position passed to and returned by Utility.writeToFileEnd2; readBotQAndAExcel2 and main both
	 * use this one counter, for two different files.
	 */
	public static int fileEndPosT2=0;
	/**
	 * Counter for the keyword file nowFileNameTK; initAll sets it back to 0.
	 */
	public static int fileEndPosTK=0;
	public static String nowFileNameTK="d://TK.csv";
	public static String nowFileNameT3="d://T3.csv";
	public static String KKKFile="d:\\KKK.csv";
	public static String KKK3File="d:\\KKK2.csv";
	/**
	 * Counter for nowFileNameT3; main also uses it for KKK3File, so it only stays right for one of
	 * those files per run.
	 */
	public static int fileEndPosT3=0;
	
	/**
	 * Every parser here sends its debug and error lines through this logger, which is named "AT".
	 */
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	/**
	 * read excel
	 * 
	 * @param filePath
	 * @return
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public HSSFWorkbook readExcel(String filePath) throws FileNotFoundException, IOException {
		// Keeps the workbook in the workbook field, so later readSheet calls read from this file.
		workbook = new HSSFWorkbook(new FileInputStream(filePath));
		return workbook;
	}

	/**
	 * read Sheet
	 * 
	 * @param sheetNum
	 * @return
	 */
	public HSSFSheet readSheet(int sheetNum) {
		// Replaces the shared sheet field; readRow and readCell use the result.
		sheet = workbook.getSheetAt(sheetNum);
		return sheet;
	}

	/**
	 * read Sheet by name
	 * 
	 * @param sheetName
	 * @return
	 */
	public HSSFSheet readSheet(String sheetName) {
		// getSheet returns null for a name that is not found, and a later readRow or readCell then
		// throws.
		sheet = workbook.getSheet(sheetName);
		return sheet;
	}

	/**
	 * read row
	 * 
	 * @param rowNum
	 * @return
	 */
	@SuppressWarnings("static-access")
	public HSSFRow readRow(int rowNum) {
		// Returns null for a row that has no cells stored, and it also keeps that null in
		// excelrow.
		excelrow = sheet.getRow(rowNum);
		return excelrow;
	}

	/**
	 * read cell
	 * 
	 * @param rowNum
	 * @param colNum
	 * @return
	 */
	@SuppressWarnings("static-access")
	public HSSFCell readCell(int rowNum, int colNum) {
		HSSFCell cell = null;
		// A missing row makes this throw a NullPointerException; a missing cell in a row that
		// exists yields null.
		cell = sheet.getRow(rowNum).getCell(colNum);
		return cell;
	}
	
	/**
	 * Reads the first sheet from FirstRow on, taking column 0 as question Q, column 1 as extra
	 * question SQ and column 2 as answer A. For each row with an answer it queues three INSERTs
	 * per question, for tables ZBotQAndAQ, ZBotQAndAP and ZBotQAndAO. The statements run through
	 * DAOTools.execBatchS once more than 1000 have gathered, and the rest run at the end. A row
	 * with one Q and one SQ and an answer therefore gives six statements that share one answer id.
	 */
	public void readBotQAndAExcel(final String fileurl,int FirstRow) throws FileNotFoundException, IOException{
		int sheetCount=0;
		String cellStr=null;
		// The position of each key is its column index, so only the first three columns of a row
		// are read.
		String[] QAColKey=new String[3];
		QAColKey[0]="Q";
		QAColKey[1]="SQ";
		QAColKey[2]="A";
		// Statements from all rows gather here and are flushed in chunks, which keeps each batch
		// small.
		List<String> sqlParamList=new ArrayList();
		// Maps cell text to its column role, so the same text in both Q and SQ keeps a single
		// entry with the role of the later column.
		Map<String,String> record=new HashMap();
		workbook=null;
		sheet=null;
		// Overwrites the workbook and sheet fields, so after this call readSheet and readCell see
		// this file.
		workbook = new HSSFWorkbook(new FileInputStream(fileurl));
		sheet = workbook.getSheetAt(sheetCount);
		String answer=null,sqlStr=null;
		for (int i = FirstRow; i<=sheet.getLastRowNum(); i++) {
			record.clear();
			answer=null;
			// A row with nothing stored in it comes back as null and is skipped; otherwise the
			// getRow calls below would throw.
			if(null==sheet.getRow(i)){
				continue;
			}
			// getLastCellNum is one past the last cell, so j runs over the cells that exist,
			// stopping at column 2.
			for (int j = 0; j < sheet.getRow(i).getLastCellNum() && j < QAColKey.length; j++) {
				if (null == sheet.getRow(i).getCell(j)) {
					cellStr="";
				}else{
					// Numeric cells are cut to a long, so 3.7 becomes "3" and a date cell becomes
					// its serial number.
					if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(i).getCell(j).getCellType()) {
						cellStr = String.valueOf((long) sheet.getRow(i).getCell(j).getNumericCellValue());
					}
					if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(i).getCell(j).getCellType()) {
						cellStr = sheet.getRow(i).getCell(j).toString();
					}
					// A formula cell gives its formula text, not its computed value.
					if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(i).getCell(j).getCellType()) {
						cellStr = sheet.getRow(i).getCell(j).getCellFormula().toString();
					}
					if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(i).getCell(j).getCellType()) {
						cellStr = "";
					}
					if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(i).getCell(j).getCellType()) {
						cellStr = String.valueOf(sheet.getRow(i).getCell(j).getBooleanCellValue());
					}
					if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(i).getCell(j).getCellType()) {
						error("Exception excel Error"+i+" "+j);
						cellStr = "";
					}
				}
				if(cellStr!=null){
					cellStr=cellStr.trim();
					// Text of five characters or fewer after trimming is ignored, so "hello" is
					// dropped while "hello!" is kept.
					if(!cellStr.equals("") && cellStr.length()>5){
						if(QAColKey[j].equals("A")){
							// containsValue checks the roles stored for this row, so a second
							// answer in the same row is logged before it replaces the first in
							// answer.
							if(record.containsValue("A")){
                                LogUtil.debug("DATA Exception one row many A "+i+" "+j,SKIP_Logger);
							}
							record.put(cellStr,"A");
							answer=cellStr;
						}else if(QAColKey[j].equals("Q")){
							record.put(cellStr,"Q");
						}else if(QAColKey[j].equals("SQ")){
							record.put(cellStr,"SQ");
						}
					}
				}
			}
			// A fresh answer id is taken for each row, even rows that end up with no answer; if
			// the call throws, AId stays -1 and the row is skipped.
			int AId=-1;
			try{
				AId=ATUtility.getQAndANo();
			}catch(Exception e){
                LogUtil.error(e,SKIP_Logger);
			}
		    // A row needs both an answer and a positive id before any INSERT is built; otherwise
		    // only a debug line is written.
		    if(answer!=null && !answer.equals("") && AId>0){
				for (Map.Entry<String, String> entry : record.entrySet()) {
					String question=entry.getKey();
					String isType=entry.getValue();
					String qWords=null,pinyin=null,oneWordStr=null;
					// The answer's own entry produces no key words, so qWords, pinyin and
					// oneWordStr stay null and the three null checks below skip it.
					if(isType.equals("A")){
					}else if(isType.equals("Q")){
                        // Segments the question with IKTest, spells the segmented words with
                        // converterToSpell, and builds a single-word string from the question
                        // after replaceAllXMLKeyWords; Q and SQ are treated the same.
                        qWords=IKTest.IKWords(question,true);
				    	pinyin=ATUtility.converterToSpell(qWords);
		            	oneWordStr=ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords(question),false);
		            }else if(isType.equals("SQ")){
                        qWords=IKTest.IKWords(question,true);
				    	pinyin=ATUtility.converterToSpell(qWords);
		            	oneWordStr=ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords(question),false);
		            }
					// Every text value in the statements is passed through replaceAllXMLKeyWords
					// before it is joined into the SQL text, and the answer id is the only
					// unquoted value.
					if(qWords!=null){
						sqlStr="INSERT INTO `ZBotQAndAQ` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  "+"('Q','"+ATUtility.replaceAllXMLKeyWords(qWords)+"',"+AId+","+"'"+ATUtility.replaceAllXMLKeyWords(question)+"','"+ATUtility.replaceAllXMLKeyWords(answer)+"','','','')";
						sqlParamList.add(sqlStr);
					}
					if(pinyin!=null){
						sqlStr="INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  "+"('P','"+ATUtility.replaceAllXMLKeyWords(pinyin)+"',"+AId+","+"'"+ATUtility.replaceAllXMLKeyWords(question)+"','"+ATUtility.replaceAllXMLKeyWords(answer)+"','','','')";
						sqlParamList.add(sqlStr);
					}
					if(oneWordStr!=null){
						sqlStr="INSERT INTO `ZBotQAndAO` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  "+"('O','"+ATUtility.replaceAllXMLKeyWords(oneWordStr)+"',"+AId+","+"'"+ATUtility.replaceAllXMLKeyWords(question)+"','"+ATUtility.replaceAllXMLKeyWords(answer)+"','','','')";
						sqlParamList.add(sqlStr);
					}
				}
			}else{
                LogUtil.debug("Exception "+answer +" " +AId,SKIP_Logger);
			}
			// Checked once per row, so a batch can hold a little more than 1000 statements: all
			// those of the row that crossed the limit.
			if(sqlParamList.size()>1000){
                DAOTools.execBatchS(sqlParamList,"ZDesk");
                sqlParamList.clear();
			}
		} 
		// Sends the last part, which is under the limit; if nothing was queued, no call is made.
		if(sqlParamList.size()>0){
			DAOTools.execBatchS(sqlParamList,"ZDesk");
		}

	}
	
	/**
	 * Reads a keyword-correction sheet and appends synonym lines to a fixed dictionary CSV. Row 0
	 * must hold the four expected header texts, and then, from FirstRow on, column 1 is the
	 * corrected word, column 2 an optional synonym line and column 3 a status cell. A row whose
	 * status does not contain "删除" and whose corrected word is not empty is written. For corrected
	 * word W with no synonym the line is "W,W"; with synonym text "S1,S2" it is "S1,S2,W".
	 */
	public static void readBotQAndAExcel2(final String fileurl,int FirstRow) throws FileNotFoundException, IOException{
		int sheetCount=0;
		String cellStr=null;
		String[] QAColKey=new String[4];
		QAColKey[0]="X";
		QAColKey[1]="FIX";
		QAColKey[2]="synonym";
		QAColKey[3]="del";
		
		String[] TitKey=new String[4];
		TitKey[0]="原拆分关键字";
		TitKey[1]="修正后专业关键字";
		TitKey[2]="同义词";
		TitKey[3]="处理情况";
		// The workbook is local, so the instance fields and other parsers are not touched.
		HSSFSheet sheet=new HSSFWorkbook(new FileInputStream(fileurl)).getSheetAt(sheetCount);
		boolean isRTitle=true;
		// Runs only for row 0: each header cell must contain the TitKey text for its column, and
		// the first mismatch stops the check and ends the method.
		for(int z=0;z<=0;z++){
			for(int j=0;j<sheet.getRow(z).getLastCellNum();j++){
				cellStr = sheet.getRow(z).getCell(j).toString();
				if(cellStr.indexOf(TitKey[j])==-1){
					isRTitle=false;
					break;
				}
			}
		}
		if(!isRTitle){
            LogUtil.debug("Exception filename isRTitle false",SKIP_Logger);
			return;
		}
		
		// Unlike readBotQAndAExcel, a missing row is not skipped here, so getRow(i) must return a
		// row for every index up to getLastRowNum.
		for (int i = FirstRow; i<=sheet.getLastRowNum(); i++) {
			String fixedWord=null,synonymLine=null;
			// Columns are read in order 0 to 3, so fixedWord and synonymLine are already set when
			// the status column is reached.
			for(int j=0;j<4;j++){
				if (null == sheet.getRow(i).getCell(j)) {
					cellStr="";
				}else{
					if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(i).getCell(j).getCellType()) {
						cellStr = String.valueOf((long) sheet.getRow(i).getCell(j).getNumericCellValue());
					}
					if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(i).getCell(j).getCellType()) {
						cellStr = sheet.getRow(i).getCell(j).toString();
					}
					if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(i).getCell(j).getCellType()) {
						cellStr = sheet.getRow(i).getCell(j).getCellFormula().toString();
					}
					if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(i).getCell(j).getCellType()) {
						cellStr = "";
					}
					if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(i).getCell(j).getCellType()) {
						cellStr = String.valueOf(sheet.getRow(i).getCell(j).getBooleanCellValue());
					}
					if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(i).getCell(j).getCellType()) {
	                    LogUtil.error("Exception excel Error"+i+" "+j,SKIP_Logger);
						cellStr = "";
					}
				}
				// An empty corrected word is logged as an error, but reading goes on, and the
				// status column then skips the row.
				if(QAColKey[j].equals("FIX")){
					fixedWord=cellStr;
					if(cellStr==null || cellStr.length()==0){
                        LogUtil.error(fileurl+" Exception FIX null"+i+" "+j,SKIP_Logger);
					}
				}else if(QAColKey[j].equals("synonym")){
					// An empty synonym cell leaves synonymLine null, which picks the "W,W" form
					// below.
					if(cellStr!=null && cellStr.length()>0){
						synonymLine=cellStr;
					}
				}else if(QAColKey[j].equals("del")){
					// Rows whose status contains the deletion text are left out of the dictionary.
					if(cellStr.indexOf("删除")==-1 && fixedWord!=null &&fixedWord.length()>0){
						if(synonymLine==null){
							synonymLine=fixedWord+","+fixedWord+"\n";
						}else{
							synonymLine+=","+fixedWord+"\n";
						}
						try{
							// The line is appended through writeToFileEnd2, and its return value
							// goes back into fileEndPosT2 for the next row; a failed write is
							// logged and the row after it is still processed.
							fileEndPosT2=Utility.writeToFileEnd2("d:\\dictprofes.csv",synonymLine.getBytes(),fileEndPosT2);
						}catch(Exception e){
                            LogUtil.error(e,SKIP_Logger);
						}
						
					}
				}
			}
		}
	}


	/**
	 * Static Excel importer used by loopDir. It finds the first sheet among the first
	 * maxsheetCount whose header cells 2 to 4 match TitKey, then reads columns TYPE, Q, SQ, K and
	 * A row by row from FirstRow. A row stops the whole sheet when one of its cells has fill
	 * colour index 10. Rows with an answer and supplementary questions are split on '#' or '＃',
	 * and every question gets its own answer id and up to three INSERTs. isWriteFileKey,
	 * isWriteFileRes and isWriteDB decide which outputs are made.
	 */
	public static void readBotQAndAExcel3(final String fileurl,int FirstRow) throws Exception{
		int sheetCount=0;
		String cellStr=null;
		String[] QAColKey=new String[5];
		QAColKey[0]="TYPE";
		QAColKey[1]="Q";
		QAColKey[2]="SQ";
		QAColKey[3]="K";
		QAColKey[4]="A";
		
		String[] TitKey=new String[5];
		TitKey[0]="原拆分关键字";
		TitKey[1]="修正后专业关键字";
		TitKey[2]="补充问题";
		TitKey[3]="专业关键词";
		TitKey[4]="问题答案";
		List<String> sqlParamList=new ArrayList();
		Map<String,String> record=new HashMap();
		// The cell variable is not used; every value is read again through
		// sheet.getRow(i).getCell(j).
		HSSFCell cell=null;
		String fileNamerow_Title=null,errMess="";
		HSSFSheet sheet=null;
		// The workbook is read once, and all the sheets checked share it.
		HSSFWorkbook book=new HSSFWorkbook(new FileInputStream(fileurl));

		int isRTitle=1;
		/***标题检测*******/
		try{

			// Ends at the first sheet whose header matches, so sheet then points at that sheet; if
			// none matches, isRTitle stays 0 and the method returns.
			for(sheetCount=0;sheetCount<maxsheetCount;sheetCount++){
				sheet=book.getSheetAt(sheetCount);
				isRTitle=1;
				for(int z=0;z<=0;z++){
					// Only columns 2, 3 and 4 of row 0 are compared, each with the TitKey at the
					// same index, so the header texts of columns 0 and 1 are never checked.
					for(int j=2;j<=4;j++){
						fileNamerow_Title = sheet.getRow(z).getCell(j).toString();
						if(fileNamerow_Title.indexOf(TitKey[j])==-1){
							isRTitle=0;
							// Names the header that failed, for the log line below; each failing
							// sheet adds its text to this one string.
							errMess+=TitKey[j];
							break;
						}
					}
				}
				if(isRTitle==1){
					break;
				}
			}
			// If the check itself throws, for example because a header cell is missing, the catch
			// only logs, and parsing goes on with whichever sheet was assigned last.
			if(isRTitle==0){
                LogUtil.error("Exception filename isRTitle false "+fileNamerow_Title+"  "+errMess+"  "+fileurl,SKIP_Logger);
				return;
			}
		}catch(Exception e){
            LogUtil.error("Exception parse file title "+fileurl,SKIP_Logger);
		}
		String answer,typeAndQText,questions,keywords;
		// The five result strings are reset for each row, so nothing carries over from one row to
		// the next.
		for (int i = FirstRow; i<=sheet.getLastRowNum(); i++) {
			record.clear();
			int isSkip=0;
			answer="";
			questions="";
			typeAndQText="";
			keywords="";
			// The try is inside the column loop, so a failure in one cell is logged and the next
			// column is still read.
			for(int j=0;j<5;j++){
                try{
					LogUtil.debug(fileurl+" iii: "+i+" sheet.getRow "+sheet.getRow(i),SKIP_Logger);
                    // A missing row or cell counts as empty text, so blank rows reach the "Ans is
                    // null" logging below instead of throwing.
                    if (null == sheet.getRow(i) || null == sheet.getRow(i).getCell(j)) {
						cellStr="";
					}else{
						if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(i).getCell(j).getCellType()) {
							cellStr = String.valueOf((long) sheet.getRow(i).getCell(j).getNumericCellValue());
						}
						if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(i).getCell(j).getCellType()) {
							cellStr = sheet.getRow(i).getCell(j).toString();
						}
						if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(i).getCell(j).getCellType()) {
							cellStr = sheet.getRow(i).getCell(j).getCellFormula().toString();
						}
						if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(i).getCell(j).getCellType()) {
							cellStr = "";
						}
						if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(i).getCell(j).getCellType()) {
							cellStr = String.valueOf(sheet.getRow(i).getCell(j).getBooleanCellValue());
						}
						if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(i).getCell(j).getCellType()) {
							LogUtil.error("Exception excel Error"+i+" "+j,SKIP_Logger);
							cellStr = "";
						}
						// The colour check runs after the value is read but before it is stored,
						// so the marked cell's content is never used; the break leaves the column
						// loop, and the test after the loop then ends the whole sheet.
						if((sheet.getRow(i).getCell(j).getCellStyle().getFillForegroundColor())==10){
							LogUtil.debug(i+" " +j+" "+fileurl+" ___break__   "+sheet.getRow(i).getCell(j).getCellStyle().getFillBackgroundColor()+"  cellStrTmp "+cellStr+"    getFillForegroundColor color  "+sheet.getRow(i).getCell(j).getCellStyle().getFillForegroundColor(),SKIP_Logger);
							isSkip=1;
							break;
						}
						// Empty values are not stored, so a role keeps its reset value of "" when
						// its cell is blank.
						if(cellStr!=null && cellStr.length()>0 ){
							cellStr=cellStr.trim();
							if(QAColKey[j].equals("A")){
								answer=cellStr;
							}else if(QAColKey[j].equals("Q")){
								// TYPE and Q are joined into typeAndQText with no separator, and
								// that string is only used to pick which error message an
								// unanswered row gets.
								typeAndQText+=(cellStr);
							}else if(QAColKey[j].equals("SQ")){
								questions+=(cellStr);
							}else if(QAColKey[j].equals("TYPE")){
								typeAndQText+=(cellStr);
							}else if(QAColKey[j].equals("K")){
								if(cellStr.indexOf("#")>=0){
								}
								// The whole K cell, separators included, is kept and later joined
								// onto each question before segmentation.
								keywords=cellStr;
								String separator=null;
								String f1="！！！",f2="!!!";
								// The full-width triple mark is looked for first; a cell that
								// holds both kinds is split only on the full-width one.
								if(cellStr.indexOf(f1)>=0){
									separator=f1;
								}else if(cellStr.indexOf(f2)>=0){
									separator=f2;
								}
								if(separator!=null){
									// split takes a regular expression, but neither separator
									// contains regex special characters, so it is matched as plain
									// text; "a!!!b" gives "a" and "b".
									String keywordList[]=cellStr.split(separator);
									String keyword="";
									for(int z=0;z<keywordList.length;z++){
										if(keywordList!=null&&keywordList.length!=0&&keywordList[z]!=null&&keywordList[z].length()!=0){
											keyword=keywordList[z];
											if(isWriteFileKey){
												try{
													// Each keyword goes on its own line with the source
													// file path before it, so the keyword file records
													// where each term came from.
													fileEndPosTK=Utility.writeToFileEnd2(nowFileNameTK,((fileurl.trim()+","+keyword.trim()+"\n").toString().getBytes()),fileEndPosTK);
												}catch(Exception e){
                                                    LogUtil.error(e,SKIP_Logger);
												}
											}
										}
									}
								}
							}
						}
					}
				}catch(Exception e){
                    LogUtil.error(e,SKIP_Logger);
				}
	        }
			// a cell filled with colour index 10 ends the reading of the sheet
			if(isSkip==1){
				break;
			}

			// This id only gates the row; each question gets a new id further down.
			int AId=-1;
			try{
				AId=ATUtility.getQAndANo();
			}catch(Exception e){
                LogUtil.error(e,SKIP_Logger);
			}
		    // Only rows that have both an answer (column A) and supplementary questions (column
		    // SQ) produce output; column Q alone is not enough.
		    if(answer!=null && !answer.equals("") && AId>0 && questions!=null && !questions.equals("")){
		    	String separator=null,questionText=null,pinyin=null,oneWordStr=null,qWordsOOO=null;
		    	// indexOf must be greater than 0, so a separator in the first position does not
		    	// count as a split point; "Q1#Q2" splits into "Q1" and "Q2", while "#Q1" is
		    	// handled as one question.
		    	if(questions.indexOf("＃")>0){
		    		separator="＃";
		    	}else if(questions.indexOf("#")>0){
		    		separator="#";
		    	}
				if(separator!=null){
			    	// Empty pieces, such as the one between two separators in "a##b", reach the
			    	// else branch below and are logged with the row number.
			    	String questionList[]=questions.split(separator);
					for(int z=0;z<questionList.length;z++){
						String question=questionList[z];
						if(question!=null&&question.length()!=0){
							questionText=questionList[z];
							LogUtil.debug("qWords    "+questionText,SKIP_Logger);
							String tmpQWord="";
							try{
								// The keywords cell is added to each question before segmentation,
								// so keyword terms take part in matching for every question of the
								// row.
								String[] qWordArr=IKTest.IKWords(question+keywords,true).split(" ");
								for(int ii=0;ii<qWordArr.length;ii++){
									if(qWordArr[ii]!=null&&qWordArr[ii].trim().length()>0){
										// Each segmented word is replaced by its Main.simpWordMap
										// value when one exists; tmpQWord gets a leading space per
										// word, so tokens "x" and "y", with "x" mapped to "z",
										// give " z y".
										if(Main.simpWordMap.containsKey(qWordArr[ii])){
											tmpQWord+=" ";
											tmpQWord+=Main.simpWordMap.get(qWordArr[ii]);
										}else{
											tmpQWord+=" ";
											tmpQWord+=qWordArr[ii];
											LogUtil.debug(" not content words  "+qWordArr[ii],SKIP_Logger);
										}
									}
								}
				        		// In this branch the spelled and single-word forms are built from
				        		// the mapped words, not from the raw segmentation.
				        		pinyin=ATUtility.converterToSpell(tmpQWord);
								oneWordStr=ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords(tmpQWord),false);
						    }catch (Exception e) {
                                LogUtil.error(e,SKIP_Logger);
							}
							ATUtility.getProfessWordStr(questionText+" "+qWordsOOO);
				            // The result line holds the question, the question text, the keywords
				            // and the answer; line breaks in the answer are changed to "***" and
				            // "****" so that each record stays on one CSV line.
				            if(isWriteFileRes){
				            	String qWordsStr="";
				            	String questionLine=question.replaceAll(",","，");
				            	String answerLine=answer.replaceAll(",","，").replaceAll("\n","***").replaceAll("\r","****");
				            	questionText=questionText.replaceAll(",","，");
				            	qWordsStr=questionLine+","+questionText+","+keywords+","+answerLine+",";
				            	try{
				        			fileEndPosT3=Utility.writeToFileEnd2(nowFileNameT3,((qWordsStr+"\n").toString().getBytes()),fileEndPosT3);
				        		}catch(Exception e){
	                                LogUtil.error(e,SKIP_Logger);
	    		        		}
				            }
				            // A new id is taken for each split question, so the questions of one
				            // row do not share an answer id in the tables.
				            try{
				        		AId=ATUtility.getQAndANo();
				        	}catch(Exception e){
	                            LogUtil.error(e,SKIP_Logger);
				        	}
							// The desc column holds the single question piece here, while the
							// single-question branch below stores the whole questions string.
							if(questionText!=null&&questionText.length()>0){
								sqlParamList.add("INSERT INTO `ZBotQAndAQ` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  "+"('Q','"+ATUtility.replaceAllXMLKeyWords(tmpQWord)+"',"+AId+","+"'"+ATUtility.replaceAllXMLKeyWords(question)+"','"+ATUtility.replaceAllXMLKeyWords(answer)+"','','','')");
							}
							if(pinyin!=null&&pinyin.length()>0){
								sqlParamList.add("INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  "+"('P','"+ATUtility.replaceAllXMLKeyWords(pinyin)+"',"+AId+","+"'"+ATUtility.replaceAllXMLKeyWords(question)+"','"+ATUtility.replaceAllXMLKeyWords(answer)+"','','','')");
							}
							if(oneWordStr!=null&&oneWordStr.length()>0){
								sqlParamList.add("INSERT INTO `ZBotQAndAO` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  "+"('O','"+ATUtility.replaceAllXMLKeyWords(oneWordStr)+"',"+AId+","+"'"+ATUtility.replaceAllXMLKeyWords(question)+"','"+ATUtility.replaceAllXMLKeyWords(answer)+"','','','')");
							}
                            LogUtil.debug(questions+"____end_______"+z+" ______ "+questionList[z],SKIP_Logger);
						}else{
                            LogUtil.error("Formatvvxc null same question row num:"+i,SKIP_Logger);
						}
					}
				}else{
					// Single-question path: the whole SQ text and the keywords are segmented
					// together as one question.
					String tmpQWord="",qWords=null;
					String nowQ=questions;
                    LogUtil.debug("222xxxxxxxx2"+questions,SKIP_Logger);
					try{
		            	qWords=IKTest.IKWords(nowQ+keywords,true);
						String[] qWordArr=qWords.split(" ");

                        LogUtil.debug("qWordArr.length:"+qWordArr.length+" qWordsSSS:"+qWords,SKIP_Logger);

						for(int ii=0;ii<qWordArr.length;ii++){
							if(qWordArr[ii]!=null&&qWordArr[ii].trim().length()>0){
								if(Main.simpWordMap.containsKey(qWordArr[ii])){
									tmpQWord+=" ";
									tmpQWord+=Main.simpWordMap.get(qWordArr[ii]);
								}else{
									tmpQWord+=" ";
									tmpQWord+=qWordArr[ii];
									LogUtil.debug(" not content words  "+qWordArr[ii],SKIP_Logger);
								}
							}
						}
		        		// Unlike the split branch, the spelled and single-word forms here come
		        		// from the raw segmented qWords, while the Q row stores the mapped
		        		// tmpQWord.
		        		pinyin=ATUtility.converterToSpell(qWords);
						oneWordStr=ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords(qWords),false);
				    }catch (Exception e) {
                        LogUtil.error(e,SKIP_Logger);
					}
					ATUtility.getProfessWordStr(qWords+" "+qWords);
		            if(isWriteFileRes){
		            	String qWordsStr="";
		            	String questionLine=nowQ;
		            	questionLine=questionLine.replaceAll(",","，");
		            	String answerLine=answer.replaceAll(",","，").replaceAll("\n","***").replaceAll("\r","****");
		            	String qWordsTmp;
		            	// qWords stays null when segmentation threw, so the result line then gets
		            	// an empty word column.
		            	if(qWords!=null){
			            	qWordsTmp=qWords.replaceAll(",","，");
		            	}else{
                            LogUtil.debug("qWords is null",SKIP_Logger);
                            qWordsTmp="";
		            	}
		            	qWordsStr=questionLine+","+qWordsTmp+","+keywords+","+answerLine+",";
		            	try{
		        			fileEndPosT3=Utility.writeToFileEnd2(nowFileNameT3,((qWordsStr+"\n").toString().getBytes()),fileEndPosT3);
		        		}catch(Exception e){
                            LogUtil.error(e,SKIP_Logger);
		        		}
		            }
		            try{
		        		AId=ATUtility.getQAndANo();
		        	}catch(Exception e){
                        LogUtil.error(e,SKIP_Logger);
		        	}
		            // If segmentation failed, tmpQWord is still "", and no Q row is queued for
		            // this question.
		            if(tmpQWord!=null && tmpQWord.length()>0){
		            	sqlParamList.add("INSERT INTO `ZBotQAndAQ` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  "+"('Q','"+ATUtility.replaceAllXMLKeyWords(tmpQWord)+"',"+AId+","+"'"+ATUtility.replaceAllXMLKeyWords(questions)+"','"+ATUtility.replaceAllXMLKeyWords(answer)+"','','','')");
		            }
		            if(pinyin!=null && pinyin.length()>0){
		            	sqlParamList.add("INSERT INTO `ZBotQAndAP` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  "+"('P','"+ATUtility.replaceAllXMLKeyWords(pinyin)+"',"+AId+","+"'"+ATUtility.replaceAllXMLKeyWords(questions)+"','"+ATUtility.replaceAllXMLKeyWords(answer)+"','','','')");
		            }
		            if(oneWordStr!=null && oneWordStr.length()>0){
		            	sqlParamList.add("INSERT INTO `ZBotQAndAO` (type,`quesQ`, `ansId`, `desc`, `ans`, `Alias1`, `Alias2`, `Alias3` ) VALUES  "+"('O','"+ATUtility.replaceAllXMLKeyWords(oneWordStr)+"',"+AId+","+"'"+ATUtility.replaceAllXMLKeyWords(questions)+"','"+ATUtility.replaceAllXMLKeyWords(answer)+"','','','')");
		            }
				}

			}else{
				// Picks between two error messages: "null1" for a row that has some content but no
				// answer or no supplementary question, and "null2" for a row that is fully empty.
				if((answer!=null && answer.length()!=0) || (typeAndQText!=null && typeAndQText.length()!=0) || (questions!=null && questions.length()!=0)|| (keywords!=null && keywords.length()!=0)){
					//row has content but no answer or no supplementary question
                    LogUtil.error(fileurl+" "+i+"  Exception Ans is null1 "+answer+" QAndANo: " +AId+" nowQ:"+questions,SKIP_Logger);
				}else{
                    LogUtil.error(fileurl+" "+i+"  Exception Ans is null2 "+answer+" QAndANo: " +AId+" nowQ:"+questions,SKIP_Logger);
				}
			}
			// With isWriteDB false, nothing is flushed, and all the statements of the file stay in
			// memory until the method returns.
			if(sqlParamList.size()>1000&&isWriteDB){
                DAOTools.execBatchS(sqlParamList,"ZDesk");
                sqlParamList.clear();
			}
		} 
		// Final flush of the statements left over; it also depends on isWriteDB.
		if(sqlParamList.size()>0 && isWriteDB){
			DAOTools.execBatchS(sqlParamList,"ZDesk");
		}

	}
	/**
	 * Reads the first sheet from FirstRow on and builds a map for each row, with key "A" plus the
	 * column index, which goes only to the debug log. Blank, missing and error cells become a
	 * single space, numbers are cut to a long, and formulas give their text. It also replaces the
	 * instance workbook and sheet fields.
	 */
	public List getListMap(String fileurl,int FirstRow) throws FileNotFoundException, IOException{
		int sheetCount=0;
		
		List listQAndAQ=new ArrayList();
		Map<String,String> record=new HashMap();
		workbook=null;
		sheet=null;
		workbook = new HSSFWorkbook(new FileInputStream(fileurl));
		sheet = workbook.getSheetAt(sheetCount);
		for (int i = FirstRow; i<=sheet.getLastRowNum(); i++) {
			Map<String,Object> record2=new HashMap();
			record.clear();
			// There is no null check on the row, so a missing row between FirstRow and the last
			// row throws a NullPointerException.
			for (int j = 0; j < sheet.getRow(i).getLastCellNum(); j++) {
				if (null == sheet.getRow(i).getCell(j)) {
					record2.put("A"+j," ");
				}else{
					if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(i).getCell(j).getCellType()) {
						record2.put("A"+j,(long)sheet.getRow(i).getCell(j).getNumericCellValue());
					}
					if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(i).getCell(j).getCellType()) {
						record2.put("A"+j,sheet.getRow(i).getCell(j).toString());
					}
					if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(i).getCell(j).getCellType()) {
						record2.put("A"+j,sheet.getRow(i).getCell(j).getCellFormula().toString());
					}
					if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(i).getCell(j).getCellType()) {
						record2.put("A"+j," ");
					}
					if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(i).getCell(j).getCellType()) {
						record2.put("A"+j,sheet.getRow(i).getCell(j).getBooleanCellValue());
					}
					if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(i).getCell(j).getCellType()) {
						record2.put("A"+j," ");
					}
				}
			}
            LogUtil.debug(""+record2,SKIP_Logger);
		}
		return listQAndAQ;
	}
	
	
	/**
	 * 导出excel
	 * @param outPutPath 文件路径
	 * @param sheetName 表单名
	 * @param titles 表头数组
	 * @param columns 注意：excel各列的顺序依赖该参数的顺序
	 * @param records
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	@SuppressWarnings("deprecation")
	public void writeExce(String outPutPath,String sheetName,String[] titles,String[] columns,List<Map<Object,Object>> records) throws FileNotFoundException, IOException{
		
		// Writes titles to row 0 and one row per record under it, with cell j taken from the
		// record's value for columns[j], so the order of columns sets the column order in the
		// sheet. The file is opened before the workbook is built, so it is created or emptied even
		// if writing fails later.
		OutputStream out=new FileOutputStream(new File(outPutPath));
		HSSFWorkbook wb=new HSSFWorkbook();
		HSSFSheet sheet=null;
		if(sheetName!=null){
			sheet=wb.createSheet(sheetName);
		}else{
			// Without a sheet name, POI creates the sheet with its default name.
			sheet=wb.createSheet();//根据默认标签写就创建sheet.
		}
		// The header must be written first, because writeExceData starts its rows at 1 whenever
		// titles is not null.
		writeExceHeader(wb, sheet, titles);
		writeExceData(sheet, titles, columns, records);
		wb.write(out);
		out.close();
	}

	/**
	 * 写表头
	 * 
	 * @param wb 工作簿
	 * @param sheet 表单
	 * @param titles 表头数组
	 */
	private void writeExceHeader(HSSFWorkbook wb,HSSFSheet sheet,String[] titles){
		// With a null sheet or null titles, no header row is made, and writeExceData then starts
		// its data at row 0.
		if(sheet!=null&&titles!=null){
			//生成标题,0表单列,1为行（头）
			HSSFRow row =sheet.createRow(0);

			//表头样式,居中
			HSSFCellStyle style = null;
			HSSFFont font =wb.createFont();
			font.setColor(HSSFFont.COLOR_NORMAL);
			font.setBoldweight(HSSFFont.BOLDWEIGHT_BOLD);
			// POI measures font height in twentieths of a point, so 220 gives an 11-point bold
			// header.
			font.setFontHeight((short) 220);
			style = wb.createCellStyle();
			style.setFillForegroundColor((short) 13);
			style.setFont(font);
			style.setAlignment(HSSFCellStyle.ALIGN_CENTER);
			for (int j = 0; j < titles.length; j++) {
				HSSFCell cell=row.createCell(j);
				cell.setCellStyle(style);
				cell.setCellValue(titles[j]);
			}
		}
	}
	/**
	 * Writes one row per record, beginning at row 1 when a header exists and at row 0 otherwise,
	 * and stores every value as text.
	 */
	private void writeExceData(HSSFSheet sheet,String[] titles,String[] columns,List<Map<Object,Object>> records){
		HSSFCell cell=null;
		//生成数据行
		HSSFRow rowFinfo=null;
		int colomnIndex=0;
		// This variable holds a row index, not a column index, despite its name.
		if(titles!=null){
			colomnIndex=1;
		}
		for (Map<Object,Object> map : records){
			rowFinfo =sheet.createRow(colomnIndex++);
			for (int j = 0; j < columns.length; j++) {
				cell=rowFinfo.createCell(j);
				// Every record must hold a non-null value for each name in columns, because
				// toString is called on the value directly; numbers are therefore written as text
				// cells.
				String value=map.get(columns[j]).toString();
				cell.setCellValue(value);
			}
		}
	}

	
	/**
	 * Stores the document in the static worddoc and sets nowFileName; the static readWordText()
	 * parses only what this method stored last.
	 */
	public static HWPFDocument readWord(String fileurl) throws IOException{
		worddoc = new HWPFDocument(new FileInputStream(fileurl));
		nowFileName=fileurl+".csv";
		return worddoc;
	}
	/***
	 * 
	 * @param fileurl
	 * @param withTable
	 * @return
	 * @throws IOException
	 */
	public WordExtractor readWord(String fileurl,boolean withTable) throws IOException {
		// Keeps the extractor in the wordext field; the withTable argument is not used.
		wordext = new WordExtractor(new FileInputStream(fileurl));
		return wordext;
	}
	/**
	 * Returns the plain text of the whole document from WordExtractor and replaces wordext.
	 */
	public String readWordText(String fileurl) throws IOException{
		wordext = new WordExtractor(new FileInputStream(fileurl));
		return wordext.getText();
	}
	
	/**
	 * Turns the Word document held in worddoc into question-and-answer rows. Paragraphs are walked
	 * in order: field text, notes and drop blocks are skipped, short bold, coloured, large or
	 * numbered paragraphs count as titles, and everything else is added to body. When a new title
	 * arrives, the titles from level 0 to the current level form the question, and the body
	 * gathered since the last title becomes its answer. The INSERTs for ZBotQAndA are run in one
	 * batch at the end. The returned buffer holds the text of every paragraph that was not
	 * skipped.
	 */
	public static StringBuffer readWordText(){
		StringBuffer wordtext = new StringBuffer();
		if(worddoc!=null){
			Range range=worddoc.getRange();
			//body collects the body text following the last title
			String fileTitle=null,body="";
			Map<String,ParagraphInfo> mapTitle=new HashMap();
			// nowLevel is the depth of the most recent title, notetxt counts lines inside a note
			// block, diseard counts lines inside a drop block, and outPosKJM is the CSV write
			// position; num1, i2 and i3 are not used.
			int nowLevel=0,notetxt=0,outPosKJM=0,diseard=0,num1=0,i2=0,i3=0;
			int listSize=range.numParagraphs();
			DAOTools d=new DAOTools();

			List<String> sqlParamList=new ArrayList();
			// The CSV file is created once before the loop, and the writes inside the loop append
			// to it at the position in outPosKJM.
			if(isWriteFile){
    			File f1=new File(nowFileName);
    			try{
    				f1.createNewFile();
    			}catch(Exception e){
                    LogUtil.error(e,SKIP_Logger);
    			}
    		}
			// Paragraphs are handled strictly in document order, because title levels and the
			// answer body both depend on what came before.
			for(int i=0;i<listSize;i++){
				Paragraph p=range.getParagraph(i);
				String pText=p.text().trim();int len=pText.length();
				
				// Inside a note block, a PAGEREF paragraph ends the block and is skipped, another
				// HYPERLINK starts it again, and any other paragraph is only counted, with the
				// count reset after three such lines; these counted lines are still processed
				// below.
				if(notetxt>0){
					if(pText.indexOf("PAGEREF")>=0){
						notetxt=0;
						continue;
					}else if(pText.indexOf("HYPERLINK")>=0){
						notetxt=1;
						continue;
					}else{
						notetxt++;
						if(notetxt>=3){
							notetxt=0;
						}
						//附注模块连续3行 ，非连续的可能是错误的
					}
				}else{
					if(pText.indexOf("PAGEREF")>=0){
					}
				}
				// A paragraph holding a hyperlink field starts a note block and is not used as
				// text.
				if(pText.indexOf("HYPERLINK")>=0){
					notetxt=1;
					continue;
					//附注模块开始
				}
				// Everything from a "[[!drop" paragraph to the next paragraph holding "!]]", both
				// markers included, is skipped; the drop count only shows that a block is open.
				if(diseard>0){
					if(pText.indexOf("!]]")>=0){
						diseard=0;
                        LogUtil.debug(" drop : "+pText,SKIP_Logger);
					}else{
						diseard++;
					}
					continue;
				}
				if(pText.indexOf("[[!drop")>=0){	//丢弃块开始标识
					diseard=1;
                    LogUtil.debug(" drop : "+pText,SKIP_Logger);
					continue;
				}
				// Field codes for embedded objects are removed from the text, but the rest of the
				// paragraph is kept; paragraphs with picture fields are skipped whole.
				if((pText.indexOf("_ SHAPE")>=0||pText.indexOf("SHAPE")>=0) && pText.indexOf("EMBED Package")>=0){
					pText=pText.replaceAll("EMBED Package","");
				}
				if(pText.indexOf("INCLUDEPICTURE")>=0){
					continue;
				}
				if(pText.indexOf("EMBED Excel.Sheet")>=0){
					pText=pText.replaceAll("EMBED Excel.Sheet","");
				}
				if(pText.indexOf("EMBED Word.Document")>=0){
					pText=pText.replaceAll("EMBED Word.Document","");
				}
				// len was taken before the field codes were removed, so it can be larger than the
				// text that is left.
				if(len<2) {continue;}
				
				// Gives the delimiter kind and numbering kind of the paragraph, which are used
				// both to find titles and to compare one title with another.
				String[] prifixNoMatch=getPrefixEqual(pText);
				int len2=p.numCharacterRuns();
				int j=0,begin=p.getStartOffset();
				int istile=0;
				ParagraphInfo pTitle=null;
				// Runs of fewer than two non-blank characters are ignored, so stray spaces or
				// single marks cannot make a paragraph a title.
				for(int j2=0;j2<len2;j2++){
					CharacterRun r=p.getCharacterRun(j2);
					int isNotEmptyValue=r.text().trim().length();
					if(isNotEmptyValue<2){
						continue;
					}
					// A paragraph under 43 characters counts as a title when one run is bold, has
					// a font size of 30 or more with more than five characters, or has a colour
					// index other than 0 and 1; the last test, numbered and bold, is already
					// covered by the bold test.
					if(len<43 && (r.getCharacterRun(0).isBold()||r.getFontSize()>=30&&r.text().length()>5||r.getCharacterRun(0).getColor()!=0&&r.getCharacterRun(0).getColor()!=1||!"-1".equals(prifixNoMatch[1])&&r.getCharacterRun(0).isBold())){
						istile=1;
						// Only the first run that qualifies fills pTitle; j then blocks later runs
						// from replacing its format values.
						if(j==0){
							//置首，重新赋值
							pTitle=new ParagraphInfo();
							pTitle.p=p;pTitle.isTItle=true;pTitle.len=len;
							if(r.getCharacterRun(0).isBold()){
								pTitle.isfirstCharBold=true;
							}else{
								pTitle.isfirstCharBold=false;
							}
							pTitle.firstCharColor=r.getColor();
							pTitle.firstCharSize=r.getFontSize();
							pTitle.prefixSplitNo=prifixNoMatch[0];
							pTitle.prefixNo=prifixNoMatch[1];
							j=1;
						}
					}
				}
				
				// Line breaks are removed for the title text, which is used as fileTitle when this
				// is the first title.
				if(istile==1){
					String lineText=pText.replaceAll("\n","").replaceAll("\r","");
					// Once the first title is set, each new title ends the previous section: its
					// question and body are written, and then the new title takes its level.
					if(fileTitle!=null){
						//非首理
						int nowLevelRet=-1;
						List<String> listBuq=new ArrayList();
						// Searches from the current level down to 0: a level with the same
						// numbering and delimiter kind gives the level at once, while levels that
						// only share bold, colour and size are kept in descending order as a
						// fallback.
						for(int level=nowLevel;level>=0;level--){
							try{
								if(!mapTitle.containsKey(String.valueOf(level))){
									continue;
								}
								ParagraphInfo oldTitle=mapTitle.get(String.valueOf(level));
								LogUtil.debug(oldTitle+" pTitle:"+pTitle+" "+level,SKIP_Logger);
								// An unnumbered title (prefixNo "-1") is never matched by
								// numbering, only by format; "1." and "2." match each other, and
								// "1." and "一、" do not.
								if(pTitle.prefixNo.equals(oldTitle.prefixNo)&&pTitle.prefixSplitNo.equals(oldTitle.prefixSplitNo)
									&&!pTitle.prefixNo.equals("-1")){
									nowLevelRet=level;
                                    LogUtil.debug(pTitle.prefixNo+"   prefixSplitNo："+pTitle.prefixSplitNo,SKIP_Logger);
									break;
								}else{
									if(pTitle.isfirstCharBold==oldTitle.isfirstCharBold
									 && pTitle.firstCharColor==oldTitle.firstCharColor
									 && pTitle.firstCharSize==oldTitle.firstCharSize
									   ){
										listBuq.add(String.valueOf(level));
									}
								}
							}catch(Exception e){
                                LogUtil.error(e,SKIP_Logger);
							}
						}
						//搜素该相同格式标题在map存在
                        LogUtil.debug(nowLevel+"__nowLevel__  "+nowLevelRet,SKIP_Logger);
						// A match at level 0 does not pass this greater-than-zero test, so it
						// falls to the format fallback or to a new level.
						if(nowLevelRet>0){
                            LogUtil.debug(nowLevel+"____ get nowLevelRet found "+nowLevelRet,SKIP_Logger);
						}else{
                            LogUtil.debug(" get nowLevelRet not found",SKIP_Logger);
							// The first format match is the deepest matching level, because the
							// search ran downward from nowLevel.
							if(listBuq.size()>0){
								nowLevelRet=Integer.parseInt(listBuq.get(0));
							}else{
								// A title that matches no open level becomes a child of the
								// current one.
								nowLevelRet=nowLevel+1;
                                LogUtil.debug(" get nowLevelRet not found new ",SKIP_Logger);
							}
						}
                        LogUtil.debug(nowLevel+"__nowLevelRet__  "+nowLevelRet,SKIP_Logger);
						String question="";
						// The question joins the text of the previous section's title chain from
						// level 0 to nowLevel, before nowLevel is changed; the levels are
						// contiguous because levels deeper than the current one are removed after
						// each title.
						for(int ii=0;ii<=nowLevel;ii++){
							question+=mapTitle.get(String.valueOf(ii)).p.text();
						}
						question=question.replaceAll("\n","").replaceAll("\r","").replaceAll(",","，");
						// The new level is set only after the question for the previous section
						// has been built.
						nowLevel=nowLevelRet;
						
						String qWords=null,pinyin=null;
						try{
			            	qWords=IKTest.IKWords(question,true);
			        		pinyin=ATUtility.converterToSpell(qWords);
					    }catch (IOException e) {
                            LogUtil.error(e,SKIP_Logger);
						}
						String oneWordStr=ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords(question),false);
                        LogUtil.debug(nowLevel+"【Q】:"+question+" 【AD】"+qWords+" 【PY】"+pinyin+" 【A】:"+body+" 【One】:"+oneWordStr,SKIP_Logger);
			            // A section whose body is five characters or fewer, or one that holds a
			            // table-of-contents field, produces no row; the body after the last title
			            // is never written, because writing happens only when a following title
			            // appears.
			            if(body.length()>5 && body.indexOf("TOC o ")<0){
			            	String qWordsStr=question+","+qWords+","+pinyin+","+body+"\r\n";
			    			sqlParamList.add("INSERT INTO `ZBotQAndA` (`autoDesc`, `pinyinDesc`, `desc`, `ans`,`oneWordKey`, `Alias1`, `Alias2`, `Alias3`, `Alias4`, `Alias5`) VALUES  "+"('"+ATUtility.replaceAllXMLKeyWords(qWords)+"',"+"'"+ATUtility.replaceAllXMLKeyWords(pinyin)+"',"+"'"+ATUtility.replaceAllXMLKeyWords(question)+"','"+ATUtility.replaceAllXMLKeyWords(body)+"','"+ATUtility.replaceAllXMLKeyWords(oneWordStr)+"','','','','','')");
							if(isWriteFile){
								try{
									outPosKJM=Utility.writeToFileEnd2(nowFileName,qWordsStr.toString().getBytes(),outPosKJM);
								}catch(Exception e){
                                    LogUtil.error(e,SKIP_Logger);
								}
							}
			            }
			            // The new title takes its level, and the keys deeper than it, up to 29,
			            // are removed, so later chains never include titles from a finished
			            // branch.
			            mapTitle.put(String.valueOf(nowLevel),pTitle);
						for(int ii=nowLevel+1;ii<30;ii++){
							mapTitle.remove(String.valueOf(ii));
						}
						
					}else{
						//首理(第一次parse，true)
						if(pTitle==null){
                            // If no run qualified, pTitle is null and the first title cannot be
                            // stored, so the paragraph is skipped and the next title is again
                            // treated as the first.
                            LogUtil.error("Exc fileTitile is null "+lineText,SKIP_Logger);
							continue;
						}
						// The first title becomes level 0 and the root of every later question
						// chain.
						fileTitle=lineText;
						mapTitle.put("0", pTitle);
						nowLevel=0;
					}
					// Each title clears the body, so every answer holds only the text found
					// between two titles.
					body="";
					istile=0;
				}else{
					LogUtil.debug(" is not title "+pText.trim(),SKIP_Logger);
					// Body text has its line breaks removed and its commas turned into full-width
					// commas, so that it fits in one CSV field.
					String lineText=pText.replaceAll("\n","").replaceAll("\r","");
					lineText=lineText.replaceAll(",","，");
					body+=lineText.trim();
				}
				// Only paragraphs that reach this point are kept in the returned text, which
				// leaves out notes, drop blocks, picture fields and paragraphs shorter than two
				// characters.
				wordtext.append(p.text());
			}
			
			// All the INSERTs of the document run in one batch through an instance of DAOTools.
			if(sqlParamList.size()>0){
				d.execBatch(sqlParamList,"ZDesk");
				sqlParamList.clear();
			}
		}
		return wordtext;
	}

	/**
	 * Goes through the character runs of a paragraph, tests the same title signs as readWordText
	 * (bold, colour, numbering, length under 43), and logs when a qualifying run is not the first
	 * run; for every input it returns null.
	 */
	public ParagraphInfo parseParagraphTitle(Paragraph p) {
		String a=p.text();
		if(a.length()<2){
			return null;
		}
		int len2=p.numCharacterRuns();
		for(int j=0;j<len2;j++){
			CharacterRun r=p.getCharacterRun(j);
			String now_title=r.text().trim();
			int len=now_title.length();
			if(len<2){
				continue;
			}
			String[] prifixNoMatch=getPrefixEqual(now_title);
			if(len<43 && (r.isBold()||r.getColor()!=0||!"-1".equals(prifixNoMatch[1]))) {
				if(j!=0){
					LogUtil.error("Exc parseParagraphTitle title j!=0"+a,SKIP_Logger);
				}
			}
	 	}
		return null;
	}
	
	/**
	 * Sorts a title by its numbering style and returns the delimiter kind at index 0 and the
	 * numbering kind at index 1, each as a string, with "-1" when no kind is found. "1、Intro"
	 * gives {"5","1"}, "(2)abc" becomes "2)abc" and gives {"2","1"}, and "1.2 intro" gives
	 * {"4","-1"}, because the pattern must match the whole string and a second run of digits
	 * breaks it.
	 */
	public static String[] getPrefixEqual(String title1){
		int prefixSplitNo=-1,prefixNo=-1;
		String[] prefixKinds=new String[2];
		// Opening brackets are removed first, so "(1)" and "1)" give the same result.
		String title2=title1.replaceAll("（","").replaceAll("\\(","").replaceAll("\\{","").replaceAll("『","");
		// The first delimiter found in this order decides, so a title holding both "）" and "."
		// gets 0.
		if(title2.indexOf("）")>=0){
			prefixSplitNo=0;
		}else if(title2.indexOf("】")>=0){
			prefixSplitNo=1;
		}else if(title2.indexOf(")")>=0){
			prefixSplitNo=2;
		}else if(title2.indexOf("]")>=0){
			prefixSplitNo=3;
		}else if(title2.indexOf(".")>=0){
			prefixSplitNo=4;
		}else if(title2.indexOf("、")>=0){
			prefixSplitNo=5;
		}else if(title2.indexOf(".")>=0){
			prefixSplitNo=6;
		}else if(title2.indexOf(",")>=0){
			prefixSplitNo=9;
		}else if(title2.indexOf(".")>=0){
			prefixSplitNo=10;
		}else if(title2.indexOf(" ")>=0){
			prefixSplitNo=11;
		}else if(title2.indexOf("\t")>=0){
			prefixSplitNo=12;
		}else if(title2.indexOf("，")>=0){
			prefixSplitNo=13;
		}else if(title2.indexOf("』")>=0){
			prefixSplitNo=14;
		}else if(title2.indexOf("}")>=0){
			prefixSplitNo=15;
		}
		
		// matches() covers the whole title: a run of numerals followed by text with no numerals of
		// the same kind. Arabic digits are tested first, then Chinese numerals, then Latin
		// letters, then formal Chinese numerals.
		if(Pattern.compile("[0-9]+[^0-9]*").matcher(title2).matches() ){
			prefixNo=1;
		}else if(Pattern.compile("[一二三四五六七八九十]+[^一二三四五六七八九十]*").matcher(title2).matches()){
			prefixNo=2;
		}else if(Pattern.compile("[a-zA-Z]+[^a-zA-Z]*").matcher(title2).matches()){
			prefixNo=3;
		}else if(Pattern.compile("[壹贰叁肆伍陆柒捌玖拾]+[^壹贰叁肆伍陆柒捌玖拾]*").matcher(title2).matches()){
			prefixNo=4;
		}
		prefixKinds[0]=String.valueOf(prefixSplitNo);
		prefixKinds[1]=String.valueOf(prefixNo);
		
		return prefixKinds;
	}
	
	/**
	 * Puts the text, encoded as GBK bytes, into a new POIFS file system as one entry named
	 * "WordDocument", and writes that file system to outputUrl.
	 */
	public void writeWord(String outputUrl,String writeWord) throws FileNotFoundException, UnsupportedEncodingException, IOException{
		OutputStream out=new FileOutputStream(new File(outputUrl));
		POIFSFileSystem fs=new POIFSFileSystem();
		DirectoryEntry directory=fs.getRoot();
		//设置编码
		byte[] b = new String(writeWord).getBytes("GBK");
		//创建输入流
		InputStream in=new ByteArrayInputStream(b);
		//创建word文件
		directory.createDocument("WordDocument", in);
		//write the word file
		fs.writeFilesystem(out);
		//关闭输入流
		in.close();
		//关闭输出流
		out.flush();
		out.close();
	}
	/**
	 * Must run before a batch parse: it sets every write counter back to 0 and empties the keyword
	 * and result files, so that the appends that follow start a new file.
	 */
	public static void initAll(){
		fileEndPosT=0;fileEndPosT2=0;fileEndPosTK=0;fileEndPosT3=0;
		recreateFile(nowFileNameTK);
		recreateFile(nowFileNameT3);
		recreateFile(KKKFile);
		recreateFile(KKK3File);
	}
	/**
	 * Deletes the file if it exists and then creates it empty; a failure to create it is only
	 * logged.
	 */
	public static void recreateFile(String filename){
		File f=new File(filename);
		if(f.exists()){
			f.delete();
		}
		try{
			f.createNewFile();
		}catch(IOException e){
            LogUtil.error(e,SKIP_Logger);
		}
	}
	/**
	 * Walks a directory tree depth first and sends every file ending in "xls" or "xlsx" to
	 * readBotQAndAExcel3, with data starting at row 1, so row 0 is the header. A failing file is
	 * logged and the walk goes on; if userdir is not a readable directory, listFiles returns null
	 * and the outer catch logs the error.
	 */
	public static void loopDir(String userdir){
		try{
			File dir = new File(userdir);
			File files[] = dir.listFiles();
			String fileName="";
			for (int i1 = 0; i1 < files.length; i1++) {
                LogUtil.debug(""+files[i1].getName(),SKIP_Logger);
				if (files[i1].isFile()) {
					fileName=files[i1].getName();
					// The extension is the text after the last dot and is compared case by case,
					// so a file named "A.XLS" is not read.
					String prefix=fileName.substring(fileName.lastIndexOf(".")+1,fileName.length());
					String uri=files[i1].getParent()+File.separator;
						
					LogUtil.debug(prefix + " " + prefix.equals("xls"),SKIP_Logger);
					if(prefix.equals("xlsx")||prefix.equals("xls")){
						try{
							readBotQAndAExcel3(uri+fileName ,1);
						}catch(Exception e){
                            LogUtil.error(e,SKIP_Logger);
						}
					}
				} else if (files[i1].isDirectory()) {
					// Subdirectories are walked by recursion with the same rules.
					loopDir(files[i1].getPath());
				}
			}
		}catch(Exception e){
            LogUtil.error(e,SKIP_Logger);
		}
	}
	/**
	 * Builds a keyword dictionary from a fixed list and then runs the directory import twice. Each
	 * word goes to KKKFile on its own line and to KKK3File as "variant,head", so "a!!!b" gives
	 * "a,a" and "b,a". The first loopDir pass only writes keyword lines; the second only writes to
	 * the database.
	 */
	public static void main(String[] args){
		try{
			initAll();
			// Because this is a HashSet, repeated words are kept once, and the loop below visits
			// them in no fixed order.
			Set<String> allContents = new HashSet<String>();
			allContents.add("军人保障卡职工卡");allContents.add("功能");allContents.add("作用");
			allContents.add("军人保障卡职工卡");allContents.add("对象");allContents.add("客户");
			allContents.add("军人保障卡职工卡");allContents.add("交易限制");allContents.add("减免政策");allContents.add("优惠");
			allContents.add("军人保障卡职工卡");allContents.add("透支");allContents.add("预借现金");
			allContents.add("军人保障卡职工卡");allContents.add("定期存款");allContents.add("定期");
			allContents.add("军人保障卡职工卡");allContents.add("ATM机取现");allContents.add("ATM取款机取款");allContents.add("优惠");
			allContents.add("军人保障卡职工卡");allContents.add("对账簿");allContents.add("打印交易明细");allContents.add("查询交易明细");
			allContents.add("军人保障卡");allContents.add("定义");allContents.add("特征!!!含义");
			allContents.add("军人保障卡");allContents.add("功能");allContents.add("作用");allContents.add("用处");
			allContents.add("军人保障卡");allContents.add("客户群体");allContents.add("人群");allContents.add("服务对象");allContents.add("用户");
			allContents.add("军人保障卡");allContents.add("开卡");allContents.add("开通");allContents.add("开立");allContents.add("办理");
			allContents.add("军人保障卡");allContents.add("批量开卡");allContents.add("集体开卡");allContents.add("批量办理");allContents.add("集体办理");
			allContents.add("军人保障卡");allContents.add("要点");allContents.add("注意事项");
			allContents.add("军人保障卡");allContents.add("工资卡");allContents.add("代发工资");
			allContents.add("军人保障卡");allContents.add("丢失");allContents.add("损坏");allContents.add("遗失");allContents.add("挂失");allContents.add("流程");
			allContents.add("军人保障卡");allContents.add("撤销挂失");allContents.add("取消挂失");allContents.add("挂失后找到");
			allContents.add("军人保障卡");allContents.add("销卡");allContents.add("销户!!!注销");
			allContents.add("军人保障卡");allContents.add("销卡");allContents.add("销户");allContents.add("流程");
			allContents.add("军人保障卡");allContents.add("费用");allContents.add("减免");allContents.add("优惠");allContents.add("优势");
			allContents.add("军人保障卡");allContents.add("交易");allContents.add("限制");allContents.add("类型");
			allContents.add("军人保障卡");allContents.add("外地");allContents.add("异地");
			allContents.add("军人保障卡");allContents.add("外地");allContents.add("收费");allContents.add("优惠");
			allContents.add("军人保障卡");allContents.add("透支");allContents.add("预提");
			allContents.add("军人保障卡");allContents.add("定期");allContents.add("活期");
			allContents.add("军人保障卡");allContents.add("有效期限");allContents.add("退伍");
			allContents.add("军人保障卡");allContents.add("外地");allContents.add("异地");allContents.add("跨行");allContents.add("取款");allContents.add("取现");
			allContents.add("军人保障卡");allContents.add("对账簿");allContents.add("作用");allContents.add("使用");allContents.add("功能");
			allContents.add("军人保障卡");allContents.add("退还手续费");allContents.add("多收手续费");
			allContents.add("武警保障卡");allContents.add("功能");allContents.add("作用");
			allContents.add("武警保障卡");allContents.add("对象");allContents.add("客户");allContents.add("万事顺");
			allContents.add("国际卡");allContents.add("借记卡");allContents.add("国际借记卡");
			allContents.add("国际卡");allContents.add("国际借记卡");allContents.add("办理");allContents.add("区域");allContents.add("地区");allContents.add("地点");
			allContents.add("国际借记卡");allContents.add("功能");allContents.add("作用");allContents.add("用处");
			allContents.add("国际借记卡");allContents.add("币种");allContents.add("货币");
			allContents.add("国际借记卡");allContents.add("境外");allContents.add("取款");allContents.add("消费");allContents.add("取现");
			allContents.add("国际借记卡");allContents.add("附卡");allContents.add("附属卡");
			allContents.add("国际借记卡");allContents.add("利息");allContents.add("利率");
			allContents.add("国际借记卡");allContents.add("申请");allContents.add("开办");allContents.add("证件");
			allContents.add("国际卡");allContents.add("开通");allContents.add("开卡");allContents.add("开办");
			allContents.add("国际卡");allContents.add("消费");allContents.add("限额");allContents.add("限制");allContents.add("规定");
			allContents.add("国际卡");allContents.add("取款");allContents.add("取现");allContents.add("限额");
			allContents.add("国际卡");allContents.add("遗失");allContents.add("丢了");allContents.add("挂失");allContents.add("丢失");
			allContents.add("借记卡");allContents.add("使用渠道");allContents.add("渠道");
			allContents.add("借记卡");allContents.add("限额");allContents.add("金额");allContents.add("上限");allContents.add("存款");allContents.add("存钱");
			allContents.add("自助设备");allContents.add("自助交易");allContents.add("自助");allContents.add("ATM");allContents.add("转账");allContents.add("借记卡");
			allContents.add("ATM取款机");allContents.add("自助设备");allContents.add("ATM");allContents.add("取款机");
			allContents.add("借记卡");allContents.add("海外");allContents.add("境外");allContents.add("国外");allContents.add("外国");allContents.add("取款");allContents.add("取钱");
			allContents.add("借记卡");allContents.add("国内ATM");allContents.add("取款");allContents.add("取钱");
			allContents.add("借记卡");allContents.add("刷卡");allContents.add("刷卡消费");
			allContents.add("借记卡");allContents.add("种类");allContents.add("类型");allContents.add("分类");allContents.add("品种");
			allContents.add("借记卡");allContents.add("功能");allContents.add("作用");allContents.add("用途");allContents.add("含义");
			allContents.add("长城借记卡");allContents.add("功能");allContents.add("作用");allContents.add("用途");allContents.add("含义");
			allContents.add("借记卡");allContents.add("查询");allContents.add("方式");allContents.add("地点");allContents.add("渠道");
			allContents.add("借记卡");allContents.add("查询");allContents.add("丢");allContents.add("失");
			allContents.add("借记卡");allContents.add("查");allContents.add("交易");allContents.add("网银");allContents.add("POS");allContents.add("交易明细");allContents.add("时间");
			allContents.add("借记卡");allContents.add("收费");allContents.add("销户");
			allContents.add("借记卡");allContents.add("打印");allContents.add("交易");allContents.add("明细");
			allContents.add("借记卡");allContents.add("吞卡");allContents.add("被吞");allContents.add("吞");allContents.add("领卡");
			allContents.add("借记卡");allContents.add("开办");allContents.add("办理");allContents.add("开卡");allContents.add("条件");allContents.add("非预制卡");allContents.add("材料");allContents.add("规定");
			allContents.add("借记卡");allContents.add("本人");allContents.add("代办");allContents.add("集体申领借记卡");allContents.add("流程");allContents.add("规定");allContents.add("程序");
			allContents.add("个人");allContents.add("代办");allContents.add("借记卡");allContents.add("类型");allContents.add("种类");allContents.add("代办借记卡");
			allContents.add("个人");allContents.add("代办");allContents.add("借记卡");allContents.add("生效时间");allContents.add("生效");allContents.add("代办借记卡");
			allContents.add("个人");allContents.add("代办");allContents.add("借记卡");allContents.add("身份证件");allContents.add("资料");allContents.add("身份证明");
			allContents.add("借记卡");allContents.add("代理多人");allContents.add("开办");allContents.add("办理");allContents.add("开卡");allContents.add("代发工资");allContents.add("代缴款");
			allContents.add("批量");allContents.add("批量开卡");allContents.add("代员工");allContents.add("单位代理");
			allContents.add("对账簿");allContents.add("对账");allContents.add("对账簿");allContents.add("种类");allContents.add("分类");allContents.add("对账簿");allContents.add("丢失");allContents.add("挂失");allContents.add("借记卡");
			allContents.add("卡");allContents.add("储蓄卡");allContents.add("银行卡");allContents.add("挂失");allContents.add("丢");allContents.add("不见");allContents.add("找不到");allContents.add("掉");allContents.add("没");allContents.add("坏");allContents.add("丢失");
			allContents.add("借记卡");allContents.add("卡");allContents.add("储蓄卡");allContents.add("银行卡");allContents.add("挂失");allContents.add("丢");allContents.add("不见");allContents.add("找不到");allContents.add("掉");allContents.add("没");allContents.add("坏");allContents.add("丢失");
			allContents.add("正式挂失");allContents.add("挂失有效期");allContents.add("正式挂失有效期");allContents.add("有效期");allContents.add("密码挂失");allContents.add("密码重置");allContents.add("密码不记得");allContents.add("密码忘记");allContents.add("密码想不起来");allContents.add("忘记密码");allContents.add("不记得密码");allContents.add("想不起密码");allContents.add("重置密码");allContents.add("想不起来密码");allContents.add("记不清密码");allContents.add("密码记不清");allContents.add("密码忘");allContents.add("重置密码");allContents.add("密码挂失");allContents.add("密码重置");allContents.add("密码不记得");allContents.add("密码忘记");allContents.add("密码想不起来");allContents.add("忘记密码");allContents.add("不记得密码");allContents.add("想不起密码");allContents.add("重置密码");allContents.add("想不起来密码");allContents.add("记不清密码");allContents.add("密码记不清");allContents.add("密码忘");allContents.add("重置密码");allContents.add("卡和密码挂失");allContents.add("挂失卡密码");allContents.add("卡片密码挂失");
			allContents.add("网银");allContents.add("网上银行");allContents.add("取款");allContents.add("取现");allContents.add("取钱");allContents.add("代发工资");allContents.add("借记卡");
			allContents.add("破损");allContents.add("损坏");allContents.add("过期");allContents.add("补卡");allContents.add("换卡");allContents.add("借记卡");
			allContents.add("收费");allContents.add("手续费");allContents.add("费用");allContents.add("止付");allContents.add("定义");allContents.add("含义");allContents.add("止付");allContents.add("目的");allContents.add("作用");allContents.add("功能");allContents.add("止付");allContents.add("种类");allContents.add("分类");
			allContents.add("暂时止付");allContents.add("定义");allContents.add("含义");allContents.add("意思");allContents.add("暂时止付");allContents.add("地点");allContents.add("办理");allContents.add("哪里");
			allContents.add("暂时止付");allContents.add("解除");allContents.add("取消");allContents.add("暂时止付");allContents.add("解除");allContents.add("地点");allContents.add("办理");allContents.add("哪里");
			allContents.add("暂时止付");allContents.add("交易");allContents.add("业务");allContents.add("完全止付");allContents.add("定义");allContents.add("意思");allContents.add("含义");allContents.add("完全止付");allContents.add("办理");allContents.add("地点");allContents.add("哪里");allContents.add("完全止付");allContents.add("解除");allContents.add("取消");allContents.add("完全止付");allContents.add("解除");allContents.add("地点");allContents.add("哪里");allContents.add("办理");allContents.add("完全止付");
			allContents.add("交易");allContents.add("业务");allContents.add("黑名单止付");allContents.add("定义");allContents.add("意思");allContents.add("含义");allContents.add("黑名单止付");allContents.add("办理");allContents.add("地点");allContents.add("哪里");allContents.add("黑名单止付");allContents.add("交易");allContents.add("业务");allContents.add("黑名单止付");allContents.add("解除");allContents.add("取消");allContents.add("黑名单止付");allContents.add("解除");allContents.add("地点");allContents.add("哪里");allContents.add("办理");
			allContents.add("借记卡");allContents.add("销户");allContents.add("销卡");allContents.add("注销");
			allContents.add("借记卡");allContents.add("代办");allContents.add("销户");allContents.add("销卡");allContents.add("注销");
			allContents.add("密码");allContents.add("输错");allContents.add("锁定");allContents.add("被锁");allContents.add("锁卡");allContents.add("校验码");allContents.add("CVV");
			allContents.add("借记卡");allContents.add("密码");allContents.add("解锁");allContents.add("解除");
			allContents.add("借记卡");allContents.add("锁定");allContents.add("被锁");allContents.add("锁卡");allContents.add("交易");allContents.add("业务");
			allContents.add("附属卡");allContents.add("副卡");allContents.add("申请");allContents.add("开卡");allContents.add("开户");allContents.add("开办");allContents.add("办理");allContents.add("申办");allContents.add("开通");allContents.add("开立");allContents.add("规定");allContents.add("要求");allContents.add("规则");allContents.add("手续");allContents.add("流程");
			allContents.add("附属卡");allContents.add("副卡");allContents.add("申请");allContents.add("开卡");allContents.add("开户");allContents.add("开办");allContents.add("办理");allContents.add("申办");allContents.add("开通");allContents.add("开立");allContents.add("办");allContents.add("开");allContents.add("规定");allContents.add("要求");allContents.add("规则");
			allContents.add("附属卡");allContents.add("主卡");allContents.add("区别");allContents.add("主卡挂失");allContents.add("附属卡仍可使用");
			allContents.add("尊享在线");allContents.add("功能");allContents.add("用处");allContents.add("服务");
			allContents.add("尊享在线");allContents.add("地区");allContents.add("城市");allContents.add("地方");allContents.add("地点");
			allContents.add("尊享在线");allContents.add("办理");allContents.add("开通");
			allContents.add("尊享在线");allContents.add("协议");allContents.add("合同");
			allContents.add("个人人民币存款");allContents.add("种类");allContents.add("分类");
			allContents.add("定期存款");allContents.add("种类");allContents.add("分类");
			allContents.add("存款凭证");allContents.add("种类");allContents.add("哪些");
			allContents.add("存款账户");allContents.add("种类");allContents.add("分类");allContents.add("哪些");
			allContents.add("储蓄帐户");allContents.add("种类");allContents.add("哪些");
			allContents.add("个人银行结算账户");allContents.add("种类");allContents.add("分类");allContents.add("哪些");
			allContents.add("个人银行结算账户");allContents.add("个人储蓄账户");allContents.add("储蓄账户");
			allContents.add("个人银行结算账户");allContents.add("定义");allContents.add("什么");
			allContents.add("个人银行结算账户");allContents.add("个人支票账户");allContents.add("开立");allContents.add("姓名");allContents.add("户名");allContents.add("变更");
			allContents.add("个人人民币存款");allContents.add("解除挂失");allContents.add("解挂");
			allContents.add("个人人民币存款");allContents.add("换折");allContents.add("更换存折");allContents.add("满页");allContents.add("破损");allContents.add("有关机关");allContents.add("查询");allContents.add("冻结");allContents.add("扣划");
			allContents.add("历史交易明细");allContents.add("交易明细");
			allContents.add("现金取款");allContents.add("代办现金取款");allContents.add("提前支取");allContents.add("办理");allContents.add("代办");allContents.add("逾期支取");allContents.add("过期支取");
			allContents.add("中行内通存通兑");allContents.add("范围");allContents.add("哪些");
			allContents.add("跨行通存通兑");allContents.add("定义");allContents.add("范围");allContents.add("通存通兑");allContents.add("账户");allContents.add("要求");
			allContents.add("个人外汇结算账户");allContents.add("定义");allContents.add("情况");
			allContents.add("个人外汇结算账户");allContents.add("功能");allContents.add("特点");
			allContents.add("个人外汇结算账户");allContents.add("购汇");allContents.add("汇均");allContents.add("金额限制");allContents.add("额度限制");
			allContents.add("个人外汇结算账户");allContents.add("取现");allContents.add("现金");allContents.add("提钞");
			allContents.add("个人外汇结算账户");allContents.add("计息");allContents.add("利息");
			allContents.add("个人外汇结算账户");allContents.add("储蓄账户");allContents.add("划转");allContents.add("转账");allContents.add("经营性外汇收支");allContents.add("办理");allContents.add("规定");allContents.add("办理规定");
			allContents.add("挂失");allContents.add("解除");allContents.add("撤消");
			allContents.add("预约转账");allContents.add("定义");allContents.add("预约转账");allContents.add("货币");allContents.add("币别");
			allContents.add("预约转账");allContents.add("途径");allContents.add("机构");
			allContents.add("预约转账");allContents.add("转入");allContents.add("转出");allContents.add("预约转出");allContents.add("预约转入");allContents.add("储蓄账户");allContents.add("结算账户");allContents.add("预约转账");allContents.add("转入");allContents.add("转出");allContents.add("其他要求");allContents.add("预约转账");allContents.add("失败");allContents.add("零存整取");allContents.add("教育储蓄");allContents.add("预约转账");allContents.add("删除");allContents.add("撤消");allContents.add("预约转账");allContents.add("利息");allContents.add("计息");allContents.add("预约转账");allContents.add("特殊");allContents.add("日常");allContents.add("平时");allContents.add("账户");
			allContents.add("查询");allContents.add("冻结");allContents.add("解冻");allContents.add("扣划");allContents.add("查、冻、扣");allContents.add("定义");allContents.add("什么");allContents.add("账户");allContents.add("查询");allContents.add("冻结");allContents.add("扣划");allContents.add("查、冻、扣");allContents.add("要求");allContents.add("有权机关");allContents.add("工作要求");
			allContents.add("个人通知存款");allContents.add("定义");allContents.add("什么");allContents.add("个人通知存款");allContents.add("优点");allContents.add("特点");allContents.add("个人通知存款");allContents.add("存期");allContents.add("种类");allContents.add("哪些");allContents.add("个人通知存款");allContents.add("账户");allContents.add("定期一本通、定期存单、借记卡");allContents.add("个人通知存款");allContents.add("起存");allContents.add("金额");allContents.add("个人通知存款");allContents.add("办理");allContents.add("代办");allContents.add("开通");allContents.add("个人通知存款");allContents.add("转存状态");allContents.add("变更");allContents.add("修改");allContents.add("取消");allContents.add("个人通知存款");allContents.add("支取");allContents.add("代办");allContents.add("开户行");allContents.add("部分支取");allContents.add("个人通知存款");allContents.add("利息");allContents.add("计息");allContents.add("个人通知存款");allContents.add("自动转存");allContents.add("利息");allContents.add("计息");allContents.add("个人通知存款");allContents.add("非自动转存");allContents.add("利息");allContents.add("计息");
			allContents.add("保管箱");allContents.add("个人");allContents.add("办理");allContents.add("流程");allContents.add("手续");allContents.add("单据");allContents.add("填写");allContents.add("保管箱");allContents.add("单位");allContents.add("公司");allContents.add("办理");allContents.add("租用");allContents.add("流程");allContents.add("单据");allContents.add("手续");allContents.add("保管箱");allContents.add("租期");allContents.add("期满");allContents.add("到期");allContents.add("保管箱");allContents.add("中途停租");allContents.add("中止");allContents.add("保管箱");allContents.add("租金");allContents.add("缴纳");allContents.add("交");allContents.add("保管箱");allContents.add("租金");allContents.add("未及时");allContents.add("不及时");allContents.add("银行");allContents.add("保管箱");allContents.add("租金");allContents.add("保证金");allContents.add("调整");allContents.add("通知");allContents.add("保管箱");allContents.add("中途停租");allContents.add("中止");allContents.add("退租");allContents.add("租金");allContents.add("计算");allContents.add("保管箱");allContents.add("更换");allContents.add("修改");allContents.add("预留印鉴");allContents.add("密码");allContents.add("保管箱");allContents.add("更换");allContents.add("修改");allContents.add("预留印鉴");allContents.add("密码");allContents.add("代办");allContents.add("保管箱");allContents.add("钥匙");allContents.add("磁卡");allContents.add("预留印鉴");allContents.add("丢失");allContents.add("保管箱");allContents.add("查询");allContents.add("冻结");allContents.add("保管箱");allContents.add("保证金");allContents.add("缴纳");allContents.add("交");allContents.add("保管箱");allContents.add("保证金");allContents.add("计息");allContents.add("退还");
			allContents.add("储蓄国债");allContents.add("国债");allContents.add("储蓄国债");allContents.add("国债");allContents.add("购买时间");allContents.add("储蓄国债");allContents.add("国债");allContents.add("开户");allContents.add("储蓄国债");allContents.add("国债");allContents.add("购买");allContents.add("储蓄国债");allContents.add("国债");allContents.add("取消");allContents.add("销户");allContents.add("储蓄国债");allContents.add("国债");allContents.add("利息");allContents.add("储蓄国债");allContents.add("国债");allContents.add("提前支取");allContents.add("储蓄国债");allContents.add("国债");allContents.add("到期");allContents.add("储蓄国债");allContents.add("国债");allContents.add("查询");allContents.add("余额");allContents.add("对账");allContents.add("储蓄国债");allContents.add("国债");allContents.add("购买");allContents.add("费用");allContents.add("储蓄国债");allContents.add("国债");allContents.add("跨省交易");allContents.add("外币");allContents.add("携带证");
			allContents.add("遗失");allContents.add("丢");allContents.add("补办");allContents.add("挂失");allContents.add("存本取息");allContents.add("起存");allContents.add("金额");allContents.add("额度");allContents.add("存款账户实名制");allContents.add("定义");allContents.add("是什么");allContents.add("实名制");allContents.add("之前");allContents.add("以前");allContents.add("账户");allContents.add("实名制");allContents.add("开户");allContents.add("银行开户");allContents.add("实名制");allContents.add("存款账户实名制");allContents.add("规定");allContents.add("定活两便");allContents.add("定义");allContents.add("什么");allContents.add("定活两便");allContents.add("凭证");allContents.add("账户");allContents.add("定活两便");allContents.add("币种");allContents.add("存人民币");allContents.add("存外币");allContents.add("定活两便");allContents.add("起存");allContents.add("最少");allContents.add("小额账户");allContents.add("管理费");allContents.add("收费");allContents.add("政策");allContents.add("依据");allContents.add("小额账户");allContents.add("管理费");allContents.add("保护");allContents.add("权利");allContents.add("权益");allContents.add("低收入");allContents.add("小额账户");allContents.add("管理费");allContents.add("人民币");allContents.add("外币");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("计划");allContents.add("统计");allContents.add("收费");allContents.add("成长账户");allContents.add("服务");allContents.add("宣传");allContents.add("教育储蓄");allContents.add("定义");allContents.add("什么");allContents.add("教育储蓄");allContents.add("对象");allContents.add("学生");allContents.add("定义");allContents.add("教育储蓄");allContents.add("特点");allContents.add("优点");allContents.add("共用");allContents.add("一起");allContents.add("教育储蓄");allContents.add("凭证");allContents.add("活期一本通存折");allContents.add("借记卡");allContents.add("普通活期存折");allContents.add("卡");allContents.add("存折");allContents.add("教育储蓄");allContents.add("货币");allContents.add("币别");allContents.add("币种");allContents.add("外币");allContents.add("教育储蓄");allContents.add("起点");allContents.add("首次");allContents.add("金额");allContents.add("总额");allContents.add("教育储蓄");allContents.add("时间");allContents.add("存期");allContents.add("教育储蓄");allContents.add("对象");allContents.add("人群");allContents.add("");allContents.add("几次");allContents.add("教育储蓄");allContents.add("开户");allContents.add("办理");allContents.add("教育储蓄");allContents.add("证件");allContents.add("!代办");allContents.add("教育储蓄");allContents.add("支取");allContents.add("代办");allContents.add("教育储蓄");allContents.add("到期");allContents.add("支取");allContents.add("证明");allContents.add("教育储蓄");allContents.add("提前支取");allContents.add("办理");allContents.add("利息");allContents.add("计息");allContents.add("教育储蓄");allContents.add("逾期");allContents.add("支取");allContents.add("利息");allContents.add("计息");allContents.add("教育储蓄");allContents.add("异地托收");allContents.add("办理");allContents.add("转学");allContents.add("教育储蓄");allContents.add("漏存");allContents.add("忘存");allContents.add("处理");allContents.add("补救");allContents.add("利率");allContents.add("计息");allContents.add("教育储蓄");allContents.add("利息");allContents.add("利率");allContents.add("如何");allContents.add("多少");allContents.add("计算");allContents.add("教育储蓄");allContents.add("证明");allContents.add("开具");allContents.add("开立");allContents.add("办理");allContents.add("资料");allContents.add("教育储蓄");allContents.add("学生身份证明");allContents.add("具体要求");allContents.add("要素");allContents.add("教育储蓄");allContents.add("学生身份证明");allContents.add("模板");allContents.add("样式");allContents.add("式样");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("含义");allContents.add("一次支取本息");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("种类");allContents.add("人民币");allContents.add("外币");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("存款凭证");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("存款币种");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("人民币");allContents.add("存款期限");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("外币");allContents.add("存款期限");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("人民币");allContents.add("起存金额");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("外币");allContents.add("起存金额");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("开户");allContents.add("办理");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("代办");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("代办");allContents.add("规定");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("支取");allContents.add("规定");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("支取");allContents.add("大额取款");allContents.add("规定");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("支取");allContents.add("代办");allContents.add("规定");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("支取");allContents.add("计息");allContents.add("计算利息");allContents.add("利息");allContents.add("规定");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("方法");allContents.add("支取");allContents.add("计息");allContents.add("计算利息");allContents.add("利息");allContents.add("整存整取");allContents.add("定期储蓄存款");allContents.add("定期存款");allContents.add("死期");allContents.add("计息期限");allContents.add("存款时间");allContents.add("支取");allContents.add("计息");allContents.add("计算利息");allContents.add("利息");allContents.add("普通");allContents.add("活期存款");allContents.add("分类");allContents.add("种类");allContents.add("种");allContents.add("介质");allContents.add("普通");allContents.add("活期存款");allContents.add("起存金额");allContents.add("起点金额");allContents.add("普通");allContents.add("活期存款");allContents.add("开户");allContents.add("开办");allContents.add("定期一本通");allContents.add("定一本");allContents.add("定期存折");allContents.add("定期折");allContents.add("定期存款");allContents.add("定期");allContents.add("到期");allContents.add("转存");allContents.add("续存");allContents.add("转账");allContents.add("汇款");allContents.add("活期");allContents.add("活期一本通");allContents.add("活期一本");allContents.add("活一本");allContents.add("活期存款");allContents.add("存款");allContents.add("存");allContents.add("起存");allContents.add("起点");allContents.add("本外币活期一本通");allContents.add("活期一本通");allContents.add("活一本");allContents.add("定义");allContents.add("办理");allContents.add("网点");allContents.add("本外币活期一本通");allContents.add("活期一本通");allContents.add("活一本");allContents.add("定义");allContents.add("办理");allContents.add("网点");allContents.add("通存通兑");allContents.add("本外币活期一本通");allContents.add("活期一本通");allContents.add("活一本");allContents.add("币种");allContents.add("币别");allContents.add("货币");allContents.add("本外币活期一本通");allContents.add("活期一本通");allContents.add("活一本");allContents.add("功能");allContents.add("服务");allContents.add("业务");allContents.add("本外币活期一本通");allContents.add("活期一本通");allContents.add("活一本");allContents.add("起点");allContents.add("金额");allContents.add("清理");allContents.add("双零");allContents.add("个人");allContents.add("活期存款");allContents.add("账户");allContents.add("执行时间");allContents.add("时间");allContents.add("久");allContents.add("清理频率");allContents.add("礼仪存单");allContents.add("礼仪存折");allContents.add("类型");allContents.add("特点");allContents.add("礼仪存单");allContents.add("礼仪存折");allContents.add("储种");allContents.add("储蓄种类");allContents.add("礼仪存单");allContents.add("礼仪存折");allContents.add("存期");allContents.add("礼仪存单");allContents.add("礼仪存折");allContents.add("意义");allContents.add("礼仪存单");allContents.add("礼仪存折");allContents.add("人");allContents.add("人群");allContents.add("礼仪存单");allContents.add("礼仪存折");allContents.add("证件");allContents.add("礼仪存单");allContents.add("礼仪存折");allContents.add("作用");allContents.add("意义");allContents.add("礼仪存单");allContents.add("礼仪存折");allContents.add("说明");allContents.add("介绍");allContents.add("零存整取");allContents.add("定期储蓄存款");allContents.add("起存金额");allContents.add("起点金额");allContents.add("存");allContents.add("零存整取");allContents.add("定期储蓄存款");allContents.add("存期");allContents.add("存款期限");allContents.add("时间");allContents.add("零存整取");allContents.add("定期储蓄存款");allContents.add("提前支取");allContents.add("计息");allContents.add("计算利息");allContents.add("规定");allContents.add("时间");
			String bang2="！！！";
			String bang3="!!!";
			String subBang=null;
			Map<String,String> mainWordOf=new HashMap();
			int wordCount=0;
			// subBang is declared outside the loop and is never cleared, so once a word with a
			// separator has been seen, every later word goes through the split branch; a word
			// without that separator splits into one element and is written as "word,word", the
			// same as in the else branch.
			for(String word: allContents){
				if(word.indexOf(bang2)>=0){
					subBang=bang2;
				}else if(word.indexOf(bang3)>=0){
					subBang=bang3;
				}
				// Only words with a separator add to mainWordOf as variant-to-head pairs; the
				// first piece is the head word for the others.
				if(subBang!=null){
					String s[]=word.split(subBang);
					if(s.length>0){
						wordCount++;
					}
					for(int j=0;j<s.length;j++){
						// A piece already stored with the same head is only logged, then stored
						// again.
						if(mainWordOf.containsKey(s[j])&& mainWordOf.get(s[j]).equals(s[0])){
							LogUtil.debug(s[0]+"Exc now key value conten "+s[j],SKIP_Logger);
						}
						// The keyword line and the pair line are appended through the shared
						// counters fileEndPosT2 and fileEndPosT3, which readBotQAndAExcel2 and the
						// result file of readBotQAndAExcel3 also use.
						mainWordOf.put(s[j], s[0]);
						try{
							fileEndPosT2=Utility.writeToFileEnd2(KKKFile, (s[j]+"\n").getBytes(),fileEndPosT2);
						}catch(IOException e){
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
						word =s[j]+","+s[0]+"\n";
						try{
							fileEndPosT3=Utility.writeToFileEnd2(KKK3File, (word).getBytes(),fileEndPosT3);
						}catch(IOException e){
							e.printStackTrace();
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}else{
					// A word with no separator is its own head, so it is written as "word,word" in
					// the pair file.
					wordCount++;
					mainWordOf.put(word, word);
					try{
						fileEndPosT2=Utility.writeToFileEnd2(KKKFile, (word+"\n").getBytes(),fileEndPosT2);
					}catch(IOException e){
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
					word =word+","+word+"\n";
					try{
						fileEndPosT3=Utility.writeToFileEnd2(KKK3File, (word).getBytes(),fileEndPosT3);
					}catch(IOException e){
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			
			LogUtil.debug(""+wordCount,SKIP_Logger);
			// First pass: only the keyword file is written, and statements are built but never
			// run.
			isWriteFileKey=true;
			isWriteFileRes=false;
			isWriteDB=false;
			String dirUrl="D:\\10月13日语料库\\";
			
			loopDir(dirUrl);
			isWriteFileKey=false;
			isWriteFileRes=false;
			// Second pass over the same files: keyword lines are switched off and database writes
			// are on; the result CSV stays off in both passes.
			isWriteDB=true;
			loopDir(dirUrl);
			
		}catch(Exception e){
            LogUtil.error(e,SKIP_Logger);
		}
	}

}
