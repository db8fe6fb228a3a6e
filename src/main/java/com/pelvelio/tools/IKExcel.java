/*
 * Wraps Apache POI readers for binary Excel (.xls) and Word (.doc) files. The instance methods
 * keep the last workbook, sheet and row they opened in fields, so readSheet works on whatever
 * readExcel last loaded, and readRow and readCell work on the sheet that readSheet last picked.
 * The static ReadExcel runs apart from those fields. It opens its own workbook, walks the first
 * column of one sheet from a start row, turns each cell into text by its type, and prints the
 * trimmed text beside the result of IKProfess.IKWords. main runs that walk on a fixed file path.
 */
package com.pelvelio.tools;

import com.pelvelio.base.absImpl.BaseAbs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.poi.POIDocument;
import org.apache.poi.hdgf.HDGFDiagram;
import org.apache.poi.hpbf.HPBFDocument;
import org.apache.poi.hslf.HSLFSlideShow;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDataFormatter;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wltea.analyzer.sample.IKProfess;

public class IKExcel extends BaseAbs {
	
	
	
	private POIDocument doc;
	private HSSFWorkbook workbook;
	private HSSFSheet sheet;
	private HSSFRow excelrow;
	
	private static HWPFDocument worddoc;
	private WordExtractor wordext;
	
	private HSLFSlideShow silideshow;
	
	private HPBFDocument publidoc;
	
	private HDGFDiagram diagram;
	
	public static boolean isWriteFile = false;
	public static boolean isWriteFileKey = true;
	public static boolean isWriteDB = true;
	public static boolean isWriteFileRes = true;
	public static int maxsheetCount = 3;
	
	public static File docDir = new File("C://docDir");						//XLS 文件
	
	public static String nowFileName;
	
	public static int fileEndPosT = 0;
	public static int fileEndPosT2 = 0;
	public static int fileEndPosTK = 0;
	
	public static String nowFileNameTK = "d://TK.csv";
	public static String nowFileNameT3 = "d://T3.csv";
	public static int fileEndPosT3 = 0;
	public static int IKPos = 1;
	
	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	
	
	/**
	 * Replaces the stored workbook, so any later readSheet call reads from this file and not from
	 * one opened earlier.
	 */
	public HSSFWorkbook readExcel(String path) throws FileNotFoundException, IOException{
		workbook = new HSSFWorkbook(new FileInputStream(path));
		return workbook;
	}
	
	/**
	 * 读一个sheet
	 */
	public HSSFSheet readSheet(int index){
		// The index is zero-based and counts sheets in workbook order.
		sheet = workbook.getSheetAt(index);
		
		return sheet;
	}
	
	public HSSFSheet readSheet(String sheetName){
		// POI returns null here when no sheet has this name, and the stored sheet then becomes
		// null.
		sheet = workbook.getSheet(sheetName);
		
		return sheet;
	}
	
	/**
	 * 读一行
	 */
	public HSSFRow readRow(int rowIndex){
		// Reads from the sheet set by the last readSheet call. A row that was never written comes
		// back as null.
		excelrow = sheet.getRow(rowIndex);
		
		return excelrow;
	}
	
	/**
	 * 读单元格
	 */
	public HSSFCell readCell(int rowIndex,int colIndex){
		HSSFCell cell = null;
		// Goes through the stored sheet, not through excelrow, so it does not need a readRow call
		// first.
		cell = sheet.getRow(rowIndex).getCell(colIndex);
		
		
		return cell;
	}
	
	
	/**
	 * 读WORD 文档
	 */
	public static HWPFDocument readWord(String path) throws IOException{
		// worddoc is static, so every instance shares the document that was opened last.
		worddoc = new HWPFDocument(new FileInputStream(path));
		// For example, "a.doc" gives the name "a.doc.csv".
		nowFileName = path+".csv";

		
		return worddoc;
	}
	
	
	/**
	 * Returns the extractor itself rather than its text, so the caller chooses what to pull from
	 * it.
	 */
	public WordExtractor readWord(String path, boolean isNeedText) throws IOException{
		wordext = new WordExtractor(new FileInputStream(path));


		return wordext;
		
	}
	
	public String readWordText(String path) throws IOException{
		wordext = new WordExtractor(new FileInputStream(path));

		// getText returns the whole document body as one string.
		return wordext.getText();
	}
	
	
	
	

