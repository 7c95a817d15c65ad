/*
 * Opens a details pager over the trending-video list and checks a series card's episode section
 * against the server's episode answer. It then follows that section to the seasons screen and on
 * to an episode's details. The list goes into the shared EpgCache slot before the pager starts.
 * The last check confirms that the first pager keeps its own list after later screens refill that
 * slot.
 */
package alrelio.siol.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;

import alrelio.siol.Host;
import alrelio.siol.HostedTest;
import alrelio.siol.R;
import alrelio.siol.data.EpgCache;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;

import static org.junit.Assert.assertEquals;

public class SeriesSeasonsTest extends HostedTest {

    @Test
    public void theEpisodesOfASeriesOpenItsSeasonsAndAnEpisodeItsDetails() throws JSONException {
        EpgResponseArrayDto titles = new Gson().fromJson(Host.fetch("api.tvplatform.example/api/proxy/v2/companion/trends/vod/?q=sd"), EpgResponseArrayDto.class);
        int series = 0;
        // Scans for the first title that carries series data, and expects the list to contain one.
        while (titles.get(series).getData().getSeries() == null) {
            series++;
        }
        EpgDto item = titles.get(series);
        JSONArray seasons = new JSONArray(Host.fetch("vod.tvplatform.example/api/proxy/v2/companion/user/000000000000/episodes/" + item.getId()));
        String firstEpisode = seasons.getJSONObject(0).getJSONArray("items").getJSONObject(0).getJSONObject("data").getString("title");

        // The pager over the list, as a list screen opens it: the list in cache slot -4, the card's place in the extras.
        EpgCache.getInstance().replaceEpg(-4, titles);
        DetailsActivity_ details = Host.start(new android.content.Intent(Host.app(), DetailsActivity_.class).putExtra("ARG_ITEM_NUMBER", series));
        // The episodes section appears only after loading, so the test waits for it both to exist
        // and to be shown.
        Host.until(() -> details.findViewById(R.id.layoutEpisodes) != null && details.findViewById(R.id.layoutEpisodes).isShown(), 10000);
        View page = details.findViewById(R.id.layoutEpisodes);
        // The header must carry the first season's name, and the episode list must have one row
        // per item of that season.
        assertEquals(seasons.getJSONObject(0).getString("name"), ((TextView) page.findViewById(R.id.episodesHeader)).getText().toString());
        assertEquals(seasons.getJSONObject(0).getJSONArray("items").length(), ((RecyclerView) page.findViewById(R.id.rcEpisodes)).getAdapter().getItemCount());

        // Tapping the header must open SeriesSeasonsActivity_ with the series title in the toolbar
        // and one tab per season, each titled with the season's name.
        page.findViewById(R.id.episodeHeaderLayout).performClick();
        SeriesSeasonsActivity_ seasonsScreen = Host.next(5000);
        Host.settle(100);
        assertEquals(item.getData().getTitle(), ((TextView) seasonsScreen.findViewById(R.id.toolbarText)).getText().toString());
        TabLayout tabs = (TabLayout) seasonsScreen.findViewById(R.id.tabLayout);
        assertEquals(seasons.length(), tabs.getTabCount());
        assertEquals(seasons.getJSONObject(1).getString("name"), tabs.getTabAt(1).getText().toString());

        // The view pager's first child is taken as the first season's list, so its first row is
        // the first episode fetched above.
        RecyclerView episodes = (RecyclerView) ((ViewPager) seasonsScreen.findViewById(R.id.viewPager)).getChildAt(0);
        episodes.getChildAt(0).findViewById(R.id.rootLayout).performClick();
        DetailsActivity_ episode = Host.next(5000);
        Host.until(() -> Host.texts(episode.getWindow().getDecorView()).contains(firstEpisode), 5000);
        // The list the first pager shows stays its own when a later screen fills the cache slot anew.
        assertEquals(titles.size(), ((ViewPager) details.findViewById(R.id.viewPager)).getAdapter().getCount());
    }
}
