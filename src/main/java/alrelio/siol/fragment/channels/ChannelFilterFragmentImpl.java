package alrelio.siol.fragment.channels;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

/**
 * Generated subclass that binds the channel dialog's views, then calls setupViews.
 */
public final class ChannelFilterFragmentImpl extends ChannelFilterFragment implements org.androidannotations.api.view.HasViews, org.androidannotations.api.view.OnViewChangedListener {
    private View contentView_;

    private final org.androidannotations.api.view.OnViewChangedNotifier eventHelper = new org.androidannotations.api.view.OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Routes registration in init_ to this helper and restores the previous helper afterwards.
        org.androidannotations.api.view.OnViewChangedNotifier contextHelper = org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(eventHelper);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        org.androidannotations.api.view.OnViewChangedNotifier.replaceNotifier(contextHelper);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Also uses the date-filter layout, so the ids it binds must exist there.
            contentView_ = inflater.inflate(R.layout.fragment_epg_date_filter, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView_ = null;
        // Clears the view fields after destroy; setupViews sets them again when the view is
        // recreated.
        toolbar = null;
        toolbarText = null;
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        filterManager = new AppPreferences(getActivity());
        org.androidannotations.api.view.OnViewChangedNotifier.registerOnViewChangedListener((org.androidannotations.api.view.OnViewChangedListener) this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        eventHelper.notifyViewChanged((org.androidannotations.api.view.HasViews) this);
    }

    @Override
    public void onViewChanged(org.androidannotations.api.view.HasViews hasViews) {
        toolbar = ((android.support.v7.widget.Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarText = ((TextView) hasViews.findViewById(R.id.toolbarText));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        // Runs once the views are bound, which is also when the channel loader starts.
        setupViews();
    }
}
