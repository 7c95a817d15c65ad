/*
 * RecyclerView adapter that lists BoxInfo entries, names each row by the entry's type, and tints
 * the row that matches the user's selected box. A null list becomes an empty one, so getItemCount
 * returns zero instead of throwing. Tapping a row gives its BoxInfo to the BoxListener.
 */
package alrelio.siol.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import alrelio.siol.R;
import alrelio.siol.device.BoxInfo;
import alrelio.siol.model.User;

public class ChangeBoxAdapter extends RecyclerView.Adapter<ChangeBoxAdapter.BoxViewHolder> {

    private List<BoxInfo> boxes = null;
    private BoxListener listener;
    private User user;

    public ChangeBoxAdapter(List<BoxInfo> boxes, BoxListener listener, User user) {
        if (boxes != null) {
            this.boxes = boxes;
        } else {
            this.boxes = new ArrayList<>();
        }
        this.user = user;
        this.listener = listener;
    }

    @Override
    public BoxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.change_box_item, parent, false);
        BoxViewHolder viewHolder = new BoxViewHolder(item);
        viewHolder.itemView.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(BoxViewHolder viewHolder, int position) {
        final BoxInfo boxInfo = boxes.get(position);

        // A null entry or an empty type leaves the row's existing text in place.
        if (boxInfo != null && !TextUtils.isEmpty(boxInfo.getType())) {
            viewHolder.boxName.setText(boxInfo.getType());
        }

        // Highlighting runs only when the selected box has a non-empty IP. Its MAC is then
        // compared, ignoring case, with the entry's upper-case MAC: the match gets popup_selected
        // and every other row gets front_background. With no IP, backgrounds are not touched.
        if (!TextUtils.isEmpty(user.getSelectedBox().getIp())) {
            if (user.getSelectedBox().getMac().equalsIgnoreCase(boxInfo.getMacUpper())) {
                viewHolder.rootLayout.setBackgroundColor(ContextCompat.getColor(viewHolder.rootLayout.getContext(),
                        R.color.popup_selected));
            } else {
                viewHolder.rootLayout.setBackgroundColor(ContextCompat.getColor(viewHolder.rootLayout.getContext(),
                        R.color.front_background));
            }
        }

        // boxInfo is final, so the listener reports the entry bound at this position.
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onBoxSelected(boxInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return boxes.size();
    }

    public interface BoxListener{
        void onBoxSelected(BoxInfo boxInfo);
    }

    public class BoxViewHolder extends RecyclerView.ViewHolder {
        public final TextView boxName;
        public final RelativeLayout rootLayout;

        public BoxViewHolder(View view) {
            super(view);
            boxName = (TextView) view.findViewById(R.id.boxName);
            rootLayout = (RelativeLayout) view.findViewById(R.id.rootLayout);
        }
    }

}
