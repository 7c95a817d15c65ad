/*
 * Holds in memory the EPG lists for each tab, the search results, the filters, the shelves and the
 * live-score placeholders, shared through one lazily created instance. updateEpg and
 * updateChannelEpg fill the lists by tab id and refresh the live-score map from the new data.
 * Bookmarks and borrowed content are also serialised with Gson into the Volley request cache. The
 * setters copy into the existing lists, so any list reference taken earlier sees the new contents.
 */
package alrelio.siol.data;

import android.util.Log;

import com.android.volley.Cache;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import alrelio.siol.dto.BorrowedContentArrayDto;
import alrelio.siol.dto.EpgChannelResponseArrayDto;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.FilterCategoriesArrayDto;
import alrelio.siol.dto.ImageDto;
import alrelio.siol.dto.LiveScoreDto;
import alrelio.siol.dto.SearchArrayDto;
import alrelio.siol.channel.model.Channel;
import alrelio.siol.vod.model.EpisodeGroup;
import alrelio.siol.util.ReminderUtils;
import alrelio.siol.volley.RequestManager;

public class EpgCache {

    private static final String TAG = EpgCache.class.getSimpleName();
    private static EpgCache instance;
    /**
     * Set from the caller on each channel update and reset to 1 whenever that data is replaced.
     */
    private int page = 1; //current page for channel paging

    //models
    private EpgResponseArrayDto homeEpg = new EpgResponseArrayDto();
    /**
     * Tab id 2. Its item ids are mirrored in eventIds for hasEventId lookups.
     */
    private EpgResponseArrayDto bookmarksEpg = new EpgResponseArrayDto();
    private EpgResponseArrayDto watchedEpg = new EpgResponseArrayDto();
    private EpgResponseArrayDto favouritesEpg = new EpgResponseArrayDto();
    private EpgResponseArrayDto recordedEpg = new EpgResponseArrayDto();
    private EpgResponseArrayDto otherEpg = new EpgResponseArrayDto();
    private SearchArrayDto searchResults = new SearchArrayDto();
    private EpgResponseArrayDto liveEpg = new EpgResponseArrayDto();
    private EpgChannelResponseArrayDto channelEpg = new EpgChannelResponseArrayDto();

    private ArrayList<EpisodeGroup> sectionItems = new ArrayList<>();
    private ArrayList<ImageDto> images = new ArrayList<>();
    private ArrayList<Channel> shelves = new ArrayList<>();
    private ArrayList<String> tabs = new ArrayList<>();
    /**
     * Stays null until setAccessRights is called; getFeatures falls back to the default keys while
     * it is null.
     */
    private ArrayList<String> accessRights;
    private FilterCategoriesArrayDto categoriesFilter = new FilterCategoriesArrayDto();
    private FilterCategoriesArrayDto genreFilter = new FilterCategoriesArrayDto();
    private ArrayList<Long> eventIds = new ArrayList<>();
    private BorrowedContentArrayDto borrowedContent = new BorrowedContentArrayDto();
    /**
     * Written with the current time on each update, keyed by tab id.
     */
    private HashMap<Integer, Long> lastFetchTimes = new HashMap<Integer, Long>();
    private HashMap<String, ArrayList<Channel>> shelvesByKey = new HashMap<>(1);
    private boolean refreshing;



    public static EpgCache getInstance() {
        if (instance == null) {
            instance = new EpgCache();
        }
        return instance;
    }



    /**
     * loaded is a Boolean that starts null and is set only by updateEpg and updateChannelEpg. A
     * call with a null list still counts as loaded.
     */
    public boolean isLoaded() {
        return loaded != null;
    }

    /**
     * Ids 0, 2, 3, 4, 5 and -1 select their own lists. Every other id, including 1 and -4, returns
     * otherEpg.
     */
    public EpgResponseArrayDto getEpgList(int currentTabId) {

        EpgResponseArrayDto epgList;

        switch (currentTabId) {
            case 0:
                epgList = homeEpg;
                break;
            case 2:
                epgList = bookmarksEpg;
                break;
            case 3:
                epgList = watchedEpg;
                break;
            case 5:
                epgList = favouritesEpg;
                break;
            case 4:
                epgList = recordedEpg;
                break;
            case -1:
                epgList = liveEpg;
                break;
            default:
                epgList = otherEpg;
        }

        return epgList;
    }

    public ArrayList<EpisodeGroup> getSectionItems() {
        return sectionItems;
    }


    public ArrayList<ImageDto> getImages() {
        return images;
    }


    public ArrayList<Channel> getShelves() {
        return shelves;
    }


    public ArrayList<String> getTabs() {
        return tabs;
    }

    public FilterCategoriesArrayDto getCategoriesFilter() {
        return categoriesFilter;
    }


    public FilterCategoriesArrayDto getGenreFilter() {
        return genreFilter;
    }

    public void setRefreshing(final boolean refreshing) {
        this.refreshing = refreshing;
    }

    private Boolean loaded;

