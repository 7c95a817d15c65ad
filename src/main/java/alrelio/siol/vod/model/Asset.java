/*
 * One named value read with strict getters; the first missing or mistyped key throws, is printed
 * and stops parsing, so with no type key name and value stay null.
 */
package alrelio.siol.vod.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Asset implements Serializable {

	public long id;
	public int type;
	public String name;
	public String value;
	
	public Asset (JSONObject object) {
		try {
			id = object.getInt("id");
			type = object.getInt("type");
			name = object.getString("name");
			value = object.getString("value");
		} catch (JSONException jsonException) {
			jsonException.printStackTrace();
		}
	}
	
}
