/*
 * Walks a directory tree for .txt files and, for each one, finds repeated multi-token phrases that
 * the IK main dictionary lacks, then writes them with their counts to a CSV file beside the
 * source. loopDir recurses through folders, sets the shared static nowFileName to the source path
 * plus "Key.csv", and then calls parseDic. parseDic writes to that field, so the assignment must
 * come first. parseDic segments each line with IKTest.IKWords and grows each token into the
 * longest run of neighbouring tokens that getSubNum finds more than once in the text. It then
 * tallies those runs.
 */
package com.pelvelio.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.wltea.analyzer.dic.Hit;

public class BuildcustomDic {
	public static String nowFileName = "d://ttt.csv";
	public static File docDir = new File("d://");
	public static void main(String[] args) {
		
		loopDir("D:\\新增文件，请拆分\\");
	}
	
	/**
	 * Recursion is depth-first. A null result from listFiles ends that branch quietly, and an
	 * IOException from one file is only printed, so the walk goes on.
	 */
	public static void loopDir(String desFileName) {
		File file = new File(desFileName);
		File[] files = file.listFiles();
        String extension;
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].isFile()) {
				String fileName = files[i].getName();
				// The extension test takes the last three characters and is case-sensitive, so
				// "a.TXT" is skipped.
				extension = fileName.substring(fileName.length()-3,fileName.length());
				String path = files[i].getParent()+File.separator;
				if (extension.equals("txt")) {
					try
					{	
						nowFileName = path +fileName+"Key.csv";
						parseDic(files[i].getPath());
					}
					catch(IOException iox)
					{
						System.out.println(iox.getMessage()); 
					}
				}
			} else if (files[i].isDirectory()) {
				loopDir(files[i].getPath());
			}
		}
	}

	public static void parseDic(String filePath) throws IOException{
		File file = new File(filePath);
		StringBuffer sbf = new StringBuffer();
		InputStreamReader read = new InputStreamReader(new FileInputStream(file));
		BufferedReader bufferedReader = new BufferedReader(read);
		String keyName = bufferedReader.readLine();
		List<String> listKey = new ArrayList<String>();
		while(keyName != null){
			String strTest = IKTest.IKWords(keyName, true);
			listKey.add(strTest);
			sbf.append(strTest);
			keyName = bufferedReader.readLine();
		}
		//归类切词成功后的文件内容string，便于块搜索出现次数
		bufferedReader.close();
		// All segmented lines are joined with their spaces removed, so a phrase can be counted
		// even across token and line boundaries.
		String allWorlds = sbf.toString().replaceAll(" ", "");
		HashMap<String,Integer> candidateCounts = new HashMap<String,Integer>();
		int tmpWCount = 0;
		String befTmpStr = "";
		for(int k = 0;k<listKey.size();k++){
			String[] strArrTmp = listKey.get(k).split(" ");
			for (int ts = 0; ts < strArrTmp.length; ts++) {
				befTmpStr = "";
				String candidate = "";
				String strTailTmp = "";
				String strTailTmpx = "";
				if (strArrTmp[ts] != null && strArrTmp[ts].length() != 0) {
					candidate = strArrTmp[ts];
					if (candidate != null && candidate.length() != 0) {
						String strBefb = strArrTmp[ts];
						// Earlier tokens are prepended one at a time, and candidate keeps the
						// longest run seen more than once. The loop stops at the first run that
						// appears only once. With tokens [A,B,C] at ts=2, it tries BC and then
						// ABC.
						for(int bw=1;ts-bw>=0;bw++){
							strBefb = strArrTmp[ts-bw]+strBefb;
							if (getSubNum(allWorlds, strBefb) > 1 ) {
								candidate = strBefb;
							}
							else {
								break;
							}
						}//前串
						strTailTmpx = strBefb;
						befTmpStr +="strTmpW: "+strTailTmp+" befTmpStr :"+candidate;
					}
					// Growth to the right starts from the leftward result and appends following
					// tokens while the run still repeats.
					for(int ta=1;ts+ta<strArrTmp.length;ta++){
						strTailTmp = candidate+strArrTmp[ts+ta];
						if (getSubNum(allWorlds, strTailTmp) > 1 ) {
							candidate = strTailTmp;
						}
						else {
							break;
						}
					}//后串
					befTmpStr +="befTmpStr2 :"+candidate+"";
					System.out.println(befTmpStr);
					if (!IKTest.dictionary.isStopWord(candidate.toCharArray(), 0, candidate.length())) {
						Hit hitw = IKTest.dictionary.matchInMainDict(candidate.toCharArray());
						System.out.println(candidate+" isMatch "+hitw.isMatch());
						long numericValue = 0;
						try {
							// Any string that parses to a nonzero long is skipped; "0" parses to
							// zero and so passes.
							numericValue = Long.parseLong(candidate);
						} catch (Exception e) {
							// not numeric
						}
						// getSubNum stops after one hit for a single character, so a one-character
						// candidate never passes this test.
						if (!hitw.isMatch() && numericValue == 0 && getSubNum(allWorlds, candidate) > 1 ) {
							// A run longer than 10 characters is segmented again. Each piece
							// longer than one character that is not a nonzero number is counted
							// instead of the whole run.
							if (candidate.length() > 10) {
								String [] tmpAy = IKTest.IKWords(candidate, true).split(" ");
								for (int i = 0; i < tmpAy.length; i++) {
									int tmpWCount3 = 0;
									if (candidateCounts.containsKey(tmpAy[i])) {
										tmpWCount3 = candidateCounts.get(tmpAy[i]);
										befTmpStr +="befTmpStr3 :"+tmpAy[i];
									}
									long pieceNumericValue = 0;
									try {
										pieceNumericValue = Long.parseLong(tmpAy[i]);
									} catch (Exception e) {
										// not numeric
									}
									if (tmpAy[i].length() > 1 && pieceNumericValue == 0) {
										candidateCounts.put(tmpAy[i], tmpWCount3+1);
									}
								}
							}
							else {
								if (candidateCounts.containsKey(candidate)) {
									tmpWCount = candidateCounts.get(candidate);
									befTmpStr +="befTmpStr3 :"+candidate;
								}
								candidateCounts.put(candidate, tmpWCount+1);
								
							}
						}
					}
				}
				// tmpWCount lives outside the loop, so without this reset a new candidate would
				// start from the previous candidate's count.
				tmpWCount = 0;
			}//一行完成
		}//全部完成
		//output result
		int filePosition = 0;
		for(Map.Entry<String, Integer> entryx: candidateCounts.entrySet()){ 
	         Object strKeyx = entryx.getKey();
	         Object strValx = entryx.getValue();
	         int count = Integer.parseInt(strValx.toString());
	         Hit hitx = IKTest.dictionary.matchInMainDict(strKeyx.toString().toCharArray());
	         System.out.println("strKeyx: "+strKeyx+" isMatch:"+hitx.isMatch());
	         double dx = 0;
	         try {
	        	 dx = Double.parseDouble(strKeyx.toString());
	         } catch (Exception e) {
				// not numeric
			}
			// Only entries counted at least twice, missing from the main dictionary and not
			// parsing to a nonzero double are written. They come in HashMap order, so row order is
			// unspecified.
			if (!hitx.isMatch() && dx==0 && count > 1) {
				try {
					// The value returned by each write is passed into the next call.
					filePosition = Utility.writeToFileEnd2(nowFileName, (strKeyx+","+strValx+"\r\n").getBytes() ,filePosition);
				} catch (Exception tx) {
					tx.printStackTrace();
				}
			}
	    }
	}
	/**
	 * After each match, the search resumes at the match's last character, so matches may share one
	 * character. For example, "ababab" with "aba" gives 2. A sub of length 0 or 1 returns at most
	 * 1.
	 */
	public static int getSubNum(String all,String sub){
		int count = 0;
		int fromIdx = 0;
		String strTmp = all;
		while ((fromIdx = strTmp.indexOf(sub)) != -1) {
			count++;
            if (sub.length() <= 1) {
                break;
            }
            strTmp = strTmp.substring(fromIdx+sub.length()-1);
	   }
	   return count;
	}
	/**
	 * Returns true only when every character of strWorld equals strDic, so only a one-character
	 * strDic can match a non-empty strWorld. An empty strWorld gives true; a null argument gives
	 * false.
	 */
	public static boolean loopEqual(String strWorld,String strDic){
		boolean bl = false;
		if (strWorld != null && strDic != null) {
			int iLen = strWorld.length();
			for(int i=0;i<iLen;i++){
				String strT = strWorld.substring(i, i+1);
				if (!strT.equals(strDic)) {
					return false;
				}
			}
			bl = true;
		}
		return bl;
	}
}
