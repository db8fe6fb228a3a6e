/*
 * Holds a Word paragraph with its numbering prefix, length, and its first character's size,
 * boldness and colour.
 */
package com.pelvelio.db;

import org.apache.poi.hwpf.usermodel.Paragraph;

public class ParagraphInfo {
	public Paragraph p ;
	public String prefixNo ;
	public String prefixSplitNo ;
	public int numChar ;
	public int firstCharSize ;
	public int len ;
	public boolean isTItle= false;
	public boolean isfirstCharBold = false;
	public int firstCharColor ;
	
}
