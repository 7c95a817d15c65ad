/*
 * Applies one color to toolbar icons, title and subtitle, and to menu item icons, using color
 * filters on their drawables. tintToolbar walks the toolbar's direct children and tints
 * ImageButtons and the search button of any SearchView. Given an activity, it also registers
 * layout listeners on the window's decor view that remove themselves on the next layout. tintMenu
 * goes over each item and one level of submenu items, and tintMenuItem mutates each icon before
 * tinting.
 */
package alrelio.siol.util;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;

import alrelio.siol.R;

public class MenuTinter {

    public static void tintToolbar(Toolbar toolbar, @ColorInt final int color, final Activity activity) {

        final PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.MULTIPLY);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View v = toolbar.getChildAt(i);

            // check if it's ImageButton
            if(v instanceof ImageButton){
                ((ImageButton) v).getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            // check if it's searchview
            if(v instanceof SearchView){

                // Relies on the support SearchView holding a view with id search_button; if the
                // view is missing, this lookup fails.
                ImageView searchIcon = ((ImageView)((SearchView)v).findViewById(R.id.search_button));
                searchIcon.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }

            // Title and subtitle colors are set again on each pass of the loop; the result is the
            // same as setting them once.
            toolbar.setTitleTextColor(color);
            toolbar.setSubtitleTextColor(color);

            // TODO handle menu actions better
            if (activity != null) {
                // Runs once per child, so a toolbar with three children registers three listeners
                // on the decor view.
                applyTintOnLayout(activity, colorFilter);
            }
        }
    }


    private static void applyTintOnLayout(final Activity activity,
                                          final PorterDuffColorFilter colorFilter) {
        activity.getString(R.string.abc_action_menu_overflow_description);

        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();

        decor.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself on the first layout pass, so it runs only
                        // once.
                        removeLayoutListener(decor, this);
                    }

                });
    }

    private static void removeLayoutListener(final View v,
                                             final ViewTreeObserver.OnGlobalLayoutListener listener) {

        // Below API 16 only the older name removeGlobalOnLayoutListener is available; it was
        // renamed in Jelly Bean.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    public static void tintMenu(@Nullable Activity activity, Menu menu, @ColorInt int color) {
       // Alpha 0 means the icons keep their current alpha.
       tintMenu(activity, menu, color, 0);
    }

    public static void tintMenu(@Nullable Activity activity, Menu menu, @ColorInt int color, int alpha) {

        int size = menu.size();

        for(int i=0; i<size; i++) {
            MenuItem item = menu.getItem(i);
            tintMenuItem(item, color, alpha);

            if(item.hasSubMenu()) {
                SubMenu subMenu = item.getSubMenu();

                // Only direct submenu items are tinted; deeper nested submenus are not visited.
                for(int j=0; j<subMenu.size(); j++) {
                    tintMenuItem(subMenu.getItem(j), color, alpha);
                }
            }
        }
    }

    public static void tintMenuItem(MenuItem item, @ColorInt int color, int alpha) {

        // mutate so the color filter does not touch other users of this drawable
        Drawable icon = item.getIcon();
        if(icon != null) {
            icon.mutate();
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

            // Drawable alpha runs from 0 to 255. Zero or less is ignored instead of making the
            // icon invisible.
            if(alpha > 0) {
                icon.setAlpha(alpha);
            }
        }
    }


}
