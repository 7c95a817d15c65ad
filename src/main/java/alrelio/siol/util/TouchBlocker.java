/*
 * Item touch listener that, once added to a RecyclerView, intercepts every touch event and drops
 * it, so neither the items nor scrolling respond.
 */
package alrelio.siol.util;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

public class TouchBlocker implements RecyclerView.OnItemTouchListener {

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Consume all events
        return true;
    }

    /**
     * Intercepted events arrive here and are dropped.
     */
    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

}
