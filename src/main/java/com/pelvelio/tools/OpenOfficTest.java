/*
 * Converts Word documents to HTML through a running OpenOffice instance, and holds a few encoding
 * experiments. loopDir walks a directory tree depth-first and hands each .doc or .docx file to
 * readdoc2. readdoc2 skips a file when an HTML file with the same base name already exists, and
 * otherwise calls Dump. readdoc does the same for one flat folder, but it matches only a .doc
 * suffix and writes to a separate output folder. Dump bootstraps the office connection, loads the
 * document hidden and stores it with the HTML writer filter. loopDir2 post-processes converted
 * HTML, and main compares getEncodingxx results on strings that were re-encoded in different ways.
 */
package com.pelvelio.tools;

import com.sun.star.beans.Property;
import com.sun.star.beans.PropertyValue;
import com.sun.star.beans.XPropertySet;
import com.sun.star.frame.XComponentLoader;
import com.sun.star.frame.XStorable;
import com.sun.star.lang.XComponent;
import com.sun.star.lang.XMultiComponentFactory;
import com.sun.star.text.XTextDocument;
import com.sun.star.uno.UnoRuntime;
import com.sun.star.uno.XComponentContext;
import com.sun.star.util.XCloseable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import ooo.connector.BootstrapSocketConnector;

public class OpenOfficTest {

	/**
	 * Scans only the direct children of path. A file counts when its last three characters are
	 * "doc", so "report.doc" gives base name "report", while "report.docx" ends in "ocx" and is
	 * passed over. hpath is prefixed as it stands, so it needs its own trailing separator.
	 */
	public static void readdoc(String path,String hpath){
		File folder=new File(path);
		
		File[] listOfFiles=folder.listFiles();
		String baseName="";
		for(int i=0;i<listOfFiles.length;i++){
			if(listOfFiles[i].isFile()){
				String filename=listOfFiles[i].getName();
				String type="";//文件类型
				type = filename.substring(filename.length()-3, filename.length());
				if(type.equals("doc")){
					System.out.println("当前正在检索....");
					System.out.println(path);
					// Drops four characters, the dot and the suffix, which matches the
					// three-character test above.
					baseName = filename.substring(0,filename.length()-4);//名称  
					System.out.println("检索到文件"+baseName);
					try{
						String htmlPath=hpath+baseName+".html";
						File file = new File(htmlPath);  //构造函数的参数是目标文件路径
						   // An existing target blocks conversion, so rerunning the batch converts
						   // only the files that have no HTML yet.
						   if  (!file.exists())     
						  {  
						      //文件不存在，开始创建
							   System.err.println("目标路径无同名文件，开始转换");
							   System.out.print("正在转换文件："+baseName);
								// The source folder and the base name are passed separately, and
								// Dump rebuilds the full source path itself.
								Dump(path,baseName,hpath);
						  }  else  {   
						       System.out.print("文件已存在，放弃创建，请处理存在文件后再运行...\n");
						  } 
					}catch(Exception e){
						e.printStackTrace();
					}
	
				}
			}
		}
	}
	
	/**
	 * Takes one file path, not a folder. The extension is whatever follows the last dot, or the
	 * whole name if there is no dot, and both "doc" and "docx" are accepted. The HTML is written
	 * in the file's parent directory, while the existence check uses hpath, which loopDir passes
	 * as that same directory.
	 */
	public static void readdoc2(String path,String hpath){
		System.out.println("readdoc2 begin");
		File folder = new File(path);
		
		if (folder.isFile()){
			String extension="";
			String filename=folder.getName();
			extension=filename.substring(filename.lastIndexOf(".")+1,filename.length());
			if(extension.equals("docx") || extension.equals("doc")){
				System.out.println("当前正在检索....");
				System.out.println(path);
				// Removes the extension plus its dot: "notes.docx" has length 10, and 10 minus 4
				// minus 1 leaves "notes".
				String baseName = filename.substring(0,filename.length()-extension.length()-1);//名称  
				System.out.println("检索到文件"+baseName);
				try{
					String htmlPath=hpath+baseName+".html";
					File file = new File(htmlPath);  //构造函数的参数是目标文件路径
					   if  (!file.exists())     
					  {  
					      //文件不存在，开始创建
						   System.err.println("目标路径无同名文件，开始转换");
						   System.out.print("正在转换文件："+baseName);
							// Dump tries baseName.doc before baseName.docx, so when both exist in
							// a folder the .doc one is converted, whichever file started the call.
							Dump(folder.getParent()+File.separator,baseName,folder.getParent()+File.separator);
					  }  else  {   
					       System.out.print("文件已存在，放弃创建，请处理存在文件后再运行...\n");
					  } 
				}catch(Exception e){
					e.printStackTrace();
				}

			}
		}
	}
	
