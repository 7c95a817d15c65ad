/*
 * Concrete dial pad. It inflates the numbers layout, and its onViewChanged callback then calls
 * setupDialButtons. onCreate registers this fragment with a private OnViewChangedNotifier that is
 * installed only for the duration of injection.
 */
package alrelio.siol.fragment.remote;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import alrelio.siol.R;

public final class RemoteNumbersFragment extends DialPadFragment implements HasViews, OnViewChangedListener {
    private View rootView;

    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swapping the static notifier makes the registration in injectDependencies land on this
        // fragment's own notifier.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        injectDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }
    @Override
    public View findViewById(int id) {
        // Returns null outside the span between onCreateView and onDestroyView.
        return rootView == null ? null : rootView.findViewById(id);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // DialPadFragment passes through Fragment's default, which gives no view, so the numbers
        // layout is inflated.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_remote_numbers, container, false);
        }
        return rootView;
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }
    private void injectDependencies(Bundle savedInstanceState) {
         OnViewChangedNotifier.registerOnViewChangedListener(this);

    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // By now getView() is set, which setupDialButtons relies on.
        onViewChangedNotifier.notifyViewChanged(this);
    }
    @Override
    public void onViewChanged(HasViews source) {
        setupDialButtons();
    }
}
