/*
 * Season, episode, title and asset list, either passed in or read from JSON. Both constructors
 * leave assets as a list: empty for the first, and for the JSON one filled with an Asset per array
 * element.
 */
package alrelio.siol.vod.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import alrelio.siol.util.EpgUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Series implements Serializable {

	public int season;
	public int episode;
	public String title;
	public List<Asset> assets = new ArrayList<Asset>();
	
	public Series(int season, int episode, String title) {
		this.season = season;
		this.episode = episode;
		this.title = title;
	}

	public Series(JSONObject object) {
		if (object != null) {
			// optInt gives 0 for a missing key, so an absent season or episode reads as 0.
			episode = object.optInt("episode");
			season = object.optInt("season");
			title = EpgUtils.optStringOrNull(object, "title");

			JSONArray assetArray = object.optJSONArray("assets");
			if (assetArray != null) {
				for (int i = 0; i < assetArray.length(); i++) {
					assets.add(new Asset(assetArray.optJSONObject(i)));
				}
			}
		}
	}
	
}
