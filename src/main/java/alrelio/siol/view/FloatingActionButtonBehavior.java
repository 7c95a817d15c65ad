/*
 * Coordinator behavior that lifts a BetterFloatingActionButton clear of a Snackbar and of an
 * AHBottomNavigation bar. The untyped callbacks cast the child and pass it to the typed overloads.
 * On each change of a dependency, that dependency's offset is recomputed into its own field, and
 * the button's translationY is set to the sum of both fields, so the button clears a snackbar and
 * a bar shown together. The behavior must be attached only to a BetterFloatingActionButton, since
 * the casts throw otherwise.
 */
package alrelio.siol.view;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;

public class FloatingActionButtonBehavior extends CoordinatorLayout.Behavior {

  private static final String TAG = FloatingActionButtonBehavior.class.getSimpleName();

  /**
   * Both are zero or negative, since each is clamped with Math.min(0, ...); a negative value moves
   * the button up.
   */
  private float bottomNavTranslation;
  private float snackbarTranslation;

  public FloatingActionButtonBehavior() {
  }

  public FloatingActionButtonBehavior(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  // Behavior callbacks, forwarded to the typed handlers below
  @Override
  public boolean layoutDependsOn(CoordinatorLayout parent, View child, View dependency) {
    return layoutDependsOn(parent, (BetterFloatingActionButton) child, dependency);
  }

  @Override
  public boolean onDependentViewChanged(CoordinatorLayout parent, View child, View dependency) {
    return onDependentViewChanged(parent, (BetterFloatingActionButton) child, dependency);
  }

  @Override
  public void onDependentViewRemoved(CoordinatorLayout parent, View child, View dependency) {
    onDependentViewRemoved(parent, (BetterFloatingActionButton) child, dependency);
  }

  /**
   * Only these two types trigger the callbacks; any other sibling is ignored.
   */
  public boolean layoutDependsOn(CoordinatorLayout parent, BetterFloatingActionButton child, View dependency) {
    return dependency instanceof Snackbar.SnackbarLayout || dependency instanceof AHBottomNavigation;
  }

  public boolean onDependentViewChanged(CoordinatorLayout parent, BetterFloatingActionButton child, View dependency) {
    if (dependency instanceof Snackbar.SnackbarLayout) {

      updateSnackbarTranslation(parent, child, dependency);
      // With a 48 px snackbar and a 56 px bar both at rest, the total is -104, lifting the button
      // above both.
      ViewCompat.setTranslationY(child, getTotalTranslation());
    } else if (dependency instanceof AHBottomNavigation) {
      updateBottomNavTranslation(parent, child, dependency);
      ViewCompat.setTranslationY(child, getTotalTranslation());
    }

    return false;
  }

  private float getTotalTranslation() {
    return bottomNavTranslation + snackbarTranslation;
  }

  public void onDependentViewRemoved(CoordinatorLayout parent, BetterFloatingActionButton child,
      View dependency) {

    // Only a removed snackbar resets its share. If the bottom navigation is removed, its last
    // offset stays in bottomNavTranslation and keeps lifting the button.
    if (dependency instanceof Snackbar.SnackbarLayout) {
      snackbarTranslation = 0;
      ViewCompat.setTranslationY(child, getTotalTranslation());

    }

    super.onDependentViewRemoved(parent, child, dependency);
  }

  private void updateSnackbarTranslation(CoordinatorLayout parent, BetterFloatingActionButton child, View dependency) {
    snackbarTranslation = calculateSnackbarTranslation(parent, child, dependency);
  }

  private float calculateSnackbarTranslation(CoordinatorLayout parent, BetterFloatingActionButton child, View dependency) {
    // Offset is the dependency's translationY minus its height, capped at 0. Example: a 48 px
    // snackbar at rest (translationY 0) gives -48; while it slides in at translationY 20 it gives
    // -28; at 48 or more it gives 0.
    float translation = ViewCompat.getTranslationY(dependency)
 - dependency.getHeight();
    return Math.min(0, translation);
  }

  private void updateBottomNavTranslation(CoordinatorLayout parent, BetterFloatingActionButton child, View dependency) {
    bottomNavTranslation = calculateBottomNavTranslation(parent, child, dependency);
  }

  private float calculateBottomNavTranslation(CoordinatorLayout parent, BetterFloatingActionButton child, View dependency) {
    // Same rule for the bar: a 56 px bar scrolled half away (translationY 28) gives -28, and once
    // fully hidden (56) it gives 0.
    float translation = ViewCompat.getTranslationY(dependency)
 - dependency.getHeight();
    return Math.min(0, translation);
  }
}
