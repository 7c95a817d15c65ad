/*
 * Helpers for programme guide and video content: they format times from timestamps in seconds,
 * work out live progress, and decide from trailers, availability lists and catchup windows whether
 * an item can be played. They also set the bookmark icon from EpgCache, build localized date
 * labels, and turn stored filter JSON into category and genre names through database tables,
 * locked on TvGuideDatabase.LOCK. Timestamps are seconds and are multiplied by 1000 before they
 * reach Joda or System.currentTimeMillis.
 */
package alrelio.siol.util;

import android.content.Context;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.data.EpgCache;
import alrelio.siol.database.CategoryDao;
import alrelio.siol.database.GenresTable;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EventGenreDto;
import alrelio.siol.dto.FilterCategoriesArrayDto;
import alrelio.siol.dto.FilterDto;
import alrelio.siol.dto.StringArrayDto;
import alrelio.siol.dto.TvGuideEventDto;
import alrelio.siol.network.AppPreferences;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Duration;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONObject;

public class EpgUtils {

    /**
     * Joda formatters are immutable and thread-safe, so one static instance serves every call.
     */
    private static DateTimeFormatter timeFormat = DateTimeFormat.forPattern("HH:mm");

    public static DateTimeFormatter dayMonthFormat = DateTimeFormat.forPattern("dd.MM.");
    public static DateTimeFormatter fullDateFormat = DateTimeFormat.forPattern("dd.MM.yyyy");
    public static DateTimeFormatter compactDateFormat = DateTimeFormat.forPattern("yyyyMMdd");

    /**
     * 22:00 - 22:30
     * @param start - timestamp in seconds
     * @param end - timestamp in seconds
     */
    public static String formatTimeRange(long start, long end) {
        // Seconds become milliseconds, then print in the default time zone; start 0 and end 1800
        // print as the local times of those instants, thirty minutes apart.
        return timeFormat.print(new DateTime(start * 1000)) + " - " + timeFormat.print(new DateTime(end * 1000));
    }

    /**
     * 22:00
     * @param time - timestamp in seconds
     */
    public static String formatTime(long time) {
        return timeFormat.print(new DateTime(time * 1000));
    }

    public static String formatCompactDate(DateTime time) {
        return compactDateFormat.print(time);
    }

    /**
     * Whole hours only: getStandardHours truncates, so 5400 seconds (90 minutes) gives 1, and
     * anything under 3600 seconds gives 0. The number is put into the vod_duration string
     * resource.
     */
    public static String formatDuration(long startSeconds, long endSeconds) {

        final Duration duration = new Duration(startSeconds * 1000, endSeconds * 1000);
        final long hours = duration.getStandardHours();

        return String.format(AnalyticsTracker.getAppContext().getResources().getString(R.string.vod_duration), String.valueOf(hours));

    }

    /**
     * Copies the formatted duration when it is not empty; otherwise the result is the empty
     * string.
     */
    public static String formatDurationText(long startSeconds, long endSeconds) {
        StringBuilder sb = new StringBuilder();

        String duration = formatDuration(startSeconds, endSeconds);
        if(!TextUtils.isEmpty(duration)) {
            sb.append(duration);
        }

        return sb.toString();
    }

    /**
     * Returns progress as relative measurements - progressed / totalDuration <br>
     * Items in pair: <br>
     * first - progressed seconds <br>
     * second - total duration
     */
    public static Pair<Long, Long> getLiveProgress(EpgDataDto dto) {

        long stop = dto.getEnd();
        long start = dto.getStart();
        long now = System.currentTimeMillis() / 1000;

        long totalDuration = stop - start;
        long progressed = now - start;

        // NOTE pass progress details in pair if in progress
        Pair<Long, Long> pair = null;
        // The bounds are strict. With start 1000, end 4600 and now 2800 the pair is (1800, 3600);
        // when now equals start or end, or lies outside them, the result is null.
        if (start < now &&
                stop > now)
        {
            pair = Pair.create(progressed, totalDuration);
        }

        return pair;
    }

