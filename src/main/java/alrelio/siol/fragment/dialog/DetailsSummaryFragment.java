/*
 * Full-screen dialog that shows a summary text passed in at creation, under a tinted toolbar whose
 * back arrow dismisses it. newInstance stores the text in the arguments, and onCreateView binds
 * the views, sets up the toolbar and reads the text back.
 */
package alrelio.siol.fragment.dialog;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import alrelio.siol.R;
import alrelio.siol.util.MenuTinter;

public class DetailsSummaryFragment extends AppCompatDialogFragment {
    @BindView(R.id.summaryText)
    TextView summaryText;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarText)
    TextView toolbarText;

    /**
     * Argument key shared by newInstance and onCreateView.
     */
    private static String summaryKey = "summary";

    public static DetailsSummaryFragment newInstance(String summary) {
        Bundle args = new Bundle();
        args.putString(summaryKey, summary
        );
        DetailsSummaryFragment fragment = new DetailsSummaryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details_summary, container, false);
        ButterKnife.bind(this, view);
        toolbar.setNavigationIcon(R.drawable.back_ico);
        MenuTinter.tintToolbar(toolbar, getResources().getColor(R.color.White), getActivity());
        toolbarText.setText(R.string.summary);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Arguments are present when the fragment is built by newInstance; a null or empty summary
        // leaves the layout's own text in place.
        String summary = getArguments().getString(summaryKey);
        if (!TextUtils.isEmpty(summary)) {
            summaryText.setText(summary);
        }
        return view;
    }

    /**
     * Supplies the style used when the fragment is shown as a dialog.
     */
    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }
}
