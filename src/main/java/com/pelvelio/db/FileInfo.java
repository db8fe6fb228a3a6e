package com.pelvelio.db;

import com.pelvelio.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Transcript buffer of one chat: lines are kept until maxMsgLine of them are pending (or the chat
 * ends) and are then appended, GBK-encoded, to fileDir + fileName.
 */
public class FileInfo {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	public int maxMsgLine;
	public String fileDir;
	public String fileName;

	private List<String> lines = new ArrayList<String>();

	public FileInfo() {
	}

	public synchronized void appendMsg(String msg) {
		lines.add(msg);
	}

	/**
	 * Writes the pending lines when maxMsgLine of them are waiting, or always when end is true.
	 */
	public synchronized void toFile(boolean end) throws IOException {
		if (lines.isEmpty() || (!end && lines.size() < maxMsgLine)) {
			return;
		}
		File dir = new File(fileDir);
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("cannot create " + fileDir);
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			sb.append(lines.get(i));
			sb.append("\r\n");
		}
		FileOutputStream out = new FileOutputStream(new File(dir, fileName), true);
		try {
			out.write(sb.toString().getBytes("GBK"));
		} finally {
			out.close();
		}
		LogUtil.debug("FileInfo.toFile " + lines.size() + " lines to " + fileDir + fileName, SKIP_Logger);
		lines.clear();
	}
}