	/**
	 * Opens a new office connection on every call, loads the source hidden and saves it as HTML.
	 * An exception is printed and the batch goes on with the next file.
	 */
	public static void Dump(String path,String filename,String hpath)
	{
		XComponent xComponent=null;
		
		 try {

	            // get the remote office component context
	            XComponentContext xContext = BootstrapSocketConnector.bootstrap(
	                                            "I:/Program Files/OpenOffice.org 3/program/");

	            System.out.println("Connected to a running office ...");
	            
	            // The Desktop service loads documents, and they are opened through its
	            // XComponentLoader interface.
	            Object desktop2 = xContext.getServiceManager().createInstanceWithContext(
	                    "com.sun.star.frame.Desktop", xContext);

	            XComponentLoader xComponentLoader = (XComponentLoader)
	                    UnoRuntime.queryInterface(XComponentLoader.class, desktop2);
	            
	          //在相应的 URL 打开文档
	            System.out.println(""+path+filename+".doc");
	            // The source is found from its base name alone: with path "C:/d/" and name "a",
	            // "C:/d/a.doc" is tried first and "C:/d/a.docx" is the fallback.
	            File inputFile = new File(path+filename+".doc");
	            if(inputFile.exists()!=true)
	            	inputFile = new File(path+filename+".docx");
	            StringBuffer sourceURL=new StringBuffer("file:///");//源文档地址
	            sourceURL.append(inputFile.getCanonicalPath().replace('\\','/'));
	            
	            //准备输出文档
	            File file = new File(hpath+filename+".html");
	            System.out.print(hpath+" "+filename);
	            StringBuffer targetURL=new StringBuffer("file:///");//输出文档地址
	           // The target URL is built the same way and ends in .html inside the hpath folder.
	           targetURL.append(file.getCanonicalPath().replace('\\','/'));
            
	            // Hidden to avoid screen flashing
	            PropertyValue[] loadProps = new PropertyValue[1];

	            loadProps[0] = new PropertyValue();

	            loadProps[0].Name = "Hidden";

	            loadProps[0].Value = new Boolean(true);
	            
	            // The "_blank" target with search flags 0 opens the document in a new frame.
	            xComponent = xComponentLoader.loadComponentFromURL(
		            		sourceURL.toString() , "_blank", 0, loadProps);

	            // to store the document
	            XStorable xStore = (XStorable)UnoRuntime.queryInterface(
	                                    XStorable.class, xComponent);
	            // This message prints before storeAsURL runs, so it appears even when the save
	            // then fails.
	            System.out.println("\nDocument \"" + sourceURL.toString() +
	                    "\" saved under \"" + targetURL.toString() + "\"\n");
	            // to store the document under the new URL as HTML
	            PropertyValue[] storeProps = new PropertyValue[2];
	            storeProps[0] = new PropertyValue();
	            // Overwrite lets storeAsURL replace an HTML file that already exists at the target
	            // URL.
	            storeProps[0].Name = "Overwrite";
	          storeProps[0].Value = new Boolean(true);
	            storeProps[1] = new PropertyValue();
	            storeProps[1].Name = "FilterName";
	            // This filter name selects Writer's HTML export in place of the document's own
	            // format.
	            storeProps[1].Value = "HTML (StarWriter)";
	            xStore.storeAsURL(targetURL.toString(), storeProps);
	            //关闭文档
	            XCloseable closeable = (XCloseable)UnoRuntime.queryInterface(XCloseable.class, xComponent);
	            // Closing the document
	            if(closeable!=null){
	            	// Closing through XCloseable comes first; a component without that interface
	            	// is disposed in the else branch instead.
	            	closeable.close(false);
	            } else {
	                XComponent xCompToDispose = (XComponent)UnoRuntime.queryInterface(XComponent.class, xComponent);

	                xCompToDispose.dispose();
	            }
	            System.out.println("document closed!");
	        } catch (Exception ex) {
	            // Any failure, from bootstrap to close, is printed here and the method returns
	            // normally, so exceptions do not reach the batch loops.
	            ex.printStackTrace(System.err);
	        }
		
	}
	
