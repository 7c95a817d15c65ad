/*
 * Lists genre filter rows (ItemRecord) with a check mark and turns taps into saved filter JSON in
 * AppPreferences, in one of two modes. In EPG mode each tap edits a staged genre selection for one
 * category, merges it into the shared filters list and saves it as beforeSavedSelectedGenres,
 * which getView reads back to draw the check marks. Otherwise a tap builds a one-category filter,
 * saves it as the selected and channel EPG category items, posts a FilterChangedMsg on the
 * EventBus and calls onApply. In both modes the record's getCount() value is used as the category
 * id.
 */
package alrelio.siol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import de.greenrobot.event.EventBus;
import alrelio.siol.R;
import alrelio.siol.bus.FilterChangedMsg;
import alrelio.siol.database.GenresTable;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.EventGenreDto;
import alrelio.siol.dto.FilterCategoriesArrayDto;
import alrelio.siol.dto.FilterCategoryDto;
import alrelio.siol.dto.FilterDto;
import alrelio.siol.dto.FilterGenresArrayDto;
import alrelio.siol.model.ItemRecord;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.EpgUtils;

public class EpgFilterAdapter3 extends ArrayAdapter<ItemRecord> {
    ArrayList<ItemRecord> items = null;

    Context context;
    /**
     * Working list of category filters; EPG-mode clicks remove and re-add entries in this same
     * list before serializing it, so it must be mutable and is changed in place.
     */
    FilterCategoriesArrayDto filters = null;
    AppPreferences settings;
    boolean epgMode;

    /**
     * Toggle for row 0 in EPG mode: true means the next tap stages every genre of the category,
     * and false means the next tap stages none.
     */
    boolean allSelected = true;
    private FilterCategoryDto currentCategory; //temp storage
    private FilterGenresArrayDto selectedGenres; //temp storage

    FilterChangeListener listener;
    public interface FilterChangeListener {
        public void onClear();
        public void onApply();
    }


    /**
     * Cached row views. The holder is tagged both on the row, for recycling, and on holderView,
     * for clicks. Its position is rewritten on every bind, so a click on a recycled row resolves
     * the item it now shows.
     */
    static class FilterItemHolder {
        View holderView;
        TextView titleText;
        ImageView checkImage;
        int position;
    }

    public EpgFilterAdapter3(Context context, ArrayList<ItemRecord> items, FilterCategoriesArrayDto filters, AppPreferences settings, boolean epgMode, FilterChangeListener listener) {
        super(context, R.layout.item_epg_filter_list, items);
        this.context = context;
        this.items = items;
        this.filters = filters;
        this.settings = settings;
        this.epgMode = epgMode;
        this.listener = listener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FilterItemHolder holder;
        View rowView = convertView;

        // A new holder is built only when there is no convertView to reuse.
        if (rowView == null) {
            holder = new FilterItemHolder();

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.item_epg_filter_list, parent, false);
            holder.holderView = rowView.findViewById(R.id.filterItemHolder);
            holder.titleText = (TextView) rowView.findViewById(R.id.filterListItem);
            holder.checkImage = (ImageView) rowView.findViewById(R.id.filterCheckImage);

            rowView.setTag(holder);
        }
        else {
            holder = (FilterItemHolder)rowView.getTag();
        }

        ItemRecord record = items.get(position);
        holder.titleText.setText(record.getItem().getName());

        if(epgMode) {
            holder.checkImage.setVisibility(View.INVISIBLE);

            // This local filters is parsed from preferences on every bind and shadows the field,
            // so the check marks show the last saved state rather than the in-memory list.
            FilterCategoriesArrayDto filters = EpgUtils.parseCategories(settings.getBeforeSavedSelectedGenres().getOr(null));
            if (filters != null) {
                for (FilterCategoryDto f : filters) {
                    // A row is checked when its genre id is listed under the category entry whose
                    // id equals the record's getCount() value. For example, saved category 2 with
                    // genres [3,5] checks the category-2 rows whose item ids are 3 or 5.
                    if (f.getCategory() == items.get(position).getCount()) {
                        for (int g : f.getGenre()) {
                            if (items.get(position).getItem().getId() == g) {
                                holder.checkImage.setVisibility(View.VISIBLE);
                                break;
                            }
                        }
                    }
                }
            }


            // Row 0 never shows a check mark in EPG mode, even if a match was found above.
            if(position == 0) {
                holder.checkImage.setVisibility(View.INVISIBLE);
            }
        }
        else {
            // Outside EPG mode the check mark simply mirrors the record's visible flag.
            if (items.get(position).getVisible()) {
                holder.checkImage.setVisibility(View.VISIBLE);
            } else {
                holder.checkImage.setVisibility(View.INVISIBLE);
            }
        }

        holder.position = position;
        holder.holderView.setTag(holder);
        holder.holderView.setOnClickListener(itemClickListener);

        return rowView;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            FilterItemHolder holder = (FilterItemHolder)v.getTag();
            int clickedPosition = holder.position;
            ItemRecord item = items.get(clickedPosition);

