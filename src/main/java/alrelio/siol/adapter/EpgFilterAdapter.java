/*
 * ArrayAdapter of FilterEntry rows for a ChannelFilterFragment. Each row shows the entry's label,
 * plus a check mark when the entry is enabled, and a tap passes the entry to the fragment's
 * selectCategory. The inflater comes from the fragment's activity, captured in the constructor, so
 * getView needs that activity to have been non-null at construction.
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
import alrelio.siol.fragment.channels.ChannelFilterFragment;
import alrelio.siol.model.FilterEntry;

public class EpgFilterAdapter extends ArrayAdapter<FilterEntry> {

    private ArrayList<FilterEntry> items = null;
    private ChannelFilterFragment fragment;
    private Activity activity;

    public EpgFilterAdapter(Context context, ChannelFilterFragment fragment, ArrayList<FilterEntry> epgCategories) {
        super(context, R.layout.item_epg_filter_list, epgCategories);
        this.items = epgCategories;
        this.fragment = fragment;
        activity = fragment.getActivity();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A new row is inflated on every call; convertView is never reused.
        View view = inflater.inflate(R.layout.item_epg_filter_list, parent, false);
        TextView filterListItem = (TextView) view.findViewById(R.id.filterListItem);
        ImageView filterCheckImage = (ImageView) view.findViewById(R.id.filterCheckImage);
        filterListItem.setText(items.get(position).getLabel());

        if (items.get(position).getEnabled()) {
            filterCheckImage.setVisibility(View.VISIBLE);
        } else {
            filterCheckImage.setVisibility(View.INVISIBLE);
        }

        // The position stored as the tag lets the one shared clickListener find the entry, which
        // it reads back with an int cast.
        view.setTag(position);
        view.setOnClickListener(clickListener);

        return view;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int index = (int) v.getTag();
            FilterEntry category = items.get(index);

            if (fragment != null) {
                fragment.selectCategory(category);
            }
        }
    };

}
