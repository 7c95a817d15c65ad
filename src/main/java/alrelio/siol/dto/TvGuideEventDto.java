/*
 * Holds one TV guide event, built either from the current row of a database cursor or as an object
 * carrying only a response code, and chooses which card layout shows it in a list. The two
 * view-type methods take a card size, the event's position and the TvGuideEventResponseDto list it
 * sits in. They combine whether the event is playing now, whether it has an image and whether it
 * is the list's last entry. Start and end are epoch seconds, which isCurrentlyPlaying scales by
 * 1000 to compare with the millisecond clock.
 */
package alrelio.siol.dto;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

public class TvGuideEventDto implements Serializable {

    /*
     * Serial version uid
     */
    private static final long serialVersionUID = 6365233469736953426L;

    /**
     * CARD_TYPE_* are the accepted cardType arguments; the VIEW_TYPE_* values are what the
     * view-type methods return, channel ones 15 to 19 and guide ones 9 to 12 and 21, with no value
     * shared between the two sets.
     */
    public static final int CARD_TYPE_BIG = 0;
    public static final int CARD_TYPE_SMALL = 1;
    public static final int CARD_TYPE_MINI = 2;
    public static final int VIEW_TYPE_CHANNEL_BIG_CARD = 15;
    public static final int VIEW_TYPE_CHANNEL_SMALL_CARD = 16;
    public static final int VIEW_TYPE_CHANNEL_MINI_CARD = 17;
    public static final int VIEW_TYPE_CHANNEL_MICRO_CARD = 18;
    public static final int VIEW_TYPE_CHANNEL_SMALLISH_CARD = 19;
    public static final int VIEW_TYPE_TVGUIDE_BIG_CARD = 9;
    public static final int VIEW_TYPE_TVGUIDE_SMALL_CARD = 10;
    public static final int VIEW_TYPE_TVGUIDE_MINI_CARD = 11;
    public static final int VIEW_TYPE_TVGUIDE_MICRO_CARD = 12;
    public static final int VIEW_TYPE_TVGUIDE_MICRO_CARD_LAST = 21;

    /**
     * Short field names back longer accessor names: e_id through getEventId, t through getTitle,
     * o_t through getOriginalTitle, c_id through getChannelId, cat through getCategory and y
     * through getYear; renaming a field changes the Java serialized form of the class.
     */
    private int e_id;

    private String t;

    private String o_t;

    private String c_id;

    private EventCategoryResponseDto cat;

    private String trl;

    private String img;

    private String ls;

    /**
     * Epoch seconds, as isCurrentlyPlaying multiplies by 1000 and getCurrentEventIndex compares
     * against currentTimeMillis divided by 1000.
     */
    private long start;

    private String genreName;

    private long end;

    private String last_modified;

    /**
     * Set only by the int constructor or its setter; the cursor constructor leaves it 0.
     */
    private int response_code;

    private int y;

    private int catchupTvin;

    private int catchupBox;


    /**
     * Reads every column of the cursor's current row before calling any setter, so if any read
     * throws, no setter runs and all fields keep their defaults of 0 or null. Start and end are
     * read with getInt and widened to long.
     */
    public TvGuideEventDto(Cursor cursor) {

        try {
            int eventId = cursor.getInt(cursor.getColumnIndex("e_id"));
            String title = cursor.getString(cursor.getColumnIndex("title"));
            String originalTitle = cursor.getString(cursor.getColumnIndex("original_title"));
            int start = cursor.getInt(cursor.getColumnIndex("start"));
            int end = cursor.getInt(cursor.getColumnIndex("end"));
            int year = cursor.getInt(cursor.getColumnIndex("year"));
            String img = cursor.getString(cursor.getColumnIndex("img_l"));
            String channelId = cursor.getString(cursor.getColumnIndex("chan_id"));
            String genreName = cursor.getString(cursor.getColumnIndex("genre1_name"));
            int catchupBox = cursor.getInt(cursor.getColumnIndex("catchup_box"));
            int catchupTvin = cursor.getInt(cursor.getColumnIndex("catchup_tvin"));

            setEventId(eventId);
            setTitle(title);
            setOriginalTitle(originalTitle);
            setStart(start);
            setEnd(end);
            setChannelId(channelId);
            setImg(img);
            setYear(year);
            setGenreName(genreName);
            setCatchupTvin(catchupTvin);
            setCatchupBox(catchupBox);


        } catch (IllegalStateException ex) {
            Log.d("TvGuideEventDto", "IllegalStateException");
        } catch (RuntimeException re) {
            Log.d("TvGuideEventDto", "RuntimeException");
        }

    }

