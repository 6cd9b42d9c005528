package stubserver;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for the protocol codec of the app's API server: the server side of what the native
 * library LPTools does for the app (com.pelrafen.aitaojin.util.RlibAiTaoJin.FastEncode /
 * FastDecode). It is the same scheme as stubs/lptools/LPTools.c, written again in Java so the
 * server does not load the native library: each UTF-8 byte of the message is XORed with the next
 * byte of a 64-bit linear congruential generator started from the seed and written as two
 * lowercase hex digits.
 */
public class Codec {

	private static final char[] HEX = "0123456789abcdef".toCharArray();

	public static String encode(String msg, long seed) {
		byte[] bytes = msg.getBytes(StandardCharsets.UTF_8);
		StringBuilder out = new StringBuilder(bytes.length * 2);
		long state = seed;
		for (int i = 0; i < bytes.length; i++) {
			state = next(state);
			int b = (bytes[i] ^ key(state)) & 0xff;
			out.append(HEX[b >> 4]).append(HEX[b & 0x0f]);
		}
		return out.toString();
	}

	public static String decode(String msg, long seed) {
		byte[] bytes = new byte[msg.length() / 2];
		long state = seed;
		for (int i = 0; i < bytes.length; i++) {
			state = next(state);
			int b = hexValue(msg.charAt(2 * i)) << 4 | hexValue(msg.charAt(2 * i + 1));
			bytes[i] = (byte) (b ^ key(state));
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	// the generator step and key byte of LPTools.c (unsigned 64-bit arithmetic wraps the same way)
	private static long next(long state) {
		return state * 6364136223846793005L + 1442695040888963407L;
	}

	private static int key(long state) {
		return (int) (state >>> 33) & 0xff;
	}

	private static int hexValue(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		return 0;
	}
}
