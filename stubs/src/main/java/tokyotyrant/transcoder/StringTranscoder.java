/*
 * Stand-in for the Tokyo Tyrant Java client's StringTranscoder (only what MemClientTT calls):
 * values are stored as plain UTF-8 strings. It is xmemcached's string transcoder under the Tokyo
 * Tyrant name, so that the MRDB stand-in hands it on to xmemcached.
 */
package tokyotyrant.transcoder;

public class StringTranscoder extends net.rubyeye.xmemcached.transcoders.StringTranscoder {
}
