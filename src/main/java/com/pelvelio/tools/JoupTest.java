/*
 * Walks a directory tree for HTML files and turns each document's heading outline into question
 * and answer rows. Rows are written as comma-separated lines to a .csv next to the source or, when
 * isWriteFile is false, inserted through batched SQL. parseQAHtml reads every p element in order
 * and classes each one as a heading or as answer text. Headings are placed at a nesting level kept
 * in a map from level number to QAInfo, and each new heading flushes the answer gathered under the
 * previous heading path. Static state (needDrop, fornStyle, nowFileName) is shared by loopDir,
 * parseQAHtml and printAllPTitle, so concurrent calls would interfere with each other.
 */
package com.pelvelio.tools;

import com.pelvelio.db.DAOTools;
import com.pelvelio.db.QAInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class JoupTest {
    /**
     * Entry point: processes every HTML file found under the given folder and its subfolders.
     */
    public static void main(String[] args) {
		loopDir("D:\\新增文件，请拆分\\");
    }

    public static File docDir = new File("D:\\fileC\\");
    /**
     * Target of the current CSV output; loopDir replaces it before each parse, so rows from one
     * file go to that file's name plus .csv.
     */
    public static String nowFileName = "d://ttt.csv";
    /**
     * Chooses the output: true appends CSV rows and tracks fileEndPos, false collects INSERT
     * statements that run as one batch at the end of each file.
     */
    public static boolean isWriteFile = true;
    /**
     * Set inside a block opened by a paragraph containing "[[!" and closed by one containing
     * "!]]"; it is static, so an unclosed block carries over into the next file.
     */
    public static boolean needDrop = false;

    /**
     * Recurses depth-first into subfolders; a file is parsed only when its last four characters
     * are html, e.g. guide.html is parsed into guide.html.csv while guide.htm is skipped.
     */
    public static void loopDir(String pathTmp){
        File f = new File(pathTmp);
        File[] files = f.listFiles();
        String postfix="";
        for (int i = 0; i < files.length; i++) {
            if(files[i].isFile()){
                String fileName = files[i].getName();
                postfix = fileName.substring((fileName.length() - 4), fileName.length());
                String path = files[i].getParent()+File.separator;
                if(postfix.equals("html")){
					nowFileName = path+fileName+".csv";
					parseQAHtml(path + fileName);
				}
            }else if(files[i].isDirectory()){//如果是目录，执行递归
				String path = files[i].getPath();
				loopDir(path);
			}
        }
	}

	/**
	 * Parses one file as gb2312; in jsoup the base URI only affects how relative links resolve.
	 * Each CSV row holds the question path, the words from IKTest.IKWords, their ATUtility
	 * spelling and the answer.
	 */
	public static void parseQAHtml(String filePath){
		File input = new File(filePath);
		try {
			Document doc = Jsoup.parse(input, "gb2312", "http://qpComing.com/");
			Elements elements = doc.select("p");
			HashMap<String,QAInfo> tmpQMap = new HashMap<String,QAInfo>();
			String nowAnswer = "";
			String question = "";
			// Level of the most recent heading; tmpQMap holds levels 0..oldQNo, keyed by the level
			// as a string.
			int oldQNo = 0;
			// Write offset returned by Utility.writeToFileEnd2 and passed back on the next write
			// for this file.
			int fileEndPos = 0;
			String tmpLogStr = "";
			// Text of the first heading; until it is set, a heading becomes the root instead of
			// emitting a row.
			String rootQ = null;
			DAOTools daoTools = new DAOTools();
			ArrayList<String> sqlItemList = new ArrayList<String>();

			for (int i = 0; i < elements.size(); i++) {
				QAInfo qa = null;
				Element e = elements.get(i);
				// Reset so that the firstCharSize stored below comes only from this paragraph's
				// printAllPTitle call.
				fornStyle = null;
				// Marker paragraphs are never output; the block ends after the paragraph holding
				// the closing marker, and that paragraph is skipped too.
				if(e.text().indexOf("[[!")>=0){
					System.out.println("!!Drop "+e.text());
					needDrop = true;
					continue;
				}
				if(needDrop) {
					if (e.text().indexOf("!]]") < 0) {
						System.out.println("!!Drop  " + e.text());
						continue;
					}
					else{
						needDrop = false;
						continue;
					}
				}
				// Paragraphs inside table structure always count as answer text, never as
				// headings.
				if(e.parent()!=null && (e.parent().tagName().equals("tr")||
						e.parent().tagName().equals("td")||
						e.parent().tagName().equals("table")||
						e.parent().tagName().equals("tbody"))){
					nowAnswer+=e.text().trim();
					continue;
				}
				// printAllPTitle returns only bold, strong or heading child text; an empty result
				// means a plain paragraph, handled in the else branch.
				String tmpAll = printAllPTitle(e).trim();
				if(tmpAll!=null && tmpAll.length()>0){
					// Bold text longer than 43 characters, or text containing a full stop, is
					// treated as emphasised body text rather than a heading.
					if(tmpAll.length()>43){
						nowAnswer+=e.text().trim();
					}else if(tmpAll.indexOf(".")>=0 ||tmpAll.indexOf("。")>=0 ){
						nowAnswer+=e.text().trim();
					}else{
						int nowQNo = -1;
						String title = tmpAll.replaceAll("\n","").replaceAll("\r","").replaceAll("\t","");
						// Holds [separator kind, numbering kind]; these are compared below with
						// earlier headings to find this heading's level.
						String[] prefixEqual=getPrefixEqual(title);
						qa = new QAInfo();
						qa.q = ":"+title;
						qa.a = ":"+title;
						qa.prefixSplitNo = prefixEqual[0];
						qa.prefixNo = prefixEqual[1];
						qa.firstCharSize = fornStyle;
						qa.pStyle = e.attr("style");

						if(rootQ!=null) {
							ArrayList<String> similar = new ArrayList<>();
							// Searches from the current level up toward the root. The nearest
							// heading with the same numbering and separator kinds gives the level.
							// Headings whose numbering kind is -1 never match this way, so
							// headings with the same font are gathered as fallbacks, nearest
							// first.
							for (int k = oldQNo; k >= 0; k--) {
								try {
									if (tmpQMap.containsKey(String.valueOf(k))) {
										QAInfo tmpQA = tmpQMap.get(String.valueOf(k));
										if(qa.prefixNo.equals(tmpQA.prefixNo) && qa.prefixSplitNo.equals(tmpQA.prefixSplitNo)
												&& !qa.prefixNo.equals("-1")){
											nowQNo=k;
											break;
										}else if(qa!=null && qa.firstCharSize!=null && qa.firstCharSize.equals(tmpQA.firstCharSize)){
											similar.add(String.valueOf(k));
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
							// A match at level 0 also lands here, so a heading never replaces the
							// root. Example: with levels 0..2 held, no match and no same-font
							// heading, the new heading gets level 3.
							if (nowQNo <= 0 ) {
								if(similar.size()>0) {
									nowQNo = Integer.parseInt(similar.get(0));
								}else{
									nowQNo = oldQNo+1;
								}
							}
							// The emitted question is the path of the previous heading (root plus
							// levels 0..oldQNo), because nowAnswer holds the body written under
							// that heading.
							String titlePath = rootQ;
							String ikWords = null;
							String pinyin = null;
							for(int k=0;k<=oldQNo;k++) {
								titlePath+= tmpQMap.get(String.valueOf(k)).q;
							}
							// Commas become full-width commas so that the question stays a single
							// column of the comma-separated row.
							question = titlePath.replaceAll("\n","").replaceAll("\r","").replaceAll(",","，");
							// Answers of five characters or fewer are dropped, but the heading
							// still takes its level below.
							if(nowAnswer.trim().length()>5) {
								if (!isWriteFile) {
									String tSql = saveQA(question, nowAnswer);
									if (tSql != null)
										sqlItemList.add(tSql);
								} else if (isWriteFile) {
									try {
										ikWords = IKTest.IKWords(question, true);
										pinyin = ATUtility.converterToSpell(ikWords);
									} catch (IOException e1) {
										System.out.println(e1.getStackTrace());
									}
									tmpLogStr = question + "," + ikWords + "," + pinyin + "," + nowAnswer + "\r\n";
									try {
										fileEndPos = Utility.writeToFileEnd2(nowFileName, tmpLogStr.toString().getBytes(), fileEndPos);
									} catch (IOException e1) {
										System.out.println(e1.getStackTrace());
									} catch (Exception e1) {
										System.out.println(e1.getStackTrace());
									}
								}
							}
							nowAnswer="";
							oldQNo=nowQNo;
							// Deeper levels from the old path are cleared so that later paths
							// leave out stale subheadings; 30 bounds the clearing.
							tmpQMap.put(String.valueOf(oldQNo), qa);

							for (int k = oldQNo+1; k < 30; k++) {
								tmpQMap.remove(String.valueOf(k));
							}
						}else{
							// First heading: it is kept as rootQ and stored at level 0 with an
							// empty q, so it appears once at the start of every path.
							rootQ=qa.q;
							qa.q="";
							tmpQMap.put(String.valueOf(0), qa);
							oldQNo=0;
							nowAnswer="";
						}
					}
				}else{
					if(e.select("a[HREF]")!=null && e.select("a[HREF]").size()>0){
						System.out.println("!!Drop a HREF  "+e.text().trim());
					}else {
						nowAnswer += e.text().trim();
					}
				}
				// Examines the non-p siblings up to the next p: h1, h2 and h3 headings in them act
				// as headings, and other text counts as answer.
				Element nextSib = e.nextElementSibling();
				while(nextSib!=null && !nextSib.tagName().equalsIgnoreCase("p")){
					String tmpTitle;
					if (nextSib.select("h1")!=null && nextSib.select("h1").size()>0){
						tmpTitle = nextSib.select("h1").text().trim();
					}else if (nextSib.select("h2")!=null && nextSib.select("h2").size()>0){
						tmpTitle = nextSib.select("h2").text().trim();
					}else if (nextSib.select("h3")!=null && nextSib.select("h3").size()>0){
						tmpTitle = nextSib.select("h3").text().trim();
					}else {
						tmpTitle = nextSib.text().trim();
					}
					if(nextSib.tagName().equalsIgnoreCase("h1") || nextSib.tagName().equalsIgnoreCase("h2")
							|| nextSib.tagName().equalsIgnoreCase("h3")
							||
							(nextSib.select("h1") !=null && nextSib.select("h1").size()>0) ||
							(nextSib.select("h2") !=null && nextSib.select("h2").size()>0)||
							(nextSib.select("h3") !=null && nextSib.select("h3").size()>0)
							) {
						int nowQNo = -1;
						String title = tmpTitle.replaceAll("\n", "").replaceAll("\r", "").replaceAll("\t", "");
						qa = new QAInfo();
						qa.q = ":" + title;
						qa.a = ":" + title;
						// The tag name serves as both prefix kinds, so only headings with the same
						// tag share a level; similar stays empty here, so when nothing matches the
						// heading goes one level deeper.
						String prefixEqual = "";
						if(nextSib.tagName().equalsIgnoreCase("h1") || (nextSib.select("h1") !=null && nextSib.select("h1").size()>0)) {
							prefixEqual = "h1";
						}else if(nextSib.tagName().equalsIgnoreCase("h2") || (nextSib.select("h2") !=null && nextSib.select("h2").size()>0)){
							prefixEqual = "h2";
						}else if(nextSib.tagName().equalsIgnoreCase("h3") || (nextSib.select("h3") !=null && nextSib.select("h3").size()>0)){
							prefixEqual = "h3";
						}

						qa.prefixSplitNo = prefixEqual;
						qa.prefixNo = prefixEqual;
						if (rootQ != null) {
							ArrayList<String> similar = new ArrayList<>();
							for (int k = oldQNo; k >= 0; k--) {
								try {
									if (tmpQMap.containsKey(String.valueOf(k))) {
										QAInfo tmpQA = tmpQMap.get(String.valueOf(k));
										if (qa.prefixNo.equals(tmpQA.prefixNo) && qa.prefixSplitNo.equals(tmpQA.prefixSplitNo)
												&& !qa.prefixNo.equals("-1")) {
											nowQNo = k;
											break;
										}
									}
								} catch (Exception ex) {
									System.out.println(ex.getStackTrace());
								}
							}
							if (nowQNo <= 0) {
								if (similar.size() > 0) {
									nowQNo = Integer.parseInt(similar.get(0));
								} else {
									nowQNo = oldQNo + 1;
								}
							}
							String titlePath = rootQ;
							String ikWords = null;
							String pinyin = null;
							for (int k = 0; k <= oldQNo; k++) {
								titlePath += tmpQMap.get(String.valueOf(k)).q;
							}
							question = titlePath.replaceAll("\n", "").replaceAll("\r", "").replaceAll(",", "，");
							if (nowAnswer.trim().length() > 5) {
								if (!isWriteFile) {
									String tSql = saveQA(question, nowAnswer);
									if (tSql != null)
										sqlItemList.add(tSql);
								} else if (isWriteFile) {
									try {
										ikWords = IKTest.IKWords(question, true);
										pinyin = ATUtility.converterToSpell(ikWords);
									} catch (IOException e1) {
										System.out.println(e1.getStackTrace());
									}
									tmpLogStr = question + "," + ikWords + "," + pinyin + "," + nowAnswer + "\r\n";
									System.out.println("writeTmp end :" + tmpLogStr);
									if (tmpLogStr != null) {
										try {
											fileEndPos = Utility.writeToFileEnd2(nowFileName, tmpLogStr.toString().getBytes(), fileEndPos);
										} catch (IOException e1) {
											System.out.println(e1.getStackTrace());
										} catch (Exception e1) {
											System.out.println(e1.getStackTrace());
										}
									}
								}
							}
							nowAnswer = "";
							oldQNo = nowQNo;
							tmpQMap.put(String.valueOf(oldQNo), qa);

							for (int k = oldQNo + 1; k < 30; k++) {
								tmpQMap.remove(String.valueOf(k));
							}
						} else {
							rootQ = qa.q;
							qa.q = "";
							tmpQMap.put(String.valueOf(0), qa);
							oldQNo = 0;
							nowAnswer = "";
						}
					}else {
						// paragraphs inside the sibling are taken by the loop over all paragraphs
						if((nextSib.select("a[HREF]")==null || nextSib.select("a[HREF]").size()<=0) && nextSib.select("p").isEmpty()){
							nowAnswer += tmpTitle;
						}
					}
					nextSib = nextSib.nextElementSibling();
				}
			}
			// the body after the last heading
			if(rootQ!=null && nowAnswer.trim().length()>5){
				String titlePath = rootQ;
				for(int k=0;k<=oldQNo;k++) {
					titlePath+= tmpQMap.get(String.valueOf(k)).q;
				}
				question = titlePath.replaceAll("\n","").replaceAll("\r","").replaceAll(",","，");
				if (!isWriteFile) {
					String tSql = saveQA(question, nowAnswer);
					if (tSql != null)
						sqlItemList.add(tSql);
				} else {
					// Unlike the loop above, an IOException here ends this file's parse through
					// the outer catch.
					String ikWords = IKTest.IKWords(question, true);
					tmpLogStr = question + "," + ikWords + "," + ATUtility.converterToSpell(ikWords) + "," + nowAnswer + "\r\n";
					fileEndPos = Utility.writeToFileEnd2(nowFileName, tmpLogStr.getBytes(), fileEndPos);
				}
			}
			// SQL mode only: the statements from this file run as one batch against ZDesk.
			if(sqlItemList.size()>0){
				daoTools.execBatch(sqlItemList,"ZDesk");
				sqlItemList.clear();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns an INSERT for ZBotQAndA, or null when the answer has five characters or fewer or
	 * contains "TOC o ". Every value passes through ATUtility.replaceAllXMLKeyWords first. If
	 * segmentation throws IOException, the word and spelling values stay null.
	 */
	public static String saveQA(String _q, String _a){
		String _ad = null ,_py=null;
		String sql = null;
		try{
			_ad = IKTest.IKWords(_q, true);
			_py = ATUtility.converterToSpell(_ad);
		}catch(IOException ext){
			System.out.println(ext.getStackTrace());
		}
		String _oneKey = ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords(_q),false);
		System.out.println("【Q】:"+_q+" 【AD】"+_ad+" 【PY】"+_py+" 【A】:"+_a+" 【One】:"+_oneKey);
		if (_a.length()>5 && _a.indexOf("TOC o ")<0)
			sql = "INSERT INTO `ZBotQAndA` (`autoDesc`, `pinyinDesc`, `desc`, `ans`,`oneWordKey`, `Alias1`, `Alias2`, `Alias3`, `Alias4`, `Alias5`) VALUES  ('"+
					ATUtility.replaceAllXMLKeyWords(_ad) +"',"+"'"+ATUtility.replaceAllXMLKeyWords(_py) +
					"',"+"'"+ATUtility.replaceAllXMLKeyWords(_q)+"','"+ATUtility.replaceAllXMLKeyWords(_a)+"','"+ATUtility.replaceAllXMLKeyWords(_oneKey)+"','','','','','')";
		return sql;
	}

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");
	public static String fornStyle;

	/**
	 * Collects the text of children that contain b, strong, h1 or h2 and no link, and records
	 * their font size (or "strong") in fornStyle for level matching. Returns empty at once for
	 * text over 43 characters that contains a full stop. Drop markers in children update the
	 * shared needDrop, just as in parseQAHtml.
	 */
	public static String printAllPTitle(Element e){
		String rs="";
		fornStyle=null;
		if(e.text().length()>43 &&(e.text().indexOf("。")>=0 ||e.text().indexOf(".")>=0)){
			return rs;
		}
		Elements es = e.children();
		for(int k=0;k<(es!=null?es.size():0);k++){
			if(es.get(k).text().indexOf("[[!")>=0){
				System.out.println("!!Drop "+es.get(k).text());
				needDrop = true;
				continue;
			}
			if(needDrop) {
				if (es.get(k).text().indexOf("!]]") < 0) {
					System.out.println("!!Drop  " + es.get(k).text());
					continue;
				} else {
					needDrop = false;
					continue;
				}
			}
			if((es.get(k).select("b")!=null && es.get(k).select("b").size()>0) || (es.get(k).select("h1")!=null && es.get(k).select("h1").size()>0) ||
					(es.get(k).select("h2")!=null && es.get(k).select("h2").size()>0) || (es.get(k).select("strong")!=null && es.get(k).select("strong").size()>0)){
					if(es.get(k).select("a[HREF]")!=null && es.get(k).select("a[HREF]").size()>0){
						System.out.println("!!Drop a HREF  "+es.get(k).text());
					}else {
						rs += es.get(k).text();
						// The size comes from a font that directly wraps the first b. Otherwise
						// fornStyle becomes "strong", replaced by the first non-empty font size
						// inside the child.
						if (fornStyle == null && es.get(k).select("b") != null && es.get(k).select("b").size() > 0 && es.get(k).select("b").get(0).parent() != null &&
								es.get(k).select("b").get(0).parent().tagName().equals("font")) {
							fornStyle = es.get(k).select("b").get(0).parent().attr("size");
						} else if (fornStyle == null && es.get(k).select("strong") != null) {
							fornStyle = "strong";
							Elements fonts = es.get(k).select("font");
							for (int i = 0; i < fonts.size(); i++) {
								if (fonts.get(i).attr("size") != null && fonts.get(i).attr("size").length() > 0) {
									fornStyle = fonts.get(i).attr("size");
									System.out.println("fornStyle loop " + fornStyle);
									break;
								}
							}
						}
					}
			}
			if (es.get(k).select("p") != null && es.get(k).select("p").size() > 0)
				System.out.println(es.get(k).tagName()+"getElementsByTag p !=null" + es.get(k).html());
		}
		return rs;
	}


   	public static String allChildInnerStrTmp,allTitleStrTmp,AllContentStrTmp;
	/**
	 * Appends the text of every b descendant of ea to allChildInnerStrTmp, recursing through non-b
	 * children. isNew clears the buffer, and only the type "title" collects anything.
	 */
	public static void getChildInner(Element ea,boolean isNew,String type){
		if(isNew)
			allChildInnerStrTmp="";
		Element e=ea;
		for(int i=0;i<e.children().size();i++){
			Element curE = e.child(i);
			if(type.equals("title")) {
				if (curE.tagName().equalsIgnoreCase("b"))
					allChildInnerStrTmp += curE.text();
				else if (curE.children().size() > 0) {
					getChildInner(curE, false,type);
				}
			}
		}
	}
	/**
	 * Returns the element's data only when all three tag lookups give null; otherwise it logs the
	 * data and returns an empty string.
	 */
	public static String parseAllPStr(Element e){
		String rs="";
		if(e.getElementsByTag("b")==null && e.getElementsByTag("H1")==null && e.getElementsByTag("H2")==null){
			return  e.data();
		}else{
			System.out.println("【Q】:"+e.data());
		}
		return rs;
	}
	/**
	 * Starting from e's text, appends the following elements in document order while they are b or
	 * font tags, leaving the joined text in allTitleStrTmp. Returns the first element of any other
	 * tag, or null at the end of the document.
	 */
	public static Element getAllTitleStr(Element e){
		allTitleStrTmp=e.text();
		Element ce = getNextElement(e);
		while(ce!=null) {
			if(ce.tagName().equalsIgnoreCase("b"))
				allTitleStrTmp+=ce.text();
			else if(ce.tagName().equalsIgnoreCase("FONT")) {
				getChildInner(ce,true,"title");
				allTitleStrTmp += allChildInnerStrTmp;
			}
			else {
				System.out.println( " getAllTitleStr break tag name " + ce.tagName() );
				return ce;
			}
			ce = getNextElement(ce);
		}
		return null;
	}

	/**
	 * Gathers the values of following elements into AllContentStrTmp, stopping at and returning
	 * the first element whose b lookup is non-null.
	 */
	public static Element getAllContentStr(Element e){
		AllContentStrTmp=e.val();
		Element ce=null;
		ce = getNextElement(e);
		while(ce!=null) {
			if(ce.getElementsByTag("b")!=null) {
				System.out.println( " getAllContentStr break tag name " + ce.tagName() );
				return ce;
			}
			AllContentStrTmp += ce.val();
			ce = getNextElement(ce);
		}
		return null;
	}

	/**
	 * Nearest element before e: its previous sibling, or else the previous sibling of the closest
	 * ancestor that has one; null if there is none up to the root.
	 */
	public static Element getPreviousElement(Element e){
		Element le=e;
		Element em=null;
		while (le!=null && em==null){
			em = le.previousElementSibling();
			if(em!=null)
				break;
			else{
				le = le.parent();
			}
		}
		return em;
	}
	/**
	 * First element after e's subtree, e.g. for the last b inside a p, the p's next sibling; null
	 * at the end of the document.
	 */
	public static Element getNextElement(Element e){
		Element le=e;
		Element em=null;
		while (le!=null && em==null){
			em = le.nextElementSibling();
			if(em!=null)
				break;
			else{
				le = le.parent();
			}
		}
		return em;
	}

	/**
	 * Classifies a heading's numbering as two strings: [0] is the first listed separator found
	 * anywhere in the title, [1] is the numeral kind (1 Arabic digits, 2 Chinese numerals, 3 Latin
	 * letters, 4 formal Chinese numerals); either is -1 when nothing applies.
	 */
	public static String[] getPrefixEqual(String title){
		int prefixSplitNo=-1,prefixNo=-1;
		String[] prefixKinds = new String[2];
		String bareTitle = title;
		// Opening brackets are removed so that only the closing bracket decides the separator and
		// the numeral run can start the title.
		bareTitle = bareTitle.replaceAll("（","").replaceAll("\\(","").replaceAll("\\{","").replaceAll("『","");
		// kind of separator that follows the numbering prefix
		if (bareTitle.indexOf("）") >= 0 ) {
			prefixSplitNo = 0;
		}else if(bareTitle.indexOf("】")>=0) {
			prefixSplitNo = 1;
		}else if(bareTitle.indexOf(")")>=0) {
			prefixSplitNo = 2;
		}else if(bareTitle.indexOf("]")>=0) {
			prefixSplitNo = 3;
		}else if(bareTitle.indexOf(".")>=0) {
			prefixSplitNo = 4;
		}else if(bareTitle.indexOf("、")>=0) {
			prefixSplitNo = 5;
		}else if(bareTitle.indexOf(".")>=0) {
			prefixSplitNo = 6;
		}else if(bareTitle.indexOf(",")>=0) {
			prefixSplitNo = 9;
		}else if(bareTitle.indexOf(".")>=0) {
			prefixSplitNo = 10;
		}else if(bareTitle.indexOf(" ")>=0) {
			prefixSplitNo = 11;
		}else if(bareTitle.indexOf("\t")>=0) {
			prefixSplitNo = 12;
		}else if(bareTitle.indexOf("，")>=0) {
			prefixSplitNo = 13;
		}else if(bareTitle.indexOf("』")>=0) {
			prefixSplitNo = 14;
		}else if(bareTitle.indexOf("}")>=0) {
			prefixSplitNo = 15;
		}
		// matches() needs the whole title to be one numeral run followed by no other numerals of
		// that kind: "3）Setup" gives [0,1], while "2.1 Setup" gives [4,-1] because a digit follows
		// the dot.
		Pattern p = Pattern.compile("[0-9]+[^0-9]*");
		Matcher m = p.matcher(bareTitle);
		if (m.matches()) {
			prefixNo = 1;
		}else{
			p = Pattern.compile("[一二三四五六七八九十]+[^一二三四五六七八九十]*");
			m = p.matcher(bareTitle);
			if (m.matches()) {
				prefixNo = 2;
			}else{
				p = Pattern.compile("[a-zA-Z]+[^a-zA-Z]*");
				m = p.matcher(bareTitle);
				if (m.matches()) {
					prefixNo = 3;
				} else {
					p = Pattern.compile("[壹贰叁肆伍陆柒捌玖拾]+[^壹贰叁肆伍陆柒捌玖拾]*");
					m = p.matcher(bareTitle);
					if (m.matches()) {
						prefixNo = 4;
					}
				}
			}
		}
		prefixKinds[0]=String.valueOf(prefixSplitNo);
		prefixKinds[1]=String.valueOf(prefixNo);
		return prefixKinds;
	}
}
