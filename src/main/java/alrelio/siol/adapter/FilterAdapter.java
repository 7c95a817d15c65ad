/*
 * Two-mode ArrayAdapter of category filter rows that turns taps into filter settings in
 * AppPreferences and into change notices. When personalFilters is false, row 0 is a header for the
 * personal filter and each other row selects one category. When it is true, every row is an item
 * whose check and count come from the temporarily selected genres. Selections are written to
 * preferences as JSON first; only then does a FilterChangedMsg go out on the EventBus and the
 * FilterListener get called.
 */
package alrelio.siol.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import alrelio.siol.R;
import alrelio.siol.bus.FilterChangedMsg;
import alrelio.siol.database.GenresTable;
import alrelio.siol.database.TvGuideDatabase;
import alrelio.siol.dto.FilterCategoriesArrayDto;
import alrelio.siol.dto.FilterCategoryDto;
import alrelio.siol.dto.FilterDto;
import alrelio.siol.fragment.channels.PersonalFilterFragment;
import alrelio.siol.model.CategoryFilterItem;
import alrelio.siol.model.ItemCategory;
import alrelio.siol.network.AppPreferences;
import alrelio.siol.util.EpgUtils;

public class FilterAdapter extends ArrayAdapter<CategoryFilterItem> {

    Context context;
    ArrayList<CategoryFilterItem> items = null;
    AppPreferences settings;
    boolean personalFilters;
    /**
     * These two constants are the view types, and they must stay within 0 to getViewTypeCount()
     * minus 1, as ListView requires.
     */
    private final int TYPE_PERSONAL = 0;
    private final int TYPE_ITEM = 1;
    /**
     * Caches a row's child views. Fields that a layout lacks stay null, and getView relies on that
     * to tell the two row kinds apart.
     */
    public static class FilterViewHolder {
        TextView filterListItem;
        ImageView filterCheckImage;
        ImageView personalFilterImage;
        TextView filterCountText;
    }

    FilterListener listener;
    PersonalFilterFragment fragment;

