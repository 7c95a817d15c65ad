/*
 * Represents one row entry, such as a "vod" item, an "epg" programme, an "ad" or an "edi" entry,
 * and picks the card layout used to draw it. Constructors fill it from an Episode, a database
 * Cursor row or a JSON object, and each one except the JSON constructor with a null object ends by
 * storing an EpgDataDto in data. getViewType combines the row mode, the requested card size, this
 * entry's type and images, and the airing state of the event at a list position to choose one of
 * the VIEW_TYPE constants. Start and end times are Unix seconds, compared against the system
 * clock.
 */
package alrelio.siol.dto;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import alrelio.siol.util.EpgUtils;
import alrelio.siol.vod.model.Episode;
import alrelio.siol.vod.model.ImageItem;

import org.json.JSONException;
import org.json.JSONObject;

public class EpgDto implements Serializable {

    /**
     * View types returned by getViewType, all distinct: VIEW_TYPE_TVGUIDE_MICRO_CARD_LAST holds
     * 21, while 13 belongs to VIEW_TYPE_EPG_MICRO_CARD.
     */
    public static final int VIEW_TYPE_VOD_BIG_CARD = 0;
    public static final int VIEW_TYPE_VOD_SMALL_CARD = 1;
    public static final int VIEW_TYPE_VOD_MINI_CARD = 2;
    public static final int VIEW_TYPE_EPG_BIG_CARD = 3;
    public static final int VIEW_TYPE_EPG_SMALL_CARD = 4;
    public static final int VIEW_TYPE_EPG_MINI_CARD = 5;
    public static final int VIEW_TYPE_TRENDS_CARD = 6;
    public static final int VIEW_TYPE_ADVERTISEMENT_CARD = 7;
    public static final int VIEW_TYPE_EDITORIAL_CARD = 8;

    public static final int VIEW_TYPE_TVGUIDE_BIG_CARD = 9;
    public static final int VIEW_TYPE_TVGUIDE_SMALL_CARD = 10;
    public static final int VIEW_TYPE_TVGUIDE_MINI_CARD = 11;
    public static final int VIEW_TYPE_TVGUIDE_MICRO_CARD = 12;
    public static final int VIEW_TYPE_TVGUIDE_MICRO_CARD_LAST = 21;
    public static final int VIEW_TYPE_EPG_MICRO_CARD = 13;

    public static final int VIEW_TYPE_TRENDS_LIVE_CARD = 14;

    public static final int VIEW_TYPE_CHANNEL_BIG_CARD = 15;
    public static final int VIEW_TYPE_CHANNEL_SMALL_CARD = 16;
    public static final int VIEW_TYPE_CHANNEL_MINI_CARD = 17;

    public static final int VIEW_TYPE_CHANNEL_MICRO_CARD = 18;
    public static final int VIEW_TYPE_CHANNEL_SMALLISH_CARD = 19;
    public static final int VIEW_TYPE_TRENDS_VOD_CARD = 20;

    /**
     * Negative values mark rows that are not programme cards; getViewType returns VIEW_TYPE_EMPTY
     * when no branch produces a card.
     */
    public static final int VIEW_TYPE_FILTER = -2;
    public static final int VIEW_TYPE_EMPTY = -3;

    /**
     * Card sizes passed as cardType to getViewType; any other value reaches a default branch that
     * logs an error and returns a fallback card.
     */
    public static final int CARD_TYPE_BIG = 0;
    public static final int CARD_TYPE_SMALL = 1;
    public static final int CARD_TYPE_MINI = 2;

    private static final long serialVersionUID = -9201092747687344100L;
    /**
     * The id stays 0 unless a constructor or setId assigns it, for example when the JSON
     * constructor finds no usable e_id_ams.
     */
    long id;
    EpgDataDto data;
    EpgResponseArrayDto related;
    String type;
    int client_related;
    String percentage;
    float trend;
    String htmltext;

