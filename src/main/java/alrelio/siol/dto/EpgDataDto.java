/*
 * Holds the details of one programme or title, from times and channel through cast, images,
 * ratings, availability and stream formats. It can be filled three ways: by copying a
 * ProgramDetails model, by parsing a JSONObject section by section, or from a title alone. The
 * JSON constructor parses most optional sections in their own try blocks. A missing or malformed
 * section there is printed and skipped while the rest still loads. The format section has no such
 * block. Several getters normalise absent values, returning "" for some text fields, an empty list
 * for genres and null for a "null" description.
 */
package alrelio.siol.dto;

import java.io.Serializable;

import alrelio.siol.dto.format.FormatDto;
import alrelio.siol.dto.format.FormatTypeDto;
import alrelio.siol.util.EpgUtils;
import alrelio.siol.vod.model.ImageItem;
import alrelio.siol.vod.model.ImdbRating;
import alrelio.siol.vod.model.Person;
import alrelio.siol.vod.model.ProgramDetails;
import alrelio.siol.vod.model.RottenTomatoesRating;
import alrelio.siol.vod.model.Series;
import alrelio.siol.vod.model.StreamInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("serial")
public class EpgDataDto implements Serializable {

    private static final long serialVersionUID = 6094092339931014413L;
    /**
     * Fields declared without private, such as website, directors, rating and images, can be read
     * and written directly by other classes in this package, bypassing the setters' null handling.
     */
    String                website;
    CastArrayDto          directors;
    private ReviewDto     imdb;
    private FormatDto     format;
    private String        gross;
    private String        locations;
    private String        costs;
    private ReviewDto     rottentomatoes;
    private String        youtube;
    private SeriesDto     series;
    /**
     * No constructor fills metascore, rating, link, livescore or liveScoreDto; they get values
     * only through their setters.
     */
    private Integer       metascore;
    RatingDto             rating;
    private String        twitter;
    TrailerArrayDto       trailers;
    StringArrayDto        genres;
    private int production_year;
    CastArrayDto actors;
    /**
     * start and end are boxed Longs. The no-argument constructor sets both to 0, and the JSON
     * constructor stores optLong results, which are 0 for a missing key. The title-only
     * constructor leaves them null, so callers unboxing getStart or getEnd must allow for that.
     */
    private Long start;
    private Long end;
    private String description;
    private String title;
    private String original_title;
    ImagesArrayDto        images;
    /**
     * The JSON constructor reads duration with optInt, so a missing key gives 0.
     */
    private int duration;
    /**
     * The JSON constructor reads the channel id from the key "c_id", while the format sub-objects
     * use "channel_id" for their own ids.
     */
    private String channel_id;
    private String channel_name;
    private AvailabilityDto availability;
    /**
     * Filled only by the ProgramDetails constructor or the setter. getHtmlText turns null into "",
     * so a JSON-built instance reports an empty text.
     */
    private String htmlText;
    private String link;
    private Long livescore;
    private String suggested;
    private String wikipedia;
    private String facebook;

    LiveScoreDto liveScoreDto;
    /**
     * season_number and episode_number have no setters and are copied only from ProgramDetails.
     * The JSON constructor keeps its series numbers in the SeriesDto instead, leaving these two
     * null.
     */
    private Integer season_number;
    Integer      episode_number;

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public Long getLivescore() {
        return livescore;
    }

    public void setLivescore(Long livescore) {
        this.livescore = livescore;
    }

    public String getSuggested() {
        return suggested;
    }

    public void setSuggested(String suggested) {
        this.suggested = suggested;
    }

    public String getWikipedia() {
        return wikipedia;
    }

    public void setWikipedia(String wikipedia) {
        this.wikipedia = wikipedia;
    }

    public String getFacebook() {
        return facebook;
    }

    public void setFacebook(String facebook) {
        this.facebook = facebook;
    }

    public ReviewDto getImdb() {
        return imdb;
    }

    public void setImdb(ReviewDto imdb) {
        this.imdb = imdb;
    }

    public FormatDto getFormat() {
        return format;
    }

    public void setFormat(FormatDto format) {
        this.format = format;
    }

    public String getGross() {
        return gross;
    }

    public void setGross(String gross) {
        this.gross = gross;
    }

    public String getLocations() {
        return locations;
    }

    public void setLocations(String locations) {
        this.locations = locations;
    }

    public String getCosts() {
        return costs;
    }

    public void setCosts(String costs) {
        this.costs = costs;
    }

