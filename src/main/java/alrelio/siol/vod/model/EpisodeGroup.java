/*
 * Named list of episodes parsed from JSON, each array element wrapped in an Episode. The JSON
 * constructor always leaves items as a list, empty when missing; the no-argument one sets items to
 * null.
 */
package alrelio.siol.vod.model;

import java.io.Serializable;
import java.util.ArrayList;

import alrelio.siol.util.EpgUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class EpisodeGroup implements Serializable {

	public String name;
	public ArrayList<Episode> items = new ArrayList<Episode>();
	
	public EpisodeGroup(JSONObject object) {
		if (object != null) {
			name = EpgUtils.optStringOrNull(object, "name");
			JSONArray array = object.optJSONArray("items");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					items.add(new Episode(array.optJSONObject(i)));
				}
			}
		}
	}

	public EpisodeGroup() {
		name = null;
		items = null;
	}
}
