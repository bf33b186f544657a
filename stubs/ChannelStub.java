// Stand-in for the channels' login servers and Twitter's verify_credentials, for tests and tries only.
// Run: java stubs/ChannelStub.java PORT (0 takes a free port; it prints the port it listens on), from the
// project's root, and point the library's JVM at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT
// -Dtwitter4j.restBaseURL=http://127.0.0.1:PORT/1.1/. It tells the channel by the Host header, checks the
// sign with the key in src/main/resources/channels.properties and the token against stubs/users.txt,
// and answers in the form that channel's verifier reads.
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class ChannelStub {
	private static Properties keys = new Properties();
	// "channel token" -> user id
	private static Map<String, String> users = new HashMap<String, String>();

	public static void main(String[] args) throws Exception {
		keys.load(new FileInputStream("src/main/resources/channels.properties"));
		for (String line : Files.readAllLines(Paths.get("stubs/users.txt"))) {
			String[] row = line.split(" ");
			if (!line.startsWith("#")) {
				users.put(row[0] + " " + row[1], row[2]);
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", ChannelStub::answer);
		server.start();
		System.out.println(server.getAddress().getPort());
	}

	private static void answer(HttpExchange exchange) throws IOException {
		String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":.*", "");
		// query, form or JSON body, and the OAuth header: the fields are read from all of them
		String text = exchange.getRequestURI().getRawQuery() + "&" + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")
				+ "&" + exchange.getRequestHeaders().getFirst("Authorization");
		int code = 200;
		String reply = "";
		try {
			switch (host) {
			case "api.sdk.49app.com":
				reply = isUser("49you", field(text, "token"), field(text, "uid")) && isSigned("49you", field(text, "appid"), field(text, "sign"),
						field(text, "appid") + field(text, "uid") + field(text, "token") + field(text, "time"), "") ? "success" : "fail";
				break;
			case "i.anqu.com":
				reply = isUser("anqu", field(text, "vkey"), field(text, "uid")) && isSigned("anqu", field(text, "appid"), field(text, "sign"),
						field(text, "uid") + field(text, "vkey") + field(text, "appid"), "") ? "{\"status\":\"0\"}" : "{\"status\":\"1\"}";
				break;
			case "i.sifuba.net":
				// a form server reads the fields only from a url-encoded form
				boolean form = "application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"));
				reply = form && isUser("cgame", field(text, "token"), field(text, "userid")) && isSigned("cgame", field(text, "appid"), field(text, "sign"),
						field(text, "appid") + field(text, "userid") + field(text, "token"), "") ? "success" : "fail";
				break;
			case "a.sdk.user.6lyx.com":
				String durainUser = users.get("durain " + field(text, "sid"));
				reply = durainUser != null && isSigned("durain", field(text, "appid"), field(text, "sign"), field(text, "appid") + field(text, "appkey"),
						field(text, "sid")) ? "{\"status\":\"1\",\"userid\":\"" + durainUser + "\"}" : "{\"status\":\"0\"}";
				break;
			case "sdk.9game.cn":
				String ucUser = users.get("uc " + field(text, "sid"));
				reply = ucUser != null && isSigned("uc", field(text, "gameId"), field(text, "sign"), "sid=" + field(text, "sid"), "")
						? "{\"state\":{\"code\":1},\"data\":{\"accountId\":\"" + ucUser + "\"}}" : "{\"state\":{\"code\":10},\"data\":{}}";
				break;
			case "api.app.wan.sogou.com":
				String cont = "gid=" + field(text, "gid") + "&session_key=" + field(text, "session_key") + "&user_id=" + field(text, "user_id");
				reply = isUser("sougou", field(text, "session_key"), field(text, "user_id"))
						&& isSigned("sougou", field(text, "gid"), field(text, "auth"), cont + "&", "") ? "{\"result\":true}" : "{\"result\":false}";
				break;
			case "userapi.guopan.cn":
				reply = isUser("guopan", field(text, "token"), field(text, "game_uin")) && isSigned("guopan", field(text, "appid"), field(text, "sign"),
						field(text, "game_uin") + field(text, "appid") + field(text, "t"), "") ? "true" : "false";
				break;
			default:
				String twitterUser = users.get("twitter " + field(text, "oauth_token"));
				boolean app = keys.stringPropertyNames().stream()
						.anyMatch(name -> name.startsWith("twitterKey.") && keys.getProperty(name).equals(field(text, "oauth_consumer_key")));
				// Only the consumer key and the token in the Authorization header are checked
				// here, and the reply holds just id and screen_name; Twitter's verify_credentials
				// also verifies the OAuth signature, rejecting a request whose signature does not
				// match, and returns the full user object.
				if (exchange.getRequestURI().getPath().endsWith("/account/verify_credentials.json") && app && twitterUser != null) {
					reply = "{\"id\":" + twitterUser + ",\"screen_name\":\"user" + twitterUser + "\"}";
				} else {
					code = 401;
					reply = "{\"errors\":[{\"code\":89,\"message\":\"Invalid or expired token.\"}]}";
				}
			}
		} catch (Exception e) {
			code = 500;
			reply = e.toString();
		}
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	// name=value of a query or form, "name":"value" of JSON, name="value" of an OAuth header
	private static String field(String text, String name) {
		Matcher m = Pattern.compile("(?:^|[&{, ])\"?" + name + "\"?[=:]\"?([^\"&,}]*)").matcher(text);
		return m.find() ? URLDecoder.decode(m.group(1), StandardCharsets.UTF_8) : null;
	}

	private static boolean isUser(String channel, String token, String uid) {
		return uid != null && uid.equals(users.get(channel + " " + token));
	}

	// the sign must be the MD5 of before + the app's key + after
	private static boolean isSigned(String channel, String appid, String sign, String before, String after) throws Exception {
		String key = keys.getProperty(channel + "." + appid);
		byte[] digest = MessageDigest.getInstance("MD5").digest((before + key + after).getBytes("UTF-8"));
		return key != null && String.format("%032x", new BigInteger(1, digest)).equals(sign);
	}
}
