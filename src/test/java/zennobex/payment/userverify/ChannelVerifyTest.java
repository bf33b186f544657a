/*
 * Runs ChannelVerify end to end against the server in stubs/, which is started once for the class
 * and reached through proxy settings. Each channel gets one accepted login, whose fields match
 * stubs/users.txt and channels.properties, and one refused login. The Fromest token is built with
 * the private key kept in stubs/.
 */
package zennobex.payment.userverify;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Base64;

import javax.crypto.Cipher;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ChannelVerifyTest {
	private static Process stub;

	// starts the channels' stand-in as the README does, and points this JVM at it
	@BeforeClass
	public static void startStub() throws Exception {
		// Runs the stub's single source file with this JVM's own java; the relative paths require
		// the project root as working directory, and port 0 lets the system pick a free port.
		stub = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(), "stubs/ChannelStub.java", "0")
				.redirectErrorStream(true).start();
		// The stub's first output line is its port; because stderr is merged, a startup failure
		// would put error text here instead.
		String port = new BufferedReader(new InputStreamReader(stub.getInputStream())).readLine();
		// From here every plain-HTTP request this JVM makes goes to the stub, which tells the
		// channel by the Host header.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
		System.setProperty("twitter4j.restBaseURL", "http://127.0.0.1:" + port + "/1.1/");
	}

	@AfterClass
	public static void stopStub() {
		stub.destroy();
	}

	// a Fromest token: text encrypted with the channel's private key in stubs/, Base64 with line breaks
	private static String fromestToken(String text) throws Exception {
		String pem = new String(Files.readAllBytes(Paths.get("stubs/fromest_private.pem")), "UTF-8");
		// Drops '#' lines and the PEM armour, then decodes the PKCS#8 key body, ignoring line
		// breaks.
		byte[] key = Base64.getMimeDecoder().decode(pem.replaceAll("(?m)^(#|-----).*$", ""));
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
		// The MIME encoder ends each 76-character line with CRLF; written as backslash-n, it
		// becomes a JSON escape that parses back to a newline, which RSAUtil's decoder skips.
		return Base64.getMimeEncoder().encodeToString(cipher.doFinal(text.getBytes("UTF-8"))).replace("\r\n", "\\n");
	}

	@Test
	public void fromestTokenGivesTheUidOnlyWithItsTimestamp() throws Exception {
		String exinfo = "{\"type\":\"fromest\",\"appid\":\"YOUR_APP_ID\",\"uid\":\"200000056\",\"token\":\""
				+ fromestToken("1465979536&200000056") + "\",\"timestamp\":\"%s\"}";
		// The token holds timestamp&uid; a timestamp one second later in exinfo gives "", so the
		// decrypted timestamp must equal it.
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

	@Test
	public void fortyNineYouLogin() {
		assertEquals("490001", ChannelVerify.verify("{\"type\":\"49you\",\"uid\":\"490001\",\"appid\":\"1001\",\"token\":\"t49you\"}", false));
	}

	@Test
	public void anquLogin() {
		assertEquals("200001", ChannelVerify.verify("{\"type\":\"anqu\",\"uid\":\"200001\",\"appid\":\"2001\",\"vkey\":\"vkeyanqu\"}", false));
	}

	@Test
	public void cgameLogin() {
		assertEquals("check", ChannelVerify.verify("{\"type\":\"cgame\",\"userid\":\"check\",\"appid\":\"24\",\"token\":\"3.3\"}", false));
	}

	@Test
	public void durainLogin() {
		// This exinfo carries no uid; 600001 is the user the stub maps sid 3.3 to and sends back.
		assertEquals("600001", ChannelVerify.verify("{\"type\":\"durain\",\"appid\":\"check\",\"appkey\":\"24\",\"sid\":\"3.3\"}", false));
	}

	@Test
	public void ucLogin() {
		assertEquals("700001", ChannelVerify.verify("{\"type\":\"uc\",\"appid\":\"4001\",\"sessionid\":\"ucsession\"}", false));
	}

	@Test
	public void sougouLogin() {
		// For sougou the stub checks auth, the MD5 of gid, session_key and user_id as a query
		// string with a trailing & and then the key.
		assertEquals("8449135", ChannelVerify.verify(
				"{\"type\":\"sougou\",\"gid\":\"YOUR_GID\",\"user_id\":\"8449135\",\"session_key\":\"YOUR_SESSION_KEY\"}", false));
	}

	@Test
	public void guopanLogin() {
		assertEquals("300001", ChannelVerify.verify("{\"type\":\"guopan\",\"game_uin\":\"300001\",\"appid\":\"3001\",\"token\":\"tguopan\"}", false));
	}

	@Test
	public void twitterLogin() {
		// The stub reads the id from the oauth_token in the Authorization header and only needs
		// the consumer key to match some twitterKey entry.
		assertEquals("123456789", ChannelVerify.verify(
				"{\"type\":\"twitter\",\"sign\":\"aud-d61\",\"authToken\":\"YOUR_ACCESS_TOKEN\",\"authTokenSecret\":\"secret\"}", false));
	}

	@Test
	public void refusedLoginsGiveNothing() {
		// a token not in the channel's table of logged-in users
		assertEquals("", ChannelVerify.verify("{\"type\":\"49you\",\"uid\":\"490001\",\"appid\":\"1001\",\"token\":\"other\"}", false));
		assertEquals("", ChannelVerify.verify("{\"type\":\"anqu\",\"uid\":\"200001\",\"appid\":\"2001\",\"vkey\":\"other\"}", false));
		assertEquals("", ChannelVerify.verify("{\"type\":\"cgame\",\"userid\":\"check\",\"appid\":\"24\",\"token\":\"other\"}", false));
		assertEquals("", ChannelVerify.verify("{\"type\":\"durain\",\"appid\":\"check\",\"appkey\":\"24\",\"sid\":\"other\"}", false));
		assertEquals("", ChannelVerify.verify("{\"type\":\"uc\",\"appid\":\"4001\",\"sessionid\":\"other\"}", false));
		assertEquals("", ChannelVerify.verify(
				"{\"type\":\"sougou\",\"gid\":\"YOUR_GID\",\"user_id\":\"8449135\",\"session_key\":\"other\"}", false));
		assertEquals("", ChannelVerify.verify("{\"type\":\"guopan\",\"game_uin\":\"300001\",\"appid\":\"3001\",\"token\":\"other\"}", false));
		assertEquals("", ChannelVerify.verify(
				"{\"type\":\"twitter\",\"sign\":\"aud-d61\",\"authToken\":\"other\",\"authTokenSecret\":\"secret\"}", false));
		// a logged-in user's token, signed with a key the channel did not issue for that app
		assertEquals("", ChannelVerify.verify("{\"type\":\"uc\",\"appid\":\"4002\",\"sessionid\":\"ucsession\"}", false));
		// Appid 25 has a different key or none, so the stub's MD5 check fails even though the
		// token is known.
		assertEquals("", ChannelVerify.verify("{\"type\":\"cgame\",\"userid\":\"check\",\"appid\":\"25\",\"token\":\"3.3\"}", false));
	}

	@Test
	public void modelZeroTakesTheFieldsSetOnTheVO() {
		ChannelInfoVO vo = new ChannelInfoVO();
		vo.setAppid("2001");
		vo.setUid("200001");
		vo.setToken("vkeyanqu");
		// Mode 0 needs no exinfo: appid, uid and token come straight from the VO, with the anqu
		// vkey carried as the token.
		assertEquals("200001", CAnquVerify.verify(0, vo));
	}
}
