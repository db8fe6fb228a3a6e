package com.pelvelio.util.excelUtils;

import com.pelvelio.log.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the cells of an .xls or .xlsx workbook as text.
 */
public class ExcelPOIHelper {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	private Workbook workbook;

	public ExcelPOIHelper(String path) {
		try {
			workbook = WorkbookFactory.create(new File(path));
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}

	/**
	 * Every row of the sheet as its cells' displayed text (an empty row as an empty array, a missing
	 * cell as ""); empty when the workbook could not be read.
	 */
	public List<String[]> getAllData(int sheetIndex) {
		List<String[]> ret = new ArrayList<String[]>();
		if (workbook == null) {
			return ret;
		}
		Sheet sheet = workbook.getSheetAt(sheetIndex);
		DataFormatter f = new DataFormatter();
		for (int i = 0; i <= sheet.getLastRowNum(); i++) {
			Row row = sheet.getRow(i);
			int n = row == null ? 0 : Math.max(row.getLastCellNum(), 0);
			String[] cells = new String[n];
			for (int j = 0; j < n; j++) {
				cells[j] = row.getCell(j) == null ? "" : f.formatCellValue(row.getCell(j));
			}
			ret.add(cells);
		}
		return ret;
	}
}