	public static void main(String[] args) {


		try {
			// Reads sheet 0, starting at row 1.
			ReadExcel("D:/IKTest.xls", 1,0);
		} catch (Exception e) {

			e.printStackTrace();
		}
		
	}
	
    /**
     * The suppression covers the HSSFCell.CELL_TYPE_* constants used below.
     */
    @SuppressWarnings({ "deprecation"})
	public static void ReadExcel(String filePath, int startRow, int sheetIndex)  
            throws Exception {  
            // 打开一个excel文件  
            HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(filePath));
            // 获取指定的Sheet对象  
            HSSFSheet sheet = wb.getSheetAt(sheetIndex);  
              
            // 需要处理的列数  
            int columnNum = 1;
            String cellText = null;  
              
            // 遍历指定行  
            
            
            // getLastRowNum() is the zero-based index of the last row, so the bound is inclusive.
            // Rows before startRow are skipped; main passes 1, which skips row 0.
            for(int rowIndex =startRow;rowIndex<=sheet.getLastRowNum();rowIndex++){  
                // columnNum is 1, so only column 0 of each row is read.
                for (int colIndex = 0; colIndex < columnNum; colIndex++) {
                	
                	System.out.println("row "+rowIndex+" cell "+colIndex);
                	
                	// prefix stays empty, so adds is just the trimmed cell text.
                	String prefix = "";
                	
                    // A missing row or cell is not an error. It sets cellText to "" and is skipped.
                    if (null!=sheet.getRow(rowIndex)&&null!=sheet.getRow(rowIndex).getCell(colIndex)) {  
                    	// Each cell type is tested in its own if, and at most one of them can
                    	// match a given cell.
                    	if (HSSFCell.CELL_TYPE_NUMERIC == sheet.getRow(rowIndex).getCell(colIndex).getCellType()) {
                    		// Casting to long drops the fraction, so a cell holding 12.7 yields
                    		// "12" and -3.9 yields "-3".
                    		cellText =String.valueOf((long)sheet.getRow(rowIndex).getCell(colIndex).getNumericCellValue());
                    	}
                    	if (HSSFCell.CELL_TYPE_STRING == sheet.getRow(rowIndex).getCell(colIndex).getCellType()){
                    		// For a string cell, toString gives the stored string.
                    		cellText = sheet.getRow(rowIndex).getCell(colIndex).toString();
                    	}
                    	if (HSSFCell.CELL_TYPE_FORMULA == sheet.getRow(rowIndex).getCell(colIndex).getCellType()){
                    		// The formula's computed result, as Excel shows it.
                    		cellText = new HSSFDataFormatter().formatCellValue(sheet.getRow(rowIndex).getCell(colIndex), wb.getCreationHelper().createFormulaEvaluator());
                    	}
                    	if (HSSFCell.CELL_TYPE_BLANK == sheet.getRow(rowIndex).getCell(colIndex).getCellType()){
                    		cellText = "";
                    	}
                    	if (HSSFCell.CELL_TYPE_BOOLEAN == sheet.getRow(rowIndex).getCell(colIndex).getCellType()){
                    		// Produces "true" or "false".
                    		cellText = String.valueOf(sheet.getRow(rowIndex).getCell(colIndex).getBooleanCellValue());
                    	}
                    	if (HSSFCell.CELL_TYPE_ERROR == sheet.getRow(rowIndex).getCell(colIndex).getCellType()){
                    		System.out.println("Exception excel Error"+rowIndex+" "+colIndex);
                    		cellText = "";
                    	}  
                    	
                        // Text that is empty or only whitespace prints nothing, so blank and error
                        // cells are skipped here.
                        if(null!=cellText && cellText.trim().length()>0){  
                        	String add = cellText.trim();
                        	String adds = prefix+add;
                        	
                        	// The second argument, true, is the same flag that IKTest.IKWords
                        	// takes as useSmart.
                        	System.out.println("!!!!!!    "+adds+" !!!!!!      "+IKProfess.IKWords(adds, true));
                        }                     
                    
                    } else { 
                    	cellText ="";  
                    }

                      
                    
                      
            }
              
        }  
    
    }
	
	
	
}
