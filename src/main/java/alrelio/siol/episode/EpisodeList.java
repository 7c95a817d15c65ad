/*
 * Pairs a context with a list of episode groups that starts empty.
 */
package alrelio.siol.episode;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import alrelio.siol.vod.model.EpisodeGroup;

public class EpisodeList {

    private final String tag = "EPISODE";
    public List<EpisodeGroup> episodes;
    public Context context;

    public EpisodeList (Context context) {
        this.context = context;
        this.episodes = new ArrayList<>();
    }


}
