/*
 * RecyclerView adapter that lists account strings. Each row shows the name, a check mark on the
 * current choice, and dividers that depend on position; a tap hands the row's string to the
 * OnAccountClickListener. useEmail decides what counts as current: the user's account when true,
 * or the label of the user's device box when false. The list, listener and user are kept as given
 * and read on each bind, so the list contents are what each bind shows.
 */
package alrelio.siol.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import alrelio.siol.R;
import alrelio.siol.model.User;

public class AccountListAdapter extends RecyclerView.Adapter<AccountListAdapter.AccountViewHolder> {

    private ArrayList<String> accounts;
    private OnAccountClickListener listener;
    private User user;
    private boolean useEmail;

    public AccountListAdapter(ArrayList<String> accounts, OnAccountClickListener listener, User user, boolean useEmail) {
        this.accounts = accounts;
        this.listener = listener;
        this.user = user;
        this.useEmail = useEmail;
    }

    @Override
    public AccountViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_account_list, parent, false);
        AccountViewHolder viewHolder = new AccountViewHolder(item);
        viewHolder.itemView.setTag(viewHolder);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(AccountViewHolder viewHolder, int position) {
        final String account = accounts.get(position);

        // An empty or null name skips setText, leaving whatever text the row view already holds.
        if (!TextUtils.isEmpty(account)) {
            viewHolder.accountName.setText(account);
        }

        // Divider example for three accounts: row 0 gets the full-width top divider, rows 1 and 2
        // get the top divider with a margin, and only row 2 gets the bottom divider. A single
        // account gets both the full top divider and the bottom divider.
        if (position == accounts.size() - 1) {
            viewHolder.dividerBottom.setVisibility(View.VISIBLE);
        } else {
            viewHolder.dividerBottom.setVisibility(View.GONE);
        }

        if (position == 0) {
            viewHolder.dividerTop.setVisibility(View.VISIBLE);
            viewHolder.dividerTopWithMargin.setVisibility(View.GONE);

        } else {
            viewHolder.dividerTopWithMargin.setVisibility(View.VISIBLE);
            viewHolder.dividerTop.setVisibility(View.GONE);

        }

        if (useEmail) {
            // The comparison ignores case, so an account that differs only in letter case still
            // gets the check. INVISIBLE, rather than GONE, keeps the row layout the same whether
            // it is checked or not.
            if (account.equalsIgnoreCase(user.getAccount())) {
                viewHolder.checkImage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.checkImage.setVisibility(View.INVISIBLE);
            }
        } else {
            // When the user has no device box, this branch does not set the check mark's
            // visibility at all.
            if (user.getDeviceBox() != null) {

                if (account.equalsIgnoreCase(user.getDeviceBox().getLabel())) {
                    viewHolder.checkImage.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkImage.setVisibility(View.INVISIBLE);
                }
            }

        }

        // A new listener is attached on every bind, so a click reports the account bound to this
        // row now.
        viewHolder.accountLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAccountClick(account);
            }
        });
    }

    @Override
    public int getItemCount() {
        return accounts.size();
    }

    public class AccountViewHolder extends RecyclerView.ViewHolder {
        public final TextView accountName;
        public final ImageView checkImage;
        public final View dividerBottom;
        public final View dividerTop;
        public final View dividerTopWithMargin;
        public final RelativeLayout accountLayout;

        public AccountViewHolder(View view) {
            super(view);
            accountName = (TextView) view.findViewById(R.id.accountName);
            checkImage = (ImageView) view.findViewById(R.id.checkImage);
            dividerBottom = view.findViewById(R.id.dividerBottom);
            dividerTop = view.findViewById(R.id.dividerTop);
            dividerTopWithMargin = view.findViewById(R.id.dividerTopWithMargin);
            accountLayout = (RelativeLayout) view.findViewById(R.id.accountLayout);
        }
    }

    public interface OnAccountClickListener {
        void onAccountClick(String account);
    }
}
