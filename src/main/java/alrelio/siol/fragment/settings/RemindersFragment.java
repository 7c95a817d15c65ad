/*
 * Concrete reminder screen that inflates the reminders layout and wires it to the base class
 * through an OnViewChangedNotifier. onCreate creates the preferences and registers this fragment
 * with its own notifier. onViewCreated fires that notifier, which calls onViewChanged to bind the
 * views and run setupToolbar. onDestroyView drops the view references so none outlive the
 * destroyed view.
 */
package alrelio.siol.fragment.settings;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class RemindersFragment extends BaseRemindersFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier delegate = new OnViewChangedNotifier();
    private View contentView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        // The static notifier is swapped for this fragment's delegate only during onCreate, so the
        // registration in initPreferences lands on the delegate; the previous notifier is restored
        // afterwards.
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(delegate);
        initPreferences(savedInstanceState);
		super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(final int id) {
        // Views are searched only in this fragment's own layout; before onCreateView or after
        // onDestroyView there is no layout, and null is returned.
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Uses a view from the superclass if it supplies one; otherwise it inflates the reminders
        // layout without attaching it to the container.
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_preference_reminders, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        contentView = null;
        toolbar = null;
        toolbarTitle = null;
        epgRadioGroup = null;
        vodRadioGroup = null;
        clickablesContainer = null;
    }

    private void initPreferences(final Bundle savedInstanceState) {
        // getActivity() is available here because onCreate runs after the fragment is attached.
        preferences = new AppPreferences(getActivity());
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        delegate.notifyViewChanged(this);
    }

    // Binds the views of the inflated layout, then sets up the screen.
    @Override
    public void onViewChanged(final HasViews scope) {
        toolbar = (Toolbar) scope.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) scope.findViewById(R.id.toolbarText);
        epgRadioGroup = (RadioGroup) scope.findViewById(R.id.radiogroupEpg);
        vodRadioGroup = (RadioGroup) scope.findViewById(R.id.radiogroupVod);
        clickablesContainer = (LinearLayout) scope.findViewById(R.id.toolbarClickables);
        final View toolbarConfirmButton = scope.findViewById(R.id.toolbarConfirm);
        // The confirm view is optional in the layout; when present it closes the activity, since
        // each choice is saved as soon as it is checked.
        if(toolbarConfirmButton != null) {
                 toolbarConfirmButton.setOnClickListener(new View.OnClickListener() {
                     @Override
                     public void onClick(View view) {
                         RemindersFragment.this.close();
                     }
                 });
             }
        setupToolbar();
    }
}
