/*
 * Each test writes a small workbook, HTML page or text file into its own temporary folder and runs
 * one import tool on it. The tests then check the rows in the ZBotQAndAQ, ZBotQAndAP and
 * ZBotQAndAO tables, the CSV files the tools write beside the input, or the printed output. The
 * tools keep output paths and file positions in static fields, so tests point these at the
 * temporary folder before running. Marked rows are deleted both before and after each test.
 */
package com.pelvelio.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.pelvelio.db.DAOTools;
import com.pelvelio.servlet.MainOutput;
import com.pelvelio.util.excelUtils.ExcelPOIHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The question-base import tools, each on a tiny input in a temporary folder. Imported answers carry
 * the mark "ImportToolsTest"; their rows are deleted afterwards.
 */
public class ImportToolsTest {

	static final String[] TABLES = { "ZBotQAndAQ", "ZBotQAndAP", "ZBotQAndAO" };

	File dir;

	@Before
	public void setUp() throws Exception {
		// createTempFile returns a unique name, and deleting that file and then creating a
		// directory at the same path gives an empty folder.
		dir = File.createTempFile("imp", "");
		dir.delete();
		dir.mkdirs();
		// Cleaning before the test as well means rows left by an earlier failed run do not change
		// the counts.
		clean();
	}

	@After
	public void tearDown() {
		clean();
		delete(dir);
	}

	static void clean() {
		for (int i = 0; i < TABLES.length; i++) {
			DAOTools.execUpdateS("delete from " + TABLES[i] + " where ans like '%ImportToolsTest%'", "ZDesk");
		}
	}

	static void delete(File f) {
		// listFiles returns null for a plain file, which ends the recursion.
		File[] fs = f.listFiles();
		for (int i = 0; fs != null && i < fs.length; i++) {
			delete(fs[i]);
		}
		f.delete();
	}

	static Workbook sheet(Workbook wb, String[][] rows) {
		Sheet s = wb.createSheet("s");
		for (int i = 0; i < rows.length; i++) {
			Row r = s.createRow(i);
			for (int j = 0; j < rows[i].length; j++) {
				// A null entry leaves the cell absent rather than empty.
				if (rows[i][j] != null) {
					r.createCell(j).setCellValue(rows[i][j]);
				}
			}
		}
		return wb;
	}

	static File save(Workbook wb, File f) throws Exception {
		FileOutputStream o = new FileOutputStream(f);
		wb.write(o);
		o.close();
		return f;
	}

	static ArrayList rows(String sql) {
		return DAOTools.execSelectS(sql, "ZDesk");
	}

	static String read(File f) throws Exception {
		return new String(java.nio.file.Files.readAllBytes(f.toPath()));
	}

	/** Poi's import of the folder, with its CSV side files in it. */
	static void poiLoopDir(File dir) {
		// Setting the end positions to 0 makes the CSV side files start fresh in this folder.
		Poi.nowFileNameTK = new File(dir, "TK.csv").getPath();
		Poi.nowFileNameT3 = new File(dir, "T3.csv").getPath();
		Poi.fileEndPosTK = 0;
		Poi.fileEndPosT3 = 0;
		Poi.loopDir(dir.getPath());
	}

	static String[] ansIds(String table) {
		// Ordering by ansId lets the arrays from different tables be compared element by element.
		ArrayList r = rows("select ansId from " + table + " where ans like '%ImportToolsTest%' order by ansId");
		String[] ret = new String[r.size()];
		for (int i = 0; i < ret.length; i++) {
			ret[i] = String.valueOf(((Object[]) r.get(i))[0]);
		}
		return ret;
	}

