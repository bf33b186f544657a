/*
 * Gives the MD5 digest of a string as hex.
 */
package zennobex.payment.userverify.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class StringEncrypt {
	/**
	* MD5 of the UTF-8 bytes, 32 lower-case hex digits
	*/
	public static String Encrypt(String text) throws Exception {
		byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
		// %032x restores the leading zeros BigInteger drops: a digest starting 0x0a prints "0a…",
		// not "a…".
		return String.format("%032x", new BigInteger(1, digest));
	}
}