	/**
	 * Connects, then opens one fixed file URL with no load properties, so the document is not
	 * hidden. It prints the text object and then the name of every property the document exposes.
	 */
	public static void parseDoc(String args)
	{
		 try {

	            //
	            // get the remote office component context
	            //
	            XComponentContext xContext = BootstrapSocketConnector.bootstrap(
	                                            "I:/Program Files/OpenOffice.org 3/program/");

	            System.out.println("Connected to a running office ...");

	            XMultiComponentFactory xMCF = xContext.getServiceManager();

	            //
	            // 在相应的 URL 打开文档
	            //
	            String url;
	                url = "file:///C:/docDir/101229.doc";
	            Object desktop = xMCF.createInstanceWithContext(
	                    "com.sun.star.frame.Desktop", xContext);

	            XComponentLoader xComponentLoader = (XComponentLoader)
	                    UnoRuntime.queryInterface(XComponentLoader.class, desktop);

	          XComponent xComponent = xComponentLoader.loadComponentFromURL(
	                                           url , "_blank", 0, new PropertyValue[0]);
	         
	         XTextDocument xTextDocument = (XTextDocument)
	                     UnoRuntime.queryInterface(XTextDocument.class, xComponent);

	     System.out.print(xTextDocument.getText());
	           
	          XPropertySet xPropertySet
	                        = (XPropertySet) UnoRuntime.queryInterface(XPropertySet.class, xTextDocument);
	            // The property names come from the document's property set info and are printed
	            // one per line.
	            Property [] myIntrospection = xPropertySet.getPropertySetInfo().getProperties ();
	            for (int j = 0; j < myIntrospection.length; j++)
	               System.out.println(myIntrospection[j].Name);
	        } catch (Exception ex) {
	            ex.printStackTrace(System.err);
	            // Unlike Dump, a failure here ends the whole JVM with status 1.
	            System.exit(1);
	        }
		
	}
	
	/**
	 * Recursive depth-first walk. Subdirectories are entered as listFiles returns them, and each
	 * .doc or .docx file goes to readdoc2 with its full path and its own directory, so every HTML
	 * file lands next to its source.
	 */
	public static void loopDir(String path)
	{

		File folder=new File(path);
		
		File[] listOfFiles=folder.listFiles();
		String extension="";
		for(int i=0;i<listOfFiles.length;i++){
			System.out.println(""+listOfFiles[i].getName());
			if(listOfFiles[i].isFile()){				
				String filename=listOfFiles[i].getName();
				// Directory path with a trailing separator, which readdoc2 receives as hpath.
				String file_url = listOfFiles[i].getParent()+File.separator;
				extension=filename.substring(filename.lastIndexOf(".")+1,filename.length());
				System.out.println(""+extension+" "+ extension.equals("docx"));
				// The comparison is case-sensitive, so a name ending in "DOC" is not converted.
				if(extension.equals("docx") || extension.equals("doc")){
					readdoc2(file_url+filename,file_url);
				}
			}else if(listOfFiles[i].isDirectory()){
				loopDir(listOfFiles[i].getPath());
			}
		}
	}
	
