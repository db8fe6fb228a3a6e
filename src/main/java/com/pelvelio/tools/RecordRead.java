/*
 * Fetches one recorded HTML page over HTTP from the host named by the recordDataServer property in
 * ConfInfo.pBase, decodes it as GBK and prints it. Lines are joined without separators. On any
 * failure the URL and stack trace are printed, and then whatever text arrived.
 */
package com.pelvelio.tools;

import com.pelvelio.db.ConfInfo;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class RecordRead {

	public static void main(String[] args) {
		
		String fileUrl="http://" + ConfInfo.pBase.getProperty("recordDataServer") + "/ZIM/record_data/20120707/203.0.113.14_510_1341646318868_50030_20120707153158.html";
		System.out.println("fileUrl="+fileUrl);
		String charset="GBK";
		String line = "";
		String text= "";
		try
		{
			
			HttpURLConnection uc = (HttpURLConnection)(new URL(fileUrl)).openConnection();
			uc.connect();

			InputStream in = uc.getInputStream();
			InputStreamReader isr = new InputStreamReader(in,charset);
			BufferedReader br = new BufferedReader(isr);
			
			
			while (null!=(line = br.readLine()))
			{
				text += line;
			}
		
			
		}catch(Exception e)
		{
			System.out.println(fileUrl);
			e.printStackTrace();
		}
		
		System.out.println("text==="+text);
		
	}

}