	@Test
	public void poiImportsEachQuestionAsQPAndORowsAndDropsRedRows() throws Exception {
		// The header row is followed by three data rows, and the first row's question cell holds
		// two questions joined by a full-width ＃.
		Workbook wb = sheet(new HSSFWorkbook(), new String[][] { { "原拆分关键字", "重要关键词", "补充问题", "专业关键词", "问题答案" },
				{ "网银", "网银", "怎么开通网银＃网银转账限额是多少", "网银#转账", "柜台办理。ImportToolsTest" },
				{ "借记卡", "借记卡", "借记卡丢了怎么挂失", "挂失", "电话挂失。ImportToolsTest" },
				{ "信用卡", "信用卡", "信用卡费用怎么算", "费用", "红字行。ImportToolsTest" } });
		CellStyle red = wb.createCellStyle();
		Font font = wb.createFont();
		font.setColor(HSSFColor.RED.index);
		red.setFont(font);
		// Only the third data row is marked red, on its first cell.
		wb.getSheetAt(0).getRow(3).getCell(0).setCellStyle(red);
		save(wb, new File(dir, "qa.xls"));
		poiLoopDir(dir);

		ArrayList q = rows("select `desc`,quesQ,key2 from ZBotQAndAQ where ans like '%ImportToolsTest%' order by ansId");
		// The first row gives two questions and the second row gives one, which makes three rows,
		// and the red row adds none.
		assertEquals(3, q.size());
		assertEquals("怎么开通网银", ((Object[]) q.get(0))[0]);
		assertEquals(" 申请 网银 转账", ((Object[]) q.get(0))[1]);
		// key2 lists the important keyword of every row, the red row's 信用卡 included.
		assertEquals(" 网银 借记卡 信用卡", ((Object[]) q.get(0))[2]);
		assertEquals("借记卡丢了怎么挂失", ((Object[]) q.get(2))[0]);
		String[] ids = ansIds("ZBotQAndAQ");
		assertEquals(3, ids.length);
		assertEquals(java.util.Arrays.asList(ids), java.util.Arrays.asList(ansIds("ZBotQAndAP")));
		assertEquals(java.util.Arrays.asList(ids), java.util.Arrays.asList(ansIds("ZBotQAndAO")));
		String tk = read(new File(dir, "TK.csv"));
		assertEquals(3, tk.split("\n").length);
		// TK.csv has three lines, the last ending in qa.xls,挂失, and none of them holds the red
		// row's 费用.
		assertTrue(tk, tk.endsWith("qa.xls,挂失\n") && !tk.contains("费用"));
		assertEquals(3, read(new File(dir, "T3.csv")).split("\n").length);
	}

	@Test
	public void poiReadsXlsxStoresTheAnswerAsWrittenAndSkipsAWorkbookWhoseHeaderFails() throws Exception {
		save(sheet(new XSSFWorkbook(), new String[][] { { "原拆分关键字", "重要关键词", "补充问题", "专业关键词", "问题答案" },
				{ "借记卡", "借记卡", "借记卡丢了怎么挂失", "挂失", "电话挂失,或到柜台\n办理。ImportToolsTest" } }), new File(dir, "qa.xlsx"));
		// This header's titles differ from the expected ones, so the workbook is skipped and its
		// row is not imported.
		save(sheet(new HSSFWorkbook(), new String[][] { { "说明", "", "这是说明页", "", "" },
				{ "信用卡", "信用卡", "信用卡年费怎么收", "年费", "说明页的行。ImportToolsTest" } }), new File(dir, "notes.xls"));
		poiLoopDir(dir);

		ArrayList q = rows("select `desc`,ans from ZBotQAndAQ where ans like '%ImportToolsTest%'");
		assertEquals(1, q.size());
		assertEquals("借记卡丢了怎么挂失", ((Object[]) q.get(0))[0]);
		// The comma and the newline in the answer are stored exactly as written.
		assertEquals("电话挂失,或到柜台\n办理。ImportToolsTest", ((Object[]) q.get(0))[1]);
	}

	@Test
	public void readBotQAndAExcelTakesEachRowOnItsOwn() throws Exception {
		// The empty second row is removed below, which leaves a gap between row 0 and row 2. Row 2
		// has no answer cell but does have a fourth column.
		Workbook wb = sheet(new HSSFWorkbook(), new String[][] { { "怎么开通手机银行", null, "带身份证去柜台。ImportToolsTest" }, {},
				{ "手机银行转账限额多少", "手机银行能转多少钱", null, "第四列的备注内容" } });
		wb.getSheetAt(0).removeRow(wb.getSheetAt(0).getRow(1));
		String path = save(wb, new File(dir, "qsa.xls")).getPath();

		new Poi().readBotQAndAExcel(path, 0);
		new PoiPF().readBotQAndAExcel(path, 0);
		new ZBotLangParse().readBotQAndAExcel(path, 0);

		ArrayList q = rows("select distinct `desc` from ZBotQAndAQ where ans like '%ImportToolsTest%'");
		// Each of the three readers imports only the first row, which gives one distinct question
		// under three answer ids.
		assertEquals(1, q.size());
		assertEquals("怎么开通手机银行", ((Object[]) q.get(0))[0]);
		assertEquals(3, ansIds("ZBotQAndAQ").length);
		// the word-list readers: a blank cell in a row or in the header, a header of five columns
		Poi.readBotQAndAExcel2(save(sheet(new HSSFWorkbook(), new String[][] { { "原拆分关键字", "修正后专业关键字", "同义词", "处理情况" },
				{ "网银" } }), new File(dir, "w1.xls")).getPath(), 1);
		PoiPF.readBotQAndAExcel2(save(sheet(new HSSFWorkbook(), new String[][] { { "原拆分关键字", null, "同义词", "处理情况" } }),
				new File(dir, "w2.xls")).getPath(), 1);
		PoiPF.readBotQAndAExcel2(save(sheet(new HSSFWorkbook(), new String[][] { { "原拆分关键字", "修正后专业关键字", "同义词", "处理情况", "备注" } }),
				new File(dir, "w3.xls")).getPath(), 1);
	}