	/**
	 * Recursively post-processes converted HTML. Each .html or .htm file is read as GBK, has
	 * "float: left" removed from one SPAN element's inline style, and is written to a sibling
	 * whose name gets ".cvs" appended, so "a.html" gives "a.html.cvs". Those outputs end in "cvs",
	 * so a later run does not take them as input, and the source HTML is left as it was.
	 */
	public static void loopDir2(String path) throws Exception
	{

		File folder=new File(path);
		
		File[] listOfFiles=folder.listFiles();
		String extension="";
		for(int i=0;i<listOfFiles.length;i++){
			System.out.println(""+listOfFiles[i].getName());
			if(listOfFiles[i].isFile()){				
				String filename=listOfFiles[i].getName();
				String file_url = listOfFiles[i].getParent()+File.separator;
				extension=filename.substring(filename.lastIndexOf(".")+1,filename.length());
				System.out.println(""+extension+" ");
				if(extension.equals("html") ||  extension.equals("htm")){
					String str2 = readFile(file_url+filename);
					// The pattern holds no regex metacharacters, so replaceAll matches it
					// literally and drops only the float part of the style attribute.
					str2 = str2.replaceAll("<SPAN ID=\"框1\" DIR=\"LTR\" STYLE=\"float: left", "<SPAN ID=\"框1\" DIR=\"LTR\" STYLE=\"");
					// encoded in the GBK that readFile decoded with
					Utility.writeToFileEnd2(file_url+filename+".cvs", str2.getBytes("gbk"),0);
				}
			}else if(listOfFiles[i].isDirectory()){
				loopDir2(listOfFiles[i].getPath());
			}
		}
	}
	
