/*
 * Shows tweets from a Timeline as plain text rows and caps the row count at maxCount. The tweets
 * come from the parent TweetTimelineListAdapter through delegate and getItem; this class only
 * limits the count and supplies its own row layout.
 */
package alrelio.siol.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.twitter.sdk.android.core.models.Tweet;
import com.twitter.sdk.android.tweetui.Timeline;
import com.twitter.sdk.android.tweetui.TweetTimelineListAdapter;

import alrelio.siol.R;

public class TweetListAdapter extends TweetTimelineListAdapter {

    private LayoutInflater inflater;
    private int maxCount;

    public TweetListAdapter(Context context, Timeline<Tweet> timeline, int maxCount) {
        super(context, timeline);
        this.inflater = LayoutInflater.from(context);
        this.maxCount = maxCount;
    }

    @Override
    public int getCount() {
        // a negative maxCount means no limit
        if(maxCount > -1 && delegate.getCount() > maxCount) {
            return maxCount;
        }
        else {
            return delegate.getCount();
        }
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {

        final Tweet tweet = getItem(i);
        TweetViewHolder viewHolder;

        // Rows are recycled through the holder kept in the view tag, so only new rows are
        // inflated.
        if (convertView == null) {

            viewHolder = new TweetViewHolder();
            convertView = inflater.inflate(R.layout.item_tweet, viewGroup, false);

            viewHolder.textView = (TextView) convertView.findViewById(R.id.txtTweet);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (TweetViewHolder) convertView.getTag();
        }

        // Html.fromHtml turns markup and entities in the tweet text into styled text.
        viewHolder.textView.setText(Html.fromHtml(tweet.text));

        return convertView;
    }


    public static class TweetViewHolder {
        TextView textView;
    }

}
