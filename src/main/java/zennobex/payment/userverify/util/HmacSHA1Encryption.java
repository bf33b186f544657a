/*
 * Signs text with HMAC-SHA1 under key, both taken as UTF-8 bytes, and returns the 20-byte result
 * as standard Base64 of 28 characters.
 */
package zennobex.payment.userverify.util;

import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacSHA1Encryption {
	/**
	* HMAC-SHA1 of text under key, in Base64 (the OAuth signature)
	*/
	public static String HmacSHA1Encrypt(String text, String key, int mode) throws Exception {
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
		return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
	}
}
