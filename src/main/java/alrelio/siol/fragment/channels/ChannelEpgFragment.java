/*
 * Loads the channels table in the background and lists it under a made-up first row that stands
 * for the whole guide. Taps mark a row and hand navigation to the hosting MainActivity. The
 * loader's loadInBackground is overridden to query the guide database directly. The channel list
 * object is final and is given to the adapter, so each load clears and refills that same list and
 * then tells the adapter to redraw.
 */
package alrelio.siol.fragment.channels;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import alrelio.siol.R;
import alrelio.siol.activity.MainActivity;
import alrelio.siol.adapter.ChannelTabletListAdapter;
import alrelio.siol.database.ChannelDao;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.ChannelDto;
import alrelio.siol.dto.ChannelsResponseDto;

/**
 * The tablet channel list beside the TV guide. The first row, "Vsi kanali", shows the whole guide;
 * any other row shows that channel's programme. The row of the channel shown is marked.
 */
public class ChannelEpgFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>,
        ChannelTabletListAdapter.ChannelClickListener {

    /**
     * Bundle key under which newInstance stores the channel id that onCreateView reads back.
     */
    private static final String ARG_CHANNEL_ID = "channelId";
    /**
     * The adapter draws this id as the "all channels" row.
     */
    private static final String ALL_CHANNELS_ID = "vsikanali";
    private static final int LOADER_ID = 7;

    ListView listView;

    /**
     * The adapter holds this same list, which is why it is refilled in place and never replaced.
     */
    private final ChannelsResponseDto channels = new ChannelsResponseDto();
    private ChannelTabletListAdapter adapter;

    /**
     * A null channel id marks the "all channels" row.
     */
    public static ChannelEpgFragment newInstance(String channelId) {
        ChannelEpgFragment fragment = new ChannelEpgFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CHANNEL_ID, channelId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channel_epg, container, false);
        listView = (ListView) view.findViewById(R.id.listView);
        String channelId = getArguments() != null ? getArguments().getString(ARG_CHANNEL_ID) : null;
        // With no channel id in the arguments, the "all channels" row starts out marked.
        adapter = new ChannelTabletListAdapter(getActivity(), channels, this, channelId != null ? channelId : ALL_CHANNELS_ID);
        listView.setAdapter(adapter);
        getLoaderManager().initLoader(LOADER_ID, null, this);
        return view;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The URI is null because loadInBackground never asks a content provider; the projection
        // and sort order given here are read back there through getProjection and getSortOrder.
        return new CursorLoader(getActivity(), null, ChannelDao.COLUMNS, null, null, "ord COLLATE NOCASE ASC") {
            @Override
            public Cursor loadInBackground() {
                SQLiteDatabase db = TvGuideDatabase.getInstance(ChannelEpgFragment.this.getActivity()).getReadableDatabase();
                return db.query("channels", getProjection(), null, null, null, null, getSortOrder(), null);
            }
        };
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor leaves the list as it was.
        if (data == null) {
            return;
        }
        // The made-up row is added right after clearing, so it is always at position 0, ahead of
        // the channels sorted by ord.
        channels.clear();
        channels.add(allChannelsRow());
        if (data.moveToFirst()) {
            do {
                channels.add(new ChannelDto(data));
            } while (data.moveToNext());
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    private ChannelDto allChannelsRow() {
        MatrixCursor row = new MatrixCursor(ChannelDao.COLUMNS);
        // The values follow the column order of ChannelDao.COLUMNS and must match its count; only
        // the id and the name carry meaning here.
        row.addRow(new Object[]{ALL_CHANNELS_ID, "Vsi kanali", 0, null, null, null, null});
        // ChannelDto reads the cursor's current row, so the cursor is moved onto it first and
        // closed only once the dto is built.
        row.moveToFirst();
        ChannelDto dto = new ChannelDto(row);
        row.close();
        return dto;
    }

    @Override
    public void onChannelClick(String id, String name, String img) {
        // The marked row changes before navigation, so the list shows the tap at once.
        adapter.setSelectedId(id);
        adapter.notifyDataSetChanged();
        // The cast assumes the host is a MainActivity; any other host would throw a
        // ClassCastException here.
        MainActivity activity = (MainActivity) getActivity();
        // The comparison ignores case, so the id of the made-up row leads to the whole guide.
        if (ALL_CHANNELS_ID.equalsIgnoreCase(id)) {
            activity.showTvGuide();
        } else {
            // 1 keeps the guide tab and shows the channel beside this list.
            activity.openChannel(id, name, img, 1);
        }
    }
}