	@Test
	public void poiPFSplitsOnTheFullWidthHashAndSkipsAWorkbookWhoseHeaderFails() throws Exception {
		save(sheet(new HSSFWorkbook(), new String[][] {
				{ "原拆分关键字", "重要关键词", "问题", "专业关键词", "问题答案", "引导树名称", "前一节点" },
				{ "手机银行", "手机银行#转账", "手机银行怎么转账＃手机银行转账限额", "手机银行", "选择转账,再输入\n金额。ImportToolsTest", "", "" } }),
				new File(dir, "pf.xls"));
		File notes = save(sheet(new HSSFWorkbook(), new String[][] { { "说明", "", "这是说明页", "", "", "", "" },
				{ "信用卡", "信用卡", "信用卡年费怎么收", "年费", "说明页的行。ImportToolsTest", "", "" } }), new File(dir, "notes.xls"));
		PoiPF.nowFileNameT3 = new File(dir, "T3.csv").getPath();
		PoiPF.fileEndPosT3 = 0;

		PoiPF.loopDir(dir.getPath());
		// Running the header-checking reader on notes.xls directly adds no rows, so the two rows
		// come from the two questions in pf.xls.
		PoiPF.readBotQAndAExcel3(notes.getPath(), 1);

		ArrayList q = rows("select `desc`,ans from ZBotQAndAQ where ans like '%ImportToolsTest%' order by ansId");
		assertEquals(2, q.size());
		assertEquals("手机银行怎么转账", ((Object[]) q.get(0))[0]);
		assertEquals("手机银行转账限额", ((Object[]) q.get(1))[0]);
		assertEquals("选择转账,再输入\n金额。ImportToolsTest", ((Object[]) q.get(1))[1]);
	}

	@Test
	public void poiPFWritesBothKeywordLinesToTheKeywordFile() throws Exception {
		File pf = save(sheet(new HSSFWorkbook(), new String[][] {
				{ "原拆分关键字", "重要关键词", "问题", "专业关键词", "问题答案", "引导树名称", "前一节点" },
				{ "手机银行", "手机银行", "手机银行怎么转账", "手机银行!!!转账", "选择转账。ImportToolsTest", "", "" } }), new File(dir, "pf.xls"));
		PoiPF.nowFileNameTK = new File(dir, "TK.csv").getPath();
		PoiPF.nowFileNameT3 = new File(dir, "T3.csv").getPath();
		PoiPF.fileEndPosTK = 0;

		// The second line written to TK.csv is the file path followed by the professional keywords
		// rejoined with "#". T3.csv stays unwritten.
		PoiPF.getKeyWordsAndDocKey(pf.getPath(), 1);

		String[] tk = read(new File(dir, "TK.csv")).split("\n");
		assertEquals(2, tk.length);
		assertEquals(pf.getPath() + ",手机银行#转账", tk[1]);
		assertFalse(new File(dir, "T3.csv").exists());
	}

	@Test
	public void poiPFKeepsTreeNameAndPreviousNode() throws Exception {
		save(sheet(new HSSFWorkbook(), new String[][] {
				{ "原拆分关键字", "重要关键词", "问题", "专业关键词", "问题答案", "引导树名称", "前一节点" },
				{ "手机银行", "手机银行#转账", "手机银行怎么转账", "手机银行", "选择转账。ImportToolsTest", "手机银行引导", "转账" } }), new File(dir, "pf.xls"));
		PoiPF.nowFileNameT3 = new File(dir, "T3.csv").getPath();
		PoiPF.fileEndPosT3 = 0;

		PoiPF.loopDir(dir.getPath());

		ArrayList q = rows("select quesQ,key2,treeName,preNode,ansId from ZBotQAndAQ where ans like '%ImportToolsTest%'");
		assertEquals(1, q.size());
		Object[] r = (Object[]) q.get(0);
		assertEquals(" 手机银行 转账", r[0]);
		assertEquals(" 手机银行 转账", r[1]);
		assertEquals("手机银行引导", r[2]);
		assertEquals("转账", r[3]);
		// The question row and the ZBotQAndAP row share one ansId.
		assertEquals(String.valueOf(r[4]), ansIds("ZBotQAndAP")[0]);
	}

