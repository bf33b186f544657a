/*
 * Resolves a Twitter user id from the app id, access token and token secret held in ChannelInfoVO.
 * verify sets up the input, and model 2 unpacks the exinfo JSON first. getIdFrom wraps toVerify
 * and turns any exception into an empty id. toVerify asks twitter4j to check the credentials,
 * using the consumer key and secret looked up for the app id. The other helpers build OAuth 1.0
 * HMAC-SHA1 pieces by hand (parameter string, signature text, signing key, Authorization header),
 * and doHttps sends a request with them.
 */
package zennobex.payment.userverify;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLEncoder;

import javax.net.ssl.HttpsURLConnection;

import net.sf.json.JSONObject;

import zennobex.payment.userverify.util.HmacSHA1Encryption;
import zennobex.payment.userverify.util.Util;

import twitter4j.Twitter;
import twitter4j.TwitterFactory;
import twitter4j.User;
import twitter4j.auth.AccessToken;
import twitter4j.conf.Configuration;
import twitter4j.conf.ConfigurationBuilder;

/**
* twitter验证
*/
public class CTwitterVerify {
	
	/**
	 * Models 0 and 1 expect appid, token and exinfo (holding the token secret) to be set already;
	 * any other model value returns an empty id.
	 */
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
			// The JSON is parsed before exinfo is overwritten with the token secret, which is
			// where toVerify reads it. A missing key makes getString throw straight out of verify,
			// because this step sits outside getIdFrom's try.
			chainfovo.setAppid(jsonobj.getString("sign"));
			chainfovo.setToken(jsonobj.getString("authToken"));
			chainfovo.setExinfo(jsonobj.getString("authTokenSecret"));
			id = getIdFrom(chainfovo);
			
