/*
 * Shows a dialog of the distinct channel categories read from the local TV guide database, with a
 * leading "Vse kategorije" entry that clears the category filter. setupViews binds an empty list
 * to EpgFilterAdapter and starts a cursor loader on the activity's loader manager. When the load
 * finishes, the names are read into categoryNames, turned into FilterEntry rows, and the adapter
 * is told to redraw. selectCategory stores the choice in AppPreferences, posts a FilterChangedMsg,
 * sends result 5 to the target fragment and closes the dialog.
 */
package alrelio.siol.fragment.channels;

import android.app.Activity;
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

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.adapter.EpgFilterAdapter;
import alrelio.siol.bus.FilterChangedMsg;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.model.FilterEntry;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.MenuTinter;

public class ChannelFilterFragment extends AppCompatDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    public static final String TAG = ChannelFilterFragment.class.getSimpleName();

    public static ChannelFilterFragment newInstance() {
        // Returns the subclass, which assigns the views and filterManager before setupViews runs.
        return new ChannelFilterFragmentImpl();
    }

    Toolbar toolbar;

    TextView toolbarText;

    ListView listView;

    private EpgFilterAdapter adapter;

    private ArrayList<FilterEntry> categoryItems;

    AppPreferences filterManager;

    LoaderManager loaderManager;

    ArrayList<String> categoryNames = new ArrayList<>();

    private AnalyticsTracker analytics;

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    void setupViews() {
        toolbar.setNavigationIcon(R.drawable.back_ico);
        MenuTinter.tintToolbar(toolbar, getResources().getColor(R.color.White), getActivity());
        toolbarText.setText(R.string.category);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        analytics = MyApplication_.getInstance();
        if (analytics != null) {
            analytics.trackEvent(R.string.gaevent_tv_channels);
        }

        // The loader lives in the activity's manager, so it is shared at activity scope under
        // LOADER_ID and is torn down in onStop.
        loaderManager = getActivity().getSupportLoaderManager();
        categoryItems = new ArrayList<>();
        // Loading starts before the adapter exists. populateCategories skips the refresh while
        // adapter is null, and the adapter is then built on the same categoryItems list, so it
        // still shows the rows.
        loadChannels();
        adapter = new EpgFilterAdapter(getContext(), this, categoryItems);
        listView.setAdapter(adapter);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Removes loader 6 from the activity-scoped manager, so a later initLoader with that id
        // builds a new loader bound to the fragment that calls it.
        loaderManager.destroyLoader(LOADER_ID);
    }

    private static final int LOADER_ID = 6;
    /**
     * Per-instance flag: the first load uses initLoader and later loads use restartLoader, which
     * forces a new query.
     */
    private boolean loaded = false;

    private void loadChannels() {
        if (!loaded) {
            loaderManager.initLoader(LOADER_ID, null, ChannelFilterFragment.this);
            loaded = true;
        } else {
            loaderManager.restartLoader(LOADER_ID, null, ChannelFilterFragment.this);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Only the category column is projected, so the distinct query below returns one row per
        // category.
        String columns[] = new String[1];
        columns[0] = "category";

        // The CursorLoader gets a null URI because loadInBackground is overridden to query SQLite
        // directly; only the projection, selection and case-insensitive ascending sort are used.
        return new CursorLoader(getActivity(), null,
                columns, null, null, "category COLLATE NOCASE ASC") {
            @Override
            public Cursor loadInBackground() {
                SQLiteDatabase db = TvGuideDatabase.getInstance(ChannelFilterFragment.this.getActivity()).getReadableDatabase();
                // Passing true makes the query DISTINCT. For example, three channels in "Sport"
                // produce a single "Sport" row.
                return db.query(true, "channels", getProjection(),
                        getSelection(), getSelectionArgs(), null, null, getSortOrder(), null);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor result) {
        // Null cursors and results for other loader ids are ignored.
        if (result != null && loader.getId() == LOADER_ID) {
            Log.d(TAG, "Loader finished size: " + result.getCount());
            readChannelCategories(result);
        }


    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void readChannelCategories(Cursor cursor) {
        if (cursor != null) {
            // Clears the old names first, so a reload replaces the list instead of appending to
            // it.
            categoryNames.clear();
            if (cursor.moveToFirst()) {
                do {
                    String name = cursor.getString(cursor.getColumnIndex("category"));
                    categoryNames.add(name);
                } while (cursor.moveToNext());
            }
            Log.d(TAG, "Channels table: categories size " + categoryNames.size());
            populateCategories();
        }
    }

    private void populateCategories() {
        // Rebuilds the whole row list in place, so the adapter, which holds this same list, sees
        // the latest cursor's categories.
        categoryItems.clear();
        categoryItems.add(new FilterEntry("Vse kategorije", filterManager.channelCategory().getOr("").equals("")));
        for (String category : categoryNames) {
            categoryItems.add(new FilterEntry(category, category.equals(filterManager.channelCategory().getOr(null))));
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * The leading entry saves an empty string and every other entry saves its label. The target
     * then gets request code 5 with RESULT_OK before the dialog closes.
     */
    public void selectCategory(FilterEntry item) {
        if (item.getLabel().equals("Vse kategorije")) {
            filterManager.edit().channelCategory().put("").apply();
        } else {
            filterManager.edit().channelCategory().put(item.getLabel()).apply();
        }
        EventBus.getDefault().post(new FilterChangedMsg(FilterChangedMsg.CalledFrom.CHANNEL_EPG, FilterChangedMsg.ChangeType.NONE));
        getTargetFragment().onActivityResult(5, Activity.RESULT_OK, null);
        dismiss();
    }

}
