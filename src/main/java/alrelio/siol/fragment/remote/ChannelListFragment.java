/*
 * Lists TV channels from the EPG cache, narrowed either by the category stored in preferences or
 * by a name search, and zaps the box to the channel the user taps. Its view fields and filterStore
 * are filled in by ChannelListFragmentImpl, which newInstance returns and which calls initViews
 * once the views exist. Both filters rebuild shownChannels in place, sort it and notify the
 * adapter; a search looks through all channels and ignores the category. Picking a category
 * happens in a separate dialog whose result, under request code 5, refreshes the title and the
 * list.
 */
package alrelio.siol.fragment.remote;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.activity.BaseActivity;
import alrelio.siol.adapter.ChannelListAdapter2;
import alrelio.siol.data.EpgCache;
import alrelio.siol.fragment.RemoteFragment;
import alrelio.siol.fragment.channels.CategoryFilterFragment2;
import alrelio.siol.channel.model.Channel;
import alrelio.siol.channel.model.ChannelSortComparator;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.MenuTinter;
import alrelio.siol.util.NetworkUtils;

public class ChannelListFragment extends AppCompatDialogFragment {
    /**
     * The view fields below are set by ChannelListFragmentImpl before initViews runs and nulled in
     * its onDestroyView.
     */
    Toolbar toolbar;

    TextView toolbarText;

    TextView categoryText;

    ListView listView;

    EditText searchEdit;

    ImageButton clearButton;

    /**
     * Set in ChannelListFragmentImpl.init during onCreate; its channelCategory value is the chosen
     * category, empty meaning all channels.
     */
    AppPreferences filterStore;

   private ChannelListAdapter2 adapter;

    private AnalyticsTracker tracker;
    /**
     * Replaced by the cache's list in initViews and only read afterwards.
     */
    private ArrayList<Channel> allChannels = new ArrayList<>();
    /**
     * Handed to the adapter, so it is cleared and refilled in place and never reassigned.
     */
    private ArrayList<Channel> shownChannels = new ArrayList<>();
    ArrayList<String> categoryNames = new ArrayList<>();

    /**
     * Returns the Impl subclass, since only it binds the views; the flag is stored under the key
     * from.
     */
    public static ChannelListFragment newInstance(boolean from) {
        ChannelListFragment fragment = new ChannelListFragmentImpl();
        Bundle args = new Bundle();
        args.putBoolean("from", from);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs every view field and filterStore already set; filterChannels near the end needs the
     * adapter created just before it.
     */
    void initViews() {
        tracker = MyApplication_.getInstance();
        if (tracker != null) {
            tracker.trackEvent(R.string.gaevent_tv_channels);
        }
        toolbar.setNavigationIcon(R.drawable.back_ico);
        MenuTinter.tintToolbar(toolbar, getResources().getColor(R.color.White), getActivity());
        toolbarText.setText(R.string.channels_title);
        updateCategoryTitle();

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                manager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                dismiss();
            }
        });
        // Loaded before the adapter and the first filter, which read it.
        allChannels = EpgCache.getInstance().getShelves();
        categoryNames = EpgCache.getInstance().getTabs();

        adapter = new ChannelListAdapter2(getActivity(), shownChannels, new ChannelListAdapter2.ChannelSelectListener() {
            @Override
            public boolean onChannelSelected(Channel channel) {
                // The adapter gets false back when there is no Wi-Fi.
                return selectChannel(channel.id);
            }
        });
        listView.setAdapter(adapter);
        filterChannels();

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The button is hidden again only by its own click handler.
                if (s.length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: typing hd becomes HD and matches a channel named RTV HD in any
                // category; clearing the field falls back to the category filter.
                shownChannels.clear();
                String newText = s.toString().toUpperCase();
                if (newText.length() > 0) {
                    for (Channel channel : allChannels) {
                        if (channel.name.toUpperCase().contains(newText)) {
                            shownChannels.add(channel);
                        }
                    }
                } else {
                    // Empty text shows the channels of the chosen category again.
                    filterChannels();
                }
                Collections.sort(shownChannels, new ChannelSortComparator());
                adapter.notifyDataSetChanged();
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Both branches return false, so the editor's default action handling still
                // follows.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchEdit.clearFocus();
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                    return false;
                }
                return false;
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty text runs afterTextChanged, which restores the category list.
                searchEdit.setText("");
                clearButton.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Returns false only when Wi-Fi is off, after a toast; with Wi-Fi it returns true even if no
     * RemoteFragment or service is found and nothing is sent.
     */
    private boolean selectChannel(String id) {
        boolean result = true;
        if (!NetworkUtils.isWifiConnected(getActivity())) {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.no_wifi_connection), Toast.LENGTH_LONG).show();
            result = false;
        } else {
            RemoteFragment remote = getBoxFragment();
            if (remote != null && remote.remoteService != null) {
                remote.remoteService.zapChannel(id);
                remote.onRemoteUnavailable();
            }
        }
        return result;
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    /**
     * The host activity must be a BaseActivity, or the cast below throws.
     */
    void showFilterDialog() {
        // request code 5 is answered in onActivityResult
        ((BaseActivity) getActivity()).showDialogFragmentForResult(CategoryFilterFragment2.newInstance(), "ChannelFilterFragment", this,
                5);
    }

    /**
     * Runs after the views and adapter exist. Clearing the search last also passes through the
     * text watcher, whose empty-text branch filters by category again.
     */
    @Override
    public void onResume() {
        super.onResume();
        updateCategoryTitle();
        filterChannels();
        clearSearchText();
    }

    private void clearSearchText() {
        searchEdit.getText().clear();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * categoryText is null when the layout lacks its id; an empty stored category shows the
     * default label.
     */
    private void updateCategoryTitle() {
        if (categoryText != null) {
            if (filterStore.channelCategory().getOr("").equals("")) {
                categoryText.setText(R.string.category);
            } else {
                String categoryName = filterStore.channelCategory().get();
                if (!TextUtils.isEmpty(categoryName)) {
                    categoryText.setText(categoryName);
                }
            }
        }
    }

    /**
     * Example: a stored category sport matches channels whose categoryName is Sport or SPORT; an
     * empty one shows every channel.
     */
    private void filterChannels() {
        shownChannels.clear();
        String selectedCategory = filterStore.channelCategory().getOr("");
        if (selectedCategory.equals("")) {
            shownChannels.addAll(allChannels);
        } else {
            for (Channel channel : allChannels) {
                if (channel.categoryName.toUpperCase().equals(selectedCategory.toUpperCase())) {
                    shownChannels.add(channel);
                }
            }
        }
        Collections.sort(shownChannels, new ChannelSortComparator());
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the category dialog's result is handled, and only on RESULT_OK while attached to an
        // activity.
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK && getActivity() != null) {
                // The refresh is posted to the UI thread because it touches views and the adapter.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateCategoryTitle();
                        filterChannels();
                    }
                });
            }
        }
    }

    /**
     * Uses getParentFragment() when it is a RemoteFragment, otherwise casts getTargetFragment(). That cast throws if getTargetFragment() is
     * neither null nor a RemoteFragment.
     */
    private RemoteFragment getBoxFragment() {
        if (getParentFragment() instanceof RemoteFragment) {
            return (RemoteFragment) getParentFragment();
        } else {
            return (RemoteFragment) getTargetFragment();
        }
    }

}
