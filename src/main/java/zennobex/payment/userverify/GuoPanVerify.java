/*
 * Verifies a login token with the channel through a signed GET request and returns game_uin when
 * the reply body is exactly "true". verify fills uid, appid and token; model 2 takes them from the
 * exinfo JSON keys game_uin, appid and token. getIdFrom computes the signature, and
 * getInfoInInstance sends the request and returns the raw body.
 */
package zennobex.payment.userverify;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;

import net.sf.json.JSONObject;

import zennobex.payment.userverify.util.StringEncrypt;
import zennobex.payment.userverify.util.Util;

public class GuoPanVerify {
	
	public static String verify(int model,ChannelInfoVO chainfovo)
	{
		String id = "";
		
		switch(model)
		{
		case 0:
			id = getIdFrom(chainfovo);
			break;
		case 1:
			id = getIdFrom(chainfovo);
			break;
		case 2:
			
			String json = chainfovo.getExinfo();
			
			JSONObject jsonobj = JSONObject.fromObject(json);
			
			chainfovo.setUid(jsonobj.getString("game_uin"));
			chainfovo.setAppid(jsonobj.getString("appid"));
			chainfovo.setToken(jsonobj.getString("token"));
			id = getIdFrom(chainfovo);
			break;
			
		}
		
		return id;
	}
	
	private static String getIdFrom(ChannelInfoVO chainfovo) {
		
		System.out.println("guopan===============verify param" + chainfovo.toString());
		
		// The time is in seconds, and the same value goes into both the sign and the t parameter.
		long timestamp = Calendar.getInstance().getTimeInMillis()/1000;
		String id ="";
		try {
			// uid, appid, timestamp and app key are concatenated with no separators: uid "42",
			// appid "7" and t 1000 give "4271000" followed by the key.
			String persign = chainfovo.getUid() + chainfovo.getAppid() + timestamp + Util.getGuoPan(chainfovo.getAppid());
			System.out.println("guopan===============verify persign" + chainfovo.getUid() + chainfovo.getAppid() + timestamp);
			String sign = StringEncrypt.Encrypt(persign);
			System.out.println("guopan===============verify sign" + sign);
	    	String result = getInfoInInstance(chainfovo.getUid(),chainfovo.getAppid(),chainfovo.getToken(),sign,timestamp);
	    	System.out.println("guopan===============verify result" + result);
	    	// Anything other than the exact body "true" returns "", including the "false" that
	    	// getInfoInInstance gives on error.
	    	if(!"true".equals(result)){
	    		return "";
	    	}else{
	    		id = chainfovo.getUid();
	    	}
		}catch(Exception e)
		{
			e.printStackTrace();
		}	
		
		return id;
	}
	
	
	/**
	 * Builds the query by plain concatenation with no URL encoding, so the values must not contain
	 * "&", "=" or spaces. It returns the reply lines joined together.
	 */
	private static String getInfoInInstance(String uid, String appid, String token,String sign,long timeStamp) 
	{
		try {
			String urlstr = "http://userapi.guopan.cn/gamesdk/verify/";
			urlstr += "?game_uin="+uid;
			urlstr += "&appid="+appid;
			urlstr += "&token="+token;
			urlstr += "&t="+timeStamp;
			urlstr += "&sign="+sign;
			
		    ChannelVerify.GenerateLog("guopan  url ->" + urlstr);
			
			URL url = new URL(urlstr);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("GET");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("charset", "utf-8");
			
			connection.connect();
	        BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
	        String res = "";    
	        String line = null;
	        while ((line = in.readLine()) != null)
	        {
                res += line;
	        }
			connection.disconnect();
			
			ChannelVerify.GenerateLog("guopan ret ->" + res );
			
			return res;
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		
		// On any exception it returns "false", so a network failure looks the same as a rejected
		// token.
		return "false";
	}  
	
}
