/*
 * Extends PlayerActivity with AndroidAnnotations wiring. Before the parent's onCreate runs, it
 * fills preferences and application, switches the window to fullscreen and copies the url and
 * title extras into the parent's fields. After the parent's onCreate, setting the player layout
 * fires the notifier, which binds the video view, attaches the back handler and calls setupPlayer.
 * The nested IntentBuilder writes the same extra keys that readExtras reads.
 */
package alrelio.siol.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import alrelio.siol.MyApplication_;
import alrelio.siol.network.AppPreferences;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PlayerActivity_
    extends PlayerActivity
    implements HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier viewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier =
                OnViewChangedNotifier.replaceNotifier(viewChangedNotifier);
        // Runs before super.onCreate, so url, title and the fullscreen flag are already in place
        // when the parent's onCreate runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        setContentView(alrelio.siol.R.layout.activity_player);
    }

    private void init_(Bundle savedInstanceState) {
        preferences = new AppPreferences(this);
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        application = MyApplication_.getInstance();
        {
            // Passing the same flag as value and mask sets only FLAG_FULLSCREEN and leaves the
            // other window flags alone; it is applied before any content view is set.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // The launching intent's extras are read here so the parent sees them from its first
        // lifecycle call.
        readExtras();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        viewChangedNotifier.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        viewChangedNotifier.notifyViewChanged(this);
    }

    public static IntentBuilder intentBuilder(Context context) {
        return new IntentBuilder(context);
    }

    /**
     * Casts the videoView id to FullScreenVideoLayout. setupPlayer runs only after that field and
     * the back handler are bound, and again after each setContentView.
     */
    @Override
    public void onViewChanged(HasViews finder) {
        {
            videoView = ((FullScreenVideoLayout) finder.findViewById(alrelio.siol.R.id.videoView));
            View view_imgBack = finder.findViewById(alrelio.siol.R.id.imgBack);
            if (view_imgBack!= null) {
                view_imgBack.setOnClickListener(new View.OnClickListener() {


                    @Override
                    public void onClick(View view) {
                        closePlayer();
                    }

                }
                );
            }
        }
        setupPlayer();
    }

    /**
     * Each key is copied only when present, so a missing url or title keeps the field's current
     * value; with no extras at all, nothing changes.
     */
    private void readExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("url")) {
                url = extras.getString("url");
            }
            if (extras.containsKey("title")) {
                title = extras.getString("title");
            }
        }
    }

    /**
     * Re-reads extras whenever the activity's intent is replaced, so a new intent carrying url
     * updates the field; keys absent from the new intent leave the old values in place.
     */
    @Override
    public void setIntent(Intent intent) {
        super.setIntent(intent);
        readExtras();
    }

    public static class IntentBuilder
        extends ActivityIntentBuilder< PlayerActivity_.IntentBuilder>
    {

        private android.support.v4.app.Fragment supportFragment;
        private Fragment fragment;

        public IntentBuilder(Context context) {
            super(context, PlayerActivity_.class);
        }

        /**
         * Chooses where to start the player: support fragment, then platform fragment, then an
         * Activity context. A non-Activity context falls back to startActivity and returns no
         * result.
         */
        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (supportFragment!= null) {
                supportFragment.startActivityForResult(intent, requestCode);
            } else {
                if (fragment!= null) {
                    fragment.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Stores the value under "url", the key readExtras looks for. For example,
         * intentBuilder(ctx).url(u).title(t) yields the extras url=u and title=t.
         */
        public PlayerActivity_.IntentBuilder url(String url) {
            return ((PlayerActivity_.IntentBuilder) super.extra("url", url));
        }

        public PlayerActivity_.IntentBuilder title(String title) {
            return ((PlayerActivity_.IntentBuilder) super.extra("title", title));
        }

    }

}
