/*
 * Shows a dialog that lists the EPG categories from the local "categories" table. The user can
 * pick one category, open a personal filter, or open a genre filter for a category. setupViews
 * starts loader 4, which queries the database in the background. readCategories turns the cursor
 * into ItemCategory objects. showCategories then sorts them, adds two fixed rows in front, marks
 * the selected row from AppPreferences and notifies the adapter. onResume rebuilds filterDto from
 * stored JSON, and filterDto is handed to EpgCache before either child dialog opens. The view
 * fields and filterPrefs are not assigned here, so they must be set before setupViews runs.
 */
package alrelio.siol.fragment.channels;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.activity.BaseActivity;
import alrelio.siol.adapter.FilterAdapter;
import alrelio.siol.bus.FilterChangedMsg;
import alrelio.siol.data.EpgCache;
import alrelio.siol.database.CategoryDao;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.FilterCategoriesArrayDto;
import alrelio.siol.model.CategoryFilterItem;
import alrelio.siol.model.ItemCategory;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.EpgUtils;

public class CategoryFilterFragment extends AppCompatDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static String TAG = CategoryFilterFragment.class.getSimpleName();

    Toolbar toolbar;

    TextView toolbarTitle;

    ListView listView;

    AppPreferences filterPrefs;

    LoaderManager loaderManager;

    /**
     * Replaced on every onResume with a copy parsed from the temporary genre JSON, or with an
     * empty DTO. It is then passed to EpgCache when the personal or genre filter dialog opens.
     */
    public FilterCategoriesArrayDto filterDto;

    private FilterAdapter adapter;
    private ArrayList<CategoryFilterItem> items;
    private boolean loaderStarted = false;
    private AnalyticsTracker tracker;

    /**
     * The loader manager must be taken from the activity before initLoader uses it. items is
     * created before the loader starts because showCategories clears and refills this list, and
     * the adapter gets this same list.
     */
    void setupViews() {
        loaderManager = getActivity().getSupportLoaderManager();
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_vector);
        toolbarTitle.setText(R.string.category);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        items = new ArrayList<>();
        initLoader();
        // The adapter is built after the loader has been started. showCategories checks adapter
        // for null, so a load that finishes first only skips the notify.
        adapter = new FilterAdapter(null, getContext(), items, filterPrefs, false,
                new FilterAdapter.FilterListener() {
                    @Override
                    public void onPersonalFilterClick() {
                        // The current filterDto is handed to the cache before the personal-filter
                        // dialog opens. The result comes back through onActivityResult(...) with request code 0.
                        EpgCache.getInstance().setCategoriesFilter(filterDto);
                        ((BaseActivity) getActivity()).showDialogFragmentForResult(PersonalFilterFragment.newInstance(), "PersonalFilterFragment", CategoryFilterFragment.this, 0);
                    }

                    @Override
                    public void onFilterChanged() {
                        dismiss();
                    }

                    @Override
                    public void onFilterCleared() {

                    }

                    @Override
                    public void onFilterSelected(ItemCategory category) {
                        // Unlike the personal filter, the genre dialog is opened without a request
                        // code, so nothing comes back through onActivityResult from it.
                        EpgCache.getInstance().setGenreFilter(filterDto);
                        ((BaseActivity) getActivity()).showDialogFragmentWithTag(GenreFilterFragment.newInstance(category), "GenreFilterFragment");
                    }
                });
        listView.setAdapter(adapter);
        tracker = MyApplication_.getInstance();
        // The tracker may be null, and the event is only sent when it exists.
        if (tracker != null) {
            tracker.trackEvent(R.string.gaevent_filter_cat);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        final String sJson = filterPrefs.getTempSelectedGenres().getOr(null);
        // A null or empty stored value gives a fresh empty DTO instead of a parse.
        if (sJson != null && !TextUtils.isEmpty(sJson)) {
            filterDto = new Gson().fromJson(sJson, FilterCategoriesArrayDto.class);
        } else {
            filterDto = new FilterCategoriesArrayDto();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Destroys loader 4 when the dialog stops, so no further load callbacks arrive. Loading
        // starts again only through initLoader.
        loaderManager.destroyLoader(4);
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    /**
     * Both branches call restartLoader, so each call drops any earlier result and queries the
     * table again. The flag only records that a first start happened.
     */
    private void initLoader() {
        if (!loaderStarted) {
            loaderManager.restartLoader(4, null, this);
            loaderStarted = true;
        } else {
            loaderManager.restartLoader(4, null, this);
        }
    }

    /**
     * Show categories.
     */
    private void showCategories(List<ItemCategory> list) {
        // Keeps the "Ostalo" category at the end of the list.
        Collections.sort(list, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareCategories((ItemCategory) lhs, (ItemCategory) rhs);
            }

            // Returns 1 when only lhs is "Ostalo" (ignoring case), -1 when only rhs is, and 0
            // otherwise. Collections.sort is stable, so the other rows keep the database order.
            // Example: [Film, Ostalo, Sport] becomes [Film, Sport, Ostalo].
            public int compareCategories(ItemCategory lhs, ItemCategory rhs) {
                return lhs.getName().equalsIgnoreCase("Ostalo") && !rhs.getName().equalsIgnoreCase("Ostalo") ? 1 : (!lhs.getName().equalsIgnoreCase("Ostalo") && rhs.getName().equalsIgnoreCase("Ostalo") ? -1 : 0);
            }
        });

        // When the personal filter preference is true, only the personal row is checked. Otherwise
        // the "Vse kategorije" row is checked when no category selection is stored (an empty
        // string).
        boolean isPersonalFilter = false;
        boolean isSelected = false;
        if (filterPrefs.isPersonalFilterSelected().getOr(false)) {
            isPersonalFilter = true;
        } else {
            isSelected = filterPrefs.getSelectedCategoryItems().getOr("").equals("");
        }
        items.clear();
        // Row 0's label depends on whether temporary genres are saved: "Nastavite osebni filter"
        // when none are, "Osebni filter" otherwise. Rows 0 and 1 always come before the database
        // categories.
        if (filterPrefs.getTempSelectedGenres().getOr("").equalsIgnoreCase("")) { // Not selected
            items.add(new CategoryFilterItem(new ItemCategory(0, "Nastavite osebni filter"), isPersonalFilter));
        } else {
            items.add(new CategoryFilterItem(new ItemCategory(0, "Osebni filter"), isPersonalFilter));
        }
        items.add(new CategoryFilterItem(new ItemCategory(1, "Vse kategorije"), isSelected));
        for (ItemCategory cat : list) {
            // A category is checked when its name equals the name EpgUtils derives from the stored
            // selection. An active personal filter forces every category row to unchecked.
            isSelected = isPersonalFilter ? false : cat.getName().equals(EpgUtils.getCategoryName(filterPrefs.getSelectedCategoryItems().getOr(""), getContext()));
            items.add(new CategoryFilterItem(cat, isSelected));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 is the personal-filter dialog, and on success the categories are reloaded so
        // the row labels and selection are refreshed.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // The fragment may already be detached when the result arrives, so the UI work is
            // skipped when there is no activity.
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initLoader();
                    }
                });
            }
        } else if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new FilterChangedMsg(FilterChangedMsg.CalledFrom.CHANNEL_EPG, FilterChangedMsg.ChangeType.NONE));
                        dismiss();
                    }
                });
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The CursorLoader gets a null URI because loadInBackground is overridden to query SQLite
        // directly. It uses the CategoryDao columns, no selection, and sorts by name ignoring
        // case.
        return new CursorLoader(getActivity(), null, CategoryDao.COLUMNS, null, null, "name COLLATE NOCASE ASC") {
            @Override
            public Cursor loadInBackground() {
                SQLiteDatabase db = TvGuideDatabase.getInstance(CategoryFilterFragment.this.getActivity()).getReadableDatabase();
                Cursor c = db.query("categories", getProjection(), getSelection(), getSelectionArgs(), null, null, getSortOrder(), null);
                // Calling getCount makes SQLite run the query and fill the cursor on the loader
                // thread instead of later on the UI thread.
                c.getCount();
                return c;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only results from loader 4 with a non-null cursor are used.
        if (data != null && loader.getId() == 4) {
            Log.d(TAG, "Loader finished size: " + data.getCount());
            readCategories(data);
        }
    }

    /**
     * Nothing needs releasing here, because readCategories copies each row into ItemCategory
     * objects and keeps no reference to the cursor.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }


    /**
     * Reads the c_id and name columns of each row. An empty cursor gives an empty list, which
     * still shows the two fixed rows.
     */
    private void readCategories(Cursor data) {
        if (data != null) {
            List<ItemCategory> result = new ArrayList<>();
            if (data.moveToFirst()) {
                do {
                    ItemCategory category = new ItemCategory(
                            data.getInt(data.getColumnIndex("c_id")),
                            data.getString(data.getColumnIndex("name")));
                    result.add(category);
                } while (data.moveToNext());
            }
            Log.d(TAG, "Categories table: categories size " + result.size());

            showCategories(result);
        }
    }
}