    /**
     * Ids without a case here (1, for example) change no list, but they still refresh live scores
     * and record a fetch time.
     */
    public void updateEpg(int currentTabId, EpgResponseArrayDto epgList, boolean replaceData) {
        loaded = true;
        if (epgList == null) {
            return;
        }
        // The live-score map is rebuilt from this batch alone, so only placeholders from the
        // latest update remain, even when the data is appended.
        liveScores.clear();
        cacheLiveScores(epgList);

        switch (currentTabId) {
            case -4:
                if (replaceData) {
                    otherEpg.clear();
                }
                otherEpg.addAll(epgList);
                break;
            case -1:
                if (replaceData) {
                    liveEpg.clear();
                }
                liveEpg.addAll(epgList);
                break;
            case 3:
                if (replaceData) {
                    watchedEpg.clear();
                }
                watchedEpg.addAll(epgList);
                break;
            // The bookmarks JSON is saved as the whole list, the earlier pages included when
            // replaceData is false and the list is only appended.
            case 2:
                // persist bookmarks in the permanent cache
                EpgResponseArrayDto saved = new EpgResponseArrayDto();
                if (!replaceData) {
                    saved.addAll(bookmarksEpg);
                }
                saved.addAll(epgList);
                String json = new Gson().toJson(saved);
                final Cache.Entry entry = RequestManager.getPermanentCacheEntry();
                entry.data = json.getBytes();

                RequestManager.getRequestQueue().getCache().put("BOOKMARKS",
                        entry);

                // Runs before bookmarksEpg is changed, so it receives the previous bookmarks
                // together with the new batch.
                ReminderUtils.scheduleReminders(bookmarksEpg, epgList, borrowedContent);
                if (replaceData) {
                    bookmarksEpg.clear();
                }
                bookmarksEpg.addAll(epgList);
                // eventIds is cleared and refilled from the whole bookmarks list, so after an
                // append it lists every page.
                collectEventIds(bookmarksEpg);
                break;
            case 5:
                if (replaceData) {
                    favouritesEpg.clear();
                }
                favouritesEpg.addAll(epgList);
                break;
            case 4:
                if (replaceData) {
                    recordedEpg.clear();
                }
                recordedEpg.addAll(epgList);
                break;
            case 0:
                if (replaceData) {
                    homeEpg.clear();
                }
                homeEpg.addAll(epgList);
                break;
            default:
                break;
        }
        lastFetchTimes.put(currentTabId, System.currentTimeMillis());
    }


    /**
     * Each setter empties the existing list and copies the argument into it, keeping the same list
     * object. A null argument throws on addAll.
     */
    public void setSectionItems(ArrayList<EpisodeGroup> sectionItems) {
        this.sectionItems.clear();
        this.sectionItems.addAll(sectionItems);
    }


    public void setImages(ArrayList<ImageDto> images) {
        this.images.clear();
        this.images.addAll(images);
    }


    public void setShelves(ArrayList<Channel> shelves) {
        this.shelves.clear();
        this.shelves.addAll(shelves);
    }



    public void setTabs(ArrayList<String> tabs) {
        this.tabs.clear();
        this.tabs.addAll(tabs);
    }


    public void setCategoriesFilter(FilterCategoriesArrayDto categoriesFilter) {
        this.categoriesFilter.clear();
        this.categoriesFilter.addAll(categoriesFilter);
    }


    public void setGenreFilter(FilterCategoriesArrayDto genreFilter) {
        this.genreFilter.clear();
        this.genreFilter.addAll(genreFilter);
    }

    /**
     * Example: with page 3 and replaceData true, page ends at 1 and channelEpg holds only the new
     * batch. With replaceData false, page stays 3 and the batch is appended.
     */
    public void updateChannelEpg(int currentTabId, EpgChannelResponseArrayDto epgList, int page, boolean replaceData) {
        loaded = true;
        if (epgList == null) {
            return;
        }
        liveScores.clear();

        this.page = page;
        if (replaceData) {
            this.page = 1;
            channelEpg.clear();
        }
        channelEpg.addAll(epgList);
        lastFetchTimes.put(currentTabId, System.currentTimeMillis());
    }

    /**
     * Moves the channel paging to the given position.
     */
    public void setPosition(int position) {
        this.page = position;
    }


    public void setSearchResults(SearchArrayDto searchResults) {
        this.searchResults.clear();
        this.searchResults.addAll(searchResults);
    }


    public SearchArrayDto getSearchResults() {
        return searchResults;
    }

    public void replaceEpg(int currentTabId, EpgResponseArrayDto epgList) {
        updateEpg(currentTabId, epgList, true);
    }

    /**
     * Unlike getEpgList, id -5 clears the search results and id 1 clears channelEpg. Any other
     * unlisted id clears otherEpg.
     */
    public void clearEpg(int currentTabId) {
        switch (currentTabId) {
            case -1:
                liveEpg.clear();
                break;
            case 3:
                watchedEpg.clear();
                break;
            case 2:
                bookmarksEpg.clear();
                break;
            case 5:
                favouritesEpg.clear();
                break;
            case 4:
                recordedEpg.clear();
                break;
            case 0:
                homeEpg.clear();
                break;
            case -5:
                searchResults.clear();
                break;
            case 1:
                channelEpg.clear();
                break;
            default:
                otherEpg.clear();
        }
    }

