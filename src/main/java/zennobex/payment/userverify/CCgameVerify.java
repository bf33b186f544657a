/*
 * Checks a login by posting userid, appid, token and a signature as a form to a remote endpoint,
 * and returns the userid when the body is exactly success. Every model takes the same path and
 * reads all fields from the exinfo JSON, so vo's own fields go unused. An empty string means
 * failure, whether the reply was empty, said something else or the request threw.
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

public class CCgameVerify {
	public static String verify(int model,ChannelInfoVO vo){
		String ret = "";
		switch(model){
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
	
	private static String getIdFrom(ChannelInfoVO vo){
		String info = vo.getExinfo();
		// Parsing sits before the try, so malformed exinfo or a missing userid, appid or token key
		// throws out of verify instead of giving an empty result.
		JSONObject json = JSONObject.fromObject(info);
		
		String userid = json.getString("userid");
		String appid = json.getString("appid");
		String token = json.getString("token");
		String id = "";
		try{
			// The signed order is appid, userid, token, then the value Util.getCgame gives for
			// this appid, with no separators.
			String minwen = appid +userid+token+Util.getCgame(appid);
			String miwen = StringEncrypt.Encrypt(minwen);
			System.out.println("CCgameVerify endSign"+miwen);
			String urlstr = "http://i.sifuba.net/api/check_token.php";
			
			String param = "userid=" + userid;
			param += "&appid=" + appid;
			param += "&token=" + token;
			param += "&sign=" + miwen;
			System.out.println("CCgameVerify param"+param);
			
			ChannelVerify.GenerateLog("CCgameVerify get user info url ->" + urlstr);
			
			ChannelVerify.GenerateLog("CCgameVerify get user info url ->" + urlstr);
			
			URL url = new URL(urlstr);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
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
			ChannelVerify.GenerateLog("CCgameVerify get user info ret ->" + res);
			if(res == null || "".equals(res)){
				ChannelVerify.GenerateLog("CCgameVerify get user info res is null ->");
				return res;
			}
			// The accepted id is the userid from exinfo, not anything taken from the reply.
			if(res.equals("success")){
				id = userid;
			}else{
				System.out.println("CCgameVerify get user info error"+res);
				id="";
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
		System.out.println("CCgameVerify get user info result"+id);
		return id;
	}
	public static void main(String args[]) {
		// Runs one model 2 check with sample values, which sends a real request.
		ChannelInfoVO vo = new ChannelInfoVO();
		vo.setExinfo("{\"userid\":\"check\",\"type\":\"cgame\",\"appid\":\"24\",\"token\":\"3.3\"}");
		CCgameVerify.verify(2, vo);
	}
}
