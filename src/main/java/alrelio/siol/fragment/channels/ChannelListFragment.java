/*
 * Concrete channel-list dialog that newInstance in ChannelSearchFragment returns. It inflates
 * fragment_channel_list, finds its views into the inherited fields and then runs setupViews.
 * onCreate registers this object as a view-changed listener inside its own notifier scope, and
 * onViewCreated fires that notifier. onViewChanged then binds the views, wires the category label
 * click and calls setupViews. findViewById resolves only through the root view, so lookups return
 * null before onCreateView and after onDestroyView.
 */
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

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ChannelListFragment extends ChannelSearchFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier annotationBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in annotationBinder makes the registerOnViewChangedListener call in initFilter
        // attach to this instance's notifier. The previous scope is put back afterwards.
        final OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(annotationBinder);
        // initFilter runs before super.onCreate so filterPrefs exists before any base-class code
        // can use it.
        initFilter(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousScope);
    }

    @Override
    public View findViewById(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view from the superclass is kept when it is non-null; only otherwise is the layout
        // inflated.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_channel_list, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every bound view reference after the view is torn down, so the fragment does not
        // hold destroyed views.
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

        filterPrefs = new AppPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Triggers the onViewChanged(hasViews) callback below now that rootView can resolve ids.
        super.onViewCreated(view, savedInstanceState);
        annotationBinder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) hasViews.findViewById(R.id.toolbarText);
        categoryView = (TextView) hasViews.findViewById(R.id.toolbarCategories);
        channelList = (ListView) hasViews.findViewById(R.id.listView);
        searchInput = (EditText) hasViews.findViewById(R.id.searchChannels);
        emptyView = hasViews.findViewById(R.id.noChannelView);
        dividerView = hasViews.findViewById(R.id.listViewTopDivider);
        clearButton = (ImageButton) hasViews.findViewById(R.id.clearEditText);
        // The layout may not contain the category label, so the click handler is only attached
        // when the view was found.
        if (categoryView != null) {
            categoryView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    ChannelListFragment.this.openCategoryFilter();
                }
            });
        }
        // setupViews runs last because it uses toolbar, searchInput, channelList and clearButton,
        // which are bound just above.
        setupViews();
    }
}
