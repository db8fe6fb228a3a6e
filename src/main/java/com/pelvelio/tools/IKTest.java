/*
 * Splits text into distinct terms with IKTokenizer and prints them as one space-separated string.
 * A separate test method reads an .xlsx sheet through ExcelPOIHelper and prints its first two rows
 * side by side.
 */
package com.pelvelio.tools;

import com.pelvelio.util.excelUtils.ExcelPOIHelper;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;
import java.util.List;

import org.apache.lucene.analysis.tokenattributes.TermAttribute;
import org.wltea.analyzer.cfg.DefaultConfig;
import org.wltea.analyzer.dic.Dictionary;
import org.wltea.analyzer.lucene.IKTokenizer;

public class IKTest {

	public static void main(String[] args) {
		
		IKTestFile();

	}

	/**
	 * Runs when the class is initialised, so the dictionary is loaded before main calls anything.
	 */
	public static Dictionary dictionary = Dictionary
			.initial(DefaultConfig.getInstance());

	/**
	 * Each term appears once, in the order it is first met, and every term is followed by a space.
	 * For example, tokens "a", "b", "a" give "a b ". Empty text gives "".
	 */
	public static String IKWords(String text, boolean useSmart) throws IOException {

		
		String res = "";
		
		StringReader reader = new StringReader(text);
		
			
			IKTokenizer tokenizer = new IKTokenizer(reader,useSmart);
			HashSet<String> seenTerms = new HashSet<String>();
			while (tokenizer.incrementToken()) {
				TermAttribute termAtt = tokenizer.getAttribute(TermAttribute.class);
				
				if (!seenTerms.contains(termAtt.term())) {
					
						res += termAtt.term();
						
						res += " ";
						
						seenTerms.add( termAtt.term() );
					
				}

			}
			
			return res;
	
	}
	
	public static void IKTestFile(){
		
		ExcelPOIHelper excelPOIHelper = new ExcelPOIHelper(
				"D:/IKTest.xlsx");
		
		
		List<String[]> res = excelPOIHelper.getAllData(0);
		
		System.out.println(res.size());
		
		String[] a = res.get(0);
		String[] b = res.get(1);
		// Pairs column i of the first row with column i of the second. This needs at least two
		// rows, and the second row must be at least as long as the first.
		for (int i=0;i<a.length;i++){
			System.out.println(a[i]+" IKTest xlsx "+b[i]);
		}

	}
	
	


}
