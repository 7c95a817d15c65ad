/*
 * Concrete box search screen built on AndroidAnnotations view callbacks. onCreate installs this
 * fragment's own OnViewChangedNotifier while injectDependencies registers the listener and creates
 * prefs and boxManager, then it restores the previous notifier. onCreateView inflates the
 * found-boxes layout. onViewCreated then fires onViewChanged, which binds the view fields, wires
 * the search-again button and calls initViews. onDestroyView clears every view reference.
 */
package alrelio.siol.fragment.remote;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import alrelio.siol.R;
import alrelio.siol.data.SessionManager;
import alrelio.siol.network.AppPreferences;

public final class FoundBoxesFragment extends BoxSearchBaseFragment implements HasViews, OnViewChangedListener {
    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped only during injection, so registerOnViewChangedListener
        // attaches this fragment to its own notifier. Restoring the previous notifier leaves other
        // registrations untouched.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    @Override
    public View findViewById(int id) {
        // Lets onViewChanged look up views through HasViews; returns null before onCreateView and
        // after onDestroyView.
        return rootView == null ? null : rootView.findViewById(id);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment's default onCreateView returns null, so the found-boxes layout is inflated
        // unless a superclass supplies a view.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_remote_found_boxes, container, false);
        }
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
        // Cleared so that old views are not held after the hierarchy is gone; the next
        // onViewChanged assigns them again.
        this.noBoxesLayout = null;
        this.chooseDialogLayout = null;
        this.boxesList = null;
        this.toolbar = null;
        this.toolbarText = null;
        this.dots = null;
    }
    private void injectDependencies(Bundle savedInstanceState) {
        // prefs and boxManager are set in onCreate, before any view callback or broadcast reads
        // them.
        this.prefs = new AppPreferences(this.getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);

        this.boxManager = SessionManager.getInstance(getActivity());
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs onViewChanged with this fragment as the view source.
        onViewChangedNotifier.notifyViewChanged(this);
    }
    @Override
    public void onViewChanged(HasViews source) {
         // A missing id yields null here, and initViews then dereferences dots and boxesList.
         this.noBoxesLayout = source.findViewById(R.id.noBoxesFoundLayout);
         this.chooseDialogLayout = source.findViewById(R.id.choosedialog);
         this.boxesList = (ListView) source.findViewById(R.id.boxesList);
         this.toolbar = (Toolbar) source.findViewById(R.id.toolbar);
         this.toolbarText = (TextView) source.findViewById(R.id.toolbarText);
         this.dots = (ImageView) source.findViewById(R.id.dots);
        // Search again opens Wi-Fi settings rather than restarting the search.
        View searchAgain = source.findViewById(R.id.searchAgain);
        // set action listeners
        if (searchAgain != null) {
            searchAgain.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    openWifiSettings();
                }
            });
        }
        // Called last so that initViews sees every view field already set.
        initViews();
    }
}
