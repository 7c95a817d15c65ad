/*
 * Pairs a numeric id with a type string and renders them as JSON, either both or the id alone.
 */
package alrelio.siol.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TypedId {

	private long id;
	private String type;


	public TypedId(final long id, final String type) {
		setId(id);
		setType(type);
	}


	public long getId() {
		return id;
	}


	void setId(final long id) {
		this.id = id;
	}


	public String getType() {
		return type;
	}


	void setType(final String type) {
		this.type = type;
	}


	/**
	 * For id 5 and type "tv" this gives {"id":5,"type":"tv"}; a JSONException is swallowed, which
	 * leaves whatever was put before it.
	 */
	public final String toFullJson() {
		final JSONObject j = new JSONObject();
		try {
			j.put("id", getId());
			j.put("type", getType());
		} catch (JSONException e) {
		}
		return j.toString();
	}


	public final String toIdJson() {
		final JSONObject j = new JSONObject();
		try {
			j.put("id", getId());
		} catch (JSONException e) {
		}
		return j.toString();
	}
}
