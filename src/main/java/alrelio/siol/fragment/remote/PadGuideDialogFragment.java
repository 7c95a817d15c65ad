/*
 * Shows a one-page guide as a dialog; its OK button dismisses it.
 */
package alrelio.siol.fragment.remote;

import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import alrelio.siol.R;

public class PadGuideDialogFragment extends AppCompatDialogFragment {

    private Button okButton;

    public static PadGuideDialogFragment create() {
        PadGuideDialogFragment dialog = new PadGuideDialogFragment();
        return dialog;
    }

    /**
     * The style returned here is applied when the dialog is built.
     */
    @Override
    public int getTheme() {
        return R.style.DialogFragmentTheme;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_fragment_pad_guide1, container, false);


        // The layout must contain okbutton, or setting the listener throws.
        okButton = (Button) view.findViewById(R.id.okbutton);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
