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
public final class ChannelFilterFragmentImpl extends ChannelFilterFragment implements org.a.a.c.a_2, org.a.a.c.b_2 {
    private View contentView_;

    private final org.a.a.c.c_2 eventHelper = new org.a.a.c.c_2();

    @Override
    public void a(Bundle savedInstanceState) {
        // Routes registration in init_ to this helper and restores the previous helper afterwards.
        org.a.a.c.c_2 contextHelper = org.a.a.c.c_2.a(eventHelper);
        init_(savedInstanceState);
        super.a(savedInstanceState);
        org.a.a.c.c_2.a(contextHelper);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View a(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.a(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            // Also uses the date-filter layout, so the ids it binds must exist there.
            contentView_ = inflater.inflate(R.layout.fragment_epg_date_filter, container, false);
        }
        return contentView_;
    }

    @Override
    public void h() {
        super.h();
        contentView_ = null;
        // Clears the view fields after destroy; setupViews sets them again when the view is
        // recreated.
        toolbar = null;
        toolbarText = null;
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        filterManager = new AppPreferences(p());
        org.a.a.c.c_2.a((org.a.a.c.b_2) this);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        eventHelper.a((org.a.a.c.a_2) this);
    }

    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        toolbar = ((android.support.v7.widget.Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarText = ((TextView) hasViews.findViewById(R.id.toolbarText));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        // Runs once the views are bound, which is also when the channel loader starts.
        setupViews();
    }
}
