package org.wltea.analyzer.sample;

import com.pelvelio.servlet.Main;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashSet;

import org.apache.lucene.analysis.tokenattributes.TermAttribute;
import org.wltea.analyzer.cfg.DefaultConfig;
import org.wltea.analyzer.dic.Dictionary;
import org.wltea.analyzer.lucene.IKTokenizer;

/**
 * IK Analyzer segmentation that knows the bank's professional words (the keys of Main.simpWordMap).
 */
public class IKProfess {

	static {
		Dictionary.initial(DefaultConfig.getInstance());
		Dictionary.getSingleton().addWords(Main.simpWordMap.keySet());
	}

	/**
	 * Distinct tokens in order, each followed by one space; "" for empty input.
	 */
	public static String IKWords(String text, boolean useSmart) throws IOException {
		StringBuilder res = new StringBuilder();
		HashSet<String> resSet = new HashSet<String>();
		IKTokenizer tokenizer = new IKTokenizer(new StringReader(text), useSmart);
		while (tokenizer.incrementToken()) {
			String term = tokenizer.getAttribute(TermAttribute.class).term();
			if (resSet.add(term)) {
				res.append(term).append(' ');
			}
		}
		return res.toString();
	}
}
