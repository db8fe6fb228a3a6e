/*
 * Holds one question and answer with prefix numbering and style.
 */
package com.pelvelio.db;

public class QAInfo {
	public String firstCharSize;
	public String firstCharColor;
	public String q;
	public String a;
	public String prefixNo;
	public String prefixSplitNo;
	public String pStyle;
}