    /**
     * Returns progress as relative measurements - progressed / totalDuration <br>
     * Items in pair: <br>
     * first - progressed seconds <br>
     * second - total duration
     */
    public static Pair<Long, Long> getLiveProgress(TvGuideEventDto dto) {

        long eventEnd = dto.getEnd();
        long eventStart = dto.getStart();
        long now = System.currentTimeMillis() / 1000;

        long totalDuration = eventEnd - eventStart;
        long progressed = now - eventStart;

        // NOTE pass progress details in pair if in progress
        Pair<Long, Long> pair = null;
        // The same strict window as the EpgDataDto overload, so null means the event is not on
        // air.
        if (eventStart < now &&
                eventEnd > now)
        {
            pair = Pair.create(progressed, totalDuration);
        }

        return pair;
    }

    /**
     * The bar's max and progress are in seconds, cast to int. A one-hour show 900 seconds in gives
     * max 3600 and progress 900, and a show that is not live hides the bar.
     */
    public static void updateLiveProgressBar(ProgressBar progressBar, EpgDto dto) {

        EpgDataDto data = dto.getData();

        long stop = data.getEnd();
        long start = data.getStart();

        // NOTE duration is in seconds
        long totalDuration = stop - start;
        long now = System.currentTimeMillis() / 1000;
        long progressed = now - start;

        // NOTE set progress only if program is live
        if (start < now &&
                stop > now) {

            progressBar.setVisibility(View.VISIBLE);
            progressBar.setMax((int) totalDuration);
            progressBar.setProgress((int) progressed);

        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    public static void updateBookmarkIcon(EpgDto dto, ImageView favorite) {

        // Returns quietly when either argument is missing, so the view keeps whatever icon it had.
        if (dto == null || favorite == null) return;

        // NOTE check if event is in currently scheduled
        boolean isBookmarked = EpgCache.getInstance().hasEventId(dto.getId());

        // NOTE replace bookmark icon
        if(isBookmarked) {
            favorite.setImageResource(R.mipmap.ic_bookmark_added);
        } else {
            favorite.setImageResource(R.mipmap.ic_bookmark_add);
        }

        // NOTE update bookmark tag
        favorite.setTag(isBookmarked ? ContentAction.ACTION_BOOKMARK_SELECTED : ContentAction.ACTION_BOOKMARK);
    }

    /**
     * A first trailer with a non-empty URL makes the item playable. Otherwise "epg" items are
     * judged by time against the stream or catchup list, and "vod" items by the stream list. Both
     * lists are checked for "box" or "tvin". The times here are milliseconds.
     */
    public static boolean isPlayable(EpgDto epgDto) {

        // An entry without data has nothing to play.
        EpgDataDto epgDataDto = epgDto.getData();

        // if trailers are available return true
        boolean canPlay = epgDataDto != null && epgDataDto.getTrailers() != null &&
                !epgDataDto.getTrailers().isEmpty() && epgDataDto.getTrailers().get(0) != null &&
                !TextUtils.isEmpty(epgDataDto.getTrailers().get(0).getUrl());

        if (!canPlay) {
            // play if showing currently
            long currentTime = System.currentTimeMillis();

            if(epgDataDto != null && epgDataDto.getAvailability() != null) {

                // getType must be non-null. When currentTime equals start*1000 exactly, none of
                // the branches matches and canPlay stays false.
                if (epgDto.getType().equalsIgnoreCase("epg")) {
                    if (currentTime < epgDataDto.getStart() * 1000) {
                        // hasn't started yet
                        canPlay = false;
                    } else if (currentTime > epgDataDto.getStart() * 1000 &&
                            currentTime < epgDataDto.getEnd() * 1000) {

                        // currently running, check which availability streams are available
                        canPlay = epgDataDto.getAvailability().getStream().hasValue("box") ||
                                epgDataDto.getAvailability().getStream().hasValue("tvin");
                    } else if (currentTime > epgDataDto.getEnd() * 1000) {

                        // finished, check box catchup and tvin catchup
                        canPlay = epgDataDto.getAvailability().getCatchup().hasValue("box") ||
                                epgDataDto.getAvailability().getCatchup().hasValue("tvin");
                    }
                } else if (epgDto.getType().equalsIgnoreCase("vod")) {
                    // vod content
                    canPlay = epgDataDto.getAvailability().getStream().hasValue("box") ||
                            epgDataDto.getAvailability().getStream().hasValue("tvin");
                }
            }
        }

        return canPlay;
    }

    /**
     * Unlike the EpgDto overload, this works in seconds and uses per-event catchup windows given
     * in hours.
     */
    public static boolean isPlayable(TvGuideEventDto eventDto) {

        if (eventDto == null) return false;

        // if trailers are available return true
        boolean canPlay = eventDto.getTrl() != null && !eventDto.getTrl().isEmpty();

        if (!canPlay) {
            // play if showing currently
            long currentTime = System.currentTimeMillis() / 1000;

                if (currentTime >= eventDto.getStart() && currentTime < eventDto.getEnd()) {
                    // currently running
                    canPlay = true;

                } else {
                    // check catchup window (hours) for box or tvin
                    int catchupBoxSeconds = eventDto.getCatchupBox() * 60 * 60;
                    // Hours become seconds: a catchup of 24 gives 86400. An event that started 10
                    // hours ago and has ended is then playable, while one that started 30 hours
                    // ago is not.
                    int catchupTvinSeconds = eventDto.getCatchupTvin() * 60 * 60;

                    // The box window is checked first and the tvin window second; either one is
                    // enough. An event starting in the future fails both, since start is not below
                    // currentTime.
                    if (eventDto.getStart() < currentTime && eventDto.getStart() >= (currentTime - catchupBoxSeconds)) {
                        canPlay = true;
                    } else if (eventDto.getStart() < currentTime && eventDto.getStart() >= (currentTime - catchupTvinSeconds)) {
                        canPlay = true;
                    }
                }
        }

        return canPlay;
    }

    /**
     * VOD never qualifies; an EPG item qualifies when "tvin" is in either the stream list or the
     * catchup list.
     */
    public static boolean canOverrideTvin(EpgDto epgDto) {

        if(epgDto.getType().equalsIgnoreCase("vod"))
            return false;

        EpgDataDto epgDataDto = epgDto.getData();
        if (epgDataDto != null && epgDataDto.getAvailability() != null) {

            StringArrayDto streams = epgDataDto.getAvailability().getStream();
            StringArrayDto catchup = epgDataDto.getAvailability().getCatchup();

            // return true if tvin catchup available or tvin stream is available
            if ((streams != null && streams.hasValue("tvin")) || (catchup != null && catchup.hasValue("tvin"))) {
                return true;
            }
        }

        return false;
    }

    /**
     * checks whether the stream availability contains box
     */
    public static boolean isBoxStreamAvailable(EpgDto epgDto) {

        // Null data, availability or stream list all give false.
        EpgDataDto epgDataDto = epgDto.getData();
        if (epgDataDto != null && epgDataDto.getAvailability() != null) {

            StringArrayDto streams = epgDataDto.getAvailability().getStream();
            if( streams != null && streams.hasValue("box")){
                return true;
            }
        }
        return false;
    }

    /**
     * checks whether the catchup availability contains box
     */
    public static boolean isBoxCatchupAvailable(EpgDto epgDto) {

        // Null data, availability or catchup list all give false.
        EpgDataDto epgDataDto = epgDto.getData();
        if (epgDataDto != null && epgDataDto.getAvailability() != null) {

            StringArrayDto catchup  = epgDataDto.getAvailability().getCatchup();
            if(catchup != null && catchup.hasValue("box") ){
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a label from a relative day word and the day and month, for example the tomorrow
     * string, a comma, and "dd.MM.".
     */
    public static String formatDateLabel(final DateTime date, Context context) {

        DateTime today = DateTime.now();

        final StringBuilder label = new StringBuilder();
        String dayOfWeek = dayName(date.getDayOfWeek());

        // Today, yesterday and tomorrow are picked from the days between the two dates, so the
        // labels also hold across the turn of the year.
        int days = Days.daysBetween(today.toLocalDate(), date.toLocalDate()).getDays();
        if (days == 0) {
            label.append(context.getString(R.string.date_today)).append(", ");
        } else if (days == -1) {
            label.append(context.getString(R.string.date_yesterday)).append(", ");
        } else if (days == 1) {
            label.append(context.getString(R.string.date_tomorrow)).append(", ");
        } else {
            label.append(dayOfWeek).append(", ");
        }
        label.append(dayMonthFormat.print(date));
        return label.toString();
    }

    /**
     * Joda numbers days 1 for Monday through 7 for Sunday. Any other value returns the empty
     * string.
     */
    private static String dayName(int day) {
        String temp="";
        switch(day){
            case 1: temp="Ponedeljek"; break;
            case 2: temp="Torek"; break;
            case 3: temp="Sreda"; break;
            case 4: temp="Četrtek"; break;
            case 5: temp="Petek"; break;
            case 6: temp="Sobota"; break;
            case 7: temp="Nedelja"; break;
        }
        return temp;
    }

    public static boolean isNotEnded(EpgDto epgDto) {

        // check if content has not ended
        EpgDataDto epgDataDto = epgDto.getData();
        // A null end gives false; data itself must be non-null or this throws.
        return epgDataDto.getEnd() != null && System.currentTimeMillis() < (epgDataDto.getEnd() * 1000);
    }

    public static boolean isNotEnded(TvGuideEventDto epgDto) {

        // compare current time and event end
        return System.currentTimeMillis() < (epgDto.getEnd() * 1000);
    }

    /**
     * The saved set has no order, so the entries are sorted as strings and their first character,
     * which acts as a position key, is dropped. For example {"2Sport","1News"} gives
     * ["News","Sport"]. An empty entry would make deleteCharAt throw.
     */
    public static List<String> getShortcutNames(AppPreferences appPreferences){
        Set<String> shortCutPosset= appPreferences.getSelectedShortcuts().get();
        List<String> shortCutPositions = new ArrayList<>(shortCutPosset);
        List<String> shortCutNamesOrdered = new ArrayList<>();


        Collections.sort(shortCutPositions);

        for (String str: shortCutPositions){
            StringBuilder sb = new StringBuilder(str);
            sb.deleteCharAt(0);
            shortCutNamesOrdered.add(sb.toString());
        }
        return shortCutNamesOrdered;
    }

    /**
     * The empty string, or the default label itself, returns the default without parsing.
     * Otherwise the FilterDto JSON is parsed and the first filter's category id is looked up. A
     * null context or an empty filter list leaves the default.
     */
    public static String getCategoryName(String category, Context context) {
        String categoryName="Vse kategorije";

        if(category.equals("") || category.equals(categoryName)){
            return categoryName;
        }else{
            Gson gson = new Gson();
            FilterDto filterDto = gson.fromJson(category, FilterDto.class);
            if(filterDto.getFilters().size() > 0 && context != null) {
                CategoryDao categoryDao =  CategoryDao.getInstance(TvGuideDatabase.getInstance(context));
                // The database lock is held around the DAO read so it does not run alongside other
                // guarded database work.
                synchronized (TvGuideDatabase.LOCK) {
                    categoryName=categoryDao.getCategoryName(filterDto.getFilters().get(0).getCategory());
                }
            }
        }

        return categoryName;
    }

    /**
     * Returns the default label when the input is empty or equal to it, when there are no filters,
     * or when the first filter has no genre list. Otherwise it matches the first genre id against
     * the genres of the first filter's category.
     */
    public static String getGenreName(String genre, Context context) {
        String genreName="Žanri";

        if(genre.equals("") || genre.equals(genreName)){
            return genreName;
        }else{
            Gson gson = new Gson();
            FilterDto filterDto = gson.fromJson(genre, FilterDto.class);
            if(filterDto.getFilters().size() == 0){
                return genreName;
            }else if(filterDto.getFilters().get(0).getGenre() == null){
                return genreName;
            }

            int category = filterDto.getFilters().get(0).getCategory();
            GenresTable genresTable = GenresTable.getInstance(TvGuideDatabase.getInstance(context));

            synchronized (TvGuideDatabase.LOCK) {
                List<EventGenreDto> genres = genresTable.getGenresByCategory(category);
                int genreInt = filterDto.getFilters().get(0).getGenre().get(0);

                if (genres != null && genres.size() > 0) {
                    for (EventGenreDto gen: genres) {
                        // The first genre with a matching id wins; with no match the default label
                        // is kept.
                        if(gen.getId() == genreInt){
                            genreName = gen.getName();
                            break;
                        }
                    }
                }
            }
        }

        return genreName;
    }

    public static FilterCategoriesArrayDto parseCategories(String categories){
        FilterCategoriesArrayDto categoriesArrayDto = null;
        // Null or empty input returns null instead of parsing.
        if(categories != null && !TextUtils.isEmpty(categories)) {
            Gson gson = new Gson();
            categoriesArrayDto = gson.fromJson(categories, FilterCategoriesArrayDto.class);
        }
        return categoriesArrayDto;
    }

    public static String optStringOrNull(JSONObject item, String fieldName) {
        String value = null;
        // isNull is true both for a missing key and for JSON null, and either case returns null
        // instead of a string.
        if(!item.isNull(fieldName)){
            value = item.optString(fieldName, null);
        }
        return value;
    }

}
