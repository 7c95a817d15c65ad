/*
 * Pages through EPG items, one details fragment per item, built on demand by
 * FragmentStatePagerAdapter. getItem picks the fragment class from the item's type string, and
 * only the default EPG fragment receives pageType.
 */
package alrelio.siol.adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import alrelio.siol.R;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.fragment.details.EdiDetailsFragment;
import alrelio.siol.fragment.details.EpgDetailsFragment;
import alrelio.siol.fragment.details.EpgDetailsFragment2;

public class EpgPagerAdapter extends FragmentStatePagerAdapter {

  int pageType;
  EpgResponseArrayDto epgItems;
  boolean tablet;

  public EpgPagerAdapter(EpgResponseArrayDto epgItems, FragmentManager fm, Context context, int pageType) {
    super(fm);
    this.epgItems = epgItems;
    // Read once at construction and not used afterwards.
    tablet = context.getResources().getBoolean(R.bool.isTablet);
    this.pageType = pageType;
  }

  @Override
  public Fragment getItem(int position) {
    EpgDto epg = epgItems.get(position);

    // Types are compared ignoring case. "vod" or "VOD" opens EpgDetailsFragment2, "edi" opens
    // EdiDetailsFragment, and any other type opens EpgDetailsFragment with pageType. Each fragment
    // also receives the item and its position.
    return epg.getType().equalsIgnoreCase("vod") ? EpgDetailsFragment2
      .newInstance(epgItems.get(position), position, true, true) :
      epg.getType().equalsIgnoreCase("edi") ?
        EdiDetailsFragment
          .newInstance(epgItems.get(position), position, true) :
        EpgDetailsFragment
          .newInstance(epgItems.get(position), position, pageType, true, true);

  }

  @Override
  public int getCount() {
    return epgItems.size();
  }
}
