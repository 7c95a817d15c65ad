/*
 * IMDb link and rating text read from JSON; both stay null when the object is null.
 */
package alrelio.siol.vod.model;

import java.io.Serializable;

import alrelio.siol.util.EpgUtils;

import org.json.JSONObject;

public class ImdbRating implements Serializable {

	public String url;
	public String rating;
	
	public ImdbRating(JSONObject object) {
		if (object != null) {
			url = EpgUtils.optStringOrNull(object, "url");
			rating = EpgUtils.optStringOrNull(object, "rating");
		}
	}
}
