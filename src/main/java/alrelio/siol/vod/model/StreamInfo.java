/*
 * Holds the stream and catchup string arrays of an availability block as lists, which start empty
 * and stay empty when either key is missing.
 */
package alrelio.siol.vod.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class StreamInfo implements Serializable {

	private List<String> streams;
	private List<String> catchup;
	
	public StreamInfo(JSONObject object) {
		streams = new ArrayList<String>();
		catchup = new ArrayList<String>();
		JSONArray stream = object.optJSONArray("stream");
		if (stream != null) {
			for (int i = 0; i < stream.length(); i++) {
				streams.add(stream.optString(i));
			}
		}

		JSONArray catchupArray = object.optJSONArray("catchup");
		if (catchupArray != null) {
			for (int i = 0; i < catchupArray.length(); i++) {
				catchup.add(catchupArray.optString(i));
			}
		}
	}

	/**
	 * Returns the internal list itself, so callers that modify it change this object.
	 */
	public List<String> getStreams() {
		return streams;
	}

	public List<String> getCatchup() {
		return catchup;
	}

}
