/*
 * Answers chat messages posted to a WeChat-style callback by looking up stored question-and-answer
 * rows. GET echoes the `echostr` parameter back. POST runs this path: it parses the XML body into
 * a `WeChatTextMessage` with XStream, passes the text to `talkToBot`, caps the reply at 1024
 * characters and returns it as reply XML. `talkToBot` splits the text into words with `IKProfess`
 * and maps them through the shared static `Main.simpWordMap`. It then runs up to two full-text
 * queries on `ZBotQAndAQ`, ranks the rows with `ATUtility.sortBotRet` and keeps at most five
 * distinct answers.
 */
package com.pelvelio.servlet;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;
import com.pelvelio.db.AnsData;
import com.pelvelio.db.DAOTools;
import com.pelvelio.db.WeChatReplyTextMessage;
import com.pelvelio.db.WeChatTextMessage;
import com.pelvelio.log.LogUtil;
import com.pelvelio.tools.ATUtility;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wltea.analyzer.sample.IKProfess;

public class WXServlet extends HttpServlet {

	/**
	 * Single logger named "AT", passed to every `LogUtil` call in this servlet.
	 */
	public static Logger SKIP_Logger = LoggerFactory.getLogger( "AT" );

	private static final long serialVersionUID = 1L;
    /**
     * Set once in `init`, so each servlet instance gets its own `DAOTools`.
     */
    public DAOTools dao;

    @Override
    public void destroy() {
    	LogUtil.warn("WXServlet destroy all begin", SKIP_Logger );
		LogUtil.warn("WXServlet destroy all end", SKIP_Logger );
    	
        super.destroy();

    }

    @Override
    public void init() throws ServletException {
            dao = new DAOTools();
    }

