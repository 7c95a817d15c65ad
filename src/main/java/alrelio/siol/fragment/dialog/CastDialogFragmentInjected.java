/*
 * Supplies the cast dialog with its views, dependencies and click handling. onCreate builds the
 * dependencies and reads the arguments before the base onCreate runs. onCreateView inflates the
 * dialog layout unless the superclass already returned a view. onViewCreated then fires the
 * view-changed notification, whose onViewChanged binds each view field, attaches click listeners
 * that call the base class's actions, and finally runs applyDialogType. onDestroyView clears the
 * root view and every bound view, so later callbacks see null. The nested builder creates the
 * instance that newInstance then fills with arguments.
 */
package alrelio.siol.fragment.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.data.ContextCastManager;
import alrelio.siol.data.SessionManager;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.network.AppPreferences;

public final class CastDialogFragmentInjected
    extends CastDialogFragment
    implements HasViews, OnViewChangedListener
{

    private View rootView;

    /**
     * Per-fragment notifier; only listeners registered while it is the active notifier receive the
     * notification sent from onViewCreated.
     */
    private final OnViewChangedNotifier onViewChangedNotifier = new OnViewChangedNotifier();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Activates this fragment's notifier while dependencies are set up, then restores the
        // previous one.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier);
        initDependencies(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Returns null before onCreateView or after onDestroyView, so onViewChanged leaves fields
        // null instead of failing.
        return (rootView == null)?null:rootView.findViewById(id) ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass version is tried first. On a null result the layout is inflated here
        // without attaching it to the container, because the fragment attaches the returned view
        // itself.
        rootView = super.onCreateView(inflater, container, savedInstanceState);
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.dialog_cast, container, false);
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Nulling each bound view lets the base class's null checks skip UI work when an async
        // response arrives after the view is gone; onViewChanged binds them again for the next
        // view.
        super.onDestroyView();
        rootView = null;
        dialogLayout = null;
        dialogImage = null;
        dialogTitle = null;
        tvinLabel = null;
        trailerLabel = null;
        trailerLayout = null;
        tvinLayout = null;
        boxLayout = null;
        selectedBoxText = null;
        boxLiveLayout = null;
        boxCatchupLayout = null;
        boxLiveText = null;
        changeBoxLabel = null;
        progressBar = null;
    }

    private void initDependencies(Bundle savedInstanceState) {
        dataStore = new AppPreferences(getActivity());
        // Must run while onCreate has swapped in this fragment's notifier; otherwise the listener
        // would be registered on the previous notifier and onViewChanged would never be called.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Arguments are read before super.onCreate, so dialogType, epg and url are available from
        // then on.
        readArguments();
        analyticsTracker = MyApplication_.getInstance();
        boxManager = SessionManager.getInstance(getActivity());
        castService = ContextCastManager.create(getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged on the listener registered in initDependencies, right after the
        // view exists.
        onViewChangedNotifier.notifyViewChanged(this);
    }

    public static CastDialogFragmentBuilder builder() {
        return new CastDialogFragmentBuilder();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        dialogLayout = ((LinearLayout) hasViews.findViewById(R.id.castDialogLayout));
        dialogImage = ((ImageView) hasViews.findViewById(R.id.dialogImage));
        dialogTitle = ((TextView) hasViews.findViewById(R.id.dialogTitle));
        tvinLabel = ((TextView) hasViews.findViewById(R.id.labelTvin));
        trailerLabel = ((TextView) hasViews.findViewById(R.id.labelTrailer));
        trailerLayout = hasViews.findViewById(R.id.castTrailerLayout);
        tvinLayout = hasViews.findViewById(R.id.castToTViNLayout);
        boxLayout = ((RelativeLayout) hasViews.findViewById(R.id.castToBoxLayout));
        selectedBoxText = ((TextView) hasViews.findViewById(R.id.txtSelectedBox));
        boxLiveLayout = ((LinearLayout) hasViews.findViewById(R.id.layoutBoxLive));
        boxCatchupLayout = ((LinearLayout) hasViews.findViewById(R.id.layoutBoxCatchup));
        boxLiveText = ((TextView) hasViews.findViewById(R.id.castBoxLiveText));
        changeBoxLabel = ((TextView) hasViews.findViewById(R.id.labelChangeBox));
        progressBar = ((ProgressBar) hasViews.findViewById(R.id.progressBar));
        View view_closeContent = hasViews.findViewById(R.id.closeContent);
        if (trailerLayout!= null) {
            trailerLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CastDialogFragmentInjected.this.playTrailer();
                }

            }
            );
        }
        if (view_closeContent!= null) {
            view_closeContent.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CastDialogFragmentInjected.this.closeDialog();
                }

            }
            );
        }
        if (tvinLayout!= null) {
            tvinLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CastDialogFragmentInjected.this.castToTvin();
                }

            }
            );
        }
        if (boxLiveLayout!= null) {
            boxLiveLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CastDialogFragmentInjected.this.onBoxLiveClick();
                }

            }
            );
        }
        if (boxCatchupLayout!= null) {
            boxCatchupLayout.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CastDialogFragmentInjected.this.onBoxCatchupClick();
                }

            }
            );
        }
        if (changeBoxLabel!= null) {
            changeBoxLabel.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    CastDialogFragmentInjected.this.onChangeBoxClick();
                }

            }
            );
        }
        // Runs last, so applyDialogType and the methods it reaches find every view field already
        // bound.
        applyDialogType();
    }

    /**
     * Keys missing from the bundle leave the fields at their current values. eventId and channelId
     * are not read here but in applyDialogType.
     */
    private void readArguments() {
        Bundle args = getArguments();
        if (args!= null) {
            if (args.containsKey("dialogType")) {
                dialogType = ((DialogType) args.getSerializable("dialogType"));
            }
            if (args.containsKey("event")) {
                epg = ((EpgDto) args.getSerializable("event"));
            }
            if (args.containsKey("url")) {
                url = args.getString("url");
            }
        }
    }

    public static class CastDialogFragmentBuilder
        extends FragmentBuilder<CastDialogFragmentBuilder, CastDialogFragment>
    {


        public CastDialogFragment build() {
            CastDialogFragment fragment_ = new CastDialogFragmentInjected();
            // `args` is the argument bundle collected by the builder; newInstance later replaces it
            // via setArguments(args).
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
