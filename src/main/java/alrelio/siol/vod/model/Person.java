/*
 * A person's id, name and image from JSON; a null object gives id 0 and null strings, as
 * ProgramDetails gets for non-object array elements.
 */
package alrelio.siol.vod.model;

import java.io.Serializable;

import alrelio.siol.util.EpgUtils;

import org.json.JSONObject;

public class Person implements Serializable {

	public int id;
	public String name;
	public String image;
	
	public Person(JSONObject object) {
		if (object != null) {
			id = object.optInt("id");
			name = EpgUtils.optStringOrNull(object, "name");
			image = EpgUtils.optStringOrNull(object, "image");
		}
	}
}
