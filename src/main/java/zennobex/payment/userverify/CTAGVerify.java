/*
 * Turns a channel login payload into a user id with no network call: every model ends in
 * getIdFrom, which returns the token as the id. Model 2 first unpacks the exinfo JSON into type
 * and token and clears exinfo.
 */
package zennobex.payment.userverify;

import net.sf.json.JSONObject;

public class CTAGVerify {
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
		    System.out.println("CTAGVerify============================" + jsonobj.toString());
		    // getString throws if "type" or "id" is missing, and nothing here catches it, so the
		    // exception reaches the caller.
		    chainfovo.setType(jsonobj.getString("type"));
		    chainfovo.setToken(jsonobj.getString("id"));
		    chainfovo.setExinfo("");
		    System.out.println("CTAGVerify============================" + chainfovo);
		    id = getIdFrom(chainfovo);
		    break;
		}
		return id;
	}
	
	private static String getIdFrom(ChannelInfoVO chainfovo)
	{
		String id = chainfovo.getType() + ":" + chainfovo.getToken();
		System.out.println("==================>"+id);
		return chainfovo.getToken();
	}
	
	public static void main(String[] arg){
	    ChannelInfoVO channelInfoVO = new ChannelInfoVO();
	    channelInfoVO.setExinfo("{\"id\":\"111111111111\",\"type\":\"Guest\"}");
	    System.out.println(CTAGVerify.verify(2, channelInfoVO));
	}
}
