/*
 * Concrete shortcut screen that inflates the shortcuts layout and feeds it to
 * BaseShortcutsFragment through an OnViewChangedNotifier. onCreate sets up the preferences and
 * registers this fragment with the delegate. onViewCreated then fires the delegate, and
 * onViewChanged binds the list, toolbar, title and confirm button before calling setupViews.
 */
package alrelio.siol.fragment.settings;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ShortcutsFragment extends BaseShortcutsFragment implements HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier delegate = new OnViewChangedNotifier();
    private View contentView;

    @Override
	public void onCreate(Bundle savedInstanceState) {
        final OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(delegate);
        // Runs before super.onCreate while the delegate is current, so this fragment registers
        // with the delegate and not with whatever notifier was active before.
        initPreferences(savedInstanceState);
		super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(final int id) {
        return contentView == null ? null : contentView.findViewById(id);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        contentView = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView == null) {
            // Inflated without attaching to the container, because the fragment manager adds the
            // returned view itself.
            contentView = inflater.inflate(R.layout.fragment_preference_shortcuts, container, false);
        }
        return contentView;
    }

    @Override
    public void onDestroyView() {
        // Only view references are released here; the static selectedShortcuts and preferences
        // keep their values.
        super.onDestroyView();
        contentView = null;
        shortcutList = null;
        toolbar = null;
        toolbarTitle = null;
        confirmButton = null;
    }

    private void initPreferences(final Bundle savedInstanceState) {
        // Assigns the static field in the base class, replacing the instance that any earlier
        // shortcuts screen set.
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
        shortcutList = (RecyclerView) scope.findViewById(R.id.rvShortcuts);
        toolbar = (Toolbar) scope.findViewById(R.id.toolbar);
        toolbarTitle = (TextView) scope.findViewById(R.id.toolbarText);
        // The confirm view is cast to TextView, so the layout must use a TextView or a subclass of
        // it for that id.
        confirmButton = (TextView) scope.findViewById(R.id.toolbarConfirm);
        setupViews();
    }
}
