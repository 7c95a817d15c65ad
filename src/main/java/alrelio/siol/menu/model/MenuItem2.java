/*
 * Menu entry read from JSON; with a non-null object every field is a string, empty when the key is
 * absent, since optString falls back to an empty string.
 */
package alrelio.siol.menu.model;

import org.json.JSONObject;

public class MenuItem2 {

	public String icon;
	public String label;
	public String description;
	public String id;
	public String url;

	public MenuItem2(JSONObject object) {
		if(object != null) {
			icon = object.optString("icon");
			label = object.optString("label");
			description = object.optString("description");
			id = object.optString("id");
			url = object.optString("url");
		}
	}
	
	public MenuItem2() {
		id = null;
	}
	
}