    /**
     * Copies the Episode's id and type and converts its data into an EpgDataDto.
     */
    public EpgDto(Episode episode, String extra) {
        setData(new EpgDataDto(episode.data));
        setType(episode.type);
        setId(episode.id);
    }

    public int getClient_related() {
        return client_related;
    }

    public void setClient_related(int client_related) {
        this.client_related = client_related;
    }

    public EpgResponseArrayDto getRelated() {
        return related;
    }

    public void setRelated(EpgResponseArrayDto related) {
        this.related = related;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }

    public EpgDataDto getData() {
        return data;
    }

    public void setData(EpgDataDto data) {
        this.data = data;
    }

    public float getTrend() {
        return trend;
    }

    public void setTrend(float trend) {
        this.trend = trend;
    }

    /**
     * Returns "" instead of null, so callers can use the text directly.
     */
    public String getHtmlText() {
        return htmltext == null ? "" : htmltext;
    }

    public void setHtmlText(String htmltext) {
        this.htmltext = htmltext;
    }

    /**
     * The entry type is set to "vod" whatever the argument is; the argument is handed only to the
     * EpgDataDto constructor.
     */
    public EpgDto(String type) {
        this.setType("vod");
        this.setData(new EpgDataDto(type));
    }

    /**
     * Reads one database row by column name into an "epg" entry. Start and end are read as int and
     * widened to long seconds. Integer.valueOf throws NumberFormatException when the year column
     * holds a null or non-numeric value.
     */
    public EpgDto(Cursor cursor) {
        setType("epg");
        this.id = cursor.getInt(cursor.getColumnIndex("e_id"));
        EpgDataDto epgDataDto = new EpgDataDto();
        epgDataDto.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        epgDataDto.setOriginalTitle(cursor.getString(cursor.getColumnIndex("original_title")));
        epgDataDto.setStart((long) cursor.getInt(cursor.getColumnIndex("start")));
        epgDataDto.setEnd((long) cursor.getInt(cursor.getColumnIndex("end")));
        epgDataDto.setProductionYear(Integer.valueOf(cursor.getString(cursor.getColumnIndex("year"))));
        epgDataDto.setChannelId(cursor.getString(cursor.getColumnIndex("chan_id")));

        // The backdrop from img_l is added before the poster from img_s, so the backdrop sits at
        // index 0 and the poster at index 1.
        String image_backdrop = cursor.getString(cursor.getColumnIndex("img_l"));
        String image_poster = cursor.getString(cursor.getColumnIndex("img_s"));

        ImageDto imageDto_backdrop = new ImageDto(new ImageItem(image_backdrop, "epg"));
        ImageDto imageDto_poster = new ImageDto(new ImageItem(image_poster, "epg"));
        ImagesArrayDto imagesArrayDto = new ImagesArrayDto();
        imagesArrayDto.add(imageDto_backdrop);
        imagesArrayDto.add(imageDto_poster);
        epgDataDto.setImages(imagesArrayDto);

        setData(epgDataDto);

    }

    /**
     * The type is always "epg"; a null response leaves id at 0 and data null.
     */
    public EpgDto(JSONObject response) throws JSONException {
        setType("epg");
        if (response != null) {

            // Example: e_id_ams "12345" sets id to 12345. A missing or empty value, or a
            // non-numeric one (which is logged), leaves id unchanged.
            String amsId = EpgUtils.optStringOrNull(response, "e_id_ams");
            try {
                if (!TextUtils.isEmpty(amsId)) {
                    setId(Long.valueOf(amsId));
                }
            } catch (NumberFormatException e) {
                Log.d("NumberFormatException", "NumberFormatException");
            }


            setData(new EpgDataDto(response));
        }

    }

