package test.xmemcached;

import com.pelvelio.log.LogUtil;

import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read/write load thread of the memcached benchmark: after the barrier it runs repeats operations
 * on keys 0..repeats-1, a write (of StringGenerator's value of bytes characters) at WRITE_RATE and
 * a read otherwise, counting reads, writes and failures (a refused write, a wrong value or an
 * exception), then meets the barrier again.
 */
public abstract class BaseReadWriteThread extends Thread {

	public static Logger SKIP_Logger = LoggerFactory.getLogger("AT");

	protected int threadId;
	protected CyclicBarrier barrier;
	protected int repeats;
	protected int bytes;
	protected AtomicLong readCount;
	protected AtomicLong writeCount;
	protected AtomicLong failCount;

	public BaseReadWriteThread(int threadId, CyclicBarrier barrier, int repeats, int bytes, AtomicLong readCount,
			AtomicLong writeCount, AtomicLong failCount) {
		super("ReadWriteThread-" + threadId);
		this.threadId = threadId;
		this.barrier = barrier;
		this.repeats = repeats;
		this.bytes = bytes;
		this.readCount = readCount;
		this.writeCount = writeCount;
		this.failCount = failCount;
	}

	public abstract boolean set(int i, String s) throws Exception;

	public abstract String get(int i) throws Exception;

	public void run() {
		try {
			barrier.await();
			for (int i = 0; i < repeats; i++) {
				String value = StringGenerator.generate(i, bytes);
				try {
					if (Math.random() < Constants.WRITE_RATE) {
						if (set(i, value)) {
							writeCount.incrementAndGet();
						} else {
							failCount.incrementAndGet();
						}
					} else {
						// a miss (null) is a read of a key not written yet
						String got = get(i);
						if (got == null || got.equals(value)) {
							readCount.incrementAndGet();
						} else {
							failCount.incrementAndGet();
						}
					}
				} catch (Exception e) {
					failCount.incrementAndGet();
					LogUtil.error(e, SKIP_Logger);
				}
			}
			barrier.await();
		} catch (Exception e) {
			LogUtil.error(e, SKIP_Logger);
		}
	}
}
