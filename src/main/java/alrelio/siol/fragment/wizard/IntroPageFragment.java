/*
 * One page of the intro wizard. The layout id arrives through the arguments set by newInstance and
 * is inflated as it is. Whichever of the skip, next and start buttons the layout contains is wired
 * to IntroActivity: skip and start end the intro, and next moves to the following slide. The
 * progress bar and top divider are hidden if present.
 */
package alrelio.siol.fragment.wizard;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import alrelio.siol.R;
import alrelio.siol.activity.IntroActivity;

public class IntroPageFragment extends Fragment {

	/**
	 * Stays 0 if no layoutResId argument was supplied.
	 */
	private int pageLayoutId;
	
	public static IntroPageFragment newInstance(int pageId) {
		IntroPageFragment fragment = new IntroPageFragment();
		Bundle args = new Bundle();
		// Kept in the arguments so the id survives when the framework recreates the fragment.
		args.putInt("layoutResId", pageId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null && getArguments().containsKey("layoutResId")) {
			pageLayoutId = getArguments().getInt("layoutResId");
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(pageLayoutId, container, false);

		//Skip button
		Button skipButton = (Button) view.findViewById(R.id.btnSkip);
		// Each button is optional per page; a layout without it simply skips that wiring.
		if (skipButton != null) {
			skipButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finishWizard();
				}
			});
		}

		//Next button
		Button nextButton = (Button) view.findViewById(R.id.btnNext);
		if (nextButton != null) {
			nextButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					goToNextPage();
				}
			});
		}

		//Start button
		Button startButton = (Button) view.findViewById(R.id.btnStart);
		if (startButton != null) {
			startButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					finishWizard();
				}
			});
		}
		
		ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressBar);
		View topDivider = view.findViewById(R.id.topDivider);
		
		// Hidden on every page that contains these views.
		if (progress != null) progress.setVisibility(View.GONE);
		if (topDivider != null) topDivider.setVisibility(View.GONE);

		return view;
	}

	/**
	 * The host must be an IntroActivity, or this cast throws.
	 */
	private void goToNextPage() {
		((IntroActivity)getActivity()).showNextSlide();
	}

	private void finishWizard() {
		((IntroActivity)getActivity()).finishIntro();
	}

}