	@Test
	public void zBotLangParseKeepsTheKeywordFileOfTheFirstPassAndInsertsOnce() throws Exception {
		save(sheet(new HSSFWorkbook(), new String[][] {
				{ "原拆分关键字", "修正后专业关键字", "补充问题", "专业关键词", "问题答案" },
				{ "证书", "证书", "证书怎么下载#证书过期了怎么办", "证书!!!下载", "网银里下载。ImportToolsTest" } }), new File(dir, "zb.xls"));
		ZBotLangParse.nowFileNameTK = new File(dir, "TK.csv").getPath();
		ZBotLangParse.nowFileNameT3 = new File(dir, "T3.csv").getPath();
		ZBotLangParse.KKKFile = new File(dir, "KKK.csv").getPath();
		ZBotLangParse.KKK3File = new File(dir, "KKK2.csv").getPath();
		// initAll runs after the paths are set, so it reads and writes the files in the temporary
		// folder.
		ZBotLangParse.initAll();
		// the two passes of main: keywords only, then the database only
		ZBotLangParse.isWriteFileKey = true;
		ZBotLangParse.isWriteDB = false;
		ZBotLangParse.loopDir(dir.getPath());
		ZBotLangParse.isWriteFileKey = false;
		ZBotLangParse.isWriteDB = true;
		ZBotLangParse.loopDir(dir.getPath());
		// Puts the keyword flag back to true, and isWriteDB stays true.
		ZBotLangParse.isWriteFileKey = true;

		String tk = read(new File(dir, "TK.csv"));
		// The first pass writes one TK line for each keyword that "!!!" separates, and the second
		// pass adds none.
		assertTrue(tk, tk.endsWith("zb.xls,证书\n" + new File(dir, "zb.xls").getPath() + ",下载\n"));
		// The two questions joined by "#" give two question rows and two ZBotQAndAO rows.
		assertEquals(2, ansIds("ZBotQAndAQ").length);
		assertEquals(2, ansIds("ZBotQAndAO").length);
	}

	@Test
	public void joupTestWritesOneLinePerHeadingIncludingTheLast() throws Exception {
		String html = "<html><body><p><b>网银业务</b></p><p><b>一、网银开通</b></p><p>携带身份证到柜台办理</p>"
				+ "<table><tr><td><p>开通后当天可用</p></td></tr></table>"
				+ "<p><b>三、网银限额</b></p><p>单笔限额五万元每日二十万</p></body></html>";
		FileOutputStream o = new FileOutputStream(new File(dir, "page.html"));
		// The page is written in gb2312.
		o.write(html.getBytes("gb2312"));
		o.close();

		JoupTest.loopDir(dir.getPath());

		String[] lines = read(new File(dir, "page.html.csv")).split("\r\n");
		assertEquals(2, lines.length);
		// The first line joins the top heading and the first numbered heading, and ends with the
		// paragraph and the table text run together.
		assertTrue(lines[0], lines[0].startsWith(":网银业务:一、网银开通,") && lines[0].endsWith(",携带身份证到柜台办理开通后当天可用"));
		assertTrue(lines[1], lines[1].endsWith(",单笔限额五万元每日二十万"));
	}

	@Test
	public void buildcustomDicWritesRepeatedWordsMissingFromTheDictionary() throws Exception {
		FileOutputStream o = new FileOutputStream(new File(dir, "words.txt"));
		// 长城环球通卡 appears in both lines, while 年费 appears only once.
		o.write("长城环球通卡可以在境外取现\n长城环球通卡的年费怎么收\n".getBytes());
		o.close();

		BuildcustomDic.loopDir(dir.getPath());

		String csv = read(new File(dir, "words.txtKey.csv"));
		assertTrue(csv, csv.startsWith("长城环球通卡,") && !csv.contains("年费"));
	}

	@Test
	public void ikExcelPrintsTheSegmentationOfTheFirstColumn() throws Exception {
		File f = save(sheet(new HSSFWorkbook(), new String[][] { { "句子" }, { "手机银行转账限额" } }), new File(dir, "ik.xls"));
		String out = MainOutput.of(() -> IKExcel.ReadExcel(f.getPath(), 1, 0));
		// Reading starts at row 1 in column 0, so the header 句子 is not printed.
		assertTrue(out, out.contains("手机银行转账限额 !!!!!!      手机银行 转账 限额 "));
		assertFalse(out.contains("句子"));
	}

	@Test
	public void ikTestReadsTheXlsxRowsAsText() throws Exception {
		File f = save(sheet(new XSSFWorkbook(), new String[][] { { "企业网银", null, "信用卡" }, { "转账" } }), new File(dir, "ik.xlsx"));
		List<String[]> rows = new ExcelPOIHelper(f.getPath()).getAllData(0);
		assertEquals(2, rows.size());
		// A null cell between filled cells comes back as "", and the one-cell second row has
		// length 1.
		assertEquals(java.util.Arrays.asList("企业网银", "", "信用卡"), java.util.Arrays.asList(rows.get(0)));
		assertEquals(1, rows.get(1).length);
		// A file that does not exist gives an empty list rather than an exception.
		assertTrue(new ExcelPOIHelper(new File(dir, "none.xlsx").getPath()).getAllData(0).isEmpty());
		assertTrue(IKTest.IKWords("转账限额", true).endsWith(" "));
	}
}
