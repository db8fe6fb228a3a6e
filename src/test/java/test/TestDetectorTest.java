/*
 * Expects TestDetector.main to print only the no-detection message; the trailing newline is
 * trimmed.
 */
package test;

import static org.junit.Assert.assertEquals;

import com.pelvelio.servlet.MainOutput;

import org.junit.Test;

public class TestDetectorTest {

	@Test
	public void twoGbkCharactersAreTooFewToDetect() throws Exception {
		assertEquals("No encoding detected.", MainOutput.of(() -> TestDetector.main(new String[0])).trim());
	}
}
