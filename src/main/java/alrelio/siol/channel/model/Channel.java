/*
 * Model of one channel parsed from a JSONObject; a null object leaves every field at its default.
 */
package alrelio.siol.channel.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Channel implements Serializable {

	public String id;
	public int sort;
	public String name;
	public String img;
	public boolean epg = false;
	public String type;
	public String categoryName;
	public boolean selected = false;

	public Channel(JSONObject object) {
		if (object != null) {
			id = object.optString("id");
			sort = object.optInt("sort");
			name = object.optString("name");
			img = object.optString("img");
			// Only the string form "true" sets epg, so a JSON true or "true" counts but "1" does
			// not.
			epg = object.optString("epg").equals("true");
			type = object.optString("type");
			JSONObject category = object.optJSONObject("category");
			categoryName = category != null ? category.optString("name") : "";
		}
	}
	
}
