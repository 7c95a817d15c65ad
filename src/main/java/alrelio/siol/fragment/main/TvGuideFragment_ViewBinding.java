/*
 * Binds three TvGuideFragment text views and their click handlers with ButterKnife, after the base
 * binding has run. For each of the date, category and genre selectors, it finds the view by id,
 * which throws if the view is absent. It then casts the view, stores it on the target, keeps it in
 * a field and attaches a debouncing listener that calls the matching handler. The description
 * strings appear only in error messages from the lookup and the cast.
 */
package alrelio.siol.fragment.main;

import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;
import alrelio.siol.R;

public class TvGuideFragment_ViewBinding<T extends TvGuideFragment> extends BaseFragment_ViewBinding<T> {
    /**
     * References to the three clickable views, each set once in the constructor.
     */
    private View dateSelectionView;
    private View categorySelectionView;
    private View genreSelectionView;

    public TvGuideFragment_ViewBinding(final T target, View source) {
        super(target, source);
        View view;
        view = Utils.findRequiredView(source, R.id.epgDateSelection, "field 'epgDateSelection' and method 'onDateSelection'");
        target.epgDateSelection = (TextView) Utils.castView(view, R.id.epgDateSelection, "field 'epgDateSelection'", TextView.class);
        dateSelectionView = view;
        // The debouncing listener drops clicks that arrive before the previous one has been
        // handled, so a quick double tap calls onDateSelection once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDateSelection();
            }
        });
        view = Utils.findRequiredView(source, R.id.epgCategorySelection, "field 'epgCategorySelection' and method 'onCategorySelection'");
        target.epgCategorySelection = (TextView) Utils.castView(view, R.id.epgCategorySelection, "field 'epgCategorySelection'", TextView.class);
        categorySelectionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCategorySelection();
            }
        });
        view = Utils.findRequiredView(source, R.id.epgGenreSelection, "field 'epgGenreSelection' and method 'onGenreSelection'");
        target.epgGenreSelection = (TextView) Utils.castView(view, R.id.epgGenreSelection, "field 'epgGenreSelection'", TextView.class);
        genreSelectionView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onGenreSelection();
            }
        });
    }
}
