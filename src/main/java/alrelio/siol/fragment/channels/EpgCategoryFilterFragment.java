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

/**
 * Subclass that binds the views by id and then calls setupViews. The bound fields are cleared when
 * the view is destroyed.
 */
public final class EpgCategoryFilterFragment extends CategoryFilterFragment implements org.a.a.c.a_2, org.a.a.c.b_2 {
    private View rootView;
    private final org.a.a.c.c_2 annotationBinder = new org.a.a.c.c_2();

    @Override
    public void a(android.os.Bundle savedInstanceState) {
        // The binder is installed as the current scope only while the parent's creation runs, and
        // the previous scope is then restored. initFilter must run first so that filterPrefs
        // exists before any other lifecycle step uses it.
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
        // If the parent supplies no view, the fragment_epg_date_filter layout is inflated instead.
        rootView = super.a(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(alrelio.siol.R.layout.fragment_epg_date_filter, container, false);
        }
        return rootView;
    }

    /**
     * Clears the view references so that the destroyed view hierarchy is not held between view
     * recreations.
     */
    @Override
    public void h() {
        super.h();
        rootView = null;
        toolbar = null;
        toolbarTitle = null;
        listView = null;
    }


    private void initFilter(Bundle savedInstanceState) {

        filterPrefs = new AppPreferences(p());
        org.a.a.c.c_2.a((org.a.a.c.b_2)this);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {

        super.a(view, savedInstanceState);
        // This triggers the a(hasViews) callback below once the view exists, so that findViewById
        // can resolve through rootView.
        annotationBinder.a((org.a.a.c.a_2)this);
    }

    /**
     * The views must be looked up before setupViews, which dereferences them without null checks.
     */
    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        toolbar = (Toolbar) hasViews.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) hasViews.findViewById(R.id.toolbarText);
        listView = (ListView) hasViews.findViewById(R.id.listView);
        setupViews();
    }
}
