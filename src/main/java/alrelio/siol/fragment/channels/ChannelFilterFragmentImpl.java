/*
 * Concrete ChannelFilterFragment that supplies the content view, looks up the toolbar, title and
 * list views, and then runs setupViews. During onCreate it makes its own OnViewChangedNotifier
 * current, so init_ registers this fragment with it. After onViewCreated, that notifier calls back
 * onViewChanged.
 */
package alrelio.siol.fragment.channels;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChannelFilterFragmentImpl extends ChannelFilterFragment implements HasViews, OnViewChangedListener {
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_, because registration attaches to whichever notifier is
        // current; the earlier notifier is put back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, when no content view is held.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Inflates fragment_epg_date_filter only when the parent supplies no view.
            contentView_ = inflater.inflate(R.layout.fragment_epg_date_filter, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references after the parent's teardown; onViewChanged reassigns them for
        // a new view.
        contentView_ = null;
        toolbar = null;
        toolbarText = null;
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so setupViews and the loader callbacks always find
        // filterManager set.
        filterManager = new AppPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarText = ((TextView) hasViews.findViewById(R.id.toolbarText));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        // Runs last because setupViews uses all three views and starts the loader.
        setupViews();
    }
}
