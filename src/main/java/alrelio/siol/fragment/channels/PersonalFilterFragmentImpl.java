package alrelio.siol.fragment.channels;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;

/**
 * Generated subclass: it inflates the layout, finds the views and wires the confirm button before
 * it calls setupViews.
 */
public final class  PersonalFilterFragmentImpl extends PersonalFilterFragment implements org.a.a.c.a_2, org.a.a.c.b_2 {
    private View contentView_;

    private final org.a.a.c.c_2 eventHelper = new org.a.a.c.c_2();

    @Override
    public void a(Bundle savedInstanceState) {
        // Swaps in this fragment's helper while init_ runs so the registration in init_ goes to
        // this helper, then puts the previous helper back.
        org.a.a.c.c_2 contextHelper = org.a.a.c.c_2.a(eventHelper);
        init_(savedInstanceState);
        super.a(savedInstanceState);
        org.a.a.c.c_2.a(contextHelper);
    }

    @Override
    public View findViewById(int id) {
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View a(android.view.LayoutInflater inflater, android.view.ViewGroup container, Bundle savedInstanceState) {
        // Falls back to the layout only if the superclass returned no view.
        contentView_ = super.a(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_epg_personal_filter, container, false);
        }
        return contentView_;
    }

    @Override
    public void h() {
        super.h();
        // Drops view references when the view is destroyed so they are not kept past it.
        // setupViews sets them again on the next view.
        contentView_ = null;
        toolbar = null;
        toolbarText = null;
        toolbarConfirm = null;
        listView = null;
    }

    private void init_(Bundle savedInstanceState) {
        filterManager = new AppPreferences(p());
        org.a.a.c.c_2.a((org.a.a.c.b_2) this);
    }

    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        // Fires the views-ready callback only after the view exists, so findViewById can resolve.
        eventHelper.a((org.a.a.c.a_2) this);
    }

    @Override
    public void a(org.a.a.c.a_2 hasViews) {
        toolbar = ((android.support.v7.widget.Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarText = ((TextView) hasViews.findViewById(R.id.toolbarText));
        toolbarConfirm = ((TextView) hasViews.findViewById(R.id.toolbarConfirm));
        listView = ((ListView) hasViews.findViewById(R.id.listView));
        if (toolbarConfirm != null) {
            toolbarConfirm.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    PersonalFilterFragmentImpl.this.onConfirmClicked();
                }
            }
            );
        }
        // Must come last: setupViews dereferences toolbar, toolbarText and listView.
        setupViews();
    }
}
