package alrelio.siol.fragment.channels;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

/**
 * Subclass that binds the channel list views and the category click, then calls setupViews.
 */
public final class ChannelListFragment extends ChannelSearchFragment implements org.a.a.c.a_2, org.a.a.c.b_2 {
    private View rootView;
    private final org.a.a.c.c_2 annotationBinder = new org.a.a.c.c_2();

    @Override
    public void a(android.os.Bundle savedInstanceState) {
        // The binder is the current scope only while creation runs. filterPrefs must exist before
        // the parent's creation and any later setupViews call.
        final org.a.a.c.c_2 previousScope = org.a.a.c.c_2.a(annotationBinder);
        initFilter(savedInstanceState);
        super.a(savedInstanceState);
        org.a.a.c.c_2.a(previousScope);
    }

    @Override
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the parent supplies no view, the fragment_channel_list layout is inflated.
        rootView = super.a(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(alrelio.siol.R.layout.fragment_channel_list, container, false);
        }
        return rootView;
    }

    /**
     * Clears every bound view so the destroyed hierarchy is not retained. Callbacks that arrive
     * later rely on the null checks in the parent.
     */
    @Override
    public void h() {
        super.h();
        rootView = null;
        toolbar = null;
        toolbarTitle = null;
        categoryView = null;
        channelList = null;
        searchInput = null;
        emptyView = null;
        dividerView = null;
        clearButton = null;
    }


    private void initFilter(Bundle savedInstanceState) {

        filterPrefs = new AppPreferences(p());
        org.a.a.c.c_2.a((org.a.a.c.b_2)this);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {

        // Triggers the a(hasViews) callback below now that rootView can resolve ids.
        super.a(view, savedInstanceState);
        annotationBinder.a((org.a.a.c.a_2)this);
    }

    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        toolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) hasViews.findViewById(R.id.toolbarText);
        categoryView = (TextView) hasViews.findViewById(R.id.toolbarCategories);
        channelList = (ListView) hasViews.findViewById(R.id.listView);
        searchInput = (EditText) hasViews.findViewById(R.id.searchChannels);
        emptyView = (View) hasViews.findViewById(R.id.noChannelView);
        dividerView = (View) hasViews.findViewById(R.id.listViewTopDivider);
        clearButton = (ImageButton) hasViews.findViewById(R.id.clearEditText);
        // The category label is optional in the layout. Without it, no filter dialog can be opened
        // from this screen.
        if (categoryView != null) {
            categoryView.setOnClickListener(new android.view.View.OnClickListener() {

                @Override
                public void onClick(android.view.View view) {
                    ChannelListFragment.this.openCategoryFilter();
                }
            });
        }
        // Must come after all lookups, because setupViews uses the views without null checks,
        // except categoryView.
        setupViews();
    }
}