    public ReviewDto getRottentomatoes() {
        return rottentomatoes;
    }

    public void setRottentomatoes(ReviewDto rottentomatoes) {
        this.rottentomatoes = rottentomatoes;
    }

    public String getYoutube() {
        return youtube;
    }

    public void setYoutube(String youtube) {
        this.youtube = youtube;
    }

    public SeriesDto getSeries() {
        return series;
    }

    public void setSeries(SeriesDto series) {
        this.series = series;
    }

    public Integer getMetascore() {
        return metascore;
    }

    public void setMetascore(Integer metascore) {
        this.metascore = metascore;
    }

    public RatingDto getRating() {
        return rating;
    }

    public void setRating(RatingDto rating) {
        this.rating = rating;
    }

    public String getTwitter() {
        return twitter;
    }

    public void setTwitter(String twitter) {
        this.twitter = twitter;
    }

    public TrailerArrayDto getTrailers() {
        return trailers;
    }

    public void setTrailers(TrailerArrayDto trailers) {
        this.trailers = trailers;
    }

    /**
     * A null field yields a fresh empty list on every call, so items added to that returned list
     * are not stored; call setGenres to keep a list.
     */
    public StringArrayDto getGenres() {
        return null == genres ? new StringArrayDto() : genres;
    }

    /**
     * Null becomes an empty list, so genres is non-null after any setter call.
     */
    public void setGenres(StringArrayDto genres) {
        this.genres = null == genres ? new StringArrayDto() : genres;
    }

    public int getProductionYear() {
        return production_year;
    }

    public void setProductionYear(int production_year) {
        this.production_year = production_year;
    }

    public CastArrayDto getActors() {
        return actors;
    }

    public void setActors(CastArrayDto actors) {
        this.actors = actors;
    }

    public CastArrayDto getDirectors() {
        return directors;
    }

    public void setDirectors(CastArrayDto directors) {
        this.directors = directors;
    }

    public Long getStart() {
        return start;
    }

    public void setStart(Long start) {
        this.start = start;
    }

    public Long getEnd() {
        return end;
    }

    public void setEnd(Long end) {
        this.end = end;
    }

