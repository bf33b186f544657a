/*
 * Plain holder for one channel login: type, user id, app id, token and the raw exinfo JSON, each
 * with a getter and setter, and a toString that prints all five.
 */
package zennobex.payment.userverify;

/**
* a player's login data for one channel
*/
public class ChannelInfoVO {
	private String type;
	private String uid;
	private String appid;
	private String token;
	/**
	 * ChannelVerify sets only type and this; the test fills appid, uid and token itself before
	 * calling CAnquVerify.verify(0, vo).
	 */
	private String exinfo;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getAppid() {
		return appid;
	}

	public void setAppid(String appid) {
		this.appid = appid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExinfo() {
		return exinfo;
	}

	public void setExinfo(String exinfo) {
		this.exinfo = exinfo;
	}

	public String toString() {
		return "ChannelInfoVO[type=" + type + ", uid=" + uid + ", appid=" + appid + ", token=" + token + ", exinfo=" + exinfo + "]";
	}
}
