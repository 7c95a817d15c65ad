/*
 * Binds MenuItem2 entries to rows with an icon, label and description, and reports the entry's url
 * through MyTvClickListener when its row's cast button is pressed. setItems replaces the list and
 * redraws all rows. Each holder also keeps the entry's description as castTo.
 */
package alrelio.siol.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

import alrelio.siol.R;
import alrelio.siol.menu.model.MenuItem2;

public class MyTvAdapter extends RecyclerView.Adapter<MyTvAdapter.MyTvViewHolder> {

    /**
     * The constructor and setItems assign the caller's list without copying it.
     */
    ArrayList<MenuItem2> items = new ArrayList<>();
    Context context;
    private MyTvClickListener listener;

    public MyTvAdapter(ArrayList<MenuItem2> items, Context context, MyTvClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public MyTvViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_tv, parent, false);

        MyTvViewHolder vh = new MyTvViewHolder(v);
        vh.itemView.setTag(vh); //save holder object to tag

        return vh;
    }

    public void setItems(ArrayList<MenuItem2> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(MyTvViewHolder holder, int position) {

        // get the data item for this position
        final MenuItem2 item = items.get(position);

        holder.itemView.setVisibility(View.VISIBLE);
        holder.titleView.setText(item.label);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Glide.with(context).load(item.icon).into(holder.iconView);
        } else {
            Glide.with(context).load(item.icon).into(holder.iconView);
        }
        holder.descriptionView.setText(item.description);
        // A new listener is set on each bind and captures this position's item, so a recycled
        // button always sends the url of the entry it now shows.
        holder.castButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    listener.onItemClick(item.url);
            }
        });
        // castTo receives the description, not the url.
        holder.setCastTo(item.description);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class MyTvViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set from the bound item's description on each bind.
         */
        String castTo;
        public View itemView;
        public TextView titleView;
        public TextView descriptionView;

        public ImageView iconView;
        public ImageView castButton;

        public MyTvViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;

            iconView = (ImageView) itemView.findViewById(R.id.myTvIcon);
            titleView = (TextView) itemView.findViewById(R.id.myTvTitle);
            descriptionView = (TextView) itemView.findViewById(R.id.myTvDscription);
            castButton = (ImageView) itemView.findViewById(R.id.myTvCastTo);
        }

        public void setCastTo(String castTo) {
            this.castTo = castTo;
        }
    }

    /**
     * Receives the url of the entry whose cast button was pressed.
     */
    public interface MyTvClickListener {
        void onItemClick(String url);
    }

}
