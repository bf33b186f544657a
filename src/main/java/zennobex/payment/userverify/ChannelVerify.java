/*
 * Reads the channel name from the exinfo JSON, hands a ChannelInfoVO carrying that name and the
 * whole JSON to the matching channel verifier, and returns the user id that verifier gives,
 * logging the call when asked; main runs one check from the command line.
 */
package zennobex.payment.userverify;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.sf.json.JSONObject;

/**
* checks a player's login with the channel named by the exinfo's "type"
*/
public class ChannelVerify {
	public static void GenerateLog(String log) {
		System.out.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + log);
	}

	/**
	* returns the channel's user id, or "" when the login is refused
	*/
	public static String verify(String exinfo, boolean log) {
		ChannelInfoVO vo = new ChannelInfoVO();
		// json-lib's getString throws when "type" is absent, so such input fails here rather than
		// returning "".
		vo.setType(JSONObject.fromObject(exinfo).getString("type"));
		vo.setExinfo(exinfo);
		String ret = "";
		// A type with no case leaves ret as "", the same result as a refused login.
		switch (vo.getType()) {
			case "49you":
				ret = C49youVerify.verify(2, vo);
				break;
			case "anqu":
				ret = CAnquVerify.verify(2, vo);
				break;
			case "cgame":
				ret = CCgameVerify.verify(2, vo);
				break;
			case "durain":
				ret = CDurainVerify.verify(2, vo);
				break;
			case "fromest":
				ret = CFromestVerify.verify(2, vo);
				break;
			case "tag":
				ret = CTAGVerify.verify(2, vo);
				break;
			case "twitter":
				ret = CTwitterVerify.verify(2, vo);
				break;
			case "uc":
				ret = CUCNewVerify.verify(2, vo);
				break;
			case "sougou":
				ret = CsougouVerify.verify(2, vo);
				break;
			case "guopan":
				ret = GuoPanVerify.verify(2, vo);
				break;
		}
		if (log) {
			GenerateLog("verify " + exinfo + " ->" + ret);
		}
		return ret;
	}

	public static void main(String[] args) {
		System.out.println(verify(args[0], true));
	}
}
