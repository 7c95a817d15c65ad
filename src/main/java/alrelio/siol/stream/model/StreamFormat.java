/*
 * Records which stream variant a JSON block describes and the ids it carries: tvin and lte keep
 * channel_id, sibling keeps event_id, hd and sd keep both. A null object leaves even type null,
 * and an unknown type stores only type.
 */
package alrelio.siol.stream.model;

import java.io.Serializable;

import org.json.JSONObject;

public class StreamFormat implements Serializable {

	public String type;
	public String channelId;
	public String eventId;

	public StreamFormat(String type, JSONObject object) {
		if (object != null) {
			this.type = type;
			switch (type) {
				case "tvin":
					channelId = object.optString("channel_id");
					break;
				case "hd":
					channelId = object.optString("channel_id");
					eventId = object.optString("event_id");
					break;
				case "sd":
					channelId = object.optString("channel_id");
					eventId = object.optString("event_id");
					break;
				case "sibling":
					eventId = object.optString("event_id");
					break;
				case "lte":
					channelId = object.optString("channel_id");
					break;
			}
		}
	}
}
