/*
 * Stand-in for the Tokyo Tyrant Java client's NodeAddress (only what MemClientTT calls): a server
 * address written tcp://host:port.
 */
package tokyotyrant.networking;

public class NodeAddress {

	private final String hostPort;

	private NodeAddress(String url) {
		hostPort = url.startsWith("tcp://") ? url.substring("tcp://".length()) : url;
	}

	/**
	 * One address per whitespace-separated URL.
	 */
	public static NodeAddress[] addresses(String urls) {
		String[] parts = urls.trim().split("\\s+");
		NodeAddress[] ret = new NodeAddress[parts.length];
		for (int i = 0; i < parts.length; i++) {
			ret[i] = new NodeAddress(parts[i]);
		}
		return ret;
	}

	/**
	 * host:port, as xmemcached's AddrUtil reads it.
	 */
	public String hostPort() {
		return hostPort;
	}
}