			break;
		}
		
		return id;
	}
	
	
	private static String getIdFrom(ChannelInfoVO chainfovo)
	{
		String id = "";
		
		// Rejected tokens, unknown app ids and network errors all arrive as exceptions here, so
		// callers always get "" instead of an error.
		try {
			id = toVerify(chainfovo);	
		} catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return id;
	}
	
	/**
	 * Keys are in alphabetical order and the timestamp doubles as nonce. Key "ck", token "tk" and
	 * timestamp 1000 give
	 * oauth_consumer_key=ck&oauth_nonce=1000&oauth_signature_method=HMAC-SHA1&oauth_timestamp=1000&oauth_token=tk&oauth_version=1.0,
	 * with the values not URL-encoded.
	 */
	private static String getParams( String consumerkey, 
			               String accesstoken,
			               long timestamp ) 
	{
		String oauthconsumerkey = "oauth_consumer_key";
		String oauthnonce = "oauth_nonce";
		String oauthsignaturemethod = "oauth_signature_method";
		String oauthtimestamp = "oauth_timestamp";
		String oauthtoken = "oauth_token";
		String oauthversion = "oauth_version";
		
		String signaturemethodvalue = "HMAC-SHA1";
		String versionvalue = "1.0";
		
		String params = "";
		params += oauthconsumerkey + "=";
		params += consumerkey;
		params += "&";
		params += oauthnonce + "=";
		params += timestamp;
		params += "&";
		params += oauthsignaturemethod + "=";
		params += signaturemethodvalue;
		params += "&";
		params += oauthtimestamp + "=";
		params += timestamp;
		params += "&";
		params += oauthtoken + "=";
		params += accesstoken;
		params += "&";
		params += oauthversion + "=";
		params += versionvalue;
		
		return params;
	}
	
	/**
	 * The method, the encoded URL and the encoded parameter string are joined with "&". Encoding
	 * turns the "&" and "=" inside params into %26 and %3D, so they cannot be read as the outer
	 * separators.
	 */
	private static String genSignText( String method, 
	                                   String url, 
	                                   String params ) throws Exception
	{
		String signtext = "";
		
		method = method.toUpperCase();
		url = URLEncoder.encode( url, "utf-8" ).toLowerCase();
		params = URLEncoder.encode( params, "utf-8" );
		
		signtext += method;
		signtext += "&";
		signtext += url;
		signtext += "&";
		signtext += params;
		
		return signtext;
	}
	
	/**
	 * The consumer key, signature and token are URL-encoded inside the quotes. The fixed method
	 * name, the version and the numeric timestamp are written as they are.
	 */
	private static String genOauthHeader( String consumerkey,
			              String accesstoken,
			              long timestamp,
			              String signature ) throws Exception
	{
		String header = "OAuth ";
		
		String oauthconsumerkey = "oauth_consumer_key";
		String oauthnonce = "oauth_nonce";
		String oauthsignature = "oauth_signature";
		String oauthsignaturemethod = "oauth_signature_method";
		String oauthtimestamp = "oauth_timestamp";
		String oauthtoken = "oauth_token";
		String oauthversion = "oauth_version";
		String signaturemethodvalue = "HMAC-SHA1";
		String versionvalue = "1.0";
		
		
		header += oauthconsumerkey + "=\"";
		header += URLEncoder.encode( consumerkey, "utf-8" );
		header += "\", ";
		header += oauthnonce + "=\"";
		header += timestamp;
		header += "\", ";
		header += oauthsignature + "=\"";
		header += URLEncoder.encode( signature, "utf-8" );
		header += "\", ";
		header += oauthsignaturemethod + "=\"";
		header += signaturemethodvalue;
		header += "\", ";
		header += oauthtimestamp + "=\"";
		header += timestamp;
		header += "\", ";
		header += oauthtoken + "=\"";
		header += URLEncoder.encode( accesstoken, "utf-8" );
		header += "\", ";
		header += oauthversion + "=\"";
		header += versionvalue;
		header += "\"";
		
		return header;
	}
	
	
	/**
	 * The consumer secret and token secret are joined by "&": "cs" and "ts" give "cs&ts". An empty
	 * token secret still leaves the trailing "&".
	 */
	private static String genSignKey( String consumer_secret,
               String token_secret )
	{
		String signkey = "";
		
		signkey  = consumer_secret;
		signkey += "&";
		signkey += token_secret;
		
		return signkey;
	}
	
	
	private static String genSign( String signtext, String signkey ) throws Exception
	{
		return HmacSHA1Encryption.HmacSHA1Encrypt( signtext, signkey, 1 );
	}
	
	
	private static String doHttps( String urlstr, 
                                   String method, 
                                   String oauthheader, 
                                   String content ) throws Exception 
	{
		URL url = new URL( urlstr );
		HttpsURLConnection connection = (HttpsURLConnection)url.openConnection();
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setUseCaches(false);
		connection.setRequestMethod( method.toUpperCase() );
		
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		connection.setRequestProperty("User-Agent", "OAuth gem v0.4.4");
		connection.setRequestProperty("charset", "utf-8");
		
		// The Authorization header is sent only when a non-empty header string is passed.
		if ( oauthheader != null && ! oauthheader.equals("") )
		{
			connection.setRequestProperty("Authorization", oauthheader );
		}
		
		connection.connect();
		
		// The body is written even when it is empty. writeBytes keeps only the low byte of each
		// char, so content must be ASCII.
		DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
		wr.writeBytes(content);
		wr.flush();
		wr.close();
		
		// a 401 response carries its body on the error stream
		int code = connection.getResponseCode();
		// Other non-2xx codes make getInputStream throw, so the caller gets an IOException instead
		// of a body.
		InputStream is = null;
		if ( code == HttpsURLConnection.HTTP_UNAUTHORIZED )
		{
			is = connection.getErrorStream();
		}
		else
		{
			is = connection.getInputStream();
		}
        BufferedReader in = new BufferedReader(new InputStreamReader(is));
        String res = "";    
        String line = null;
        // Lines are joined without separators, so line breaks in the reply are lost.
        while ((line = in.readLine()) != null)
         {
            res += line;
         }
		
		connection.disconnect();
		return res;
	}
	
	
	private static String getAccessToken(ChannelInfoVO chainfovo ) throws Exception
	{
		// Seconds since the epoch.
		long timestamp = System.currentTimeMillis() / 1000L;
		
        String consumerkey = chainfovo.getUid();
		String tokensecret = chainfovo.getExinfo();
		String verify = chainfovo.getAppid();
		String requesttoken = chainfovo.getToken();
		String method = "get";
		String apiurl = "https://api.twitter.com/oauth/access_token";
			
		String params =
			"oauth_consumer_key=" +
			consumerkey +
			"&oauth_nonce=" +
			timestamp +
			"&oauth_signature_method=HMAC-SHA1" +
			"&oauth_timestamp=" +
			timestamp / 1000 +
			"&oauth_version=" +
			verify +
			"&oauth_version=1.0";
		
		String signtext = genSignText( method, apiurl, consumerkey );
		
		String signkey = genSignKey( tokensecret, requesttoken );
		
		String sign = genSign( signtext, signkey );  
		
		params +=
			"&oauth_signature=" +
			sign;

		
		apiurl += "?" + params;
		String ret = doHttps( apiurl, method, "", "" );
		
		ChannelVerify.GenerateLog( apiurl );
		ChannelVerify.GenerateLog( ret );
		return ret;
	}
	
	
	private static String toVerify(ChannelInfoVO chainfovo) throws Exception
	{
		String ret = "";
		
		String appid = chainfovo.getAppid();
		// The consumer key and secret are looked up per app id, so one verifier serves every
		// configured app.
		String consumerkey = Util.getTwitterKey( appid );
		String consumersecret = Util.getTwitterSecret( appid );
		String accesstoken = chainfovo.getToken();
		String tokensecret = chainfovo.getExinfo();
		
		
		ConfigurationBuilder builder = new ConfigurationBuilder();
		builder.setOAuthConsumerKey( consumerkey );
		builder.setOAuthConsumerSecret( consumersecret );
		Configuration configuration = builder.build();
		
		TwitterFactory factory = new TwitterFactory(configuration);
		Twitter tw = factory.getInstance();
		
		AccessToken at = new AccessToken( accesstoken, tokensecret );
		tw.setOAuthAccessToken( at );
		
		// This is the network call. Invalid or revoked tokens throw here, and getIdFrom turns that
		// into "". The result is the numeric user id as a decimal string.
		User user = tw.verifyCredentials();
		ret = user.getId() + "";
		
		// The access token is masked in the log, while the consumer key is written in full.
		ChannelVerify.GenerateLog( "twitter consumerkey("+consumerkey+")accesstoken(***)" );
		ChannelVerify.GenerateLog( "twitter get user info ->" + user.toString() );
		ChannelVerify.GenerateLog( "twitter get user id ->" + ret );
		
		return ret;
	}
	
	/**
	 * Calls toVerify directly, bypassing getIdFrom's catch, so any failure is printed by the catch
	 * below.
	 */
	public static void main( String[] args )
	{
		try
		{
			ChannelInfoVO chainfovo = new ChannelInfoVO();
			chainfovo.setAppid( "aud-d61" );
			chainfovo.setToken("YOUR_ACCESS_TOKEN");
			chainfovo.setExinfo("YOUR_ACCESS_TOKEN_SECRET");
			
			toVerify( chainfovo );
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
}
