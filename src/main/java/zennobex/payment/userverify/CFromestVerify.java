/*
 * Verifies a login with no network call: it passes the client's token through RSAUtil.decrypt with
 * a key chosen by appid and compares the result to the timestamp and uid. For model 2, verify
 * copies uid, appid and token from exinfo onto vo, then replaces exinfo with the timestamp for
 * getIdFrom to read.
 */
package zennobex.payment.userverify;

import java.text.SimpleDateFormat;

import net.sf.json.JSONObject;

import zennobex.payment.userverify.util.RSAUtil;
import zennobex.payment.userverify.util.Util;

public class CFromestVerify {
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
				vo.setToken(json.getString("token"));
				// exinfo now carries the timestamp
				vo.setExinfo(json.getString("timestamp"));
				ret = getIdFrom(vo);
			}
				break;
		}
		return ret;
	}
	
	private static String getIdFrom(ChannelInfoVO vo) {
		String id = "";
		// the decrypted token must read "timestamp&uid"
		String sign = RSAUtil.decrypt(Integer.parseInt(Util.getFromestKey(vo.getAppid())), vo.getToken());
		if(sign.equals(vo.getExinfo() + "&" + vo.getUid())){
			id = vo.getUid();
		}
		return id;
	}
	
	
	public static void main(String[] args) {
		ChannelVerify.verify("{\"type\":\"fromest\",\"appid\":\"YOUR_APP_ID\",\"uid\":\"200000056\",\"token\":\"lGg5RwdeJRKJykNf5D3yGCCJhUMg2b30z\\/YlIe9RVD1d1Cr0XHSPNIImrPVv6\\/8V8AwA8t7kAjSM\\nnlQTnO9GhdZOA6RBitnA\\/ee9rd9JldLihIb\\/9EmTKAV4PR3jlDU410r4fvRkeP51LQExRxvHRdY5\\nqCehwRb7kFemhHIAxfiXecg39dcGQv85uBqfTZdYJICM7M7Z55RFsF+l6AD8BnFIA2pCRhFHDhmd\\n17WrQ9UcjpZ24VcMbLtl3o7ihrLSYnp+fF6Lk9CSux\\/y++WDb\\/wh+8CfiPIljZ7t6FbrzXPhBajv\\nvDHU1pP3VMuDbTI8yoPJG+v+Ai24RdldhKSzwg==\",\"timestamp\":\"1465979536\"}", true);
	}
	
}