    /**
     * This is a linear scan of the ids from the last bookmarks update. The long argument is boxed
     * and compared by value.
     */
    public boolean hasEventId(long eventId) {
        return eventIds.contains(eventId);
    }

    synchronized private void collectEventIds(EpgResponseArrayDto dtoArray) {
        eventIds.clear();
        for (EpgDto epgDto : dtoArray) {
            eventIds.add(epgDto.getId());
        }
    }



    /**
     * Items with no data or a livescore id of zero or less are skipped. A positive id gets a null
     * placeholder through putLiveScore.
     */
    private void cacheLiveScore(EpgDto dto) {
        EpgDataDto data = dto.getData();
        long liveScoreId = data != null && data.getLivescore() != null ? data.
                getLivescore() : 0;
        if (liveScoreId > 0) {
            putLiveScore(data.getLivescore(), null);
        }
    }

    private HashMap<Long, LiveScoreDto> liveScores = new HashMap<Long, LiveScoreDto>();

    /**
     * A null dto only adds a placeholder when the id is absent, so it never overwrites a loaded
     * score. A non-null dto always replaces the entry. Ids of zero or less are ignored.
     */
    public void putLiveScore(long id, LiveScoreDto dto) {
        if (id > 0) {
            if (dto == null) {
                if (!liveScores.containsKey(id)) {
                    liveScores.put(id, dto);
                }
            } else {
                liveScores.put(id, dto);
            }
        }
    }

    /**
     * Id 1 only empties the map; any id without its own case reads otherEpg.
     */
    public void refreshLiveScores(int currentTabId) {
        liveScores.clear();
        Log.d(TAG, "Setting livescore for => " + currentTabId);
        switch (currentTabId) {
        case 0:
            cacheLiveScores(homeEpg);
            break;
        case 1:
            break;
        case 2:
            cacheLiveScores(bookmarksEpg);
            break;
        case 3:
            cacheLiveScores(watchedEpg);
            break;
        case 4:
            cacheLiveScores(recordedEpg);
            break;
        case 5:
            cacheLiveScores(favouritesEpg);
            break;
        case -1:
            cacheLiveScores(liveEpg);
            break;
        default:
            cacheLiveScores(otherEpg);
        }

    }

    private void cacheLiveScores(EpgResponseArrayDto epg) {
        for (EpgDto dto : epg) {
            cacheLiveScore(dto);
        }
    }


    /**
     * Returns null both for ids that are missing and for ids still holding a placeholder.
     */
    public LiveScoreDto getLiveScore(long eventId) {
        return liveScores.get(eventId);
    }



    /**
     * Includes the ids that still hold null placeholders. This is the map's live key set, so the
     * next clear empties it.
     */
    public Set<Long> getLiveScoreIds() {
        return liveScores.keySet();
    }


    /**
     * The JSON is written to the cache before the field is replaced, and the field keeps the
     * passed object itself.
     */
    public void setBorrowedContent(BorrowedContentArrayDto borrowedContent) {

        String json = new Gson().toJson(borrowedContent);
        final Cache.Entry entry = RequestManager.getPermanentCacheEntry();
        entry.data = json.getBytes();

        RequestManager.getRequestQueue().getCache().put("BORROWED",
                entry);

        this.borrowedContent = borrowedContent;
    }

    /**
     * Empties the list in memory, which is the object passed to setBorrowedContent, but leaves the
     * cached JSON entry unchanged.
     */
    public void clearBorrowedContent() {
        borrowedContent.clear();
    }

    /**
     * Builds a new list of the fixed feature keys on each call.
     */
    public ArrayList<String> getDefaultTabs() {

        ArrayList<String> defaultTabs = new ArrayList<>();
        defaultTabs.add("izpostavljeno");
        defaultTabs.add("tv_spored");
        defaultTabs.add("najbolj_gledano_trenutno");
        defaultTabs.add("najbolj_gledano_-_ogled_nazaj");
        defaultTabs.add("najbolj_gledano_-_na_zahtevo");
        defaultTabs.add("moj_tv");
        defaultTabs.add("iskalnik");
        defaultTabs.add("daljinec");
        defaultTabs.add("dostop_do_podrobnosti_vsebin_oddaj");
        defaultTabs.add("predvajanje_napovednikov");
        defaultTabs.add("cast");
        defaultTabs.add("predvajaj_na_tvin");
        defaultTabs.add("dodaj_v_moj_izbor_/_odstrani");
        defaultTabs.add("ocenjevanje");
        defaultTabs.add("moj_izbor");
        return  defaultTabs;
    }

    public void setAccessRights(ArrayList<String> accessRights) {
        this.accessRights = accessRights;
    }

    /**
     * The feature keys of the access rights; until they are loaded, the default list.
     */
    public ArrayList<String> getFeatures() {
        return accessRights != null ? accessRights : getDefaultTabs();
    }
}
