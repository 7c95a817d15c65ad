/*
 * Shows each FilterEntry as a row with its label and a check mark that is visible only for enabled
 * entries, and forwards a tapped row's entry to the owning CategoryFilterFragment2 through
 * selectCategory. The row's list position is stored as the view tag, so the single shared click
 * listener can look the entry back up.
 */
package alrelio.siol.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import alrelio.siol.R;
import alrelio.siol.fragment.channels.CategoryFilterFragment2;
import alrelio.siol.model.FilterEntry;

public class ChannelFilterAdapter extends ArrayAdapter<FilterEntry> {
    ArrayList<FilterEntry> items = null;

    Activity activity;

    CategoryFilterFragment2 listener;
    /**
     * The inflater in getView comes from the fragment's activity, so the activity is taken from
     * the listener here and is only set when a listener is given.
     */
    public ChannelFilterAdapter(Context context, CategoryFilterFragment2 listener, ArrayList<FilterEntry> items) {
        super(context, R.layout.item_epg_filter_list, items);
        this.listener = listener;
        this.items = items;
        if(listener != null) {
            this.activity = listener.getActivity();
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.item_epg_filter_list, parent, false);
        TextView titleText = (TextView) rowView.findViewById(R.id.filterListItem);
        ImageView checkImage = (ImageView) rowView.findViewById(R.id.filterCheckImage);

        titleText.setText(items.get(position).getLabel());
        if(items.get(position).getEnabled()) {
            checkImage.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE rather than GONE keeps the space the check mark takes in the row layout.
            checkImage.setVisibility(View.INVISIBLE);
        }

        // onClick casts this tag back to int, and each row is freshly inflated, so the tag always
        // matches the position it was built for.
        rowView.setTag(position);
        rowView.setOnClickListener(clickListener);

        return rowView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            int clickedPosition = (int) v.getTag();
            FilterEntry item = items.get(clickedPosition);

            if(listener != null) {
                listener.selectCategory(item);
            }

        }
    };
}
