/*
 * Confirms a login session by posting gid, session_key and user_id with a signature to the
 * channel's verify endpoint. It returns the caller's own user id only when the server answers
 * exactly {"result":true}. verify fills appid, uid and token first; model 2 takes them from the
 * exinfo JSON keys gid, user_id and session_key.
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

/**
* 搜狗验证接口
*/
public class CsougouVerify {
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
			
			chainfovo.setAppid(jsonobj.getString("gid"));
			chainfovo.setUid(jsonobj.getString("user_id"));
			chainfovo.setToken(jsonobj.getString("session_key"));
			id = getIdFrom(chainfovo);
			break;
			
		}
		
		return id;
	}
	
	private static String getIdFrom(ChannelInfoVO chainfovo) {
		String id ="";
		try {
			String urlstr = "http://api.app.wan.sogou.com/api/v1/login/verify";
			String cont = "gid=" + chainfovo.getAppid();
			cont += "&session_key=" + chainfovo.getToken();
			cont += "&user_id=" + chainfovo.getUid();
			
			// auth signs the same form text that is posted, with "&" and the app key appended:
			// "gid=1&session_key=s&user_id=9" and key "k" are signed as
			// "gid=1&session_key=s&user_id=9&k". Changing the field order changes both the body
			// and the signature.
			String params = cont + 
							"&auth=" + 
							StringEncrypt.Encrypt(
									cont + "&" + Util.getSougouKey(chainfovo.getAppid()));
			
		    ChannelVerify.GenerateLog("sougou get user info url ->" + urlstr);
		    ChannelVerify.GenerateLog("sougou get user info params ->" + params);
			
			URL url = new URL(urlstr);
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setRequestProperty("charset", "utf-8");
			
			connection.connect();
			
			DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
			// writeBytes sends only the low byte of each char, so the form values must be ASCII.
			wr.writeBytes(params);
			wr.flush();
			wr.close();
			
			BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
			String res = "";    
			String line = null;
			while ((line = in.readLine()) != null)
			{
				res += line;
			}
			connection.disconnect();
			
			ChannelVerify.GenerateLog("sougou get user info ret ->" + res );
			
			// The comparison is exact text, so extra whitespace or fields in the reply give no id.
			// The id returned is the user_id that was sent, not a value from the server.
			if ( "{\"result\":true}".equals(res) )
			{
				id = chainfovo.getUid();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}	
		
		return id;
	}
	

	/**
	 * Runs one verification with sample values; the outcome shows only in the log.
	 */
	public static void main(String[] args){
		ChannelInfoVO chainfovo = new ChannelInfoVO();
		chainfovo.setAppid("YOUR_GID");
		chainfovo.setToken("YOUR_SESSION_KEY");
		chainfovo.setUid("8449135");
		getIdFrom(chainfovo);
	}
}