    /**
     * Both null and the literal text "null" in any letter case come back as null. For example, a
     * stored "NULL" reads as null, while "Null film" is returned unchanged; the setter stores the
     * value as given.
     */
    public String getDescription() {
        return (null != description && !description.equalsIgnoreCase("null")) ? description : null;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The ProgramDetails and title-only constructors assign title directly and may store null,
     * which this getter still reports as "". getOriginalTitle does the same for original_title.
     */
    public String getTitle() {
        return null == title ? "" : title;
    }

    public void setTitle(String title) {
        this.title = null == title ? "" : title;
    }

    public String getOriginalTitle() {
        return null == original_title ? "" : original_title;
    }

    public void setOriginalTitle(String original_title) {
        this.original_title = null == original_title ? "" : original_title;
    }

    /**
     * May return null: the no-argument constructor and a failed images section in the JSON
     * constructor leave the field unset, whereas setImages itself never stores null.
     */
    public ImagesArrayDto getImages() {
        return images;
    }

    public void setImages(ImagesArrayDto images) {
        this.images = null == images ? new ImagesArrayDto() : images;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public AvailabilityDto getAvailability() {
        return availability;
    }

    public void setAvailability(AvailabilityDto availability) {
        this.availability = availability;
    }

    public String getChannelId() {
        return channel_id;
    }

    public void setChannelId(String channel_id) {
        this.channel_id = channel_id;
    }

    public Integer getSeasonNumber() {
        return season_number;
    }

    public Integer getEpisodeNumber() {
        return episode_number;
    }

    public String getChannelName() {
        return channel_name;
    }

    public void setChannelName(String channel_name) {
        this.channel_name = channel_name;
    }

    /**
     * Only start and end get values; every other object field stays null and the ints stay 0.
     */
    public EpgDataDto() {
        start = new Long(0);
        end = new Long(0);
    }

    /**
     * in must not be null, as its fields are read without a check. Nested values are wrapped in
     * their DTO forms, and images goes through setImages. rating, metascore, format, link,
     * livescore and liveScoreDto are not copied.
     */
    public EpgDataDto(ProgramDetails in) {
        episode_number = in.episodeNumber;
        website = in.website;
        setImages(new ImagesArrayDto(in.images));
        suggested = in.suggested;
        original_title = in.originalTitle;
        wikipedia = in.wikipedia;
        facebook = in.facebook;
        directors = new CastArrayDto(in.directors);
        imdb = new ReviewDto(in.imdb);
        start = Long.valueOf(in.start);
        genres = new StringArrayDto(in.genres);
        twitter = in.twitter;
        description = in.description;
        duration = in.duration;
        gross = in.gross;
        production_year = in.productionYear;
        trailers = new TrailerArrayDto(in.trailers);
        season_number = in.seasonNumber;
        end = Long.valueOf(in.end);
        locations = in.locations;
        channel_id = in.channelId;
        channel_name = in.channelName;
        actors = new CastArrayDto(in.actors);
        availability = new AvailabilityDto(in.availability);
        costs = in.costs;
        title = in.title;
        rottentomatoes = new ReviewDto(in.rottenTomatoes);
        youtube = in.youtube;
        series = new SeriesDto(in.series);
        htmlText = in.htmlText;
    }

    /**
     * Does not call the no-argument constructor, so start and end stay null here. images starts as
     * an empty list, so getImages is non-null.
     */
    public EpgDataDto(String title) {

        this.title = title;
        images = new ImagesArrayDto();
    }

    /**
     * Plain values go through setters, so a missing title or original title is stored as "" rather
     * than null. Missing numeric keys read as 0 through optLong and optInt.
     */
    public EpgDataDto(JSONObject in) throws JSONException {
        setTitle(EpgUtils.optStringOrNull(in, "title"));
        setOriginalTitle(EpgUtils.optStringOrNull(in, "original_title"));
        setStart(in.optLong("start"));
        setEnd(in.optLong("end"));
        setChannelName(EpgUtils.optStringOrNull(in, "channel_name"));
        setChannelId(EpgUtils.optStringOrNull(in, "c_id"));
        setDescription(EpgUtils.optStringOrNull(in, "description"));
        setDuration(in.optInt("duration"));
        // getJSONObject throws when "imdb" is absent or not an object. The exception is printed
        // and imdb stays null, and the same holds for a JSONException from ImdbRating.
        try {
            final JSONObject jsonobject = in.getJSONObject("imdb");
            if (jsonobject != null) {
                ImdbRating imdb = new ImdbRating(jsonobject);
                ReviewDto reviewDto = new ReviewDto(imdb);
                setImdb(reviewDto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The key "rotten" fills the rottentomatoes field, handled the same way as imdb.
        try {
            final JSONObject jsonobject = in.getJSONObject("rotten");
            if (jsonobject != null) {
                RottenTomatoesRating rottenRating = new RottenTomatoesRating(jsonobject);
                ReviewDto reviewDto = new ReviewDto(rottenRating);
                setRottentomatoes(reviewDto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setWebsite(EpgUtils.optStringOrNull(in, "website"));
        setTwitter(EpgUtils.optStringOrNull(in, "twitter"));
        setFacebook(EpgUtils.optStringOrNull(in, "facebook"));

        setYoutube(EpgUtils.optStringOrNull(in, "youtube"));
        setProductionYear(in.optInt("year"));

        // A missing or malformed "availability" object leaves availability null. StreamInfo is
        // built straight from the object, and a JSONException inside it is caught here too.
        try {
            final JSONObject jsonobject = in.getJSONObject("availability");
            StreamInfo stream = new StreamInfo(jsonobject);
            setAvailability(new AvailabilityDto(stream));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {

            ImagesArrayDto imagesArrayDto = new ImagesArrayDto();
            // One bad image throws out of the loop and drops the whole list: setImages is never
            // reached and images stays null. A missing height is read as 0.
            final JSONArray jsonArray = in.getJSONArray("images");
            if (jsonArray != null) {
                for (int i = 0; i < jsonArray.length(); i++) {
                    // optString yields "" for a missing url or type, so such an entry is still
                    // added, with empty strings, rather than rejected.
                    String url = jsonArray.getJSONObject(i).optString("url");
                    String type = jsonArray.getJSONObject(i).optString("type");
                    jsonArray.getJSONObject(i).optInt("height");
                    ImageItem imageItem = new ImageItem(url, type);
                    ImageDto image = new ImageDto(imageItem);
                    imagesArrayDto.add(image);
                }
                setImages(imagesArrayDto);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each person comes from one array element. A missing "cast" key, or one element that is
        // not an object, discards the whole list and leaves actors null.
        try {
            final JSONArray jsonArray = in.getJSONArray("cast");
            CastArrayDto cast = new CastArrayDto();
            for (int i = 0; i < jsonArray.length(); i++) {
                Person person = new Person(jsonArray.getJSONObject(i));
                CastDto castDto = new CastDto(person);
                cast.add(castDto);
            }
            setActors(cast);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Same parse as cast, but into directors from the "directors" array.
        try {
            final JSONArray jsonArray = in.getJSONArray("directors");
            CastArrayDto cast = new CastArrayDto();
            for (int i = 0; i < jsonArray.length(); i++) {
                Person person = new Person(jsonArray.getJSONObject(i));
                CastDto castDto = new CastDto(person);
                cast.add(castDto);
            }
            setDirectors(cast);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON carries a single "genre" object, so genres ends up as a one-element list
        // holding its name. Without the key, genres stays null and getGenres returns an empty
        // list.
        try {
            final JSONObject jsonobject = in.getJSONObject("genre");
            jsonobject.optInt("id");
            String name = EpgUtils.optStringOrNull(jsonobject, "name");
            StringArrayDto genreNames = new StringArrayDto();
            genreNames.add(name);
            setGenres(genreNames);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Likewise, a single "trailer" object becomes a one-item trailer list built from its url.
        try {
            final JSONObject jsonobject = in.getJSONObject("trailer");
            String url = EpgUtils.optStringOrNull(jsonobject, "url");
            TrailerDto trailerDto = new TrailerDto(url);
            TrailerArrayDto trailerArray = new TrailerArrayDto();
            trailerArray.add(trailerDto);
            setTrailers(trailerArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A response without "series" (a movie or news item) leaves the series unset.
        final JSONObject jsonobject = in.optJSONObject("series");
        if (jsonobject != null) {
            // optInt gives 0 for a missing season or episode, so a series with neither still gets
            // a SeriesDto holding zeros.
            int season = jsonobject.optInt("season");
            int episode = jsonobject.optInt("episode");
            String slovenian_title = EpgUtils.optStringOrNull(jsonobject, "slovenian_title");
            Series series = new Series(season, episode, slovenian_title);
            setSeries(new SeriesDto(series));
        }

        FormatTypeDto sibling = null;
        FormatTypeDto hd = null;
        FormatTypeDto tvin = null;
        FormatTypeDto sd = null;
        FormatTypeDto lte = null;
        // A missing "format" key leaves every entry of the FormatDto null, as does each absent
        // sub-key when it is present.
        final JSONObject formatJson = in.optJSONObject("format");
        if (formatJson != null) {
            sibling = getFormatTypeDto(formatJson, "sibling");

            hd = getFormatTypeDto(formatJson, "hd");

            tvin = getFormatTypeDto(formatJson, "tvin");

            sd = getFormatTypeDto(formatJson, "sd");

            lte = getFormatTypeDto(formatJson, "lte");
        }
        // setFormat runs even without a "format" key, so a finished JSON-built instance always has
        // a non-null FormatDto, possibly with all five entries null.
        setFormat(new FormatDto(sibling, hd, tvin, sd, lte));
    }

    /**
     * Returns null when optStringOrNull finds nothing for the key; otherwise it reads channel_id
     * and event_id from the sub-object. getJSONObject throws if the value is present but not an
     * object. The format section has no try block, so this JSONException ends the whole
     * constructor.
     */
    private FormatTypeDto getFormatTypeDto(final JSONObject formatJson, String type) throws JSONException {
        FormatTypeDto formatTypeDto = null;
        if (EpgUtils.optStringOrNull(formatJson, type) != null) {
            final JSONObject typeJson = formatJson.getJSONObject(type);
            if (typeJson != null) {
                String channelId = EpgUtils.optStringOrNull(typeJson, "channel_id");
                String eventId = EpgUtils.optStringOrNull(typeJson, "event_id");
                formatTypeDto = new FormatTypeDto(channelId, eventId);
            }
        }
        return formatTypeDto;
    }

    /**
     * Null reads as "". getLink below does the same, and link is set only through setLink.
     */
    public String getHtmlText() {
        return null == htmlText ? "" : htmlText;
    }

    public void setHtmlText(String htmlText) {
        this.htmlText = htmlText;
    }

    public String getLink() {
        return null == link ? "" : link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public LiveScoreDto getLiveScoreDto() {
        return liveScoreDto;
    }

    public void setLiveScoreDto(LiveScoreDto liveScoreDto) {
        this.liveScoreDto = liveScoreDto;
    }

}
