/*
 * Wires MyTvFragment to its layout and services through the AndroidAnnotations view-notification
 * API. onCreate registers this fragment with its own notifier while it assigns userRepository and
 * castService. onCreateView inflates fragment_my_tv when the parent returns no view. onViewCreated
 * then fires onViewChanged, which looks up the views, attaches the search click and calls
 * setupViews. onDestroyView drops every view reference, so later callbacks see nulls.
 */
package alrelio.siol.fragment.main;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import alrelio.siol.R;
import alrelio.siol.data.ContextCastManager;
import alrelio.siol.data.SessionManager;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class MyTvFragmentInjected
    extends MyTvFragment
    implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
  private View rootView;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // The instance notifier becomes the current one, so the registration inside injectDependencies
    // goes to it. The previous notifier is restored after super.onCreate.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    injectDependencies(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id)
  {
    // Lookups before onCreateView or after onDestroyView return null instead of failing.
    return rootView == null ? null : rootView.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    rootView = super.onCreateView(inflater, container, savedInstanceState);
    if (rootView == null) {
      rootView = inflater.inflate(R.layout.fragment_my_tv, container, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    rootView = null;
    recyclerView = null;
    toolbarClickables = null;
    swipeRefresh = null;
    emptyView = null;
  }

  private void injectDependencies(Bundle savedInstanceState)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    userRepository = SessionManager.getInstance(getActivity());
    castService = ContextCastManager.create(getActivity());
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    onViewChangedNotifier.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews hasViews)
  {
    recyclerView = ((RecyclerView)hasViews.findViewById(R.id.myTvRecyclerView));
    toolbarClickables = ((LinearLayout)hasViews.findViewById(R.id.toolbarClickables));
    swipeRefresh = ((SwipeRefreshLayout)hasViews.findViewById(R.id.swipeRefreshLayout));
    emptyView = hasViews.findViewById(R.id.emptyView);
    // The search view is optional; when the layout lacks it, no click listener is attached.
    View toolbarSearchView = hasViews.findViewById(R.id.toolbarSearch);
    if (toolbarSearchView != null) {
      toolbarSearchView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          MyTvFragmentInjected.this.onSearchClick();
        }
      });
    }
    // setupViews must run last because it uses swipeRefresh and recyclerView, which are assigned
    // just above.
    setupViews();
  }
}