    public FilterAdapter(PersonalFilterFragment fragment, Context context, ArrayList<CategoryFilterItem> items, AppPreferences settings, boolean personalFilters, FilterListener listener) {
        super(context, R.layout.item_epg_presonal_filter_list, items);
        this.context = context;
        this.items = items;
        this.settings = settings;
        this.personalFilters = personalFilters;
        this.listener = listener;
        this.fragment = fragment;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Only the first row in non-personal mode is the personal header; in personal mode,
        // position 0 is a plain item.
        return (position == 0 && !personalFilters) ? TYPE_PERSONAL : TYPE_ITEM;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        FilterViewHolder holder;
        int type = getItemViewType(position);
        View view = convertView;

        // ListView recycles rows per view type, so the holder tagged on a convertView matches the
        // layout chosen for this type.
        if (view == null) {
            holder = new FilterViewHolder();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            switch (type) {
                case TYPE_PERSONAL:
                    view = inflater.inflate(R.layout.item_epg_presonal_filter_list, parent, false);
                    holder.filterListItem = (TextView) view.findViewById(R.id.filterListItem);
                    holder.filterCheckImage = (ImageView) view.findViewById(R.id.filterCheckImage);
                    holder.personalFilterImage = (ImageView) view.findViewById(R.id.personalFilterImage);
                    break;
                case TYPE_ITEM:
                    view = inflater.inflate(R.layout.item_epg_filter_list, parent, false);
                    holder.filterCheckImage = (ImageView) view.findViewById(R.id.filterCheckImage);
                    holder.filterListItem = (TextView) view.findViewById(R.id.filterListItem);
                    holder.filterCountText = (TextView) view.findViewById(R.id.filterCountText);
                    break;
            }
            view.setTag(holder);
        } else {
            holder = (FilterViewHolder) view.getTag();
        }

        if (type == TYPE_PERSONAL) {
            // The header icon shows ic_filter_set while the stored temp genres value is empty or
            // absent, and ic_filter_change once it holds anything.
            if (settings.getTempSelectedGenres().getOr("").equalsIgnoreCase("")) {
                holder.personalFilterImage.setImageResource(R.drawable.ic_filter_set);
            } else {
                holder.personalFilterImage.setImageResource(R.drawable.ic_filter_change);
            }
        }

        // Only item rows have a count text. The count, its visibility and the check are reset
        // first, because a recycled row may still show another category's values.
        if (holder.filterCountText != null) {
            holder.filterCountText.setText("");
            holder.filterCountText.setVisibility(View.GONE);
            holder.filterCheckImage.setVisibility(View.INVISIBLE);

            if (personalFilters) {
                // The parsed temp genres hold categories together with their genre lists. A row
                // whose category id matches an entry with at least one genre gets a check and a
                // count.
                FilterCategoriesArrayDto filterCategories = EpgUtils.parseCategories(settings.getTempSelectedGenres().getOr(null));
                if (filterCategories != null) {

                    for (FilterCategoryDto filterCategoryDto : filterCategories) {
                        if (filterCategoryDto.getCategory() == items.get(position).getCategory().getId()) {
                            //set check
                            if (filterCategoryDto.getGenre() != null && filterCategoryDto.getGenre().size() > 0) {
                                // Example: if a category has 5 genres in the genres table and 3
                                // are selected, the row shows 3; if all 5 are selected, it shows
                                // the fixed all label instead. The count query runs while holding
                                // TvGuideDatabase.LOCK, like other code that synchronizes on that
                                // lock.
                                GenresTable genresTable = GenresTable.getInstance(TvGuideDatabase.getInstance(context));

                                synchronized (TvGuideDatabase.LOCK) {
                                    int countGenres = genresTable.countGenresByCategory(filterCategoryDto.getCategory());
                                    if (filterCategoryDto.getGenre().size() == countGenres) {
                                        holder.filterCountText.setText("Vsi");
                                    } else {
                                        holder.filterCountText.setText("" + filterCategoryDto.getGenre().size());
                                    }
                                    holder.filterCountText.setVisibility(View.VISIBLE);
                                    holder.filterCheckImage.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                }
            }
        }

        holder.filterListItem.setText(items.get(position).getCategory().getName());

        // Outside personal mode the check follows the item's own selected flag; in personal mode
        // it was set by the genre match above.
        if (!personalFilters) {
            if (items.get(position).getSelected()) {
                holder.filterCheckImage.setVisibility(View.VISIBLE);
            } else {
                holder.filterCheckImage.setVisibility(View.INVISIBLE);
            }
        }

        // Only header rows hold this image, and its click asks the listener to open the personal
        // filter editor.
        if (holder.personalFilterImage != null) {
            holder.personalFilterImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    listener.onPersonalFilterClick();
                }

            });
        }

        // The click goes on the label view, not the whole row. The tagged position lets the one
        // shared listener find the item.
        holder.filterListItem.setTag(position);
        holder.filterListItem.setOnClickListener(itemClickListener);
        return view;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int position = (int) v.getTag();

            // In personal mode, position 0 resets everything: the personal flag is turned off, the
            // five stored selections are emptied, the fragment's selection is cleared and the
            // listener is told. Then a FilterChangedMsg goes out and onFilterChanged runs. Any
            // other row only reports its category through onFilterSelected and writes nothing.
            if (personalFilters) {
                if (position == 0) {
                    settings.edit().isPersonalFilterSelected().put(false).apply();
                    settings.edit().selectedPersonalFilterItems().put("").apply();
                    settings.edit().beforeSavedSelectedGenres().put("").apply();
                    settings.edit().selectedEpgGenreItems().put("").apply();
                    settings.edit().tempSelectedGenres().put("").apply();
                    settings.edit().selectedCategoryItems().put("").apply();
                    if (fragment != null) {
                        fragment.clearSelection();
                    }
                    listener.onFilterCleared();
                    EventBus.getDefault().post(new FilterChangedMsg(FilterChangedMsg.CalledFrom.CHANNEL_EPG, FilterChangedMsg.ChangeType.NONE));
                    listener.onFilterChanged();
                } else {
                    listener.onFilterSelected(items.get(position).getCategory());
                }
            } else {
                String label = items.get(position).getCategory().getName();
                // Outside personal mode, an empty label or the fixed all-categories label clears
                // the category selection. Any other label either applies the personal filter (row
                // 0) or selects a single category.
                if (!TextUtils.isEmpty(label) && !label.equals("Vse kategorije")) {
                    if (position == 0) {
                        // If no temp genres are stored yet, tapping the header opens the personal
                        // filter editor instead, and returns before any change message is posted.
                        if (settings.getTempSelectedGenres().getOr("").equalsIgnoreCase("")) {
                            listener.onPersonalFilterClick();
                            return;
                        }
                        String selectedTempCategoryItems = settings.getTempSelectedGenres().getOr(null);
                        if (selectedTempCategoryItems != null) {
                            // The temp genres JSON is parsed as a bare category array and
                            // re-wrapped in a FilterDto, so the stored value has the form of a
                            // filters object. If parsing yields null, nothing is written, but the
                            // change message below still goes out.
                            FilterCategoriesArrayDto filterCategories = new Gson().fromJson(selectedTempCategoryItems,
                                    FilterCategoriesArrayDto.class);
                            if (filterCategories != null) {
                                FilterDto filterDto = new FilterDto();
                                filterDto.setFilters(filterCategories);
                                String json = new Gson().toJson(filterDto);

                                // Each value is written under both selectedCategoryItems and
                                // channelEpgCategoryItems, and the two keys are always kept
                                // identical here.
                                settings.edit().selectedCategoryItems().put(json).apply();
                                settings.edit().channelEpgCategoryItems().put(json).apply();
                                settings.edit().isPersonalFilterSelected().put(true).apply();
                            }
                        }
                    } else {
                        // A single category with no genre list is stored, and the personal flag is
                        // turned off. Example: tapping a row whose category id is 7 stores a
                        // FilterDto whose filters hold one entry with category 7.
                        FilterCategoryDto filterCategoryDto = new FilterCategoryDto();
                        filterCategoryDto.setCategory(items.get(position).getCategory().getId());

                        FilterCategoriesArrayDto filterCategoriesArrayDto = new FilterCategoriesArrayDto();
                        filterCategoriesArrayDto.add(filterCategoryDto);

                        FilterDto filterDto = new FilterDto();
                        filterDto.setFilters(filterCategoriesArrayDto);
                        String json = new Gson().toJson(filterDto);

                        settings.edit().selectedCategoryItems().put(json).apply();
                        settings.edit().channelEpgCategoryItems().put(json).apply();
                        settings.edit().isPersonalFilterSelected().put(false).apply();
                    }
                } else {
                    settings.edit().selectedCategoryItems().put("").apply();
                    settings.edit().channelEpgCategoryItems().put("").apply();
                    settings.edit().isPersonalFilterSelected().put(false).apply();
                }
                // Every non-personal path that does not return early ends with this same message
                // and callback, after the preferences are written.
                EventBus.getDefault().post(new FilterChangedMsg(FilterChangedMsg.CalledFrom.CHANNEL_EPG, FilterChangedMsg.ChangeType.NONE));
                listener.onFilterChanged();
            }
        }

    };

    /**
     * Callbacks to the host. The header image, or a header tap with no temp genres, asks for the
     * personal editor. onFilterSelected carries a category in personal mode. onFilterCleared comes
     * before onFilterChanged after a reset, and onFilterChanged follows every stored change.
     */
    public interface FilterListener {
        void onPersonalFilterClick();
        void onFilterSelected(ItemCategory category);
        void onFilterChanged();
        void onFilterCleared();
    }
}
