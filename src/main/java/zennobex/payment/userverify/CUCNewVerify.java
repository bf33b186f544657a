/*
 * Checks a session id with a JSON-over-HTTP call and returns the account id, or "" on any failure.
 * verify fills appid and token; model 2 takes them from the exinfo JSON keys appid and sessionid.
 * getIdFrom builds the signed body, posts it and reads state.code and data.accountId from the
 * reply.
 */
package zennobex.payment.userverify;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import net.sf.json.JSONObject;

import zennobex.payment.userverify.util.StringEncrypt;
import zennobex.payment.userverify.util.Util;

/**
* uc验证接口
*/
public class CUCNewVerify {
	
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
			chainfovo.setAppid(jsonobj.getString("appid"));
			chainfovo.setToken(jsonobj.getString("sessionid"));
			id = getIdFrom(chainfovo);
			break;
		}
		
		return id;
	}
	
	
	private static String getIdFrom(ChannelInfoVO chainfovo)
	{
		String uid = "";

		String token = chainfovo.getToken();
		String appid = chainfovo.getAppid();
		
		try
		{
			// The request id is the current time in milliseconds, written unquoted as a JSON
			// number.
			String id = "" + System.currentTimeMillis();
			String data = "{\"sid\":\"" + token + "\"}";

			String urlstr = "http://sdk.9game.cn/cp/account.verifySession";
			String game = "{\"gameId\":\"" + appid + "\"}";
			// The signed text is "sid=", then the session id, then the app key, with no separator:
			// sid "abc" and key "k" give "sid=abck", which StringEncrypt.Encrypt turns into the
			// sign field.
			String minwen = "sid=" + token + Util.getUCKey(appid);
			String miwen = StringEncrypt.Encrypt(minwen);

			String body = "{";
			body += "\"id\":" + id + ",";
			body += "\"data\":" + data + ",";
			body += "\"game\":" + game + ",";
			body += "\"sign\":\"" + miwen + "\"";
			body += "}";
			ChannelVerify.GenerateLog("newuc get user info urlstr ->" + urlstr);
			ChannelVerify.GenerateLog("newuc get user info body ->" + body);
			
			URL url = new URL(urlstr);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			// Asking for output makes HttpURLConnection send the request as a POST.
			connection.setDoOutput(true);          
			OutputStreamWriter outs = new OutputStreamWriter(connection.getOutputStream());
			outs.flush();
			outs.write(body);
			outs.close();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String res = "";    
			String line = null;
			while ((line = in.readLine()) != null)
			{
				res += line;
			}
			connection.disconnect();
			
			ChannelVerify.GenerateLog("newuc get user info ret ->" + res);
			
			JSONObject jres = JSONObject.fromObject(res);
			String retstate = jres.getString("state");
			String retdata = jres.getString("data");
			JSONObject retjstate = JSONObject.fromObject(retstate);
			String retcode = retjstate.getString("code");
			
			// Only state code "1" yields an id; any other code leaves uid as "". A reply that is
			// not the expected JSON throws into the catch, which also leaves "".
			if ( retcode.equals("1") )
			{
				JSONObject rets = JSONObject.fromObject(retdata);
				uid = rets.getString("accountId");
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return uid;
	}
}
