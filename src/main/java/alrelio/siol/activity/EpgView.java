/*
 * DetailsPagerActivity implements this and takes every method from BaseActivity without overriding
 * any, so its pages' requests go through those defaults.
 */
package alrelio.siol.activity;

import java.util.ArrayList;

import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;
import alrelio.siol.dto.ImagesArrayDto;
import alrelio.siol.vod.model.EpisodeGroup;

/**
 * Navigation that details pages ask of their host screen. BaseActivity holds the default of each.
 */
public interface EpgView {

    void openDetails(int position, EpgResponseArrayDto items, int sectionNumber);

    void showSlideshow(int position, ImagesArrayDto images);

    void openLinkIfValid(String url);

    void openSeriesSeasons(ArrayList<EpisodeGroup> seasons, EpgDataDto metaData, int position);

    /**
     * BaseActivity's default puts the item in a list of its own and opens it as a one-page pager.
     */
    void openRelatedDetails(EpgDto item, int position, int sectionNumber);

    void showEpgList(EpgResponseArrayDto items, int sectionNumber);

    void searchActor(String actor);
}
