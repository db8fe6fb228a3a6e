/*
 * Loads the config and the memcached client, then stores with a put task for 987654 and reads the
 * key back. The value must be the key followed by _ZSP_ and digits. A get task then runs, and the
 * key is deleted in finally.
 */
package test.xmemcached;

import static org.junit.Assert.assertTrue;

import com.pelvelio.db.ConfInfo;
import com.qp.tools.MemTools;

import org.junit.Test;

public class XmemTaskTest {

	@Test
	public void putStoresItsStampedValueUnderItsKeyAndGetReadsIt() throws Exception {
		ConfInfo.parseConfDB();
		MemTools.init();
		XmemTask task = new XmemTask(XmemTask.DUTY_PUT, 987654);
		try {
			task.put();
			String v = MemTools.get("11111111111111111111_987654");
			assertTrue(v, v.matches("11111111111111111111_987654_ZSP_\\d+"));
			new XmemTask(XmemTask.DUTY_GET, 987654).get();
		} finally {
			MemTools.del(task.name);
		}
	}
}
