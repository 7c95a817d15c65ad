/*
 * Shows search results as tabs, one per key of SearchActivity's result map. It borrows the
 * activity's TabLayout, listens on EventBus between onStart and onStop, and rebuilds the pager
 * adapter when a LoadSearchFinishedMsg with showData arrives. The page last selected is then
 * restored. Each child SearchFragment fetches its list through getResultAt with its own page
 * index, so page order must match the map's key order here and in SearchPagerAdapter.
 */
package alrelio.siol.fragment.main;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import de.greenrobot.event.EventBus;

import java.util.TreeMap;

import alrelio.siol.R;
import alrelio.siol.activity.SearchActivity;
import alrelio.siol.bus.LoadSearchFinishedMsg;
import alrelio.siol.dto.EpgResponseArrayDto;

public class SearchResultListFragment extends Fragment {
  @BindView(R.id.viewPager)
  ViewPager viewPager;

  /**
   * Owned by SearchActivity; this fragment only attaches it to its own pager.
   */
  TabLayout tabLayout;
  /**
   * Index of the selected tab, kept so a rebuilt adapter reopens the same page.
   */
  int currentPage = 0 ;

  public static SearchResultListFragment newInstance() {
    return new SearchResultListFragment();
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_search_result_list, container, false);
    ButterKnife.bind(this, view);

    return view;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // The host must be a SearchActivity, otherwise the cast fails.
    tabLayout = ((SearchActivity) getActivity()).tabLayout ;

    tabLayout.setupWithViewPager(viewPager);
      
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override
      public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override
      public void onPageSelected(int position) {
        // Only selection changes are tracked; scrolling callbacks are ignored.
        currentPage = position ;
      }

      @Override
      public void onPageScrollStateChanged(int position) {

      }
    });
  }

  @Override
  public void onStart() {
    super.onStart();
    // Registration here is matched by unregistration in onStop, so events arrive only between those
    // calls.
    EventBus.getDefault().register(this);
  }

  @Override
  public void onStop() {
    EventBus.getDefault().unregister(this);
    super.onStop();
  }

  public void onEvent(LoadSearchFinishedMsg msg){
    if(msg.showData){
      tabLayout.setVisibility(View.VISIBLE);

      // A new adapter is built for every finished search from the current result map, so tabs
      // always match the latest keys.
      SearchPagerAdapter adapter = new SearchPagerAdapter(getChildFragmentManager(), ((SearchActivity) getActivity()).getSearchResults());
      viewPager.setAdapter(adapter);

      // Reopens the last selected page; after a smaller result set this index may be past the new
      // tab count.
      viewPager.setCurrentItem(currentPage);
    }
  }

  public EpgResponseArrayDto getResultAt(int page){
    TreeMap<String, EpgResponseArrayDto> allResults = ((SearchActivity)getActivity()).getSearchResults();
    if(allResults != null){
      // Values come out in the TreeMap's sorted key order, matching the titles array; e.g. keys
      // "a" and "b" give page 1 the list under "b".
      EpgResponseArrayDto[] values = allResults.values().toArray(new EpgResponseArrayDto[allResults.size()]);
      if(values.length > 0){
        return values[page];
      }
    }

    // Used when the map is null or empty, so a page then shows no results.
    return new EpgResponseArrayDto();
  }

  private class SearchPagerAdapter extends FragmentPagerAdapter {
    /**
     * Parallel arrays in key order: titles[i] labels the page whose list getResultAt(i) returns.
     */
    String[] titles;
    EpgResponseArrayDto[] results;

    public SearchPagerAdapter(FragmentManager fm, TreeMap<String, EpgResponseArrayDto> paramsResults) {
      super(fm);
      // Both arrays are taken from the same map, so their lengths and order match.
      titles = paramsResults.keySet().toArray(new String[paramsResults.size()]);
      results = paramsResults.values().toArray(new EpgResponseArrayDto[paramsResults.size()]);
    }

    @Override
    public Fragment getItem(int position) {
      // Marks only the page equal to the pager's current item, so just that SearchFragment
      // auto-opens its row on tablets.
      boolean isSelected = position == viewPager.getCurrentItem();
      return SearchFragment.newInstance(position, isSelected);
    }

    @Override
    public CharSequence getPageTitle(int position) {
      return titles[position];
    }

    @Override
    public int getCount() {
      // One tab per key in the result map.
      return titles.length;
    }
  }
}
