/*
 * Image URL and type, built from JSON through EpgUtils.optStringOrNull or given directly; a null
 * object leaves both fields null.
 */
package alrelio.siol.vod.model;

import java.io.Serializable;

import alrelio.siol.util.EpgUtils;

import org.json.JSONObject;

public class ImageItem implements Serializable {

	public String url;
	public String type;
	
	public ImageItem(JSONObject object) {
		if (object != null) {
			url = EpgUtils.optStringOrNull(object, "url");
			type = EpgUtils.optStringOrNull(object, "type");
		}
	}

	public ImageItem(String url, String type) {
		this.url = url;
		this.type = type;
	}

}
