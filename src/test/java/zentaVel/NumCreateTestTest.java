/*
 * Runs NumCreateTest once against a local push server with ATConf.msgCount set to 2, checks that
 * its channel nc1 counted exactly two published messages, and then restores the shared ATConf
 * values and stops any push connection the task opened.
 */
package zentaVel;

import static org.junit.Assert.assertTrue;

import com.qp.push.PushConnectionJavaWebSocketTest2Test;
import com.qp.tools.ATConf;
import com.qp.tools.HttpUtil;

import org.junit.Test;

public class NumCreateTestTest {

	@Test
	public void sendsMsgCountMessagesIntoItsOwnChannel() throws Exception {
		int port = PushConnectionJavaWebSocketTest2Test.startPush();
		String oldDomain = ATConf.domain;
		int oldCount = ATConf.msgCount;
		ATConf.domain = "127.0.0.1:" + port;
		ATConf.msgCount = 2;
		NumCreateTest task = new NumCreateTest("nc1");
		try {
			task.run();
			// A GET on /pub publishes nothing; the push server only replies with the channel's
			// counters.
			String stats = HttpUtil.httpConReq("http://127.0.0.1:" + port + "/pub?id=nc1", "GET", null, "UTF-8", 5000,
					5000, null, true, null);
			assertTrue(stats, stats.contains("\"published_messages\":2"));
		} finally {
			ATConf.domain = oldDomain;
			ATConf.msgCount = oldCount;
			if (task.nickPushCon != null) {
				task.nickPushCon.cleanAndStop();
			}
		}
	}
}
