/*
 * Checks a client login with a remote service and returns the uid when it is accepted, else an
 * empty string. verify takes uid, appid and token from vo for models 0 and 1; for model 2 it first
 * copies them onto vo from the exinfo JSON. getIdFrom builds a signed parameter string, sends it
 * over HTTP and accepts only a body reading exactly success.
 */
package zennobex.payment.userverify;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import net.sf.json.JSONObject;

import zennobex.payment.userverify.util.StringEncrypt;
import zennobex.payment.userverify.util.Util;

public class C49youVerify {
	private static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Other model values match no case and return the empty string with no request. In case 2 a
	 * missing JSON key throws out of verify, since there is no catch here.
	 */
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
				vo.setToken(json.getString("token"));
				ret = getIdFrom(vo);
			}
				break;
		}
		return ret;
	}
	
	private static String getIdFrom(ChannelInfoVO vo) {
		String id = "";
		try {
			Calendar c = Calendar.getInstance();
			long time = c.getTimeInMillis();
			time = time/1000;
			
			String param = "";
			param += "appid=" + vo.getAppid()+ "&";
			param += "token=" + vo.getToken()+ "&";
			param += "uid=" + vo.getUid()+ "&";
			param += "time=" + time + "&";
			// The signed order is appid, uid, token, time, then the key for this appid, with no
			// separators. For example, appid 7, uid 42, token t and time 1000 give 742t1000
			// followed by the key.
			String sign1 = vo.getAppid() + vo.getUid() + vo.getToken() + time + Util.get49youKey(vo.getAppid());
			String sign2 = StringEncrypt.Encrypt(sign1);
			param += "sign=" + sign2;
			String urlstr = "http://api.sdk.49app.com/V7/Accounts/CheckLogin";
			ChannelVerify.GenerateLog("49you get user info url ->" + urlstr);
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
			ChannelVerify.GenerateLog("49you get user info ret ->" + res);
			if("success".equals(res)){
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
