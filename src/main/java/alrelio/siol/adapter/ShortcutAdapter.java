/*
 * Shows a reorderable list of shortcut titles with matching icons, lets the user drag rows by
 * their handle, and saves the first five titles as the selected shortcuts when a drag ends. The
 * titles live in a static list shared by the adapter and its static holders. onItemMove swaps
 * entries in it during a drag, and onItemReleased reads the first five to build the saved set.
 * Touching a handle passes the holder to the ViewHolderListener.
 */
package alrelio.siol.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MotionEventCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import alrelio.siol.R;
import alrelio.siol.fragment.settings.BaseShortcutsFragment;
import alrelio.siol.fragment.settings.reorder.DragStateListener;
import alrelio.siol.fragment.settings.reorder.ReorderListener;
import alrelio.siol.fragment.settings.reorder.ViewHolderListener;

public class ShortcutAdapter extends RecyclerView.Adapter implements ReorderListener {

    /**
     * Static so the static ShortcutViewHolder can read it; each new adapter clears and refills it,
     * so every holder sees the list of the adapter constructed last.
     */
    private static final List<String> shortcutNames = new ArrayList<>();
    /**
     * Static so the static holder can resolve its background colors.
     */
    static Context appContext;
    private final ViewHolderListener dragListener;

    /**
     * These are final fields with constant initializers, which makes them constants that
     * bindHolder can use as switch case labels; changing one changes which title gets which icon.
     */
    private final String exposedTitle = "Izpostavljeno";
    private final String tvGuideTitle = "TV-spored";
    private final String mySelectionTitle = "Moj izbor";
    private final String popularTitle = "Najbolj gledano";
    private final String myTvTitle = "Moj TV";
    private final String remoteTitle = "Daljinec";

    public ShortcutAdapter(Context context, ViewHolderListener dragListener, List<String> modelList) {
        appContext = context;
        this.dragListener = dragListener;
        shortcutNames.clear();
        shortcutNames.addAll(modelList);
    }


    @Override
    public ShortcutAdapter.ShortcutViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_shortcut, parent, false);
        ShortcutAdapter.ShortcutViewHolder vh = new ShortcutAdapter.ShortcutViewHolder(v);
        return vh;
    }


    /**
     * Keeps the row's views and gives drag feedback: a selected row gets the master background,
     * and a released row returns to the front background and triggers saving.
     */
    public static class ShortcutViewHolder extends RecyclerView.ViewHolder implements DragStateListener {
        public final TextView titleView;
        public final ImageView handleView;
        public final ImageView iconView;
        public final View dividerView;

        public ShortcutViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.text);
            handleView = (ImageView) view.findViewById(R.id.handle);
            iconView = (ImageView) view.findViewById(R.id.imageShortcut);
            dividerView = view.findViewById(R.id.middleDivider);
        }

        @Override
        public void onItemSelected() {
            itemView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.master_background));
        }

        @Override
        public void onItemReleased() {
            itemView.setBackgroundColor(ContextCompat.getColor(appContext, R.color.front_background));
            // store the first five shortcuts, each prefixed with its position
            Set<String> shortcuts = new HashSet<>();
            // Needs at least five titles, otherwise get throws IndexOutOfBoundsException. The
            // digit prefix is what keeps order in the unordered HashSet: for example, [Moj TV,
            // TV-spored, ...] gives "0Moj TV", "1TV-spored" and so on.
            for(int i = 0; i < 5; i++) {
                shortcuts.add(i + shortcutNames.get(i));
            }
            BaseShortcutsFragment.setSelectedShortcuts(shortcuts);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ShortcutViewHolder)holder, position);
    }

    public void bindHolder(final ShortcutViewHolder holder, final int position) {

        holder.titleView.setText(shortcutNames.get(position));
        // Titles that match no constant fall back to the exposed icon.
        switch (shortcutNames.get(position)) {

            case exposedTitle:
                holder.iconView.setImageResource(R.drawable.ic_exposed_vector);
                break;

            case tvGuideTitle:
                holder.iconView.setImageResource(R.drawable.ic_tvguide_new_vector);
                break;

            case mySelectionTitle:
                holder.iconView.setImageResource(R.drawable.ic_myselection_vector);
                break;

            case popularTitle:
                holder.iconView.setImageResource(R.drawable.ic_popular_new_vector);
                break;

            case myTvTitle:
                holder.iconView.setImageResource(R.drawable.ic_mytv_vector);
                break;
            case remoteTitle:
                holder.iconView.setImageResource(R.drawable.ic_remote_new_vector);
                break;

            default:
                holder.iconView.setImageResource(R.drawable.ic_exposed_vector);
        }
        // Only ACTION_DOWN passes the holder to onItemBound, and returning false leaves the touch
        // unconsumed.
        holder.handleView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (MotionEventCompat.getActionMasked(event) == MotionEvent.ACTION_DOWN) {
                    dragListener.onItemBound(holder);
                }
                return false;
            }
        });

        // Rows after the first five are dimmed; a recycled holder among the first five is restored.
        if(position > 4) {
            holder.itemView.setAlpha(0.3f);
        } else {
            holder.itemView.setAlpha(1f);
        }

    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Collections.swap exchanges only the two entries. A move from 0 to 3 swaps titles 0 and 3
        // while 1 and 2 stay put, and every move is accepted.
        Collections.swap(shortcutNames, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }


    @Override
    public int getItemCount() {
        return shortcutNames.size();
    }

}
