/*
 * Checks a login token with a remote service through a signed GET request and returns the uid when
 * it is accepted, else an empty string. Models 0 and 1 use the uid, appid and token already on vo;
 * model 2 first copies them from the exinfo JSON. getIdFrom puts the parameters in the URL query
 * and accepts when the JSON reply's status is the string 0.
 */
package zennobex.payment.userverify;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;

import net.sf.json.JSONObject;

import zennobex.payment.userverify.util.StringEncrypt;
import zennobex.payment.userverify.util.Util;

public class CAnquVerify {
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	public static String verify(int model, ChannelInfoVO vo) {
		String ret = "";
		switch (model) {
			case 0:
				ret = getIdFrom(vo);
				break;
			case 1:
				ret = getIdFrom(vo);
				break;
			case 2:{
				String info = vo.getExinfo();
				JSONObject json = JSONObject.fromObject(info);
				vo.setUid(json.getString("uid"));
				vo.setAppid(json.getString("appid"));
				// The JSON vkey value is kept in the token field, and getIdFrom sends it back
				// under the vkey name.
				vo.setToken(json.getString("vkey"));
				ret = getIdFrom(vo);
			}
				break;
		}
		return ret;
	}
	
	private static String getIdFrom(ChannelInfoVO vo) {
		String id = "";
		try {
			
			String param = "";
			param += "appid=" + vo.getAppid()+ "&";
			param += "vkey=" + vo.getToken()+ "&";
			param += "uid=" + vo.getUid()+ "&";
			// The signed order is uid, token, appid, then the key for this appid, which differs
			// from the appid-first order of the parameters.
			String sign1 = vo.getUid() + vo.getToken() + vo.getAppid() + Util.getAnquKey(vo.getAppid());
			String sign2 = StringEncrypt.Encrypt(sign1);
			param += "sign=" + sign2;
			
			String urlstr = "http://i.anqu.com/index.php/user/checkUser?";
			urlstr += param;
			ChannelVerify.GenerateLog("anqu get user info url ->" + urlstr);
			
			URL url = new URL(urlstr);
	
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestProperty("charset", "utf-8");
			connection.connect();
			
	    	BufferedReader in = new BufferedReader(new InputStreamReader(
					connection.getInputStream()));
			String res = "";
	
			String line = null;
	
			while ((line = in.readLine()) != null) {
				res += line;
			}
			connection.disconnect();
			ChannelVerify.GenerateLog("anqu get user info ret ->" + res);
			// A reply that is not JSON, or that has no status key, throws into the catch and
			// leaves id empty.
			JSONObject json = JSONObject.fromObject(res);
			if("0".equals(json.getString("status"))){
				id = vo.getUid();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return id;
	}
	
	public static void main(String args[]) {
	}
}
