// Stand-in for Twitter Kit's TimelineDelegate (com.twitter.sdk.android:tweet-ui), which no registry
// serves: holds the items read from a timeline for an adapter. As in Twitter Kit, the timeline is
// read off the main thread, so a new adapter has no items; once they land on the main thread the
// adapter's observers are told.
package com.twitter.sdk.android.tweetui;

import android.os.Handler;
import android.os.Looper;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;

public class TimelineDelegate<T> {

    private List<T> items = Collections.emptyList();

    /**
     * Reads the whole timeline once, here; Twitter Kit's delegate pages it on request.
     */
    public TimelineDelegate(final Timeline<T> timeline, final BaseAdapter adapter) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<T> loaded = timeline.load();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        items = loaded;
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    public int getCount() {
        return items.size();
    }

    public T getItem(int position) {
        return items.get(position);
    }
}