    /**
     * Method decides which type of entry is about to be displayed
     */
    public int getViewType(int cardType, int epgMode, int position, EpgResponseArrayDto eventList) {
        // Index of the event airing now, or -1 if none; only the all-channels branch compares it
        // with position, but it is computed in every mode.
        int tvGuideSelectedItem = eventList.getCurrentEventIndex();

        // TV GUIDE ROW
        if (epgMode == 1) {
            // The TV guide row uses the airing state of eventList at position, not this entry's
            // own times. An airing event gets a big or small card, or the mini card when this
            // entry has neither a large nor a small image. A non-airing event gets a micro card,
            // with the LAST variant at the final index: for example, size 5 and position 4 give
            // 21.
            switch (cardType) {
                // A big card needs a backdrop for "vod" or a large image for "epg"; when it is
                // missing, or the type is neither, control falls through to the small-card case.
                case CARD_TYPE_BIG:
                    if (getType().equalsIgnoreCase("vod")) {
                        if (getData().getImages().existsBigImage("vod")) {
                            return isCurrentlyPlaying(eventList.get(position).getData().getStart(), eventList.get(position).getData().getEnd()) ? (noTvGuideImages(getData()) ? VIEW_TYPE_TVGUIDE_MINI_CARD : VIEW_TYPE_TVGUIDE_BIG_CARD) : eventList.size() == position + 1 ? VIEW_TYPE_TVGUIDE_MICRO_CARD_LAST : VIEW_TYPE_TVGUIDE_MICRO_CARD;
                        }
                    } else if (getType().equalsIgnoreCase("epg") && getData().getImages().existsBigImage("epg")) {
                        return isCurrentlyPlaying(eventList.get(position).getData().getStart(), eventList.get(position).getData().getEnd()) ? (noTvGuideImages(getData()) ? VIEW_TYPE_TVGUIDE_MINI_CARD : VIEW_TYPE_TVGUIDE_BIG_CARD) : eventList.size() == position + 1 ? VIEW_TYPE_TVGUIDE_MICRO_CARD_LAST : VIEW_TYPE_TVGUIDE_MICRO_CARD;
                    }
                case CARD_TYPE_SMALL:
                    return isCurrentlyPlaying(eventList.get(position).getData().getStart(), eventList.get(position).getData().getEnd()) ? (noTvGuideImages(getData()) ? VIEW_TYPE_TVGUIDE_MINI_CARD : VIEW_TYPE_TVGUIDE_SMALL_CARD) : eventList.size() == position + 1 ? VIEW_TYPE_TVGUIDE_MICRO_CARD_LAST : VIEW_TYPE_TVGUIDE_MICRO_CARD;
                // The mini case ignores images and only separates airing from non-airing events.
                case CARD_TYPE_MINI:
                    return isCurrentlyPlaying(eventList.get(position).getData().getStart(), eventList.get(position).getData().getEnd()) ? VIEW_TYPE_TVGUIDE_MINI_CARD : eventList.size() == position + 1 ? VIEW_TYPE_TVGUIDE_MICRO_CARD_LAST : VIEW_TYPE_TVGUIDE_MICRO_CARD;
                default:
                    Log.e("EpgDto", "getViewType(): Invalid card type value: " + cardType);
                    return VIEW_TYPE_TVGUIDE_BIG_CARD;
            }
        }
        // ALL CHANNELS ROW
        else if (epgMode == -1) {
            // In the all-channels row the currently airing position gets the full card and every
            // other position gets a reduced one. Example: with the current index at 2 and
            // CARD_TYPE_SMALL, position 2 returns 16 and position 3 returns 19.
            switch (cardType) {
                // Without a large image, a big request falls through to the small-card case.
                case CARD_TYPE_BIG:
                    if (getData().getImages().existsBigImage("epg")) {
                        return position == tvGuideSelectedItem ? VIEW_TYPE_CHANNEL_BIG_CARD : VIEW_TYPE_CHANNEL_SMALLISH_CARD;
                    }
                case CARD_TYPE_SMALL:
                    return position == tvGuideSelectedItem ? VIEW_TYPE_CHANNEL_SMALL_CARD : VIEW_TYPE_CHANNEL_SMALLISH_CARD;
                case CARD_TYPE_MINI:
                    return position == tvGuideSelectedItem ? VIEW_TYPE_CHANNEL_MINI_CARD : VIEW_TYPE_CHANNEL_MICRO_CARD;
                default:
                    Log.e("EpgDto", "getViewType(): Invalid card type value: " + cardType);
                    return VIEW_TYPE_CHANNEL_BIG_CARD;
            }
        }
        else if (epgMode == -5) {
            // Mode -5 ignores cardType; every type other than "vod" gets the EPG small card.
            if (!getType().equalsIgnoreCase("vod")) {
                return VIEW_TYPE_EPG_SMALL_CARD;
            } else {
                return VIEW_TYPE_VOD_SMALL_CARD;
            }
        }
        // TRENDS - LIVE
        else if (epgMode == 4) {
            // Modes 4, 3 and 5 return a fixed trends card whatever the card size or entry type.
            return VIEW_TYPE_TRENDS_LIVE_CARD;
        }
        // TRENDS
        else if (epgMode == 3) {
            return VIEW_TYPE_TRENDS_CARD;
        }
        // TRENDS - VOD
        else if (epgMode == 5) {
            return VIEW_TYPE_TRENDS_VOD_CARD;
        }
        // ALL OTHER ROWS
        else if (getType() != null) {
            if (getType().equalsIgnoreCase("vod")) {
                switch (cardType) {
                    // A "vod" big card needs a backdrop image; otherwise it falls through to the
                    // small card.
                    case CARD_TYPE_BIG:
                        if (getData().getImages().existsBigImage("vod")) {
                            return VIEW_TYPE_VOD_BIG_CARD;
                        }
                    case CARD_TYPE_SMALL:
                        return VIEW_TYPE_VOD_SMALL_CARD;
                    case CARD_TYPE_MINI:
                        return VIEW_TYPE_VOD_MINI_CARD;
                    default:
                        Log.e("EpgDto", "getViewType(): Invalid card type value: " + cardType);
                        return VIEW_TYPE_VOD_BIG_CARD;
                }
            } else if (getType().equalsIgnoreCase("ad")) {
                return VIEW_TYPE_ADVERTISEMENT_CARD;
            } else if (getType().equalsIgnoreCase("edi")) {
                return VIEW_TYPE_EDITORIAL_CARD;
            } else {
                // Every other type is drawn as an EPG card, and a big request without a large
                // image falls through to the small card.
                switch (cardType) {
                    case CARD_TYPE_BIG:
                        if (getData().getImages().existsBigImage("epg")) {
                            return VIEW_TYPE_EPG_BIG_CARD;
                        }
                    case CARD_TYPE_SMALL:
                        return VIEW_TYPE_EPG_SMALL_CARD;
                    case CARD_TYPE_MINI:
                        return VIEW_TYPE_EPG_MINI_CARD;
                    default:
                        Log.e("EpgDto", "getViewType(): Invalid card type value: " + cardType);
                        return VIEW_TYPE_EPG_SMALL_CARD;
                }
            }
        }
        return VIEW_TYPE_EMPTY;
    }

    /**
     * True only when getImage finds no URL for either the large or the small type; an image entry
     * whose URL is null counts as missing.
     */
    private boolean noTvGuideImages(EpgDataDto epgDataDto) {
        return epgDataDto.getImages().getImage(ImageDto.IMAGE_LARGE) == null && epgDataDto.getImages().getImage(ImageDto.IMAGE_SMALL) == null;
    }

    private boolean isFirstItem(int position, EpgResponseArrayDto eventList) {
        if (position == 0) return true;
        EpgDto epgDto = eventList.get(position);
        return !eventList.get(position - 1).getData().getChannelId().equalsIgnoreCase(epgDto.getData().getChannelId());
    }

    /**
     * Start and end are seconds, multiplied by 1000 to match currentTimeMillis, and both bounds
     * are exclusive. Example: start 100 and end 200 are true only for times from 100001 to 199999
     * ms.
     */
    private boolean isCurrentlyPlaying(long start, long end) {
        long now = System.currentTimeMillis();
        return now > (start * 1000) && now < (end * 1000);
    }
}
