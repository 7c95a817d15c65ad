/*
 * Runs a search screen with a floating search bar. The bar shows autocomplete suggestions fetched
 * from EpgRepository. A submitted query, a tapped suggestion or an actor name starts
 * DataLoaderService_. When a LoadSearchFinishedMsg with showData false arrives, onEvent copies
 * EpgCache's search results into a category-sorted TreeMap and re-posts the message with showData
 * true. Result items open details beside the list on tablets, or in DetailsActivity on phones. The
 * EventBus subscription lasts from onStart to onStop, and a Handler-driven runnable reloads live
 * scores every minute from startRefresh until stopRefresh or onStop.
 */
package alrelio.siol.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcel;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.arlib.floatingsearchview.FloatingSearchView;
import com.arlib.floatingsearchview.suggestions.SearchSuggestionsAdapter;
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.TreeMap;

import de.greenrobot.event.EventBus;
import alrelio.siol.AnalyticsTracker;
import alrelio.siol.R;
import alrelio.siol.bus.LoadSearchFinishedMsg;
import alrelio.siol.bus.NetworkConnectionStatus;
import alrelio.siol.data.EpgCache;
import alrelio.siol.data.EpgRepository;
import alrelio.siol.data.SessionManager;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.dto.SearchDto;
import alrelio.siol.fragment.details.EpgDetailsFragment;
import alrelio.siol.fragment.details.EpgDetailsFragment2;
import alrelio.siol.fragment.dialog.CastDialogFragment;
import alrelio.siol.fragment.dialog.NoAccessAlertDialog;
import alrelio.siol.fragment.main.SearchResultListFragment;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.service.DataLoaderService_;
import alrelio.siol.service.LiveScoreLoaderService_;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.vod.model.EpisodeGroup;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

/**
 * Most ContentActionListener and EpgView callbacks forward to BaseActivity; the rest open details,
 * channels or dialogs, or start a new search.
 */
public class SearchActivity extends BaseActivity implements ContentActionListener, TitleListener, EpgView {
    private static final String TAG = SearchActivity.class.getSimpleName();

    Toolbar toolbar;
    public TabLayout tabLayout;
    CoordinatorLayout coordinatorLayout;
    FrameLayout fragmentHolder;
    FrameLayout detailsFragmentHolder;
    FloatingSearchView searchView;
    View divider;
    AppPreferences preferences;
    /**
     * Actor name from the "actorName" intent extra, set by SearchActivity_ before onCreate; when
     * non-null the screen opens already searching for it and the search bar is left unfocused.
     */
    String initialQuery;
    SessionManager dataManager;
    Handler handler;

    /**
     * Text of the last submitted query or tapped suggestion.
     */
    private String query = "";
    /**
     * Category name to items, rebuilt on each finished search and ordered by suggestionComparator;
     * it is null until the first LoadSearchFinishedMsg with showData false has been handled.
     */
    TreeMap<String, EpgResponseArrayDto> searchResults;