    /**
     * All event fields stay at their defaults; only the response code is set.
     */
    public TvGuideEventDto(int response_code) {
        super();
        this.setResponse_code(response_code);
    }


    public String getOriginalTitle() {
        return o_t;
    }

    public void setOriginalTitle(String originalTitle) {
        this.o_t = originalTitle;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }

    public long getEnd() {
        return end;
    }

    public void setEnd(long end) {
        this.end = end;
    }

    public String getChannelId() {
        return c_id;
    }

    public void setChannelId(String channelId) {
        this.c_id = channelId;
    }

    public int getYear() {
        return y;
    }

    public void setYear(int year) {
        this.y = year;
    }

    public String getLs() {
        return ls;
    }

    public void setLs(String ls) {
        this.ls = ls;
    }

    public String getTitle() {
        return t;
    }

    public void setTitle(String title) {
        this.t = title;
    }

    public String getTrl() {
        return trl;
    }

    public void setTrl(String trl) {
        this.trl = trl;
    }

    public int getEventId() {
        return e_id;
    }

    public void setEventId(int eventId) {
        this.e_id = eventId;
    }

    public String getImg() {

        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public EventCategoryResponseDto getCategory() {
        return cat;
    }

    public void setCategory(EventCategoryResponseDto category) {
        this.cat = category;
    }

    public String getGenreName() {
        return genreName;
    }

    public String getLast_modified() {
        return last_modified;
    }

    public void setLast_modified(String last_modified) {
        this.last_modified = last_modified;
    }

    public int getResponse_code() {
        return response_code;
    }

    public void setResponse_code(int response_code) {
        this.response_code = response_code;
    }


    public void setGenreName(String genreName) {
        this.genreName = genreName;
    }

    public int getCatchupTvin() {
        return catchupTvin;
    }

    public void setCatchupTvin(int catchupTvin) {
        this.catchupTvin = catchupTvin;
    }

    public int getCatchupBox() {
        return catchupBox;
    }

    public void setCatchupBox(int catchupBox) {
        this.catchupBox = catchupBox;
    }

    /**
     * Picks a channel-list card from the card size and whether this position is the list's current
     * event. For example, BIG at the current index with an empty image gives MINI (17), with an
     * image stays BIG (15), and at any other position gives SMALLISH (19). getCurrentEventIndex
     * returns -1 when nothing is playing, so every position then takes the non-current branch. An
     * unknown cardType is logged and yields BIG.
     */
    public int getChannelViewType(int cardType, int position, TvGuideEventResponseDto tvGuideEventResponseDto) {
        int currentEventIndex = tvGuideEventResponseDto.getCurrentEventIndex();
        int returnType = VIEW_TYPE_CHANNEL_BIG_CARD;


        switch (cardType) {
            case CARD_TYPE_BIG:
                if (position == currentEventIndex) {
                    if (TextUtils.isEmpty(getImg())) {
                        returnType = VIEW_TYPE_CHANNEL_MINI_CARD;
                    }
                } else {
                    returnType = VIEW_TYPE_CHANNEL_SMALLISH_CARD;
                }
                break;

            case CARD_TYPE_SMALL:
                if (position == currentEventIndex) {
                    if (!TextUtils.isEmpty(getImg())) {
                        returnType = VIEW_TYPE_CHANNEL_SMALL_CARD;
                    } else {
                        returnType = VIEW_TYPE_CHANNEL_MINI_CARD;
                    }
                } else {
                    returnType = VIEW_TYPE_CHANNEL_SMALLISH_CARD;
                }
                break;
            case CARD_TYPE_MINI:
                if (position == currentEventIndex)
                    returnType = VIEW_TYPE_CHANNEL_MINI_CARD;
                else {
                    returnType = VIEW_TYPE_CHANNEL_MICRO_CARD;
                }

                break;
            default:
                Log.e("EpgDto", "getViewType(): Invalid card type value: " + cardType);
                break;
        }
        return returnType;
    }

    /**
     * Playing status comes from the list entry at position, and image checks use this object;
     * get(position) throws if position is outside the list. For example, SMALL with the entry
     * playing and no image gives MINI (11), or SMALL (10) with an image. When not playing, the
     * last entry (position equal to size minus 1) gives MICRO_CARD_LAST (21) and others MICRO_CARD
     * (12). An unknown cardType is logged and yields BIG (9).
     */
    public int getTvGuideViewType(int cardType, int position, TvGuideEventResponseDto tvGuideEventResponseDto) {

        int returnType = VIEW_TYPE_TVGUIDE_BIG_CARD;


        switch (cardType) {
            case CARD_TYPE_BIG:
                // Only a BIG card with a non-empty image is handled here and breaks; otherwise
                // control falls into the SMALL case.
                if (!TextUtils.isEmpty(getImg())) {

                    if (isCurrentlyPlaying(tvGuideEventResponseDto.get(position).getStart(), tvGuideEventResponseDto.get(position).getEnd())) {
                        if (noTvGuideImages(this)) {
                            returnType = VIEW_TYPE_TVGUIDE_MINI_CARD;
                        } else {
                            returnType = VIEW_TYPE_TVGUIDE_BIG_CARD;
                        }
                    } else {
                        // The final entry of the list gets the distinct LAST micro variant.
                        if (tvGuideEventResponseDto.size() == (position + 1)) {
                            returnType = VIEW_TYPE_TVGUIDE_MICRO_CARD_LAST;
                        } else {
                            returnType = VIEW_TYPE_TVGUIDE_MICRO_CARD;
                        }
                    }
                    break;
                }
                // without an image the big card falls through to the small card handling

            case CARD_TYPE_SMALL:
                if (isCurrentlyPlaying(tvGuideEventResponseDto.get(position).getStart(), tvGuideEventResponseDto.get(position).getEnd())) {
                    if (noTvGuideImages(this)) {
                        returnType = VIEW_TYPE_TVGUIDE_MINI_CARD;
                    } else {
                        returnType = VIEW_TYPE_TVGUIDE_SMALL_CARD;
                    }
                } else {
                    if (tvGuideEventResponseDto.size() == (position + 1)) {
                        returnType = VIEW_TYPE_TVGUIDE_MICRO_CARD_LAST;
                    } else {
                        returnType = VIEW_TYPE_TVGUIDE_MICRO_CARD;
                    }
                }
                break;

            case CARD_TYPE_MINI:
                if (isCurrentlyPlaying(tvGuideEventResponseDto.get(position).getStart(), tvGuideEventResponseDto.get(position).getEnd())) {
                    returnType = VIEW_TYPE_TVGUIDE_MINI_CARD;
                } else {
                    if (tvGuideEventResponseDto.size() == (position + 1)) {
                        returnType = VIEW_TYPE_TVGUIDE_MICRO_CARD_LAST;
                    } else {
                        returnType = VIEW_TYPE_TVGUIDE_MICRO_CARD;
                    }
                }
                break;

            default:
                Log.e("EpgDto", "getViewType(): Invalid card type value: " + cardType);
                break;
        }
        return returnType;
    }


    /**
     * True for a null or empty image string, as TextUtils.isEmpty treats both as empty.
     */
    private boolean noTvGuideImages(TvGuideEventDto tvGuideEventDto) {
        if (TextUtils.isEmpty(tvGuideEventDto.getImg())) {
            return true;
        }

        return false;
    }

    /**
     * Both bounds are exclusive. With start 1000 and end 2000 seconds, a clock of 1,500,000 ms
     * returns true, while exactly 1,000,000 or 2,000,000 ms returns false.
     */
    private boolean isCurrentlyPlaying(long start, long end) {

        long now = System.currentTimeMillis();
        if (now > start * 1000) {
            if (now < end * 1000) {
                return true;
            }
        }

        return false;
    }


}
