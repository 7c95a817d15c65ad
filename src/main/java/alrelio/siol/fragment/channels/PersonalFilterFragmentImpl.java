/*
 * Concrete PersonalFilterFragment that inflates fragment_epg_personal_filter when the parent
 * supplies no view. It looks up the toolbar, title, confirm button and list, wires the confirm
 * button to onConfirmClicked, and then calls setupViews. During onCreate a per-instance
 * OnViewChangedNotifier is made current so init_ can register this fragment, and onViewCreated
 * fires that notifier.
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

public final class  PersonalFilterFragmentImpl extends PersonalFilterFragment implements HasViews, OnViewChangedListener {
    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must surround init_, because registration attaches to whichever notifier is
        // current; the earlier notifier is restored afterwards.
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
            // Inflated only when the parent returns no view.
            contentView_ = inflater.inflate(R.layout.fragment_epg_personal_filter, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // The parent's onDestroyView, which destroys the loader through loaderManager, runs before
        // the view fields are cleared.
        super.onDestroyView();
        contentView_ = null;
        toolbar = null;
        toolbarText = null;
        toolbarConfirm = null;
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so filterManager is ready for the adapter and for
        // applyFilters.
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
        toolbarConfirm = ((TextView) hasViews.findViewById(R.id.toolbarConfirm));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        // The confirm view is optional; when the layout lacks it, onConfirmClicked is never wired.
        if (toolbarConfirm != null) {
            toolbarConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PersonalFilterFragmentImpl.this.onConfirmClicked();
                }
            }
            );
        }
        // Runs after the lookups and the confirm wiring, because setupViews uses the toolbar,
        // title and list.
        setupViews();
    }
}
