/*
 * Shows a no-access message with an upgrade link. newInstance stores, as an argument, whether to
 * set up the toolbar. onCreateView reads that flag; when it is set and the host is MainActivity,
 * it sets the toolbar title, shows the activity loader and pushes the message down from the top.
 */
package alrelio.siol.fragment.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import alrelio.siol.R;
import alrelio.siol.activity.MainActivity;

public class FragmentNoAccess extends Fragment
{
    @BindView(R.id.noAccessUpgradeAccount)
    TextView upgradeAccountTextView;
    @BindView(R.id.layoutNoAccess)
    LinearLayout noAccessLayout;

    public static FragmentNoAccess newInstance(boolean showToolbar)
    {
        FragmentNoAccess fragment = new FragmentNoAccess();
        // An argument, so each instance keeps its own flag, also after recreation.
        Bundle args = new Bundle();
        args.putBoolean("showToolbar", showToolbar);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_no_access, container, false);
        ButterKnife.bind(this, view);

        // getArguments is only non-null when the fragment was built through newInstance.
        if(getArguments().getBoolean("showToolbar"))
        {
            setupToolbar();
        }

        // The string resource is parsed as HTML, and LinkMovementMethod makes the links in it
        // clickable.
        upgradeAccountTextView.setText(Html.fromHtml(getResources().getString(R.string.no_access_upgrade_account)));
        upgradeAccountTextView.setMovementMethod(LinkMovementMethod.getInstance());

        return view;
    }

    private void setupToolbar()
    {
        // With any other host, neither the toolbar nor the margin is changed.
        if(!(getActivity() instanceof MainActivity))
        {
            return;
        }

        MainActivity activityCallback = (MainActivity) getActivity();
        activityCallback.showToolbar(getResources().getString(R.string.menu_remote), true, false, true);
        activityCallback.setLoaderVisible(true);
        
        // The cast requires the layout's parent to be a FrameLayout; the 150 is a top margin in
        // raw pixels.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) noAccessLayout.getLayoutParams();
        params.setMargins(0, 150, 0, 0);
        noAccessLayout.setLayoutParams(params);
    }
}
