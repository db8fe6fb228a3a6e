/*
 * Runs OpenOfficTest.main and loopDir with standard output captured by MainOutput, and checks the
 * printed lines. The second test builds a temporary tree of empty office files with one
 * subdirectory. It checks that a .docx with an .html beside it is reported as existing, and that
 * the walk still reaches b and sub/c after conversions fail.
 */
package com.pelvelio.tools;

import static org.junit.Assert.assertTrue;

import com.pelvelio.servlet.MainOutput;

import java.io.File;

import org.junit.Test;

public class OpenOfficTestMainTest {

	@Test
	public void decodedTextKeepsItsEncodingThroughTheCharsetChecks() throws Exception {
		String out = MainOutput.of(() -> OpenOfficTest.main(new String[0]));
		assertTrue(out, out.contains(" 22 GB2312  toGBK  GB2312\n") && out.contains(" 33 UTF-8  toUTF UTF-8\n")
				&& out.contains(" 77 UTF-8  toGBK UTF-8\n"));
	}

	@Test
	public void loopDirKeepsAnExistingPageAndGoesOnAfterAFailedConversion() throws Exception {
		final File dir = File.createTempFile("ooo", "");
		// The temp file is deleted so its unique name becomes the directory, and sub.mkdirs
		// creates both levels.
		dir.delete();
		File sub = new File(dir, "sub");
		sub.mkdirs();
		new File(dir, "a.docx").createNewFile();
		new File(dir, "a.html").createNewFile();
		new File(dir, "b.doc").createNewFile();
		new File(sub, "c.docx").createNewFile();
		// no office here: each conversion fails
		String out = MainOutput.of(() -> OpenOfficTest.loopDir(dir.getPath()));
		// The tree is removed before the assertion, so a failing check leaves nothing behind.
		ImportToolsTest.delete(dir);
		assertTrue(out, out.contains("检索到文件a\n文件已存在") && out.contains("正在转换文件：b") && out.contains("正在转换文件：c"));
	}
}
