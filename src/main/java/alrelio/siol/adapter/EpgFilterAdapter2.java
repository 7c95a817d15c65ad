/*
 * Renders date filter entries as rows, each showing its label and a check image that is visible
 * only for enabled entries. A click writes either the chosen date or the any-time flags into
 * AppPreferences. The items and dates lists are indexed by the same position, so a click on row n
 * stores dates.get(n). After saving, the click posts a FilterChangedMsg on the default EventBus
 * and pops the fragment back stack. multiSelect decides which preference keys are written.
 */
package alrelio.siol.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import alrelio.siol.R;
import alrelio.siol.bus.FilterChangedMsg;
import alrelio.siol.model.FilterEntry;
import alrelio.siol.network.AppPreferences;

import org.joda.time.DateTime;

public class EpgFilterAdapter2 extends ArrayAdapter<FilterEntry> {
	ArrayList<FilterEntry> items = null;
	Context context;
	AppPreferences settings;
	FragmentManager fragmentManager;
	ArrayList<DateTime> dates;
	/**
	 * True writes to selectedDate and clears both any-time flags. False writes to channelEpgDate
	 * and clears only the channel-EPG flag.
	 */
	private boolean multiSelect;

	public EpgFilterAdapter2(Context context, ArrayList<FilterEntry> items, ArrayList<DateTime> dates,
			AppPreferences settings, FragmentManager fragmentManager, boolean multiSelect) {
		super(context, R.layout.item_epg_filter_list, items);
		this.context = context;
		this.items = items;
		this.settings = settings;
		this.fragmentManager = fragmentManager;
		this.dates = dates;
		this.multiSelect = multiSelect;
	}

	@Override public View getView(final int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView;
		String lowercaseLabel = items.get(position).getLabel().toLowerCase();
		// Row 0 gets a separate layout only when its label contains "Kadarkoli". The constant is
		// lowercased to match the lowercased label, so letter case does not matter.
		if (position == 0 && lowercaseLabel.contains("Kadarkoli".toLowerCase())) {
			rowView = inflater.inflate(R.layout.item_epg_filter_anytime_list, parent, false);
		} else {
			rowView = inflater.inflate(R.layout.item_epg_filter_list, parent, false);
		}
		TextView filterTextView = (TextView) rowView.findViewById(R.id.filterListItem);
		ImageView actionImage = (ImageView) rowView.findViewById(R.id.filterCheckImage);

		filterTextView.setText(items.get(position).getLabel());
		if (items.get(position).getEnabled()) {
			actionImage.setVisibility(View.VISIBLE);
		} else {
			actionImage.setVisibility(View.INVISIBLE);
		}

		// Labels containing either marker string are tinted dark_theme_blue at any position. All
		// other labels are white.
		if (lowercaseLabel.contains("danes") || lowercaseLabel.contains("Kadarkoli".toLowerCase())) {
			filterTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.dark_theme_blue));
		} else {
			filterTextView.setTextColor(ContextCompat.getColor(getContext(), R.color.White));
		}

		rowView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				boolean isAnyTimeToggled = false;
				// Any-time is toggled only when a non-empty category selection is stored, the
				// click is on row 0 and multiSelect is true. For example, clicking row 0 in
				// multi-select mode with stored categories sets both any-time flags to true and
				// stores no date.
				String from = settings.getSelectedCategoryItems().getOr("");
				if (!from.equals("") && position == 0 && multiSelect) {
					isAnyTimeToggled = true;
				}

				if (isAnyTimeToggled) {
					settings.edit().isFilterAnyTimeSelected().put(true).apply();
					settings.edit().isFilterAnyTimeSelectedChannelEpg().put(true).apply();
				} else {
					// In single-select mode only the channel-EPG flag is cleared, and
					// isFilterAnyTimeSelected keeps its previous value.
					if (multiSelect) {
						settings.edit().isFilterAnyTimeSelected().put(false).apply();
						settings.edit().isFilterAnyTimeSelectedChannelEpg().put(false).apply();
					} else {
						settings.edit().isFilterAnyTimeSelectedChannelEpg().put(false).apply();
					}
					if (multiSelect) {
						// dates must hold at least position + 1 entries. getMillis stores the date
						// as epoch milliseconds.
						settings.edit().selectedDate().put(dates.get(position).getMillis()).apply();
					} else {
						settings.edit().channelEpgDate().put(dates.get(position).getMillis()).apply();

					}
				}

				// The message always names CHANNEL_EPG as its source, in either mode, and carries
				// whether any-time was chosen.
				EventBus.getDefault().post(new FilterChangedMsg(FilterChangedMsg.CalledFrom.CHANNEL_EPG, FilterChangedMsg.ChangeType.NONE, isAnyTimeToggled));
				fragmentManager.popBackStack();
			}
		});
		return rowView;
	}
}
