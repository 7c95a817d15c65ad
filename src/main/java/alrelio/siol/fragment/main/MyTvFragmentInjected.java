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

/**
 * Injects dependencies and binds views for MyTvFragment, then calls setupViews once views exist.
 */
public final class MyTvFragmentInjected
    extends MyTvFragment
    implements HasViews, OnViewChangedListener
{
  private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();
  private View rootView;

  @Override
  public void onCreate(Bundle paramBundle)
  {
    // The notifier is swapped in only around creation so this fragment registers with its own
    // helper, then the previous one is restored.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    injectDependencies(paramBundle);
    super.onCreate(paramBundle);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int paramInt)
  {
    // Returns null before inflation or after destroy rather than throwing.
    return rootView == null ? null : rootView.findViewById(paramInt);
  }

  @Override
  public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle paramBundle)
  {
    rootView = super.onCreateView(paramLayoutInflater, paramViewGroup, paramBundle);
    if (rootView == null) {
      rootView = paramLayoutInflater.inflate(R.layout.fragment_my_tv, paramViewGroup, false);
    }
    return rootView;
  }

  @Override
  public void onDestroyView()
  {
    super.onDestroyView();
    // Views are dropped on destroy so late callbacks see nulls instead of dead views.
    rootView = null;
    recyclerView = null;
    toolbarClickables = null;
    swipeRefresh = null;
    emptyView = null;
  }

  private void injectDependencies(Bundle paramBundle)
  {
    OnViewChangedNotifier.registerOnViewChangedListener(this);
    userRepository = SessionManager.getInstance(getActivity());
    castService = ContextCastManager.create(getActivity());
  }

  @Override
  public void onViewCreated(View paramView, Bundle paramBundle)
  {
    super.onViewCreated(paramView, paramBundle);
    // View binding happens after the base view-created step, and binding ends by calling
    // setupViews.
    onViewChangedNotifier.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews paramHasViews)
  {
    recyclerView = ((RecyclerView)paramHasViews.findViewById(R.id.myTvRecyclerView));
    toolbarClickables = ((LinearLayout)paramHasViews.findViewById(R.id.toolbarClickables));
    swipeRefresh = ((SwipeRefreshLayout)paramHasViews.findViewById(R.id.swipeRefreshLayout));
    emptyView = paramHasViews.findViewById(R.id.emptyView);
    View localView = paramHasViews.findViewById(R.id.toolbarSearch);
    if (localView != null) {
      localView.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View paramAnonymousView)
        {
          MyTvFragmentInjected.this.onSearchClick();
        }
      });
    }
    setupViews();
  }
}
