/*
 * Prepares a details screen on top of DetailsPagerActivity. It fills preferences and the
 * application instance, copies launch extras and any saved state into fields, then binds views and
 * click handlers once the layout is set. In onCreate a private OnViewChangedNotifier is swapped in
 * around init_ and super.onCreate, so the activity registers itself as that notifier's listener.
 * Each setContentView override then fires the notifier, which calls onViewChanged. Saved state is
 * read after intent extras, so after recreation the saved values win. onSaveInstanceState and
 * restoreState share one set of keys that differ from the intent keys.
 */
package alrelio.siol.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.view.BetterFloatingActionButton;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class DetailsActivity_
    extends DetailsPagerActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap must come before init_, because registerOnViewChangedListener there registers
        // with whichever notifier is current. Without it, this activity's setContentView would
        // never reach onViewChanged.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts back the notifier that was current before, so registrations made elsewhere later
        // are not tied to this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout here triggers notifyViewChanged, so view fields are null until this
        // line has run.
        setContentView(R.layout.activity_details);
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MyApplication_.getInstance();
        // restoreState follows injectExtras so that, with a saved Bundle, its values overwrite
        // those from the intent. For example, a saved position survives rotation.
        injectExtras();
        restoreState(savedInstanceState);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // findViewById returns null for ids absent from the layout. Such fields are left null and
        // the matching click listener below is skipped.
        viewPager = ((ViewPager) hasViews.findViewById(R.id.viewPager));
        toolbar = ((Toolbar) hasViews.findViewById(R.id.toolbar));
        toolbarText = ((TextView) hasViews.findViewById(R.id.toolbarText));
        toolbarChannelLogo = ((ImageView) hasViews.findViewById(R.id.toolbarChannelLogo));
        fab = ((BetterFloatingActionButton) hasViews.findViewById(R.id.fab));
        coordinatorLayout = ((CoordinatorLayout) hasViews.findViewById(R.id.layoutCoordinator));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasViews.findViewById(R.id.swipeRefreshLayout));
        emptyView = hasViews.findViewById(R.id.emptyView);
        View view_btnRefresh = hasViews.findViewById(R.id.btnRefresh);
        if (fab!= null) {
            fab.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    openRemoteControl();
                }

            }
            );
        }
        if (view_btnRefresh!= null) {
            view_btnRefresh.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    reloadEpg();
                }

            }
            );
        }
        // Runs only after every view field has been assigned, so setupViews sees them bound, or
        // null where the layout lacks the id.
        setupViews();
    }

    /**
     * Only keys present in the extras are copied, and absent keys leave the field at its current
     * value. ARG_ITEM_NUMBER is read as a Serializable and cast to Integer, so itemNumber can be
     * null.
     */
    private void injectExtras() {
        Bundle intentArgs = getIntent().getExtras();
        if (intentArgs!= null) {
            if (intentArgs.containsKey("ARG_SECTION_NUMBER")) {
                sectionNumber = intentArgs.getInt("ARG_SECTION_NUMBER");
            }
            if (intentArgs.containsKey("ARG_CHANNELEPG_HEADER_TITLE")) {
                headerTitle = intentArgs.getString("ARG_CHANNELEPG_HEADER_TITLE");
            }
            if (intentArgs.containsKey("ARG_ITEM_NUMBER")) {
                itemNumber = ((Integer) intentArgs.getSerializable("ARG_ITEM_NUMBER"));
            }
            if (intentArgs.containsKey("CHANNELID")) {
                channelId = intentArgs.getString("CHANNELID");
            }
            if (intentArgs.containsKey("EVENTID")) {
                eventId = intentArgs.getInt("EVENTID");
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // Re-reads extras from the new intent. Fields whose keys the new intent lacks keep their
        // earlier values.
        injectExtras();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putInt("sectionNumber", sectionNumber);
        savedInstanceState.putString("strHeaderTitle", headerTitle);
        // itemNumber is stored under "argPosition", not under its intent key, and restoreState
        // reads the same name.
        savedInstanceState.putSerializable("argPosition", itemNumber);
        savedInstanceState.putString("channelId", channelId);
        savedInstanceState.putInt("eventId", eventId);
        savedInstanceState.putInt("position", position);
        savedInstanceState.putBoolean("isRecreated", isRecreated);
    }

    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState!= null) {
            // With no saved Bundle nothing changes. When a key is absent from the Bundle, getInt
            // gives 0, getString gives null and getBoolean gives false.
            sectionNumber = savedInstanceState.getInt("sectionNumber");
            headerTitle = savedInstanceState.getString("strHeaderTitle");
            itemNumber = ((Integer) savedInstanceState.getSerializable("argPosition"));
            channelId = savedInstanceState.getString("channelId");
            eventId = savedInstanceState.getInt("eventId");
            position = savedInstanceState.getInt("position");
            isRecreated = savedInstanceState.getBoolean("isRecreated");
        }
    }

}
