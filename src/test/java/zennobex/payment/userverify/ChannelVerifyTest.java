package zennobex.payment.userverify;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.Test;

public class ChannelVerifyTest {
	// a Fromest token: text encrypted with the channel's private key in stubs/, Base64 with line breaks
	private static String fromestToken(String text) throws Exception {
		String pem = new String(Files.readAllBytes(Paths.get("stubs/fromest_private.pem")), "UTF-8");
		byte[] key = Base64.getMimeDecoder().decode(pem.replaceAll("(?m)^(#|-----).*$", ""));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
		return Base64.getMimeEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8"))).replace("\r\n", "\\n");
	}

	@Test
	public void fromestTokenGivesTheUidOnlyWithItsTimestamp() throws Exception {
		String exinfo = "{\"type\":\"fromest\",\"appid\":\"YOUR_APP_ID\",\"uid\":\"200000056\",\"token\":\""
				+ fromestToken("1465979536&200000056") + "\",\"timestamp\":\"%s\"}";
		assertEquals("200000056", ChannelVerify.verify(String.format(exinfo, "1465979536"), false));
		assertEquals("", ChannelVerify.verify(String.format(exinfo, "1465979537"), false));
	}

	@Test
	public void tagGivesTheGuestId() {
		assertEquals("42", ChannelVerify.verify("{\"type\":\"tag\",\"id\":\"42\"}", true));
	}

	@Test
	public void unknownTypeGivesNothing() {
		assertEquals("", ChannelVerify.verify("{\"type\":\"nochannel\",\"id\":\"42\"}", false));
	}
}
