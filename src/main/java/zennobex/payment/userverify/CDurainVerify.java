/*
 * Checks a login by posting appid, appkey, sid and a signature to a remote endpoint, and returns
 * the user id named in the JSON reply. Every model reads its fields from the exinfo JSON rather
 * than from vo's own fields. Success needs the reply's status to be the string 1, and the id then
 * comes from the reply's userid; any failure gives an empty string.
 */
package zennobex.payment.userverify;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sf.json.JSONObject;

import zennobex.payment.userverify.util.StringEncrypt;
import zennobex.payment.userverify.util.Util;

public class CDurainVerify {
	public static String verify(int model, ChannelInfoVO vo) {
		String ret = "";
		switch (model) {
		case 0:
			ret = getIdFrom(vo);
			break;
		case 1:
			ret = getIdFrom(vo);
			break;
		case 2:
			ret = getIdFrom(vo);
			break;
		}
		return ret;
	}

	private static String getIdFrom(ChannelInfoVO vo) {
		String info = vo.getExinfo();
		// Parsing sits outside the try, so bad exinfo or a missing appid, appkey or sid key throws
		// out to the caller.
		JSONObject json = JSONObject.fromObject(info);
		String appid = json.getString("appid");
		String appkey = json.getString("appkey");
		String sid = json.getString("sid");
		String id = "";
		try {
			// The signed order is appid, appkey, the value Util.getDurain gives for appid, then
			// sid. For example, appid 5, appkey k and sid s give 5k, then that value, then s.
			String minwen = appid + appkey + Util.getDurain(appid) + sid;
			String miwen = StringEncrypt.Encrypt(minwen);
			System.out.println("CDurainVerify endSign" + miwen);
			String urlstr = "http://a.sdk.user.6lyx.com/game/verify/login";

			String param = "appid=" + appid;
			param += "&appkey=" + appkey;
			param += "&sid=" + sid;
			param += "&sign=" + miwen;
			System.out.println("CDurainVerify param" + param);

			ChannelVerify.GenerateLog("CDurainVerify get user info url ->"
					+ urlstr);

			ChannelVerify.GenerateLog("CDurainVerify get user info url ->"
					+ urlstr);

			URL url = new URL(urlstr);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();

			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.connect();

			DataOutputStream wr = new DataOutputStream(
					connection.getOutputStream());
			wr.writeBytes(param);
			wr.flush();
			wr.close();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String res = "";

			String line = null;

			while ((line = in.readLine()) != null) {
				res += line;
			}
			connection.disconnect();
			ChannelVerify.GenerateLog("CDurainVerify get user info ret ->"
					+ res);
			if (res == null || "".equals(res)) {
				ChannelVerify
						.GenerateLog("CDurainVerify get user info res is null ->");
				return res;
			}
			JSONObject jsonResult = JSONObject.fromObject(res);
			// id holds the status string for a moment. A reply that is not JSON throws before this
			// point and leaves id empty.
			id = jsonResult.getString("status");
			if (id.equals("1")) {
				id = jsonResult.getString("userid");
			} else {
				System.out.println("CDurainVerify get user info res is error ->"+res);
				id = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("CDurainVerify get user info result" + id);
		return id;
	}

	public static void main(String args[]) {
		// Sample model 2 run that sends a real request and only prints the outcome.
		ChannelInfoVO vo = new ChannelInfoVO();
		vo.setExinfo("{\"appid\":\"check\",\"type\":\"durain\",\"appkey\":\"24\",\"sid\":\"3.3\"}");
		CDurainVerify.verify(2, vo);
	}
}
