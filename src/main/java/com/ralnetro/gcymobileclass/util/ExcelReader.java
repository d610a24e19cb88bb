package com.ralnetro.gcymobileclass.util;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

/**
 * Reads the rows of a workbook's first sheet, each as the texts of its cells.
 */
public class ExcelReader {
	private InputStream is;

	public ExcelReader(InputStream is) {
		this.is = is;
	}

	/**
	 * One String[] a row, as wide as the sheet; empty cells are "".
	 */
	public List<String[]> getExcelContent() throws Exception {
		Workbook workbook = Workbook.getWorkbook(is);
		try {
			Sheet sheet = workbook.getSheet(0);
			List<String[]> rows = new ArrayList<String[]>();
			for (int r = 0; r < sheet.getRows(); r++) {
				String[] row = new String[sheet.getColumns()];
				Cell[] cells = sheet.getRow(r);
				for (int c = 0; c < row.length; c++) {
					row[c] = c < cells.length ? cells[c].getContents() : "";
				}
				rows.add(row);
			}
			return rows;
		} finally {
			workbook.close();
		}
	}
}