    /**
     * Slovenian collation: for example "Čas" sorts after "Cesta" and before "Dan", where
     * String.compareTo would put it after every name starting with an ASCII letter.
     */
    Collator collator = Collator.getInstance(new Locale("sl", "SI"));
    /**
     * Kept from onCreate for onFirstStart, which clears it so the restored results are reloaded
     * only once.
     */
    Bundle savedState;
    AnalyticsTracker application;
    /**
     * True when the activity is recreated from saved state. showResultsFragment clears it once, so
     * the fragments restored by the fragment manager are not replaced; setupSearchView runs before
     * that and so still sees true and skips focusing the bar.
     */
    boolean restoringState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            restoringState = true;
        }

        savedState = savedInstanceState;
    }

    @Override
    protected void onFirstStart() {
        super.onFirstStart();

        // After recreation with an actor query, a showData false message makes onEvent rebuild
        // searchResults from EpgCache instead of running the search again.
        if (savedState != null && initialQuery != null) {
            EventBus.getDefault().post(new LoadSearchFinishedMsg(false));

            savedState = null;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The onEvent handlers receive posts only while the activity is started.
        EventBus.getDefault().register(this);
        application.trackEvent(R.string.gaevent_show_search);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Also cancels the pending live-score reload, so nothing reloads while the activity is
        // stopped.
        stopRefresh();
    }

    /**
     * Reposts itself through scheduleLiveScoreRefresh, so a single post keeps a one-minute cycle
     * going until it is removed from the handler.
     */
    private Runnable refreshRunnable = new Runnable() {
        public void run() {
            scheduleLiveScoreRefresh();
        }
    };

    private void scheduleLiveScoreRefresh() {
        if (this != null) {
            LiveScoreLoaderService_.builder(this).loadLiveScores().start();

            // 1000 * 60 = 60000 ms, so live scores reload once a minute; handler is non-null here
            // because this code only runs from a handler post.
            handler.postDelayed(refreshRunnable, 1000 * 60);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Network state is checked once on resume; when offline, the event handler is called
        // directly to show the snackbar at once, while a connected state shows nothing here.
        NetworkConnectionStatus networkConnectionStatus = NetworkConnectionStatus.generateFromContext(this);
        if(!networkConnectionStatus.isNetworkConnected()) {
            this.onEvent(networkConnectionStatus);
        }

        // With an actor query the results are already showing, so the search bar is kept
        // unfocused.
        if (initialQuery != null) {
            searchView.clearFocus();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // preferences is filled by SearchActivity_ before onCreate; this stores the pause time in
        // milliseconds under lastMainActivityPause.
        if (preferences != null) {
            preferences.edit().lastMainActivityPause().put(System.currentTimeMillis()).apply();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    /**
     * Called from view binding; it must come after binding because setupSearchView and the
     * fragment replace use searchView and fragmentHolder.
     */
    void showResultsFragment() {
        setupSearchView();

        // On recreation the fragment manager has already restored the earlier list fragment, so
        // only the flag is cleared.
        if (restoringState) {
            restoringState = false;
        } else {
            final Fragment result = SearchResultListFragment.newInstance();

            if (!result.isAdded()) {
                // The list fragment is tagged with its class simple name, and the actor search
                // starts right after the replace is queued.
                getSupportFragmentManager().beginTransaction().replace(fragmentHolder.getId(), result, SearchResultListFragment.class
                        .getSimpleName()).commit();

                if (initialQuery != null) {
                    searchView.setSearchText(initialQuery);
                    performSearch(initialQuery);
                    searchView.clearSearchFocus();
                }
            }
        }
    }

    /**
     * Hides the soft keyboard for whichever view has focus; when no view is focused there is
     * nothing to hide and the call is skipped.
     */
    public void hideKeyboard() {
        View view = getCurrentFocus();
        if (view != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Installs every search bar listener and decides whether the bar starts focused.
     */
    private void setupSearchView() {
        searchView.clearFocus();
        hideKeyboard();

        searchView.setOnQueryChangeListener(new FloatingSearchView.OnQueryChangeListener() {
            @Override
            public void onSearchTextChanged(String oldQuery, final String newQuery) {
                // Only a change from non-empty to empty clears the suggestions; every other
                // change, including empty to empty, shows the progress bar and fetches
                // autocomplete for the new text.
                if (!oldQuery.equals("") && newQuery.equals("")) {
                    searchView.clearSuggestions();
                } else {
                    searchView.showProgress();
                    EpgRepository.getInstance().fetchAutocomplete(newQuery, new AsyncResponse() {
                        @Override
                        public void onResponse(Object object) {
                            // The response object is cast to a list of strings, so
                            // fetchAutocomplete must deliver exactly that type.
                            handleSuggestions((List<String>) object);
                        }

                        public void handleSuggestions(List<String> suggestions) {
                            Log.d("suggestions ", suggestions.size() + " ");
                            // Suggestions were successfully parsed
                            List<SearchSuggestion> parsedSuggestions = new ArrayList<>();
                            for (String suggestion : suggestions) {
                                // Each string is wrapped in SuggestionData, the SearchSuggestion
                                // type that swapSuggestions takes.
                                parsedSuggestions.add(new SuggestionData(suggestion));
                            }

                            searchView.swapSuggestions(parsedSuggestions);
                            searchView.hideProgress();
                        }

                        @Override
                        public void onErrorResponse(MyError error) {
                            // On error the old suggestions are replaced by an empty list, so no
                            // stale entries stay visible.
                            searchView.swapSuggestions(new ArrayList<SearchSuggestion>());
                            searchView.hideProgress();
                        }

                    });
                }

                Log.d(TAG, "onSearchTextChanged()");
            }
        });

        searchView.setOnHomeActionClickListener(new FloatingSearchView.OnHomeActionClickListener() {
            @Override
            public void onHomeClicked() {
                // The search bar's home action behaves like the system back button, including
                // clearing the cache.
                onBackPressed();
            }
        });

        searchView.setOnSearchListener(new FloatingSearchView.OnSearchListener() {
            @Override
            public void onSuggestionClicked(SearchSuggestion searchSuggestion) {
                // A tapped suggestion is searched by its full text, exactly as if it had been
                // submitted.
                query = searchSuggestion.getBody();
                performSearch(query);
            }

            @Override
            public void onSearchAction(String querySubmitted) {
                query = querySubmitted;
                performSearch(query);
            }
        });

        searchView.setOnClearSearchActionListener(new FloatingSearchView.OnClearSearchActionListener() {
            @Override
            public void onClearSearchClicked() {
                // Clearing the text also empties the results area and cache slot -5.
                resetResultsView();
            }
        });

        searchView.setOnBindSuggestionCallback(new SearchSuggestionsAdapter.OnBindSuggestionCallback() {
            @Override
            public void onBindSuggestion(View suggestionView, ImageView leftIcon, TextView textView,
                          SearchSuggestion item, int itemPosition) {
                // Every suggestion row gets the same background and text colours, whatever its
                // position.
                suggestionView.setBackgroundColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.front_background));
                textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.White));
            }
        });

        // Only a fresh screen with no actor query focuses the bar, so the user can type at once.
        if (!restoringState && initialQuery == null) {
            searchView.setSearchFocused(true);
        }
    }

    /**
     * Resets the results view first, so the old list, tabs and details pane are gone while the
     * loader runs; the progress bar stays on until onEvent handles a showData false message.
     */
    private void performSearch(String query) {
        searchView.clearSearchFocus();
        resetResultsView();
        searchView.showProgress();
        searchView.clearFocus();

        DataLoaderService_.builder(this).loadSearch(query).start();
    }

    /**
     * Returns null before the first finished search has been handled.
     */
    public TreeMap<String, EpgResponseArrayDto> getSearchResults() {
        return searchResults;
    }

    /**
     * Parcelable suggestion holding a single string; writeToParcel and the Parcel constructor must
     * write and read that one field in the same order.
     */
    private static class SuggestionData implements SearchSuggestion {
        private String text;

        SuggestionData(String text) {
            this.text = text;
        }

        SuggestionData(Parcel parcel) {
            this.text = parcel.readString();
        }

        @Override
        public String getBody() {
            return text;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeString(text);
        }

        /**
         * Parcelable creator that rebuilds a SuggestionData from its one string.
         */
        public static final Creator<SuggestionData> CREATOR = new Creator<SuggestionData>() {
            @Override
            public SuggestionData createFromParcel(Parcel in) {
                return new SuggestionData(in);
            }

            @Override
            public SuggestionData[] newArray(int size) {
                return new SuggestionData[size];
            }
        };
    }

    private void setDividerVisible(boolean visible) {
        // findViewById leaves divider null when the layout has no view with that id.
        if (divider != null) {
            divider.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Both the system back button and the search bar's home action come through here, so slot
        // -5 is emptied before the activity is left.
        clearEpgCache();
        super.onBackPressed();
    }

    private void resetResultsView() {
        // Empties the details pane that shows a selected item beside the list.
        if (detailsFragmentHolder != null) {
            detailsFragmentHolder.removeAllViews();
        }

        tabLayout.setVisibility(View.GONE);

        clearEpgCache();

        // The results list is replaced with a fresh instance, so nothing from the previous query
        // remains on screen.
        Fragment result = SearchResultListFragment.newInstance();

        if (!result.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(fragmentHolder.getId(), result).commit();
        }
    }

    private void clearEpgCache() {
        // Slot -5 is emptied on every reset and when leaving, so the next search starts from an
        // empty slot.
        EpgCache.getInstance().updateEpg(-5, new EpgResponseArrayDto(), true);
    }

    public void onEvent(LoadSearchFinishedMsg event) {
        // Only the showData false message is handled. This handler posts the true message itself,
        // and because the activity is still registered it receives that post too; the check turns
        // it into a no-op.
        if (!event.showData) {
            searchView.clearSearchFocus();
            // A new map is built each time, so categories from an earlier search do not carry
            // over; a repeated category name keeps the items of its last SearchDto.
            searchResults = new TreeMap<>(suggestionComparator);

            EpgCache epgCache = EpgCache.getInstance();

            List<SearchDto> dtoSearch = epgCache.getSearchResults();

            for (SearchDto s : dtoSearch) {
                searchResults.put(s.getName(), s.getItems());
            }

            // With no categories, a single empty "VSE VSEBINE" entry is added, so the map is never
            // empty after this handler.
            if (searchResults.isEmpty()) {
                searchResults.put("VSE VSEBINE", new EpgResponseArrayDto());
            }

            // The showData true message is posted only after searchResults is complete, so its
            // receivers can read getSearchResults.
            EventBus.getDefault().post(new LoadSearchFinishedMsg(true));
            setDividerVisible(true);
            searchView.hideProgress();
            searchView.clearSearchFocus();
        }
    }

    /**
     * Shows the connection snackbar for both connected and disconnected states.
     */
    public void onEvent(NetworkConnectionStatus networkConnectionStatus) {
        showConnectionSnackbar(networkConnectionStatus.isNetworkConnected(), coordinatorLayout);
    }

    // the "vse vsebine" category always sorts first, the rest by Slovenian collation
    Comparator<String> suggestionComparator = new Comparator<String>() {
        @Override
        public int compare(String o1, String o2) {
            // Example: for keys "Dan", "vse vsebine" and "Čas" the TreeMap order is "vse vsebine",
            // "Čas", "Dan".
            return this.compareSuggestions(o1, o2);
        }

        public int compareSuggestions(String s1, String s2) {
            // The key is lower-cased only for this check; the collator compares the original
            // strings. Equal strings compare as 0, so "vse vsebine" finds itself.
            return s1.equals(s2) ? 0 : s1.toLowerCase(Locale.US).equals("vse vsebine") ? -1 : s2.toLowerCase(Locale.US).equals
                    ("vse vsebine") ? 1 : collator.compare(s1, s2);
        }
    };

    /**
     * Shows one item's details in detailsFragmentHolder; nothing happens once the activity is
     * finishing.
     */
    public void showEpgFragment(final EpgDto epgDto, final int sectionNumber) {
        if (!this.isFinishing()) {
            EpgResponseArrayDto epgList = new EpgResponseArrayDto();
            epgList.add(epgDto);

            final Fragment result;
            final String type = epgDto.getType();

            // The type match ignores case. "vod" gets EpgDetailsFragment2, "epg" gets
            // EpgDetailsFragment with the section number, and any other type gets null, so nothing
            // is shown.
            result = type.equalsIgnoreCase("vod") ? EpgDetailsFragment2.newInstance(epgDto, 0, false, false) : type
                    .equalsIgnoreCase("epg") ? EpgDetailsFragment.newInstance(epgDto, 0, sectionNumber, false,
                    false) : null;

            if (result != null && !result.isAdded()) {
                getSupportFragmentManager().beginTransaction().replace(detailsFragmentHolder.getId(), result).commit();
            }
        }
    }

    @Override
    public void onEpgItemSelected(EpgResponseArrayDto epgLst, EpgDto epgDto, int selectedIndex, int categoryNumber) {
        // isTablet comes from BaseActivity: tablets show details in the pane beside the list, and
        // phones open a separate screen.
        if (isTablet) {
            showEpgFragment(epgDto, categoryNumber);
        } else {
            openDetailsActivity(selectedIndex, epgLst, categoryNumber);
        }
    }

    @Override
    public void showCastDialog(final EpgDto epgDto) {
        // A null item is ignored; otherwise the DialogCastTo dialog opens for it, with null and -1
        // for the remaining arguments.
        if (epgDto == null) return;
        showDialogFragment(CastDialogFragment.newInstance(CastDialogFragment.DialogType.DialogCastTo,
                epgDto, null, -1, null));
    }

    @Override
    public void openChannel(String id, String name, String iconUrl, int channel) {
        // The channel number is not used; only the id, name and icon URL are passed on.
        if (id != null) {
            openChannelEpg(id, name, iconUrl);
        }
    }

    private void openDetailsActivity(int selectedIndex, EpgResponseArrayDto epgList, int sectionNumber) {
        // When content details are disabled, the user gets the no-access dialog instead.
        if (FeatureFlags.isContentDetailsEnabled()) {
            final Intent intent = new Intent(this, DetailsActivity_.class);
            intent.putExtra("ARG_SECTION_NUMBER", sectionNumber);
            // This value is overwritten below by the item's index in the ad-free list.
            intent.putExtra("ARG_ITEM_NUMBER", selectedIndex);

            EpgResponseArrayDto playbackEpgList = new EpgResponseArrayDto();

            for (EpgDto dto : epgList) {
                // "ad" entries are dropped before the list goes into cache slot -4, and the
                // selected card is then found in the list without them.
                if (!dto.getType().equals("ad")) {
                    playbackEpgList.add(dto);
                }
            }
            // Example: entries [A, ad, B, C] with selectedIndex 2 (B) give playbackEpgList [A, B,
            // C] and item number 1. If the selected entry is itself an ad, it is not in the list
            // and indexOf returns -1.
            intent.putExtra("ARG_ITEM_NUMBER", playbackEpgList.indexOf(epgList.get(selectedIndex)));

            // The filtered list goes into cache slot -4 before DetailsActivity_ starts; only the
            // section and item numbers travel in the intent.
            EpgCache.getInstance().replaceEpg(-4, playbackEpgList);
            startActivity(intent);
        } else {
            showDialogFragment(NoAccessAlertDialog.newInstance());
        }
    }

    public void openChannelEpg(String channelId, String channelName, String channelLogo) {
        // TextUtils.isEmpty rejects both null and empty ids, so no screen opens for them.
        if (!TextUtils.isEmpty(channelId)) {
            final Intent intent = new Intent(this, ChannelEpgActivity_.class);
            intent.putExtra("channelId", channelId);
            intent.putExtra("channelName", channelName);
            intent.putExtra("channelLogo", channelLogo);
            intent.putExtra("channelPopup", isTablet);
            startActivity(intent);
        }
    }

    @Override
    public void openLinkIfValid(String url) {
        // This override and the others that follow forward straight to BaseActivity.
        super.openLinkIfValid(url);
    }

    @Override
    public void showSlideshow(int position, ImagesArrayDto images) {
        super.showSlideshow(position, images);
    }

    @Override
    public void openDetails(int selectedIndex, EpgResponseArrayDto epgList, int section) {
        super.openDetails(selectedIndex, epgList, section);
    }

    @Override
    public void openUrl(String url) {
        super.openUrl(url);
    }

    @Override
    public void openSeriesSeasons(ArrayList<EpisodeGroup> episodes, EpgDataDto epgData, int position) {
        super.openSeriesSeasons(episodes, epgData, position);
    }

    @Override
    public void openRelatedDetails(EpgDto epgDto, int position, int section) {
        super.openRelatedDetails(epgDto, position, section);
    }

    @Override
    public void showEpgList(EpgResponseArrayDto epgList, int sectionNumber) {
        // Opens the list in details at position 0, its first item.
        super.openDetailsAt(epgList, sectionNumber, 0);
    }

    @Override
    public void showNoAccessDialog() {
        // Same no-access dialog that openDetailsActivity shows when content details are disabled.
        showDialogFragment(NoAccessAlertDialog.newInstance());
    }

    @Override
    public void showBoxSelection(Fragment fragment) {
        super.showBoxSelection(fragment);
    }

    @Override
    public void searchActor(String text) {
        // Runs the same steps as the actor query at startup: set the text, search, then drop focus
        // so the results stay visible.
        searchView.setSearchText(text);
        performSearch(text);
        searchView.clearSearchFocus();
    }

    public void startRefresh() {
        // The Handler is created on the first call and bound to the calling thread's looper; later
        // calls remove the pending post, so only one refresh chain runs.
        if (handler == null) {
            handler = new Handler();
        } else {
            handler.removeCallbacks(refreshRunnable);
        }

        // With a delay of 0 the first load runs on the next pass of the message loop, then once
        // every minute.
        handler.postDelayed(refreshRunnable, 0);
    }

    public void stopRefresh() {
        // There is nothing to cancel if startRefresh was never called.
        if (handler != null) {
            handler.removeCallbacks(refreshRunnable);
        }
    }
}
