package alrelio.siol.fragment.channels;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.joda.time.DateTime;

import java.util.ArrayList;

import alrelio.siol.R;
import alrelio.siol.adapter.EpgFilterAdapter2;
import alrelio.siol.model.FilterEntry;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.EpgUtils;
import alrelio.siol.util.MenuTinter;

/**
 * The guide's date dialog: the days the guide holds, six back and six ahead of today. In
 * multi-select mode (the whole guide) the list starts with "any time". Picking a row stores the
 * choice and closes the dialog through the adapter.
 */
public class DateFilterFragment extends AppCompatDialogFragment {

    private static final String ARG_MULTI_SELECT = "multiSelect";
    /**
     * Thirteen days in all, today and six on either side; in multi-select mode the "any time" row
     * makes fourteen.
     */
    private static final int DAYS_AROUND_TODAY = 6;

    Toolbar toolbar;

    TextView toolbarText;

    ListView listView;

    AppPreferences filterManager;

    public static DateFilterFragment newInstance(boolean multiSelect) {
        DateFilterFragment fragment = new DateFilterFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_MULTI_SELECT, multiSelect);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epg_date_filter, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbarText = (TextView) view.findViewById(R.id.toolbarText);
        listView = (ListView) view.findViewById(R.id.listView);
        filterManager = new AppPreferences(getActivity());
        setupViews();
        return view;
    }

    void setupViews() {
        toolbar.setNavigationIcon(R.drawable.back_ico);
        MenuTinter.tintToolbar(toolbar, getResources().getColor(R.color.White), getActivity());
        toolbarText.setText(R.string.date_filter_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Missing arguments mean single-channel mode.
        boolean multiSelect = getArguments() != null && getArguments().getBoolean(ARG_MULTI_SELECT);
        // Only the whole guide offers "any time"; for a single channel the stored flag is ignored.
        boolean anyTime = multiSelect && filterManager.isFilterAnyTimeSelected().getOr(false);
        // The whole guide and a single channel's guide keep their dates apart.
        long selectedMillis = multiSelect ? filterManager.getSelectedDate().getOr(System.currentTimeMillis())
                : filterManager.getChannelEpgDate().getOr(System.currentTimeMillis());
        // When nothing is stored, the default is now, so today is the day checked.
        DateTime selected = new DateTime(selectedMillis);
        DateTime today = DateTime.now();

        // Entries and dates run in step: the adapter reads the date of a row by its position, so
        // the "any time" row carries today's date.
        ArrayList<FilterEntry> entries = new ArrayList<>();
        ArrayList<DateTime> dates = new ArrayList<>();
        if (multiSelect) {
            entries.add(new FilterEntry(getString(R.string.filter_any_time), anyTime));
            dates.add(today);
        }
        // Offsets run from -6 to 6 inclusive. For example, today plus -6 is the first date row.
        for (int offset = -DAYS_AROUND_TODAY; offset <= DAYS_AROUND_TODAY; offset++) {
            DateTime day = today.plusDays(offset);
            // Days match by calendar date in the default time zone, not by time of day. With "any
            // time" on, no day is checked.
            boolean isSelected = !anyTime && day.toLocalDate().equals(selected.toLocalDate());
            entries.add(new FilterEntry(EpgUtils.formatDateLabel(day, getContext()), isSelected));
            dates.add(day);
        }
        listView.setAdapter(new EpgFilterAdapter2(getContext(), entries, dates, filterManager, getFragmentManager(), multiSelect));
    }
}
