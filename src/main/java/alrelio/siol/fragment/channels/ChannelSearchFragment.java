/*
 * Shows a dialog that lists TV channels from the local "channels" table. The list is filtered by a
 * text search and by a category stored in AppPreferences. Tapping a channel either zaps a remote
 * device to it (select mode) or opens a player. setupViews, which a subclass calls after binding
 * views, starts loader 2, builds the adapter over the shared channels object and makes every
 * search text change rerun the query. onCreateLoader builds the SQL filter from searchQuery and
 * the stored category each time the loader restarts, and onLoadFinished refills channels, toggles
 * the empty view and notifies the adapter.
 */
package alrelio.siol.fragment.channels;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.activity.BaseActivity;
import alrelio.siol.activity.MainActivity;
import alrelio.siol.activity.MainActivity_;
import alrelio.siol.adapter.ChannelListAdapter;
import alrelio.siol.database.ChannelDao;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.ChannelDto;
import alrelio.siol.dto.ChannelsResponseDto;
import alrelio.siol.fragment.RemoteFragment;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.MenuTinter;
import alrelio.siol.util.NetworkUtils;

public class ChannelSearchFragment extends AppCompatDialogFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private static final String TAG = ChannelSearchFragment.class.getSimpleName();
    Toolbar toolbar;

    TextView toolbarTitle;

    TextView categoryView;

    ListView channelList;

    EditText searchInput;

    View emptyView;

    View dividerView;

    ImageButton clearButton;

    AppPreferences filterPrefs;

    LoaderManager loaderManager;

    /**
     * One instance is used for the whole life of the fragment; each load clears and refills it.
     */
    private ChannelsResponseDto channels = new ChannelsResponseDto();
    private ChannelListAdapter adapter;
    private boolean loaderStarted = false;
    /**
     * Read by onCreateLoader. The empty default gives the pattern "%%", which matches every name.
     */
    private String searchQuery = "";

    /**
     * Taken from the "from" argument in setupViews. It decides whether a tapped channel is zapped
     * remotely or played.
     */
    private boolean selectMode;
    private AnalyticsTracker tracker;

    /**
     * Returns the ChannelListFragment subclass, which does the view binding, with selectMode
     * stored under the "from" key.
     */
    public static ChannelSearchFragment newInstance(boolean selectMode) {
        ChannelListFragment fragment = new ChannelListFragment();
        Bundle args = new Bundle();
        args.putBoolean("from", selectMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * loaderManager must be set before startLoader uses it. The loader is started before the
     * adapter exists, and onLoadFinished checks adapter for null so an early result is still
     * stored in channels.
     */
    void setupViews() {
        tracker = MyApplication_.getInstance();
        loaderManager = getActivity().getSupportLoaderManager();
        if (tracker != null) {
            tracker.trackEvent(R.string.gaevent_tv_channels);
        }

        toolbar.setNavigationIcon(R.drawable.back_ico);
        MenuTinter.tintToolbar(toolbar, getResources().getColor(R.color.White), getActivity());
        toolbarTitle.setText(R.string.channels_title);
        updateCategoryLabel();
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                dismiss();
            }
        });
        startLoader();
        // Requires arguments, as set by newInstance. Without them getArguments() is null.
        selectMode = getArguments().getBoolean("from");
        adapter = new ChannelListAdapter(getActivity(), channels, selectMode, filterPrefs,
                new ChannelListAdapter.ChannelSelectionListener() {
                    @Override
                    public boolean onChannelSelected(ChannelDto channel) {
                        // In select mode the result of selectChannel is returned. Otherwise the
                        // player is opened and true is returned.
                        if (selectMode) {
                            return selectChannel(channel.getId());
                        } else {
                            openPlayer(channel.getId(), channel.getName(), channel.getImg());
                            return true;
                        }
                    }
                });
        channelList.setAdapter(adapter);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the clear button as soon as there is text. Only the clear button's own
                // click hides it again.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit, including the one made by setText("") or clearSearch, stores the
                // query and restarts loader 2 so the list follows the text.
                searchQuery = s.toString();
                startLoader();
            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The search key only drops focus and hides the keyboard. Returning false leaves
                // default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchInput.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                }
                return false;
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Without Wi-Fi it shows a toast and returns false. With Wi-Fi it zaps through the remote
     * service when a RemoteFragment with a service is found, and returns true even when none is
     * found.
     */
    private boolean selectChannel(String channelId) {
        boolean successful = false;
        if (!NetworkUtils.isWifiConnected(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_wifi_connection), Toast.LENGTH_LONG).show();
        } else {
            RemoteFragment remoteFragment = getRemoteFragment();
            if (remoteFragment != null && remoteFragment.remoteService != null) {
                remoteFragment.remoteService.zapChannel(channelId);
                remoteFragment.refreshDeviceList();
            }
            successful = true;
        }
        return successful;
    }

    private void openPlayer(String channelId, String channelName, String channelImage) {
        // The player opens only when the host activity is a MainActivity; otherwise the tap does
        // nothing.
        if (getActivity() instanceof MainActivity) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            ((MainActivity_)getActivity()).openChannel(channelId, channelName, channelImage, 1);
        }
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    /**
     * Request code 5 matches the branch in onActivityResult that reloads the label and the list.
     */
    void openCategoryFilter() {
        ((BaseActivity)getActivity()).showDialogFragmentForResult(ChannelFilterFragment.newInstance(), "TvGuideChannelFilterFragment", this, 5);
    }

    /**
     * Refreshes the label and the list on every resume. If the search box held text, clearing it
     * also fires afterTextChanged, which restarts the loader again with an empty query.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCategoryLabel();
        startLoader();
        clearSearch();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Destroys loader 2 when the dialog stops. It is started again through startLoader on
        // resume.
        loaderManager.destroyLoader(2);
    }

    private void clearSearch() {
        searchInput.getText().clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Shows the generic category string when no category is stored (empty or unset), and the
     * stored name otherwise.
     */
    private void updateCategoryLabel() {
        if (categoryView != null) {
            String categoryName = filterPrefs.channelCategory().getOr("");
            if (categoryName.equals("")) {
                categoryView.setText(R.string.category);
            } else {
                categoryName = filterPrefs.channelCategory().get();
                if (!TextUtils.isEmpty(categoryName)) {
                    categoryView.setText(categoryName);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result from the category filter dialog opened with request code 5 refreshes the
        // label and the list on the UI thread.
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCategoryLabel();
                        startLoader();
                    }
                });
            }
        }
    }

    /**
     * Prefers the parent fragment when it is a RemoteFragment, and otherwise falls back to the
     * target fragment, which may be null.
     */
    private RemoteFragment getRemoteFragment() {
        if (getParentFragment() instanceof RemoteFragment) {
            return (RemoteFragment) getParentFragment();
        } else {
            return (RemoteFragment) getTargetFragment();
        }
    }

    /**
     * Example: with searchQuery "hd" and stored category "Sport", the selection is "category = ?
     * AND name LIKE ?" with args {"Sport", "%hd%"}. With no category it is "name LIKE ?" with
     * {"%hd%"}. Values are bound as parameters, and rows are sorted by ord ignoring case.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        String selection = "name LIKE ?";
        String[] selectionArgs = new String[] { "%" + searchQuery + "%" };
        String category = getSelectedCategory();
        if (category != null) {
            selection = "category = ? AND name LIKE ?";
            selectionArgs = new String[] {category, "%" + searchQuery + "%"};
        }

        return new CursorLoader(getActivity(), null, ChannelDao.COLUMNS, selection, selectionArgs, "ord COLLATE NOCASE ASC") {
            @Override
            public Cursor loadInBackground() {
                SQLiteDatabase db = TvGuideDatabase.getInstance(ChannelSearchFragment.this.getActivity()).getReadableDatabase();
                Cursor c = db.query("channels", getProjection(), getSelection(), getSelectionArgs(), null, null, getSortOrder(), null);
                // getCount makes SQLite run the query and fill the cursor on the loader thread.
                c.getCount();
                return c;
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Only results from loader 2 with a non-null cursor are used.
        if (data != null && loader.getId() == 2) {
            Log.d(TAG, "Loader finished size: " + data.getCount());
            loadChannels(data);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private void startLoader() {
        if (!loaderStarted) {
            loaderManager.restartLoader(2, null, this);
            loaderStarted = true;
        } else {
            loaderManager.restartLoader(2, null, this);
        }
    }

    /**
     * Each ChannelDto is built from the cursor's current row. An empty cursor leaves channels
     * empty, which updateEmptyState turns into the no-channel view.
     */
    private void loadChannels(Cursor data) {
        if (data != null) {
            channels.clear();
            if (data.moveToFirst()) {
                do {
                    channels.add(new ChannelDto(data));
                } while (data.moveToNext());
            }
            Log.d(TAG, "Channels table: channels size " + channels.size());
            updateEmptyState();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * An empty list shows the empty view and hides the list and divider; otherwise the reverse.
     * Each view is checked for null because the layout may lack it or the view may be destroyed.
     */
    private void updateEmptyState() {
        if (channels != null && channels.isEmpty()) {
            if (emptyView != null) {
                emptyView.setVisibility(View.VISIBLE);
            }
            if (channelList != null) {
                channelList.setVisibility(View.GONE);
            }
            if (dividerView != null) {
                dividerView.setVisibility(View.GONE);
            }
        } else {
            if (dividerView != null) {
                dividerView.setVisibility(View.VISIBLE);
            }
            if (channelList != null) {
                channelList.setVisibility(View.VISIBLE);
            }
            if (emptyView != null) {
                emptyView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns null when the stored category is unset or empty, which makes onCreateLoader drop the
     * category clause.
     */
    private String getSelectedCategory() {
        String category = null;
        if (!filterPrefs.channelCategory().getOr("").equalsIgnoreCase("")) {
            category = filterPrefs.channelCategory().get();
        }
        return category;
    }
}
