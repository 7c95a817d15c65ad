package alrelio.siol.activity;

import android.support.v4.app.Fragment;

import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.EpgResponseArrayDto;

/**
 * Callbacks that content lists, details pages and the cast dialog use to ask their host screen to
 * open an item, a channel, a link, the cast dialog, the no-access dialog or the box picker.
 */
public interface ContentActionListener {

    /**
     * position indexes items, ads included. sectionNumber travels with the item to the details
     * screen.
     */
    void onEpgItemSelected(EpgResponseArrayDto items, EpgDto item, int position, int sectionNumber);

    void openChannel(String channelId, String channelName, String logoUrl, int number);

    void showCastDialog(EpgDto item);

    /**
     * In BaseActivity, a url no app can open is only logged.
     */
    void openUrl(String url);

    void showNoAccessDialog();

    /**
     * Shows the box picker as a child of the given cast dialog, which receives the chosen box.
     */
    void showBoxSelection(Fragment castDialog);
}
