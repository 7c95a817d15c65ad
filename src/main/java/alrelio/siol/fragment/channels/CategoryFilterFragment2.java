/*
 * Shows a dialog that lists channel categories taken from the EpgCache tab names, with a leading
 * "Vse kategorije" entry that clears the category filter, and stores the chosen category in
 * AppPreferences. A subclass looks up the toolbar, title and list views and then calls setupViews.
 * setupViews builds the FilterEntry rows and passes them, along with this fragment, to
 * ChannelFilterAdapter. selectCategory saves the choice, posts a FilterChangedMsg on the EventBus,
 * sends result 5 to the target fragment and closes the dialog.
 */
package alrelio.siol.fragment.channels;

import android.app.Activity;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.adapter.ChannelFilterAdapter;
import alrelio.siol.channel.model.Channel;
import alrelio.siol.bus.FilterChangedMsg;
import alrelio.siol.data.EpgCache;
import alrelio.siol.model.FilterEntry;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.MenuTinter;

public class CategoryFilterFragment2 extends AppCompatDialogFragment {

    /**
     * Returns the subclass because only it assigns the view fields and filterManager, which
     * setupViews and populateCategoryList need.
     */
    public static CategoryFilterFragment2 newInstance() {
        return new CategoryFilterFragmentImpl();
    }

    Toolbar toolbar;

    TextView toolbarText;

    ListView listView;

    private ChannelFilterAdapter adapter;

    private ArrayList<FilterEntry> categoryItems;

    AppPreferences filterManager;

    ArrayList<Channel> channels = new ArrayList<>();

    ArrayList<String> categoryNames = new ArrayList<>();

    private AnalyticsTracker analytics;

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Must run after toolbar, toolbarText, listView and filterManager are assigned; the subclass
     * calls it from onViewChanged. Each call builds a new row list and a new adapter.
     */
    void setupViews() {
        analytics = MyApplication_.getInstance();
        if (analytics != null) {
            analytics.trackEvent(R.string.gaevent_tv_channels);
        }

        toolbar.setNavigationIcon(R.drawable.back_ico);
        MenuTinter.tintToolbar(toolbar, getResources().getColor(R.color.White), getActivity());
        toolbarText.setText(R.string.category);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        channels = EpgCache.getInstance().getShelves();
        categoryNames = EpgCache.getInstance().getTabs();
        categoryItems = new ArrayList<>();
        populateCategoryList();
        adapter = new ChannelFilterAdapter(getContext(), this, categoryItems);
        listView.setAdapter(adapter);
    }

    private void populateCategoryList(){
        // This entry is ticked when the stored category is missing or empty. For example, a stored
        // value of "" ticks only this row, because no tab name compared below equals "".
        categoryItems.add(new FilterEntry("Vse kategorije", filterManager.channelCategory().getOr("").equals("")));
        for (String category : categoryNames){
            // getOr(null) makes a missing preference match no tab, since equals(null) is false. A
            // stored "Sport" ticks only a tab whose name is exactly "Sport".
            categoryItems.add(new FilterEntry(category, category.equals(filterManager.channelCategory().getOr(null))));
        }
    }

    /**
     * The "all categories" label is stored as an empty string and every other label is stored as
     * is; subscribers are then notified and the target gets result 5. getTargetFragment() is not null-checked
     * here.
     */
    public void selectCategory(FilterEntry item){
        if (item.getLabel().equals("Vse kategorije")){
            filterManager.edit().channelCategory().put("").apply();
        }
        else {
            filterManager.edit().channelCategory().put(item.getLabel()).apply();
        }
        EventBus.getDefault().post(new FilterChangedMsg(FilterChangedMsg.CalledFrom.CHANNEL_EPG, FilterChangedMsg.ChangeType.NONE));
        getTargetFragment().onActivityResult(5, Activity.RESULT_OK, null);
        dismiss();
    }
}
