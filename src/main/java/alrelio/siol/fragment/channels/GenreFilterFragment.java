package alrelio.siol.fragment.channels;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import alrelio.siol.R;
import alrelio.siol.adapter.EpgFilterAdapter3;
import alrelio.siol.data.EpgCache;
import alrelio.siol.database.GenresTable;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.EventGenreDto;
import alrelio.siol.dto.FilterCategoriesArrayDto;
import alrelio.siol.dto.FilterCategoryDto;
import alrelio.siol.dto.FilterDto;
import alrelio.siol.model.IndexedItem;
import alrelio.siol.model.ItemCategory;
import alrelio.siol.model.ItemRecord;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.EpgUtils;
import alrelio.siol.util.MenuTinter;

/**
 * The genres of one category. Opened for a result (from the personal filter) it edits the
 * personal selection, several genres at a time, and reports back when closed. Otherwise a pick
 * filters the guide by that genre, or by the whole category from the first row, and closes.
 * Without a category it lists the genres of the category the guide is filtered by.
 */
public class GenreFilterFragment extends AppCompatDialogFragment implements EpgFilterAdapter3.FilterChangeListener {

    private static final String ARG_CATEGORY = "category";

    Toolbar toolbar;

    TextView toolbarText;

    ListView listView;

    AppPreferences filterManager;

    /**
     * Set by the adapter's clear or apply. On dismiss it picks the result code and decides whether
     * the selection is stored.
     */
    private boolean changed = false;

    public static GenreFilterFragment newInstance() {
        return new GenreFilterFragment();
    }

    public static GenreFilterFragment newInstance(ItemCategory category) {
        GenreFilterFragment fragment = new GenreFilterFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CATEGORY, category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_epg_date_filter, container, false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbarText = (TextView) view.findViewById(R.id.toolbarText);
        listView = (ListView) view.findViewById(R.id.listView);
        filterManager = new AppPreferences(getActivity());
        setupViews();
        return view;
    }

    void setupViews() {
        toolbar.setNavigationIcon(R.drawable.back_ico);
        MenuTinter.tintToolbar(toolbar, getResources().getColor(R.color.White), getActivity());
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // The guide's filter is stored as FilterDto JSON; only its first category is used here.
        String guideFilter = filterManager.getSelectedCategoryItems().getOr("");
        FilterCategoryDto guideCategory = firstFilter(guideFilter);
        ItemCategory category = getArguments() != null ? (ItemCategory) getArguments().getSerializable(ARG_CATEGORY) : null;
        int categoryId;
        if (category != null) {
            categoryId = category.getId();
            toolbarText.setText(category.getName());
        } else {
            // With no category argument and no guide filter, category id 0 is listed.
            categoryId = guideCategory != null ? guideCategory.getCategory() : 0;
            toolbarText.setText(EpgUtils.getCategoryName(guideFilter, getContext()));
        }

        // Having a target fragment is what selects the personal-filter mode; the opener sets it
        // when asking for a result.
        boolean personalMode = getTargetFragment() != null;
        // In the guide's own filter a row is checked when it is what the guide shows now.
        boolean sameCategory = guideCategory != null && guideCategory.getCategory() == categoryId;
        // Genre rows are checked only when the guide is filtered by this same category.
        List<Integer> guideGenres = sameCategory ? guideCategory.getGenre() : null;

        // Row 0 has id 0. It is checked when the guide filters this whole category with no genre
        // list, or with an empty one.
        ArrayList<ItemRecord> items = new ArrayList<>();
        // The personal filter's first row must read "Izberi vse": the adapter selects the whole
        // category only for that label.
        items.add(new ItemRecord(new IndexedItem(0, personalMode ? "Izberi vse" : "Vsi žanri"), categoryId,
                sameCategory && (guideGenres == null || guideGenres.isEmpty())));
        List<EventGenreDto> genres;
        GenresTable genresTable = GenresTable.getInstance(TvGuideDatabase.getInstance(getContext()));
        // Reads of the genre table hold the lock shared by users of TvGuideDatabase.
        synchronized (TvGuideDatabase.LOCK) {
            genres = genresTable.getGenresByCategory(categoryId);
        }
        // A null genre list leaves only the first row.
        if (genres != null) {
            for (EventGenreDto genre : genres) {
                items.add(new ItemRecord(new IndexedItem(genre.getId(), genre.getName()), categoryId,
                        guideGenres != null && guideGenres.contains(genre.getId())));
            }
        }

        // The personal filter hands over its selection through the cache; the adapter edits it in
        // place.
        FilterCategoriesArrayDto selection = EpgCache.getInstance().getGenreFilter();
        // With nothing cached, the adapter edits a fresh empty selection that this fragment does
        // not put into the cache.
        if (selection == null) {
            selection = new FilterCategoriesArrayDto();
        }
        listView.setAdapter(new EpgFilterAdapter3(getContext(), items, selection, filterManager, personalMode, this));
    }

    private FilterCategoryDto firstFilter(String json) {
        // "Vse kategorije" stands for no category filter, the same as an empty value.
        if (TextUtils.isEmpty(json) || json.equals("Vse kategorije")) {
            return null;
        }
        FilterDto filter = new Gson().fromJson(json, FilterDto.class);
        // A filter with no categories counts as no filter.
        if (filter == null || filter.getFilters() == null || filter.getFilters().isEmpty()) {
            return null;
        }
        return filter.getFilters().get(0);
    }

    @Override
    public void onClear() {
        // Clearing keeps the dialog open; it only marks the selection as changed.
        changed = true;
    }

    @Override
    public void onApply() {
        changed = true;
        dismiss();
    }

    /**
     * The fragment that asked for a result hears whether the selection changed. A changed personal
     * selection goes back to the personal filter's selection through the cache, and is kept as the
     * personal filter's genres, which its category rows count and the guide's category list offers.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (getTargetFragment() != null) {
            if (changed) {
                // This comes before the result is sent, so the target already finds the new
                // selection when it gets RESULT_OK.
                EpgCache.getInstance().setCategoriesFilter(EpgCache.getInstance().getGenreFilter());
                // Copies the before-saved genres into the temp genres; an unset value is stored as
                // an empty string.
                filterManager.edit().tempSelectedGenres().put(filterManager.getBeforeSavedSelectedGenres().getOr("")).apply();
            }
            // The target always hears back, with no data intent; RESULT_CANCELED means nothing
            // changed.
            getTargetFragment().onActivityResult(getTargetRequestCode(), changed ? Activity.RESULT_OK : Activity.RESULT_CANCELED, null);
        }
    }
}
