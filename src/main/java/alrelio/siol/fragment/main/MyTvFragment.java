/*
 * Lists the user's reminders, fetched through EpgRepository, and lets a tapped item be sent to the
 * user's selected box through CastManager. The view fields, userRepository and castService are not
 * assigned here; MyTvFragmentInjected sets them and then calls setupViews once the views exist.
 * setupViews prepares the toolbar and list, and onActivityCreated starts the fetch. Both are
 * skipped when the My TV feature flag is off. The fetch callback refills the shared items list and
 * passes it to the adapter.
 */
package alrelio.siol.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.arlib.floatingsearchview.util.Util;

import java.util.ArrayList;
import java.util.List;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.activity.MainActivity;
import alrelio.siol.activity.SearchActivity_;
import alrelio.siol.adapter.MyTvAdapter;
import alrelio.siol.data.CastManager;
import alrelio.siol.data.EpgRepository;
import alrelio.siol.data.UserRepository;
import alrelio.siol.fragment.dialog.NoAccessAlertDialog;
import alrelio.siol.menu.model.MenuItem2;
import alrelio.siol.util.FeatureFlags;
import alrelio.siol.view.DividerItemDecoration;
import alrelio.siol.view.WrapContentLinearLayoutManager;
import alrelio.siol.volley.AsyncResponse;
import alrelio.siol.volley.MyError;

public class MyTvFragment extends Fragment implements MyTvAdapter.MyTvClickListener {

    private static final String TAG = MyTvFragment.class.getSimpleName();
    RecyclerView recyclerView;
    LinearLayout toolbarClickables;
    SwipeRefreshLayout swipeRefresh;
    View emptyView;

    CastManager castService;
    UserRepository userRepository;

    private AnalyticsTracker tracker;
    private MyTvAdapter adapter;

    /**
     * Backing list shared with the adapter. loadMyTv clears and refills this same instance rather
     * than replacing it.
     */
    private ArrayList<MenuItem2> items = new ArrayList<>();
    /**
     * Set in setupViews; checkAccess reads it to show the no-access pane.
     */
    MainActivity activity;


    void setupViews() {
        activity = (MainActivity)getActivity();
        activity.showToolbar(getResources().getString(R.string.menu_my_tv), true, false, true);
        tracker = MyApplication_.getInstance();
        if (tracker != null) {
            tracker.trackEvent(R.string.gaevent_tv_my_tv);
        }
        activity.setLoaderVisible(true);
        activity.setOverlayVisible(false);

        // Without access the adapter stays null; onActivityCreated() also returns early so loadMyTv, whose
        // callback uses adapter, is never reached.
        if (checkAccess()) return;

        // The pull-to-refresh gesture is disabled. The spinner only marks the first load and is
        // turned off by either fetch callback.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(true);
        adapter = new MyTvAdapter(items, getActivity(), this);
        recyclerView.setAdapter(adapter);
        WrapContentLinearLayoutManager llm = new WrapContentLinearLayoutManager(getActivity());
        // The divider decoration is given 90 dp converted to pixels.
        recyclerView.addItemDecoration(new DividerItemDecoration(Util.dpToPx(90)));
        recyclerView.setLayoutManager(llm);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (checkAccess()) return;

        // Only a fresh start fetches; a fragment recreated from saved state makes no fetch here.
        if (savedInstanceState == null) {
            loadMyTv();
        }
    }

    void onSearchClick() {
        if(FeatureFlags.isSearchEnabled()){
            SearchActivity_.intent(this).start();
        } else {
            showDialog(NoAccessAlertDialog.newInstance());
        }
    }

    private void loadMyTv() {
        // The current user from userRepository goes along with the callback. On success the
        // response is cast to a list of MenuItem2 without checking element types.
        EpgRepository.getInstance().fetchReminders(new AsyncResponse() {
            @Override
            public void onResponse(Object response) {
                updateItems((List) response);
            }

            public void updateItems(List<MenuItem2> response) {
                // Clearing and then adding keeps the instance the adapter already holds. An empty
                // response leaves the list empty but still hides emptyView.
                if (items.size() > 0) {
                    items.clear();
                }
                items.addAll(response);
                adapter.setItems(items);
                // These null checks matter when the response arrives after onDestroyView has
                // cleared the view fields.
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onErrorResponse(MyError error) {
                if (swipeRefresh != null) {
                    swipeRefresh.setRefreshing(false);
                }
                if (emptyView != null) {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }, userRepository.getUser());
    }

    @Override
    public void onItemClick(String url) {
        // The selected box's IP decides the path: a null or empty IP shows a short error toast,
        // and any other value is put into the URL.
        String boxIp = userRepository.getUser().getSelectedBox().getIp();

        if (boxIp != null && !boxIp.equalsIgnoreCase("")) {
            castUrl(url, boxIp);
        } else {
            Toast.makeText(getContext(), getString(R.string.cast_target_tv_error), Toast.LENGTH_SHORT).show();
        }
    }

    boolean checkAccess() {
        if (!FeatureFlags.isMyTvEnabled()) {
            // activity is assigned in setupViews. If checkAccess runs before that, no pane is
            // shown but true is still returned.
            if (activity != null && activity instanceof MainActivity) {
                activity.showNoAccessPane();
            }
            return true;
        }
        return false;
    }

    private void castUrl(String url, String boxIp) {
        if (url != null) {
            // Every occurrence of the IP_BOX token is replaced by the box IP; a URL without the
            // token is sent unchanged.
            String epgUrl = url.replace("IP_BOX", boxIp);
            castService.castUrl(epgUrl, new AsyncResponse() {
                @Override
                public void onResponse(Object response) {
                    // The success value is cast to Integer and otherwise ignored; only a failure
                    // is shown to the user, as a long toast.
                    onCastSuccess((Integer) response);
                }

                public void onCastSuccess(Integer response) {}

                @Override
                public void onErrorResponse(MyError error) {
                    Toast.makeText(MyTvFragment.this.getContext(), MyTvFragment.this.getString(R.string.cast_target_tv_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    void showDialog(DialogFragment dialog) {
        // Any earlier dialog under the same tag is removed in the same transaction, so only one is
        // shown. Adding the transaction to the back stack lets Back dismiss it.
        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            Fragment prev = getFragmentManager().findFragmentByTag("MyTvFragmentDialog");
            if (prev != null) {
                ft.remove(prev);
            }
            ft.addToBackStack(null);
            dialog.show(ft, "MyTvFragmentDialog");
        } catch (IllegalStateException e) {
            Log.d(TAG, e.getMessage());
        }
    }
}
