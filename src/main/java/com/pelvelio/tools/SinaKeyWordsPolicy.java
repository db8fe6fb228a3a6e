/*
 * Turns a boolean search expression into a double URL-encoded keyword string. Quotes are removed,
 * AND becomes a space and OR becomes a bar.
 */
package com.pelvelio.tools;

import java.net.URLEncoder;

public class SinaKeyWordsPolicy {
	public String getKeyWord(String words, String host){
		String result = null;
		
		result = words.replaceAll("\"", "");
		result = result.replaceAll("AND", " ");
		result = result.replaceAll("OR", "|");
		if(result.contains("|")){
			String[] parts = result.split("\\|");
			// keep at most the first three alternatives
			if(parts.length > 3){
				StringBuffer sb = new StringBuffer();
				for ( int i = 0; i < 3; i++){
					sb.append(parts[i]).append("|");	
				}
				result = sb.toString();
			}
		}
		
		// Encoding twice turns a space into + and then into %2B.
		result = URLEncoder.encode(URLEncoder.encode(result));
		return result;
	}
}
