/*
 * Stand-in for the Tokyo Tyrant Java client's MRDB (only what MemClientTT calls). Tokyo Tyrant
 * speaks the memcached protocol too, so this hands on to an xmemcached client against the same
 * server (memcached here). Values never expire.
 */
package tokyotyrant;

import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import net.rubyeye.xmemcached.MemcachedClient;
import net.rubyeye.xmemcached.XMemcachedClientBuilder;
import net.rubyeye.xmemcached.utils.AddrUtil;

import tokyotyrant.networking.NodeAddress;
import tokyotyrant.transcoder.StringTranscoder;

public class MRDB {

	private MemcachedClient client;

	public MRDB() {
	}

	/**
	 * Connects to the nodes; IOException when none answers.
	 */
	public void open(NodeAddress[] addresses) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < addresses.length; i++) {
			sb.append(addresses[i].hostPort()).append(' ');
		}
		MemcachedClient c = new XMemcachedClientBuilder(AddrUtil.getAddresses(sb.toString().trim())).build();
		if (c.getAvailableServers().isEmpty()) {
			c.shutdown();
			throw new IOException("cannot connect to " + sb.toString().trim());
		}
		client = c;
	}

	public void setGlobalTimeout(long ms) {
		client.setOpTimeout(ms);
	}

	public void setValueTranscoder(StringTranscoder transcoder) {
		client.setTranscoder(transcoder);
	}

	public boolean put(Object key, Object value) throws Exception {
		return client.set(String.valueOf(key), 0, value);
	}

	/**
	 * The value (null when absent) as a completed Future; a failure comes out of its get().
	 */
	public Future<Object> get(Object key) {
		final MemcachedClient c = client;
		final String k = String.valueOf(key);
		FutureTask<Object> f = new FutureTask<Object>(new Callable<Object>() {
			public Object call() throws Exception {
				return c.get(k);
			}
		});
		f.run();
		return f;
	}

	public boolean out(Object key) throws Exception {
		return client.delete(String.valueOf(key));
	}

	public void close() {
		if (client != null) {
			try {
				client.shutdown();
			} catch (IOException e) {
				e.printStackTrace();
			}
			client = null;
		}
	}
}
