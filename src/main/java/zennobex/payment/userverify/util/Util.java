/*
 * Loads channels.properties from the classpath once, when the class is first used, and looks up a
 * channel's secret for an app under the name channel.appid; each public getter fixes the channel
 * prefix.
 */
package zennobex.payment.userverify.util;

import java.io.InputStream;
import java.util.Properties;

/**
* the secrets each channel issued for each app, from channels.properties
*/
public class Util {
	private static Properties keys = new Properties();

	static {
		try (InputStream in = Util.class.getResourceAsStream("/channels.properties")) {
			keys.load(in);
		} catch (Exception e) {
			// If the file is missing or unreadable, the trace is printed and keys stays empty, so
			// every lookup returns null instead of failing.
			e.printStackTrace();
		}
	}

	static String get(String channel, String appid) {
		return keys.getProperty(channel + "." + appid);
	}

	public static String get49youKey(String appid) {
		return get("49you", appid);
	}

	public static String getAnquKey(String appid) {
		return get("anqu", appid);
	}

	public static String getCgame(String appid) {
		return get("cgame", appid);
	}

	public static String getDurain(String appid) {
		return get("durain", appid);
	}

	public static String getFromestKey(String appid) {
		return get("fromest", appid);
	}

	public static String getGuoPan(String appid) {
		return get("guopan", appid);
	}

	public static String getSougouKey(String appid) {
		return get("sougou", appid);
	}

	public static String getTwitterKey(String appid) {
		// Twitter has two entries per app, twitterKey.<appid> and twitterSecret.<appid>.
		return get("twitterKey", appid);
	}

	public static String getTwitterSecret(String appid) {
		return get("twitterSecret", appid);
	}

	public static String getUCKey(String appid) {
		return get("uc", appid);
	}
}