            //if epg mode
            if(epgMode) {
                // Every EPG-mode tap restarts the staged category and genre list from empty, after
                // listener.onClear has run.
                listener.onClear();

                // clear local temp
                selectedGenres = new FilterGenresArrayDto();
                currentCategory = new FilterCategoryDto();

                currentCategory.setCategory(item.getCount());
                boolean selected = false;

                // Row 0 toggles the whole category. With allSelected true, the category's genres
                // from the database are staged and allSelected flips to false. Otherwise nothing
                // is staged and allSelected flips back to true, so the category is dropped below.
                if(clickedPosition == 0) {

                    if (allSelected) {

                        // select all genres from current category

                        GenresTable genresTable = GenresTable.getInstance(TvGuideDatabase.getInstance(context));

                        synchronized (TvGuideDatabase.LOCK) {
                            // add all genres from category to arrayList
                            List<EventGenreDto> allGenresFromCategory = genresTable.getGenresByCategory(item.getCount());
                            if (allGenresFromCategory != null && !allGenresFromCategory.isEmpty()) {
                                for (EventGenreDto g : allGenresFromCategory) {

                                    // Genres are staged only when the row's label equals "Izberi
                                    // vse" ignoring case; any other row-0 label stages none.
                                    if (item.getItem().getName().equalsIgnoreCase("Izberi vse")) {
                                        selectedGenres.add(g.getId());
                                    }

                                }
                            }
                        }

                        allSelected = false;

                    }
                    else {
                        allSelected = true;
                    }

                    // A row-0 change affects every row, so the whole list is redrawn rather than
                    // one check mark being toggled.
                    notifyDataSetChanged();
                } else {

                    //toggle selection
                    if (holder.checkImage.getVisibility() == View.VISIBLE) {
                        holder.checkImage.setVisibility(View.INVISIBLE);
                    } else {
                        holder.checkImage.setVisibility(View.VISIBLE);
                    }

                    // The category's genre list is rebuilt from the saved one minus the tapped
                    // genre: if the tapped genre was saved, selected becomes true and it is left
                    // out, otherwise it is appended. For example, with saved [3,5], tapping 5
                    // gives [3] and tapping 7 gives [3,5,7].
                    FilterCategoriesArrayDto savedCategories = EpgUtils.parseCategories(settings.getBeforeSavedSelectedGenres().getOr(null));
                    if (savedCategories != null) {
                        for (FilterCategoryDto category : savedCategories) {
                            if (category.getCategory() == currentCategory.getCategory()) {
                                for (int savedGenre : category.getGenre()) {
                                    if (item.getItem().getId() != savedGenre) {
                                        selectedGenres.add(savedGenre);
                                    } else {
                                        selected = true;
                                    }
                                }
                            }
                        }
                    }

                    if (!selected) {
                        selectedGenres.add(item.getItem().getId());
                    }

                }

                currentCategory.setGenre(selectedGenres);

                // Every existing entry for this category is removed through the iterator, so the
                // list can be changed while it is being walked.
                for (Iterator<FilterCategoryDto> iterator = filters.iterator(); iterator.hasNext(); ) {
                    FilterCategoryDto category = iterator.next();
                    if (category.getCategory() == currentCategory.getCategory()) {
                        iterator.remove();
                    }
                }

                //only save if genre array > 0
                if(currentCategory.getGenre().size() > 0) {
                    // An empty selection leaves the category out entirely, so deselecting its last
                    // genre drops the category from the saved filters.
                    filters.add(currentCategory);
                }

                // The whole filters list, not only this category, is serialized and saved; getView
                // reads it back from this preference.
                String json = new Gson().toJson(filters);
                settings.edit().beforeSavedSelectedGenres().put(json).apply();
            }
            else {

                // Non-EPG mode applies one category at once. Row 0 leaves the genre list unset,
                // which covers the whole category, and any other row adds only its own genre id.
                FilterCategoryDto filter = new FilterCategoryDto();

                filter.setCategory(item.getCount());

                FilterGenresArrayDto genres = new FilterGenresArrayDto();
                if (clickedPosition != 0) {
                    genres.add(item.getItem().getId());
                    filter.setGenre(genres);
                }



                FilterCategoriesArrayDto selectedCategory = new FilterCategoriesArrayDto();
                selectedCategory.add(filter);

                FilterDto filterDto = new FilterDto();
                filterDto.setFilters(selectedCategory);

                String json = new Gson().toJson(filterDto);
                // The same JSON goes to both preferences, then the FilterChangedMsg is posted and
                // onApply notifies the owner.
                settings.edit().selectedCategoryItems().put(json).apply();
                settings.edit().channelEpgCategoryItems().put(json).apply();

                EventBus.getDefault().post(new FilterChangedMsg(FilterChangedMsg.CalledFrom.CHANNEL_EPG, FilterChangedMsg.ChangeType.NONE));
                listener.onApply();
            }

        }
    };
}