	/**
	 * Decodes the file as GBK and joins its lines with no separator, because readLine strips line
	 * breaks: "a\nb" becomes "ab". An IOException is printed, and whatever was read so far is
	 * returned, which is an empty string if the open failed.
	 */
	private static String readFile(String fileUrl)
	{
		StringBuffer sb = new StringBuffer();
		
		try
		{
			BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileUrl), "gbk"));
	
			String line = "";
			while(null!=(line = br.readLine()))
			{
				sb.append(line);
			}
			br.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

		return sb.toString();
	}
	
	  /**
     * 判断字符串编码格式
     */
    public static String getEncodingxx(String str){
        // Returns the first charset, in the order GB2312, ISO-8859-1, UTF-8, GBK, that encodes and
        // decodes str back to an equal string, or "" when none does. The result names a charset
        // that can hold the text, not the one it came from: "abc" and "中文" both give "GB2312".
        String encoder = "GB2312";
        try{
            // getBytes replaces characters the charset lacks, so the decoded copy differs and the
            // next charset is tried; the catch covers unsupported charset names.
            if(str.equals(new String(str.getBytes(encoder), encoder))) return encoder;
        }catch(Exception e){}
        encoder = "ISO-8859-1";
        try{
            if(str.equals(new String(str.getBytes(encoder), encoder))) return encoder;
        }catch(Exception e){}
        // UTF-8 can represent any string without unpaired surrogates, so most strings stop here at
        // the latest.
        encoder = "UTF-8";
        try{
            if(str.equals(new String(str.getBytes(encoder), encoder))) return encoder;
        }catch(Exception e){}
        encoder = "GBK";
        try{
            if(str.equals(new String(str.getBytes(encoder), encoder))) return encoder;
        }catch(Exception e){}
        return "";
    }

	
	/**
	 * Encoding experiment on "中文". Each variant comes from encoding with one charset and decoding
	 * with another, and getEncodingxx is printed for it before and after the ATUtility
	 * conversions. The numeric labels only tag the output lines.
	 */
	public static void main(String[] args) throws Exception {
		
		String original = "中文";
		System.out.println(" 1 "+getEncodingxx(original));
		// new String(bytes) without a charset uses the platform default, so this and the other
		// one-argument constructions give results that depend on the machine.
		String gbkStr =new String(original.getBytes("gbk"));
		System.out.println(" 22 "+getEncodingxx(gbkStr)+"  toGBK  "+getEncodingxx(ATUtility.changeStrEncoding(gbkStr,"GBK")));  
		System.out.println(" 22 "+getEncodingxx(gbkStr)+"  toUTF "+getEncodingxx(ATUtility.changeStrEncoding(gbkStr,"UTF8"))); 
	
		// UTF-8 bytes decoded as GBK give a different string, and most of the later variants start
		// from it.
		String mixed = new String(original.getBytes("UTF-8"),"gbk");
		
		System.out.println(" 3 "+getEncodingxx(mixed));
	
		System.out.println(" 33 "+getEncodingxx(mixed)+"  toUTF "+getEncodingxx(ATUtility.changeStrEncoding(mixed,"UTF8")));  


		System.out.println(" 33 "+getEncodingxx(mixed)+"  toGBK "+getEncodingxx(ATUtility.changeStrEncoding(mixed,"GBK"))); 

		String mixedGbk = new String(mixed.getBytes("gbk"));
		
		System.out.println(" 4 "+getEncodingxx(mixedGbk));
		
		System.out.println(" 44 "+getEncodingxx(mixedGbk)+"  toUTF "+getEncodingxx(ATUtility.changeStrEncoding(mixedGbk,"UTF8")));  
		System.out.println(" 44 "+getEncodingxx(mixedGbk)+"  toGBK "+getEncodingxx(ATUtility.changeStrEncoding(mixedGbk,"GBK")));
		
				
		String mixedUtf = new String(mixed.getBytes("UTF-8"));
		
		System.out.println(" 41 "+getEncodingxx(mixedUtf));
		
		
		String mixedGbkAsUtf = new String(mixed.getBytes("gbk"),"UTF-8");
	
		String mixedUtfAsGbk = new String(mixed.getBytes("UTF-8"),"gbk");

		String mixedUtfCopy = new String(mixed.getBytes("UTF-8"));
	
		
	System.out.println(" 77 "+getEncodingxx(mixedUtfCopy)+"  toUTF "+getEncodingxx(ATUtility.changeStrEncoding(mixedUtfCopy,"UTF8")));  
	System.out.println(" 77 "+getEncodingxx(mixedUtfCopy)+"  toGBK "+getEncodingxx(ATUtility.changeStrEncoding(mixedUtfCopy,"GBK"))); 
	
System.out.println(" 77 "+getEncodingxx(mixedUtfCopy)+"  toGBK "+getEncodingxx(ATUtility.TranEncodeTOGB(mixedUtfCopy))); 
		
		
		String mixedAsUtf = new String(mixed.getBytes(),"UTF-8");

		System.out.println(" 88 "+getEncodingxx(mixedAsUtf)+"  toUTF "+getEncodingxx(ATUtility.changeStrEncoding(mixedAsUtf,"UTF8")));  
		System.out.println(" 88 "+getEncodingxx(mixedAsUtf)+"  toGBK "+getEncodingxx(ATUtility.changeStrEncoding(mixedAsUtf,"GBK"))); 
	

		// Characters of mixed that ISO-8859-1 lacks become '?' in getBytes, so this variant loses
		// the text.
		String mixedIso = new String(mixed.getBytes("ISO-8859-1"));
	

	System.out.println(" 99 "+getEncodingxx(mixedIso)+"  toUTF "+getEncodingxx(ATUtility.changeStrEncoding(mixedIso,"UTF8")));  
	System.out.println(" 99 "+getEncodingxx(mixedIso)+"  toGBK "+getEncodingxx(ATUtility.changeStrEncoding(mixedIso,"GBK"))); 

System.out.println(" 99 "+getEncodingxx(mixedIso)+"  toGBK "+getEncodingxx(ATUtility.TranEncodeTOGB(mixedIso))); 

	
	// The ATUtility result is treated as UTF-8 bytes and decoded that way.
	byte[] mixedIsoUtfBytes = ATUtility.gbk2utf8(mixedIso);
String mixedIsoUtf = new String(mixedIsoUtfBytes,"UTF-8");

System.out.println(" 99 "+getEncodingxx(mixedIsoUtf)+" "+mixedIsoUtf+" "+ATUtility.changeStrEncoding(mixedIsoUtf,"UTF-8")); 
    
		// The variants built earlier are reported here, one line each.
		System.out.println(" 5 "+getEncodingxx(mixedGbkAsUtf));
		System.out.println(" 6 "+getEncodingxx(mixedUtfAsGbk));
		System.out.println(" 7 "+getEncodingxx(mixedUtfCopy));
		System.out.println(" 8 "+getEncodingxx(mixedAsUtf));
	}

}
