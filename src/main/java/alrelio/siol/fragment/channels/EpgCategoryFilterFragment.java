/*
 * Concrete category filter dialog. It inflates fragment_epg_date_filter, sets filterPrefs, binds
 * the toolbar, title and list into the inherited fields and then runs setupViews. onCreate
 * registers this object with its own view-changed notifier, onViewCreated fires that notifier, and
 * onViewChanged does the binding. findViewById returns null whenever no root view is held.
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

public final class EpgCategoryFilterFragment extends CategoryFilterFragment implements HasViews, OnViewChangedListener {
    private View rootView;
    private final OnViewChangedNotifier annotationBinder = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping in annotationBinder makes the listener registration in initFilter attach to
        // this instance. The previous notifier is restored afterwards.
        final OnViewChangedNotifier previousScope = OnViewChangedNotifier.replaceNotifier(annotationBinder);
        // filterPrefs must exist before setupViews and onResume read it, so it is created before
        // super.onCreate.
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
        // The superclass view is kept when it is non-null; only otherwise is the layout inflated.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_epg_date_filter, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references once the view is destroyed.
        rootView = null;
        toolbar = null;
        toolbarTitle = null;
        listView = null;
    }


    private void initFilter(Bundle savedInstanceState) {

        filterPrefs = new AppPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        // This triggers the onViewChanged(hasViews) callback below once the view exists, so that findViewById
        // can resolve through rootView.
        annotationBinder.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        toolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) hasViews.findViewById(R.id.toolbarText);
        listView = (ListView) hasViews.findViewById(R.id.listView);
        // setupViews runs only after toolbar, toolbarTitle and listView are bound, because it uses
        // all three.
        setupViews();
    }
}
