// Stand-in for Twitter Kit's TimelineListAdapter (com.twitter.sdk.android:tweet-ui), which no
// registry serves: a list adapter over the items of a timeline, told of them once they are read;
// subclasses make the rows.
package com.twitter.sdk.android.tweetui;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class TimelineListAdapter<T> extends BaseAdapter {

    protected final TimelineDelegate<T> delegate;

    public TimelineListAdapter(Context context, Timeline<T> timeline) {
        this.delegate = new TimelineDelegate<>(timeline, this);
    }

    @Override
    public int getCount() {
        return delegate.getCount();
    }

    @Override
    public T getItem(int position) {
        return delegate.getItem(position);
    }

    /**
     * The position, where Twitter Kit gives the item's own id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }
}
