/*
 * Runs the shortcut picker screen: a reorderable list of shortcut names and a toolbar whose
 * confirm button stores the chosen set. setupViews must run after the view fields and the static
 * preferences are set. It builds the list from the saved names followed by any defaults not yet
 * saved, and it attaches an ItemTouchHelper for drag reordering. The selection lives in the static
 * selectedShortcuts, which is filled through setSelectedShortcuts, and confirm saves it only when
 * it is non-null.
 */
package alrelio.siol.fragment.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import java.util.List;
import java.util.Set;

import alrelio.siol.R;
import alrelio.siol.adapter.ShortcutAdapter;
import alrelio.siol.fragment.settings.reorder.ReorderCallback;
import alrelio.siol.fragment.settings.reorder.ViewHolderListener;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.EpgUtils;
import alrelio.siol.util.MenuTinter;
import alrelio.siol.view.WrapContentLinearLayoutManager;

public class BaseShortcutsFragment extends Fragment implements ViewHolderListener {

    RecyclerView shortcutList;
    Toolbar toolbar;
    TextView toolbarTitle;
    TextView confirmButton;

    /**
     * Static, so every instance shares it; while it is null, confirm closes the screen without
     * saving.
     */
    public static Set<String> selectedShortcuts;

    /**
     * Compared against the saved shortcut names so the isRemoteInShortcuts flag stays in step with
     * the saved set.
     */
    private final String remoteLabel = "Daljinec";
    private ItemTouchHelper itemTouchHelper;

    /**
     * Static, so each subclass instance that assigns it replaces the instance used by all the
     * others.
     */
    static AppPreferences preferences;

    void setupViews() {

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowTitleEnabled(false);

        toolbar.setNavigationIcon(R.drawable.back_ico);
        MenuTinter.tintToolbar(toolbar, getResources().getColor(R.color.White), getActivity());
        toolbarTitle.setText(R.string.shortcuts_toolbar_title);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        // Unlike the back arrow, this path saves first; both paths then pop or finish in the same
        // way.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(selectedShortcuts != null) {
                    saveShortcuts(selectedShortcuts);
                }
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    getActivity().finish();
                } else {
                    getFragmentManager().popBackStack();
                }
            }
        });
        // addDefaultShortcuts adds to the list returned by getShortcutNames in place, so that list
        // must accept add.
        ShortcutAdapter shortcutAdapter = new ShortcutAdapter(getActivity(), this, addDefaultShortcuts(EpgUtils.getShortcutNames(preferences)));
        shortcutList.setHasFixedSize(true);
        shortcutList.setAdapter(shortcutAdapter);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        shortcutList.setLayoutManager(layoutManager);
        // The callback gets the adapter whose items it moves and the integer resource for the
        // bottom bar tab count.
        ReorderCallback bottomMenuCallbackListener = new ReorderCallback(shortcutAdapter, getResources().getInteger(R.integer.bottomBarNumberOfTAbs));
        itemTouchHelper = new ItemTouchHelper(bottomMenuCallbackListener);
        itemTouchHelper.attachToRecyclerView(shortcutList);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * The adapter calls this through ViewHolderListener to start a drag; itemTouchHelper is only
     * set at the end of setupViews, so it must not be called before that.
     */
    @Override
    public void onItemBound(RecyclerView.ViewHolder viewHolder) {
        itemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Writes the set, then reads the names back through EpgUtils to set the remote flag, so the
     * flag reflects what was just stored; redrawBottomMenu is raised on every save. Nothing
     * happens when preferences is null.
     */
    void saveShortcuts(Set<String> shortcuts) {
        if(preferences != null) {
            preferences.edit().selectedShortcuts().put(shortcuts).apply();
            if(EpgUtils.getShortcutNames(preferences).contains(remoteLabel)) {
                preferences.edit().isRemoteInShortcuts().put(true).apply();
            } else {
                preferences.edit().isRemoteInShortcuts().put(false).apply();
            }
            preferences.edit().redrawBottomMenu().put(true).apply();
        }
    }

    public static void setSelectedShortcuts(Set<String> shortcuts) {
        selectedShortcuts = shortcuts;
    }

    // Appends every known shortcut that is not yet in the saved list.
    private List<String> addDefaultShortcuts(List<String> shortcuts) {
        // Example: saved [A, B] and defaults [A, C] give [A, B, C]; the saved order comes first,
        // and a default that is already present is not added again.
        String[] defaultShortcuts = getResources().getStringArray(R.array.shortcuts);
        for(int i = 0; i < defaultShortcuts.length; i++) {
            if(!shortcuts.contains(defaultShortcuts[i])) {
                shortcuts.add(defaultShortcuts[i]);
            }
        }
        return shortcuts;
    }
}
