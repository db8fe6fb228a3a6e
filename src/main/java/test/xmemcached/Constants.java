/*
 * Benchmark settings: thread counts, value sizes in bytes, write share, base repeat count and
 * operation timeout.
 */
package test.xmemcached;

public interface Constants {
	public static final int[] THREADS = { 1, 10, 50, 100, 300 };
	public static final int[] BYTES = { 64, 512, 1024, 4 * 1024, 16 * 1024 };
	public static final double WRITE_RATE = 0.2;
	public static final int BASE_REPEATS = 40000;
	public static final long OP_TIMEOUT = 5000;
}
