/*
 * Checks that a LongPollTest subscriber thread ends by itself, with its flag cleared, when
 * msgCount is 2 and messages keep arriving from a local push server; the shared ATConf and
 * LongPollTest settings are restored afterward.
 */
package zentaVel;

import static org.junit.Assert.assertFalse;

import com.qp.push.PushConnectionJavaWebSocketTest2Test;
import com.qp.tools.ATConf;

import org.junit.Test;

public class LongPollTestTest {

	@Test
	public void subscriberStopsAfterMsgCountMessages() throws Exception {
		int port = PushConnectionJavaWebSocketTest2Test.startPush();
		String oldDomain = ATConf.domain;
		int oldCount = ATConf.msgCount;
		ATConf.domain = "127.0.0.1:" + port;
		ATConf.msgCount = 2;
		LongPollTest.hasInit = true;
		LongPollTest sub = new LongPollTest("lp1", "lp2");
		Thread t = new Thread(sub);
		t.setDaemon(true);
		t.start();
		try {
			// the subscriber hears only what is published after its first poll
			for (int i = 0; i < 40 && t.isAlive(); i++) {
				LongPollPub.sendPushMsg("m" + i, "lp2", "lp1", null);
				t.join(500);
			}
			assertFalse(t.isAlive());
			assertFalse(sub.flag);
		} finally {
			sub.flag = false;
			ATConf.domain = oldDomain;
			ATConf.msgCount = oldCount;
			LongPollTest.hasInit = false;
		}
	}
}
