/*
 * Full detail record for one item, built from a JSONObject in a single pass. Text fields go
 * through EpgUtils.optStringOrNull and numbers through optInt or optLong. Nested objects become
 * ImdbRating, RottenTomatoesRating, Series, StreamInfo and StreamFormat instances, and arrays fill
 * the trailer, genre, actor, director and image lists. A null object leaves every scalar at its
 * default and every list empty; Episode relies on this when its data key is absent.
 */
package alrelio.siol.vod.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import alrelio.siol.stream.model.StreamFormat;
import alrelio.siol.util.EpgUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProgramDetails implements Serializable {

	public ImdbRating imdb;
	public RottenTomatoesRating rottenTomatoes;
	public String website;
	public String wikipedia;
	public String channelId;
	public String channelName;
	public StreamInfo availability;
	public String locations;
	public String youtube;
	public String facebook;
	public String twitter;
	public String metascore;
	/**
	 * Lists are created at declaration, so they are empty rather than null when the matching array
	 * is missing.
	 */
	public List<String> trailers = new ArrayList<String>();
	public String description;
	public String title;
	public String originalTitle;
	public List<ImageItem> images = new ArrayList<ImageItem>();
	/**
	 * Boxed, yet set from optLong, so with a non-null object it holds 0 rather than null when
	 * start is absent.
	 */
	public Long start;
	public int end;
	public int episodeNumber;
	public int duration;
	public int productionYear;
	public int seasonNumber;
	public String gross;
	public String costs;
	public String suggested;
	public List<Person> directors = new ArrayList<Person>();
	public List<String> genres = new ArrayList<String>();
	public Series series;
	public String htmlText;
	public String source;
	public String alternativeSource;
	public List<Person> actors = new ArrayList<Person>();
	public StreamFormat tvFormat;
	public StreamFormat hdFormat;
	public StreamFormat sdFormat;
	public StreamFormat siblingFormat;
	public StreamFormat lteFormat;

	public ProgramDetails(JSONObject object) {
		if (object != null) {
			website = EpgUtils.optStringOrNull(object, "website");
			wikipedia = EpgUtils.optStringOrNull(object, "wikipedia");
			channelId = EpgUtils.optStringOrNull(object, "channel_id");
			channelName = EpgUtils.optStringOrNull(object, "channel_name");
			locations = EpgUtils.optStringOrNull(object, "locations");
			youtube = EpgUtils.optStringOrNull(object, "youtube");
			facebook = EpgUtils.optStringOrNull(object, "facebook");
			twitter = EpgUtils.optStringOrNull(object, "twitter");
			metascore = EpgUtils.optStringOrNull(object, "metascore");
			description = EpgUtils.optStringOrNull(object, "description");
			title = EpgUtils.optStringOrNull(object, "title");
			originalTitle = EpgUtils.optStringOrNull(object, "original_title");
			gross = EpgUtils.optStringOrNull(object, "gross");
			suggested = EpgUtils.optStringOrNull(object, "suggested");
			costs = EpgUtils.optStringOrNull(object, "costs");
			htmlText = EpgUtils.optStringOrNull(object, "htmltext");
			source = EpgUtils.optStringOrNull(object, "source");
			alternativeSource = EpgUtils.optStringOrNull(object, "alternativeSource");
			start = object.optLong("start");
			// optInt yields 0 for absent or non-numeric values, as do the other int fields below.
			end = object.optInt("end");
			episodeNumber = object.optInt("episode_number");
			duration = object.optInt("duration");
			productionYear = object.optInt("production_year");
			seasonNumber = object.optInt("season_number");
			// Each nested model is built even when its key is missing; ImdbRating,
			// RottenTomatoesRating and Series then keep default fields instead of being null.
			availability = new StreamInfo(object.optJSONObject("availability"));
			imdb = new ImdbRating(object.optJSONObject("imdb"));
			rottenTomatoes = new RottenTomatoesRating(object.optJSONObject("rottentomatoes"));
			series = new Series(object.optJSONObject("series"));

			// With a format object present all five StreamFormat fields are non-null, but one
			// whose sub-object is absent has type, channelId and eventId all null; check type
			// rather than the reference.
			JSONObject format = object.optJSONObject("format");
			if (format != null) {
				JSONObject tvin = format.optJSONObject("tvin");
				tvFormat = new StreamFormat("tvin", tvin);

				JSONObject hdin = format.optJSONObject("hd");
				hdFormat = new StreamFormat("hd", hdin);

				JSONObject sdin = format.optJSONObject("sd");
				sdFormat = new StreamFormat("sd", sdin);

				JSONObject sibling = format.optJSONObject("sibling");
				siblingFormat = new StreamFormat("sibling", sibling);

				JSONObject lte = format.optJSONObject("lte");
				lteFormat = new StreamFormat("lte", lte);

			} else {
				// Without a format object the five fields are null, so callers must handle both
				// shapes.
				tvFormat = null;
				hdFormat = null;
				sdFormat = null;
				siblingFormat = null;
				lteFormat = null;
			}

			// Only the url of each trailer object is kept, one list entry per element, so index i
			// in trailers matches element i.
			JSONArray trailerArray = object.optJSONArray("trailer");
			if (trailerArray != null) {
				for (int i = 0; i < trailerArray.length(); i++) {
					JSONObject trailerInfo = trailerArray.optJSONObject(i);
					trailers.add(EpgUtils.optStringOrNull(trailerInfo, "url"));
				}
			}
			JSONArray genresArray = object.optJSONArray("genres");
			if (genresArray != null) {
				for (int i = 0; i < genresArray.length(); i++) {
					genres.add(genresArray.optString(i));
				}
			}
			JSONArray actorsArray = object.optJSONArray("actors");
			if (actorsArray != null) {
				for (int i = 0; i < actorsArray.length(); i++) {
					// Elements that are not objects still add a Person, with id 0 and null
					// strings, so the actor, director and image lists match their JSON arrays in
					// length.
					actors.add(new Person(actorsArray.optJSONObject(i)));
				}
			}
			JSONArray directorsArray = object.optJSONArray("directors");
			if (directorsArray != null) {
				for (int i = 0; i < directorsArray.length(); i++) {
					directors.add(new Person(directorsArray.optJSONObject(i)));
				}
			}
			JSONArray imagesArray = object.optJSONArray("images");
			if (imagesArray != null) {
				for (int i = 0; i < imagesArray.length(); i++) {
					images.add(new ImageItem(imagesArray.optJSONObject(i)));
				}
			}
		}
	}
}
