/*
 * Passes the bytes of a short Chinese string to a juniversalchardet UniversalDetector and closes
 * the input. It then prints the guessed charset, or a notice when there is none.
 */
package test;

import java.io.IOException;

import org.mozilla.universalchardet.UniversalDetector;

public class TestDetector {
    public static void main(String[] args) throws IOException{
         
        UniversalDetector detector = new UniversalDetector(null);
 
        String test = "你好";
        // getBytes() without a charset uses the JVM default encoding, so the detector's guess
        // depends on that default.
        detector.handleData(test.getBytes(), 0, test.getBytes().length);
        detector.dataEnd();
        String encoding = detector.getDetectedCharset();
        if (encoding != null) {
            System.out.println("Detected encoding = " + encoding);
        } else {
            System.out.println("No encoding detected.");
        }
 
        // reset the char detector
        detector.reset();
    }
}
