/*
 * Episode entry from JSON; data is built even when the data key is absent, so with a non-null
 * object it is never null, only empty.
 */
package alrelio.siol.vod.model;

import java.io.Serializable;

import alrelio.siol.util.EpgUtils;

import org.json.JSONObject;

public class Episode implements Serializable {

	public int episodeNumber;
	public int id;
	public ProgramDetails data;
	public String type;
	
	public Episode(JSONObject object) {
		if (object != null) {
			episodeNumber = object.optInt("episode_number");
			id = object.optInt("id");
			data = new ProgramDetails(object.optJSONObject("data"));
			type = EpgUtils.optStringOrNull(object, "type");
		}
	}
	
}
