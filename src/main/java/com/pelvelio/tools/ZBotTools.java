/*
 * Turns free text into a space-separated string of mapped words: the text is cleaned, tokenized by
 * IKProfess, and each token found in the shared Main.simpWordMap contributes its mapped value
 * once.
 */
package com.pelvelio.tools;

import com.pelvelio.log.LogUtil;
import com.pelvelio.servlet.Main;

import java.util.HashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wltea.analyzer.sample.IKProfess;

public class ZBotTools {
    public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

    public static void main(String args[]) {

    }

    public static String getProfessWords(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        String result = "";
        String tokenized = null;
        try {
            // Backticks, spaces and tabs are stripped, ASCII commas become full-width commas, and
            // line breaks are replaced with asterisk runs.
            tokenized = "" + IKProfess.IKWords(text.replaceAll("`", "").replaceAll(" ", "").replaceAll("\t", "").replaceAll(",", "，").replaceAll("\n", "***").replaceAll("\r", "****"), true);
            String tokens[] = (tokenized + " ").split(" ");
            HashSet<String> addedWords = new HashSet<String>();
            for (int i = 0; i < tokens.length; i++) {
                if (tokens[i] == null) {
                    continue;
                }
                if (tokens[i].trim().length() > 0) {
                    if (Main.simpWordMap.containsKey(tokens[i])) {
                        // The separator is appended before the duplicate check, so a repeated
                        // mapped word still adds an extra space.
                        result = result + " ";
                        String word = Main.simpWordMap.get(tokens[i]);
                        if (addedWords.contains(word)) {
                            continue;
                        }
                        result = result + word;
                        addedWords.add(word);
                    } else {
                        LogUtil.debug(" not content words  " + tokens[i], SKIP_Logger);
                    }
                }
            }


        } catch (Exception e) {
            // On any exception, the partial result built so far is returned.
            LogUtil.error(e, SKIP_Logger);
        }
        return result;
    }
}
