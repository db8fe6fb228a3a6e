/*
 * Small utilities: main runs a fixed encode and decode through CopyOfCryptoTools2, then, when
 * given an argument, loads a properties file from a fixed path and prints that argument's encoded
 * form. The static helpers stand alone. desKey checks a key against a fixed literal, execCmd2 runs
 * a command and returns its merged output, and writeToFileEnd2 writes bytes at a file offset
 * through a memory map.
 */
package com.pelvelio.tools;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Properties;

public class RunCmd {

	public static void main(String[] args) {
		try
		{
			CopyOfCryptoTools2 cc = new CopyOfCryptoTools2();
			
			String x = cc.encode("CHANGE_ME_PASSWORD");
			System.out.println("encode:" + x);
			
			String xx3 = cc.decode("ILZp+y5YhOrvg34ifrqm2g==");
			
			System.out.println(" " + xx3);
		
			if(args == null || args.length == 0){
				System.out.println("license sucess");
				return;
			}

			CopyOfCryptoTools2 cto = new CopyOfCryptoTools2();
			
			String password = null;
			if(args[0] != null){
				BufferedInputStream bis = null;
				// The file is opened from a fixed absolute path before anything is encoded; if it
				// cannot be opened, the catch prints the stack trace and no result is printed.
				bis = new BufferedInputStream(
						new FileInputStream("/mnt/zdesk.properties"));
				Properties property = new Properties();
				property.load(bis);
				password = args[0];
				String result = cto.encode(password);
				
				property.load(bis);
				
				if("true".equals(property.getProperty("isPasswordCncrypt"))){
				}
				
				System.out.println("密文:" + result);
				return;
			}
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Returns true only when key equals the fixed literal exactly; a null key gives false.
	 */
	public static boolean desKey(String key)throws Exception{
		boolean returnLisence = false;
		CryptoTools2 cto = new CryptoTools2();
		if(key!=null){
			cto.encode(key);
			if(key.equals("LICENSE_KEY_PLACEHOLDER")){
				returnLisence = true;
			}
		}
		return returnLisence;
	}


	/**
	 * Runs the command and returns what it wrote to its output and error streams.
	 */
	public  static String  execCmd2(String cmd) throws Exception{
		
		StringBuffer retString = new StringBuffer();
		Process process = null;
		int result = -1;
		InputStream in = null;
		InputStreamReader inReader = null;
		BufferedReader reader = null;
		String line = null;
		// No shell is involved: the command is split on runs of whitespace, so "ls  -l /tmp" runs
		// ls with -l and /tmp, and quotes or pipes reach the program as literal text.
		try{
			// The error stream is merged into the output, which is read to its end before waitFor;
			// the exit code does not affect the returned text.
			process = new ProcessBuilder(cmd.trim().split("\\s+")).redirectErrorStream(true).start();
			in = process.getInputStream();
			inReader = new InputStreamReader(in);
			reader = new BufferedReader(inReader);
			while((line = reader.readLine()) != null ){
				retString.append( line + "\n");
			}
			
			result = process.waitFor();
			
			if(result == 0){
			}
		}
		finally{
			
			try{
				if(process != null){
					process.destroy();
					process = null;
				}
				if(reader != null){
					reader.close();
					reader = null;
					inReader.close();
					inReader = null;
					in.close();
					in = null;
				}
			}
			finally{
				
			}
			
		}
		return retString.toString();
		
	}
	
	
	public static int writeToFileEnd2(String file_name ,byte[] data,int position) throws Exception {
		
		File file = new File(file_name);
		
		RandomAccessFile f = new RandomAccessFile(file, "rw");
		FileChannel channel = f.getChannel();
		MappedByteBuffer byteBuffer = channel.map(FileChannel.MapMode.READ_WRITE,position, data.length);
		// Returns the offset just past the written bytes, e.g. position 100 with 20 bytes returns
		// 120; a READ_WRITE map past the end grows the file to that size.
		position += data.length;
		byteBuffer.put(data);
		channel.close();
		f.close();
		return position;
	}

}
