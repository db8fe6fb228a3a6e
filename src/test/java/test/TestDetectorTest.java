package test;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class TestDetectorTest {

	@Test
	public void twoGbkCharactersAreTooFewToDetect() throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			TestDetector.main(new String[0]);
		} finally {
			System.setOut(old);
		}
		assertEquals("No encoding detected.", buf.toString("UTF-8").trim());
	}
}
