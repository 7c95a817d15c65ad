/*
 * Binds ChannelListFragment's views through the AndroidAnnotations view notifier. onCreate makes
 * this fragment's notifier current while init creates the preferences and registers the listener,
 * and onCreateView inflates the channel list layout. onViewCreated fires the notifier, and
 * onViewChanged looks up each view, wires the category label to the filter dialog and runs
 * initViews. onDestroyView drops the root view and every view field.
 */
package alrelio.siol.fragment.remote;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

public final class ChannelListFragmentImpl extends ChannelListFragment
  implements HasViews, OnViewChangedListener {

  /**
   * Root view from onCreateView; findViewById searches only within it.
   */
  private View contentView_;

  private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // This fragment's notifier is the current one while init registers this listener. The previous
    // notifier is restored afterwards.
    OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
    init(savedInstanceState);
    super.onCreate(savedInstanceState);
    OnViewChangedNotifier.replaceNotifier(previousNotifier);
  }

  @Override
  public View findViewById(int id) {
    // Returns null until the view is created and after onDestroyView() clears it.
    if (contentView_ == null) {
      return null;
    }
    return contentView_.findViewById(id);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The base classes build no view, so super returns null and the layout is inflated below.
    contentView_ = super.onCreateView(inflater, container, savedInstanceState);
    if (contentView_ == null) {
      contentView_ = inflater.inflate(R.layout.fragment_channel_list, container, false);
    }
    return contentView_;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    contentView_ = null;
    // The view fields stay null from here until onViewChanged sets them for a new view.
    this.toolbar = null;
    this.toolbarText = null;
    this.categoryText = null;
    this.listView = null;
    this.searchEdit = null;
    this.clearButton = null;
  }

  private void init(Bundle savedInstanceState) {
    // filterStore exists from onCreate on, before any view code reads it.
    filterStore = new AppPreferences(getActivity());
    OnViewChangedNotifier.registerOnViewChangedListener(this);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Reaches onViewChanged because init registered this fragment with this notifier.
    onViewChangedNotifier.notifyViewChanged(this);
  }

  @Override
  public void onViewChanged(HasViews target) {
    // Lookups go through this class's findViewById, so an id absent from the layout leaves its
    // field null.
    toolbar = ((Toolbar)target.findViewById(R.id.toolbar));
    toolbarText = ((TextView)target.findViewById(R.id.toolbarText));
    categoryText = ((TextView)target.findViewById(R.id.toolbarCategories));
    listView = ((ListView)target.findViewById(R.id.listView));
    searchEdit = ((EditText)target.findViewById(R.id.searchChannels));
    clearButton = ((ImageButton)target.findViewById(R.id.clearEditText));
    if (categoryText != null) {
      categoryText.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          ChannelListFragmentImpl.this.showFilterDialog();
        }
      });
    }
    // Runs last, once every field it uses is assigned.
    initViews();
  }
}
