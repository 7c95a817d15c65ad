/*
 * Shows a personal filter dialog listing the rows of the categories table in the local TV guide
 * database, each as a CategoryFilterItem marked selected when it matches the stored personal
 * filter. setupViews binds the list to FilterAdapter with a listener for its callbacks, then
 * restarts a cursor loader; the loaded rows become ItemCategory values copied into the shared
 * list. Choosing a category opens GenreFilterFragment with request 0; that result, and a request
 * 15 result, are forwarded to this fragment's target as result 0. Confirming, or request 15,
 * copies the previously saved genre selection into the filter preferences and reports result 10
 * before closing.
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
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.activity.BaseActivity;
import alrelio.siol.adapter.FilterAdapter;
import alrelio.siol.data.EpgCache;
import alrelio.siol.database.CategoryDao;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.FilterCategoriesArrayDto;
import alrelio.siol.dto.FilterDto;
import alrelio.siol.model.CategoryFilterItem;
import alrelio.siol.model.ItemCategory;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.EpgUtils;

public class PersonalFilterFragment extends AppCompatDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static String TAG = PersonalFilterFragment.class.getSimpleName();

    public static PersonalFilterFragment newInstance() {
        // Returns the subclass, which assigns the views and filterManager and wires the confirm
        // button.
        return new PersonalFilterFragmentImpl();
    }

    Toolbar toolbar;

    TextView toolbarText;

    TextView toolbarConfirm;

    ListView listView;

    private FilterAdapter adapter;

    private ArrayList<CategoryFilterItem> categoryItems;

    AppPreferences filterManager;

    LoaderManager loaderManager;

    /**
     * Fetched from EpgCache in setupViews, passed on to the genre dialog through setGenreFilter,
     * and emptied in place by clearSelection.
     */
    private FilterCategoriesArrayDto selectedCategories;

    private AnalyticsTracker analytics;


    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The activity's loader manager outlives this dialog, so its loader goes with the view.
        loaderManager.destroyLoader(LOADER_ID);
        super.onDestroyView();
    }

    /**
     * The subclass calls this once the views are found. It assigns loaderManager, which
     * onDestroyView later uses.
     */
    void setupViews() {
        analytics = MyApplication_.getInstance();
        if (analytics != null) {
            analytics.trackEvent(R.string.gaevent_filter_personal);
        }
        loaderManager = getActivity().getSupportLoaderManager();

        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_vector);
        toolbarText.setText(R.string.personal_filter);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        categoryItems = new ArrayList<>();

        selectedCategories = EpgCache.getInstance().getCategoriesFilter();

        adapter = new FilterAdapter(this, getContext(), categoryItems, filterManager, true,
                new FilterAdapter.FilterListener() {
                    @Override
                    public void onPersonalFilterClick() {
                        ((BaseActivity)getActivity()).showDialogFragmentWithTag(new PersonalFilterFragmentImpl(), "PersonalFilterFragment");
                    }

                    @Override
                    public void onFilterSelected(ItemCategory category) {
                        // Puts the current selection in EpgCache for the genre dialog. That dialog
                        // gets this fragment as target with request code 0, so its result comes
                        // back to onActivityResult.
                        EpgCache.getInstance().setGenreFilter(selectedCategories);
                        ((BaseActivity)getActivity()).showDialogFragmentForResult(GenreFilterFragment.newInstance(category), "GenreFilterFragment", PersonalFilterFragment.this, 0);
                    }

                    @Override
                    public void onFilterChanged() {
                        dismiss();
                    }
                    @Override
                    public void onFilterCleared(){
                        // Reports result 0 to the target but leaves this dialog open, unlike
                        // onFilterChanged.
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(0, Activity.RESULT_OK, null);
                        }
                    }
                });
        listView.setAdapter(adapter);
        // Always uses restartLoader, so each setup reruns the query even if loader 4 still exists
        // in the activity's manager.
        initLoader();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 redraws the list and forwards result 0. Request 15 forwards result 0 and then
        // runs applyFilters, which also closes this dialog. Other codes or results are ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            if (getActivity() != null) {
                // Each step rechecks for null because the posted runnable may run after the
                // adapter or target is gone.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(0, Activity.RESULT_OK, null);
                        }
                    }
                });
            }
        }
        else if (requestCode == 15 && resultCode == Activity.RESULT_OK){
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (getTargetFragment() != null) {
                            getTargetFragment().onActivityResult(0, Activity.RESULT_OK, null);
                        }
                        applyFilters();
                    }
                });
            }
        }
    }

    private void populateCategories(List<ItemCategory> categories) {
        // Skips the rebuild if setupViews has not yet created the list; the adapter refresh below
        // is still attempted.
        if (categoryItems != null) {
            categoryItems.clear();
            // The leading entry (id 0) is selected when no personal filter is stored, or when the
            // stored one is empty.
            categoryItems.add(new CategoryFilterItem(new ItemCategory(0, "Vse kategorije"), filterManager.getSelectedPersonalFilterItems().getOr("").equals("")));
            for (ItemCategory category : categories) {
                // A category is selected when its name equals the name that EpgUtils derives from
                // the stored personal filter string.
                categoryItems.add(new CategoryFilterItem(category, category.getName().equals(
                        EpgUtils.getCategoryName(filterManager.getSelectedPersonalFilterItems().getOr(""), getContext()))));
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        // Empties the selection object in place, so any holder of the same reference sees it
        // empty; a null selection is left as is.
        if (selectedCategories != null) {
            selectedCategories.clear();
        }
    }

    private void initLoader() {
        loaderManager.restartLoader(LOADER_ID, null, this);
    }

    private static final int LOADER_ID = 4;
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The null URI works because loadInBackground reads the categories table directly. Rows
        // come back in CategoryDao.COLUMNS order, sorted by name ignoring case, and readCategories
        // reads the c_id and name columns from them.
        return new CursorLoader(getActivity(), null,
                CategoryDao.COLUMNS, null, null, "name COLLATE NOCASE ASC") {
            @Override
            public Cursor loadInBackground() {
                SQLiteDatabase db = TvGuideDatabase.getInstance(PersonalFilterFragment.this.getActivity()).getReadableDatabase();
                Cursor cursor = db.query("categories", getProjection(),
                        getSelection(), getSelectionArgs(), null, null, getSortOrder(), null);
                // forces the cursor to load its rows on the loader thread
                cursor.getCount();
                return cursor;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
        // Only null-free results for this fragment's loader id are read.
        if (result != null && loader.getId() == LOADER_ID) {
            Log.d(TAG, "Loader finished size: "+result.getCount());
            readCategories(result);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void readCategories(Cursor cursor) {
        if (cursor != null) {
            List<ItemCategory> list = new ArrayList<>();
            if (cursor.moveToFirst()) {
                do {
                    // Column indexes are looked up by name for each row, so column order in the
                    // projection does not matter.
                    int id = cursor.getInt(cursor.getColumnIndex("c_id"));
                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    list.add(new ItemCategory(id, name));
                } while (cursor.moveToNext());
            }
            Log.d(TAG, "Categories table: personal filter categories size "+list.size());
            populateCategories(list);
        }

    }

    /**
     * The subclass wires this to the confirm button.
     */
    void onConfirmClicked() {
        applyFilters();
    }

    private void applyFilters(){
        FilterCategoriesArrayDto savedCategories = null;
        // Reads the JSON saved earlier under the before-saved genres key; if none is stored, no
        // filter preference is written.
        String savedJson = filterManager.getBeforeSavedSelectedGenres().getOr(null);
        if (savedJson != null){
            Gson gson = new Gson();
            savedCategories = gson.fromJson(savedJson, FilterCategoriesArrayDto.class);
        }
        // A saved selection is wrapped in a FilterDto, and the same JSON is written to both the
        // personal and the category filter keys, with the personal filter flag set. For example, a
        // saved array of two genres ends up stored twice as one filters object.
        if (savedCategories != null){
            FilterDto filter = new FilterDto();
            filter.setFilters(savedCategories);
            Gson gson = new Gson();
            String filterJson = gson.toJson(filter);
            filterManager.edit().selectedPersonalFilterItems().put(filterJson).apply();
            filterManager.edit().selectedCategoryItems().put(filterJson).apply();
            filterManager.edit().isPersonalFilterSelected().put(true).apply();
        }

        // Result 10 is sent even when nothing was saved, and the dialog closes in either case.
        if (getTargetFragment() != null) {
            getTargetFragment().onActivityResult(10, Activity.RESULT_OK, null);
        }
        dismiss();
    }

}