    // WeChat server verification: echo back echostr
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    	// Writes nothing when `echostr` is absent, so the response body stays empty.
    	response.setContentType("text/html;charset=UTF-8");
        PrintWriter out = response.getWriter();
        String echostr = request.getParameter("echostr");
        if( echostr != null )
    	    out.println( ATUtility.replaceAllXMLKeyWords( new String(echostr.getBytes("ISO-8859-1"),"UTF-8") ) );
    }

    // get weixin request
   /// use xstream
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response) throws ServletException, IOException {
            response.setContentType("text/html;charset=UTF-8");
            final PrintWriter out = response.getWriter();
            // The body is read before the try block, so read errors reach the container instead of
            // the catch below.
            String postStr = IOUtils.toString(request.getInputStream(), "utf-8");
        try{

          // Image, voice and event messages still parse, but they leave `content` null, which
          // selects the fixed non-text reply below.
          WeChatTextMessage weChatTextMessage = getWeChatTextMessage(postStr);

          StringBuffer sb = null;
          sb = new StringBuffer();
          if(weChatTextMessage.content!=null)
          {
        	  String oriMsg = weChatTextMessage.content;
 
        	  String ret = talkToBot( new String( oriMsg.getBytes("gbk"), "gbk" ), "txt");

        	  // A null or empty bot result, such as no accepted answer in text mode, gets a fixed
        	  // fallback reply.
        	  if( ret == null || ret.length()==0 )
        		  sb.append("【DemoBot】\n金融业务，还在学习中。。。");
        	  else
        	      sb.append("【DemoBot】\n " + ret ) ;
          }else{
        	 
              sb.append(":)不是文本的消息，我暂时看不懂");
          }

          String ret = sb.toString();
          // The cap counts UTF-16 chars, not bytes, and it also trims any overshoot left by the
          // per-answer check in `talkToBot`.
          if( ret.length() > 1024 )
        	  ret = ret.substring(0, 1024);
          LogUtil.debug("ret:"+ ret, SKIP_Logger );
          // The sender's `fromUserName` becomes the reply's `toUserName`.
          String returnXml = getReplyTextMessage( ret ,  weChatTextMessage.fromUserName );
          LogUtil.debug("fromUserName:"+weChatTextMessage.fromUserName+" toUserName:"+weChatTextMessage.toUserName+" returnXml:"+returnXml, SKIP_Logger );
          out.println(returnXml);
        }catch( Exception e)
        {
        	// On any failure only the log is written, so the response body stays empty.
        	LogUtil.error(e, SKIP_Logger );
        }

    }

    
   /**
    * Returns up to five answers, either as question/answer text blocks or, when `outType` is
    * "xml", as `item` elements inside a `datasets`/`table` wrapper. Any value other than "xml"
    * gives the text form.
    */
   public String talkToBot( String oriMsg, String outType)   throws Exception
   {
	   StringBuffer queDescBFF =  new StringBuffer();
	   StringBuffer queQBFF =  new StringBuffer();       	  
	   StringBuffer wwBFF =  new StringBuffer();        	  
	   StringBuffer matchBFF =  new StringBuffer();
	   StringBuffer missBFF =  new StringBuffer();
	   
	   queDescBFF.append("'");
	   queQBFF.append("'"); 
	   wwBFF.append("'"); 
	   matchBFF.append("'"); 
	   missBFF.append("'"); 

       
       oriMsg.trim();
       LogUtil.debug("content:"+oriMsg, SKIP_Logger );
   	   //search db from interesting words

       String keyWordToSearch ="";
       // The tokenizer output is split on single spaces, and "br" tokens are skipped.
       String wordArray[] = IKProfess.IKWords(oriMsg, true).split(" ");
       String oneWordToSearch ="";
       
       
       // map words through Main.simpWordMap
       HashMap<String,String> realWordMap = new HashMap<String,String>();
       for( int i = 0; i < wordArray.length; i++ )
       {
       	   if( wordArray[i].equals("br") )
       		   continue;
       	   
       	   // A word found in `Main.simpWordMap` is replaced by its mapped word in both the search
       	   // string and `oriMsg`, and the mapped word is recorded in `realWordMap` for
       	   // `sortBotRet`. Example: with tokens "a b", where "a" maps to "A", the search string
       	   // becomes " A b", with a leading space.
       	   if( wordArray[i] != null && Main.simpWordMap.containsKey(wordArray[i]) )
       	   {
       		   String larger = Main.simpWordMap.get(wordArray[i]);
       		   keyWordToSearch = keyWordToSearch + " ";
       		   keyWordToSearch = keyWordToSearch + larger;
       		   oriMsg = oriMsg.replaceAll(wordArray[i], larger);
       		   realWordMap.put(larger, larger);
       	   }
       	   else
       	   {
              keyWordToSearch = keyWordToSearch + " ";
              keyWordToSearch = keyWordToSearch + wordArray[i];
       	   }
       }
                       		
       ATUtility.converterToSpell(keyWordToSearch);
       // `oneWordToSearch` is only logged.
       oneWordToSearch = ATUtility.getOneWordStr(ATUtility.replaceAllXMLKeyWords(keyWordToSearch), false);
       LogUtil.debug("oneKeyWord:"+oneWordToSearch , SKIP_Logger );

       // escaped copy of the key words for use inside SQL string literals
       String sqlKeyWords = keyWordToSearch.replace("\\", "\\\\").replace("'", "''");
      			        
       String strSQL = null;
 	     
 	   /// use fulltext search
 	   strSQL = "select ans,`desc`,ansId,quesQ,type, MATCH(quesQ) AGAINST ('"+sqlKeyWords+"') as ww,key2 " 
 	   	   +"FROM ZBotQAndAQ "
 		   +"where MATCH(quesQ) AGAINST ('"+sqlKeyWords+"') and MATCH(key2) AGAINST ('"+sqlKeyWords+"') limit 25";
                 
 	   ArrayList vec = null;
 	   vec = DAOTools.execSelectS( strSQL, "ZDesk");
 	   
 	  LogUtil.debug(strSQL, SKIP_Logger );
 	 
 	   String result = "";
 
 	   keyWordToSearch.split(" ");
 	   int matchNum = 0;
 	   
 	  // The wrapper opened here is closed after both passes, so XML output always has the header
 	  // and table tags even with no items.
 	  if(outType.equals("xml"))
		 {
 		   
		  	   result += "<?xml version=\"1.0\" encoding=\"utf-8\"?>";     
  			   result += "<datasets>";
		       result += "<table id=\"ZBotAns\">";
		    
		 }
		  
 	  // `ansSet` is shared by `sortBotRet` and both passes, so an answer text accepted once is
 	  // skipped in every later row.
 	  HashSet<String> ansSet = new HashSet<String>();
		
		 ArrayList tmpVec = ATUtility.sortBotRet(vec, realWordMap, ansSet );
		
		 // Set when text output would pass 1024 chars; it also suppresses the second pass.
		 boolean charOverLimited = false;
		 for( int i = 0; i < tmpVec.size(); i++ )
		 {
			 AnsData ansData = (AnsData) tmpVec.get(i);
			 
			  LogUtil.debug("sort ret: i:"+i+" "+ansData.matchCount+" "+ansData.misCount+ " desc:"+ ansData.desc, 
					   SKIP_Logger );
			 
			 if( ansData.ans == null || ansData.quesQ == null )
				 continue;
			 
			 if( ansSet.contains(ansData.ans) )
				 continue;
				 
			 // only positive scores, at most 5 answers
			 if( !( ansData.ww > 0.0 ) || matchNum >= 5 )
				 continue;
			 
			 matchNum++;
			 ansSet.add(ansData.ans);
			
        	if(outType.equals("xml"))
		 	 {  
				result += "<item ";
				result += "ans";
				result += "=";
				result += "\"";
				result += ansData.ans==null? "" : String.valueOf(ansData.ans);
				result += "\" ";
				result += "desc";
				result += "=";
				result += "\"";
				result += ansData.desc==null? "" : ansData.desc;
				result += "\" ";
				result += "ansId";
				result += "=";
				result += "\"";
				result += ansData.ansId==null? "" : ansData.ansId;
				result += "\" ";
				result += "quesQ";
				result += "=";
				result += "\"";
				result += ansData.quesQ==null? "" : ansData.quesQ;
				result += "\" ";
				result += "type";
				result += "=";
				result += "\"";
				// Only the first accepted answer overall is typed MAIN, so a second-pass answer
				// gets MAIN only when the first pass accepted none.
				result += ( matchNum == 1 )?  "MAIN" : ( ansData.type==null? "" : ansData.type);
				result += "\" ";
				result += "ww";
				result += "=";
				result += "\"";
				result += String.valueOf(ansData.ww)==null? "" : String.valueOf(ansData.ww);
				result += "\" ";
				result += " />";
		 	 }
			 else
			 {
				// The check leaves out the label and newline chars, so `result` can end a little
				// past 1024. Example: 900 + 80 + 50 = 1030 > 1024, so the loop stops and no
				// further answer is added.
				if( result.length() + ansData.desc.length() + ansData.ans.length() > 1024 )
				{
					charOverLimited = true;
					break;
				}
			 
			     result +=  "【问题】 " + ansData.desc;
			     result += "\n";
			     result += "【答】 " + String.valueOf(ansData.ans);
			     result += "\n";
				 
			 }
	      
			 
			 // Per-answer diagnostics are joined with "##". In this pass `key2` and `quesQ` are
			 // separated by "|||||".
			 queQBFF.append(ansData.key2);
			 queQBFF.append("|||||");
			 queQBFF.append(ansData.quesQ);
			 queQBFF.append("##");
			 queDescBFF.append(ansData.desc);
			 queDescBFF.append("##");
			 wwBFF.append(ansData.ww);
			 wwBFF.append("##");
			 matchBFF.append(ansData.matchCount);
			 matchBFF.append("##");
			 missBFF.append(ansData.misCount);
			 missBFF.append("##");
		 }
		 
			 
        LogUtil.debug(result, SKIP_Logger );
		// fewer than 5 answers: search on quesQ only
	   if( matchNum < 5 && !charOverLimited )
	   {
		   // use pure fulltext
		   strSQL = "select ans,`desc`,ansId,quesQ,type, MATCH(quesQ) AGAINST ('"+sqlKeyWords+"')  as ww,key2 " 
	 		        +"FROM ZBotQAndAQ "
		            +"where MATCH(quesQ) AGAINST ('"+sqlKeyWords+"') limit 25";
		  
		   vec = DAOTools.execSelectS( strSQL, "ZDesk");
		
       LogUtil.debug(strSQL, SKIP_Logger );
		 tmpVec = ATUtility.sortBotRet(vec, realWordMap, ansSet );
		 for( int i = 0; i < tmpVec.size(); i++ )
		 {
			 AnsData ansData = (AnsData) tmpVec.get(i);
			 
			  LogUtil.debug("sort ret: i:"+i+" "+ansData.matchCount+" "+ansData.misCount+ " desc:"+ ansData.desc, 
					   SKIP_Logger );
			 
			 if( ansData.ans == null || ansData.quesQ == null )
				 continue;
			 
			 if( ansSet.contains(ansData.ans) )
				 continue;
				 
			 if( !( ansData.ww > 0.0 ) || matchNum >= 5 )
				 continue;
			
			matchNum++;
			ansSet.add(ansData.ans);
			
        	if(outType.equals("xml"))
		 	 {  
				result += "<item ";
				result += "ans";
				result += "=";
				result += "\"";
				result += ansData.ans==null? "" : String.valueOf(ansData.ans);
				result += "\" ";
				result += "desc";
				result += "=";
				result += "\"";
				result += ansData.desc==null? "" : ansData.desc;
				result += "\" ";
				result += "ansId";
				result += "=";
				result += "\"";
				result += ansData.ansId==null? "" : ansData.ansId;
				result += "\" ";
				result += "quesQ";
				result += "=";
				result += "\"";
				result += ansData.quesQ==null? "" : ansData.quesQ;
				result += "\" ";
				result += "type";
				result += "=";
				result += "\"";
				result += ( matchNum == 1 )?  "MAIN" : ( ansData.type==null? "" : ansData.type);
				result += "\" ";
				result += "ww";
				result += "=";
				result += "\"";
				result += String.valueOf(ansData.ww)==null? "" : String.valueOf(ansData.ww);
				result += "\" ";
				result += " />";
		 	 }
			 else
			 {
				// over one line limit
				if( result.length() + ansData.desc.length() + ansData.ans.length() > 1024 )
				{
					charOverLimited = true;
					break;
				}
			 
			     result +=  "【问题】 " + ansData.desc;
			     result += "\n";
			     result += "【答】 " + String.valueOf(ansData.ans);
			     result += "\n";
				 
			 }
	      
			 
			
			 // Unlike the first pass, this pass records only `quesQ`, without `key2`.
			 queQBFF.append(ansData.quesQ);
			 queQBFF.append("##");
			 queDescBFF.append(ansData.desc);
			 queDescBFF.append("##");
			 wwBFF.append(ansData.ww);
			 wwBFF.append("##");
			 matchBFF.append(ansData.matchCount);
			 matchBFF.append("##");
			 missBFF.append(ansData.misCount);
			 missBFF.append("##");
		 }
		 
	   }

	   // Text mode returns an empty string when no row is accepted, and `doPost` turns that into
	   // the fallback reply.
	   if(outType.equals("xml"))
		 {
		       result += "</table>";
	           result += "</datasets>";
	     
		 }
		  
		
	   return result;
   }
  	
   // xml parser lib with xstream
	private WeChatTextMessage getWeChatTextMessage( String postStr ) {
		// refuse DTDs so no external entities get resolved
		if( postStr.toUpperCase().contains("<!DOCTYPE") )
			throw new IllegalArgumentException("DOCTYPE not allowed");
		// `NoTypePermission.NONE` first denies all types. Only null, primitives,
		// `WeChatTextMessage` and `String` are then allowed, so any other type makes `fromXML`
		// throw, and `doPost` catches it.
		XStream xstream = new XStream(new DomDriver()); 
	    xstream.addPermission(NoTypePermission.NONE);
	    xstream.addPermission(NullPermission.NULL);
	    xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
	    xstream.allowTypes(new Class[] { WeChatTextMessage.class, String.class });
	    // image, voice and event messages carry other elements and no Content
	    xstream.ignoreUnknownElements();
	    // The `xml` root element maps to `WeChatTextMessage`, and each capitalised element maps to
	    // its lower-camel field.
	    xstream.alias("xml", WeChatTextMessage.class);
	    xstream.aliasField("ToUserName", WeChatTextMessage.class, "toUserName");
	    xstream.aliasField("FromUserName", WeChatTextMessage.class, "fromUserName");
	    xstream.aliasField("CreateTime", WeChatTextMessage.class, "createTime");
	    xstream.aliasField("MsgType", WeChatTextMessage.class, "messageType");
	    xstream.aliasField("Content", WeChatTextMessage.class, "content");
	    xstream.aliasField("MsgId", WeChatTextMessage.class, "msgId");
	    // Malformed XML also throws here, and `doPost` handles it the same way.
	    WeChatTextMessage weChatTextMessage = (WeChatTextMessage)xstream.fromXML(postStr);
	    return weChatTextMessage;
	}
	
	private String getReplyTextMessage( String result, String toUserName ) {
	    WeChatReplyTextMessage weChatReplyTextMessage = new WeChatReplyTextMessage();
	    weChatReplyTextMessage.messageType = "text";
	    weChatReplyTextMessage.funcFlag="0"; 
	    // `CreateTime` is the current epoch time in milliseconds, as a string.
	    weChatReplyTextMessage.createTime = new Long(new Date().getTime()).toString();
	    // The text is passed through `replaceAllXMLKeyWords2` before serialization.
	    weChatReplyTextMessage.content = ATUtility.replaceAllXMLKeyWords2(result);
	    weChatReplyTextMessage.toUserName = toUserName;
	    weChatReplyTextMessage.fromUserName = "demoAccount";
	    // No type permissions are set here, because this instance only serializes.
	    XStream xstream = new XStream(new DomDriver()); 
	    xstream.alias("xml", WeChatReplyTextMessage.class);
	    xstream.aliasField("ToUserName", WeChatReplyTextMessage.class, "toUserName");
	    xstream.aliasField("FromUserName", WeChatReplyTextMessage.class, "fromUserName");
	    xstream.aliasField("CreateTime", WeChatReplyTextMessage.class, "createTime");
	    xstream.aliasField("MsgType", WeChatReplyTextMessage.class, "messageType");
	    xstream.aliasField("Content", WeChatReplyTextMessage.class, "content");
	    xstream.aliasField("FuncFlag", WeChatReplyTextMessage.class, "funcFlag");
	    // The output has an `xml` root with `ToUserName`, `FromUserName`, `CreateTime`, `MsgType`,
	    // `Content` and `FuncFlag` elements.
	    String postString = xstream.toXML(weChatReplyTextMessage);
	    return postString;
	}


}
