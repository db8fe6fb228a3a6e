/*
 * Binds the generic read/write benchmark worker to an xmemcached client. Barrier and counters go
 * to BaseReadWriteThread, while set and get convert the int key to its decimal string and call the
 * client with OP_TIMEOUT.
 */
package test.xmemcached;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicLong;

import net.rubyeye.xmemcached.MemcachedClient;

public class ReadWriteThread extends BaseReadWriteThread {
	MemcachedClient memcachedClient;

	public ReadWriteThread(MemcachedClient memcachedClient, int threadId,
			CyclicBarrier barrier, int repeats, int bytes, AtomicLong readCount, AtomicLong writeCount, AtomicLong failCount) {
		super(threadId, barrier, repeats, bytes, readCount, writeCount, failCount);
		this.memcachedClient = memcachedClient;
	}

	@Override
	public boolean set(int i, String s) throws Exception {
		// An expiry of 0 means the memcached entry does not expire.
		return memcachedClient.set(String.valueOf(i), 0, s, Constants.OP_TIMEOUT);
	}

	@Override
	public String get(int i) throws Exception {
		Object value = memcachedClient.get(String.valueOf(i), Constants.OP_TIMEOUT);
		// A miss yields null, which passes through; a non-String value throws ClassCastException.
		return (String) value;
	}
}
