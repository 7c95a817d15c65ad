/*
 * Shows one page of search results. On view creation it reads its list from the parent
 * SearchResultListFragment, using the "position" argument as page index, binds an
 * EpgVodCardAdapter and shows the empty card when the list has no entries. On tablets a page
 * created with "selected" set opens its saved row straight away. Card taps are forwarded to the
 * host activity as ContentActionListener, passing -5 as the last argument.
 */
package alrelio.siol.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import alrelio.siol.R;
import alrelio.siol.activity.ContentActionListener;
import alrelio.siol.activity.SearchActivity;
import alrelio.siol.adapter.EpgActionListener;
import alrelio.siol.adapter.EpgVodCardAdapter;
import alrelio.siol.bus.LoadSearchFinishedMsg;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.view.WrapContentLinearLayoutManager;

public class SearchFragment extends Fragment implements EpgActionListener {
    @BindView(R.id.cardEmpty)
    CardView cardEmpty;
    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;

    AppPreferences preferences;
    EpgResponseArrayDto epgList;
    EpgVodCardAdapter adapter;

    int selectedIndex = 0;
    boolean isTablet ;

    /**
     * position picks the result page from the parent; selected marks the page that was current in
     * the pager when this fragment was created.
     */
    public static SearchFragment newInstance(int position, boolean selected) {
        SearchFragment myFragment = new SearchFragment();

        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("selected", selected);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        ButterKnife.bind(this, view);


        // Preferences and the tablet flag are needed by setupRecycler, so they are set before it
        // runs.
        preferences = new AppPreferences(getActivity());
        isTablet = getActivity().getResources().getBoolean(R.bool.isTablet);

        // Restores the selected row so the adapter and the tablet auto-selection start from it.
        if(savedInstanceState != null){
            selectedIndex = savedInstanceState.getInt("selectedItem");
        }

        setupRecycler();

        return view;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("selectedItem", selectedIndex);
    }

    private void setupRecycler(){
        // Defaults to page 0 when the argument is missing.
        int position = getArguments().getInt("position", 0);
        Fragment fragment = getParentFragment();
        // With any other parent the page shows an empty list and the empty card.
        if(fragment instanceof SearchResultListFragment){
            epgList = ((SearchResultListFragment) fragment).getResultAt(position);
        } else{
            epgList = new EpgResponseArrayDto();
        }

        boolean selected = getArguments().getBoolean("selected", false);
        adapter = new EpgVodCardAdapter(epgList, preferences, this, selectedIndex, isTablet);
        recyclerView.setAdapter(adapter);

        // Restarts the host's refresh indicator; restartActivityRefresh casts the host to
        // SearchActivity, so this page must be hosted by one.
        restartActivityRefresh();

        final WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity());
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(llm);

        cardEmpty.setVisibility(epgList.isEmpty() ? View.VISIBLE : View.GONE);

        // Only the page that was current opens its selected row, so neighbouring pages created by
        // the pager do not change the tablet detail pane.
        if(isTablet && (!epgList.isEmpty()) && selected){
            onRemindClick(selectedIndex);
        }
    }

    /**
     * The message is accepted but no action is taken here.
     */
    public void onEvent(LoadSearchFinishedMsg msg){
    }

    void restartActivityRefresh(){
        // Stopping first means start is never called twice without a stop in between.
        stopActivityRefresh();
        ((SearchActivity) getActivity()).startRefresh();
    }

    void stopActivityRefresh(){
        // The stop is skipped when the host is not a SearchActivity.
        if(getActivity() instanceof  SearchActivity) {
            ((SearchActivity) getActivity()).stopRefresh();
        }        
    }

    @Override
    public void onRemindClick(int position) {
        // On tablets the tapped row becomes the persisted selection and the adapter redraws to
        // move the highlight.
        if(isTablet){
            selectedIndex = position;
            adapter.setSelectedPosition(position);
            adapter.notifyDataSetChanged();
        }

        // Forwards the whole list with the chosen entry, so the activity can show it in context.
        if(epgList != null && !epgList.isEmpty()){
            EpgDto item = epgList.get(position);
            ContentActionListener listener = (ContentActionListener)getActivity();
            listener.onEpgItemSelected(epgList, item, position, -5);
        }
    }

    @Override
    public void onDetailsClick(int position) {
        // Opens the entry's channel with its id, name and "logo" image.
        if(epgList != null && !epgList.isEmpty()){
            ContentActionListener listener = (ContentActionListener)getActivity();
            listener.openChannel(epgList.get(position).getData().getChannelId(), epgList.get(position).getData().getChannelName(), epgList.get(position).getData().getImages().getImage("logo"), -5);
        }
    }

    @Override
    public void onRecordClick(int position) {
        if(epgList != null && !epgList.isEmpty()){
            ContentActionListener listener = (ContentActionListener)getActivity();
            listener.showCastDialog(epgList.get(position));
        }
    }

    /**
     * Title taps have no effect on search pages.
     */
    @Override
    public void onTitleClick(String s) {

    }
}
