/*
 * Decrypts a Fromest token with an RSA public key from channels.properties.
 */
package zennobex.payment.userverify.util;

import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

public class RSAUtil {
	/**
	* decrypts a token the channel encrypted with its private key, with its public key number keyNo;
	* "" when it can't be decrypted
	*/
	public static String decrypt(int keyNo, String token) {
		try {
			// keyNo 3 reads fromestPublicKey.3, a Base64 X.509 key; a missing entry throws, giving
			// "".
			byte[] key = Base64.getDecoder().decode(Util.get("fromestPublicKey", "" + keyNo));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key)));
			// The MIME decoder skips the line breaks a token may hold.
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(token)), "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
