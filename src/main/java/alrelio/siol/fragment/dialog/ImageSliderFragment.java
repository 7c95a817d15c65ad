/*
 * Shows a full-screen, swipeable pager of images taken from the shared EpgCache, starting at the
 * page given by the "position" argument. A label shows the current page number against the total.
 * onCreateView reads the image list and the start index, attaches an inner PagerAdapter that
 * inflates one preview item per page and loads its URL with Glide, then jumps to the start page. A
 * page-change listener keeps the label in step as the user swipes. The adapter reads the same
 * images field, so the list is loaded before the adapter is attached.
 */
package alrelio.siol.fragment.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

import alrelio.siol.R;
import alrelio.siol.data.EpgCache;
import alrelio.siol.dto.ImageDto;

public class ImageSliderFragment extends DialogFragment {
    private ViewPager viewPager;
    private ImagePagerAdapter adapter;
    private TextView countLabel;

    /**
     * Shared with the inner adapter and the counter label; refreshed from the cache on every
     * onCreateView.
     */
    private ArrayList<ImageDto> images;

    private String tag = ImageSliderFragment.class.getSimpleName();

    private int currentPosition = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                  Bundle savedInstanceState) {

        View rootView =
                inflater.inflate(R.layout.fragment_image_slider, container, false);

        viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        countLabel = (TextView) rootView.findViewById(R.id.lbl_count);

        images = EpgCache.getInstance().getImages();
        // Bundle.getInt returns 0 when the "position" key is absent, so the pager then starts at
        // the first image.
        currentPosition = getArguments().getInt("position");

        adapter = new ImagePagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(pageChangeListener);

        // The label is set here directly instead of waiting for the page listener to report the
        // first page.
        setCurrentPage(currentPosition);

        return rootView;
    }

    private void setCurrentPage(int position) {
        viewPager.setCurrentItem(position, false);
        // Uses the field, not the parameter; on the call from onCreateView both hold the same
        // start index.
        updateCounter(currentPosition);
    }

    /**
     * Only page selection matters; scroll callbacks are left empty.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            updateCounter(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {}

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixels) {}
    };

    /*
     * update counter label
     */

    private void updateCounter(int position) {
        // Pages are numbered from one, so position 0 of 5 images reads "1 od 5".
        countLabel.setText((position + 1) + " od " + images.size());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen black theme with no title bar, set in onCreate so it is in place before the
        // dialog is built.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    public static ImageSliderFragment create() {
        return new ImageSliderFragment();
    }

    public class ImagePagerAdapter extends PagerAdapter {
        private LayoutInflater layoutInflater;

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) getActivity().getSystemService(
                    Activity.LAYOUT_INFLATER_SERVICE);

            View view = layoutInflater.inflate(R.layout.item_image_fullscreen_preview, container,
                    false);

            ImageView imageViewPreview = (ImageView) view.findViewById(R.id.image_preview);

            // The pager asks only for positions from 0 to getCount() - 1, which keeps this index
            // within the list.
            ImageDto image = images.get(position);

            // A half-size thumbnail loads first and cross-fades into the full image;
            // DiskCacheStrategy.ALL keeps both the source and the resized result on disk.
            Glide.with(getActivity()).load(image.getUrl()).thumbnail(0.5F).crossFade().diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(imageViewPreview);

            // The adapter must add the page to the container itself, and the same view is returned
            // as the page key that isViewFromObject compares.
            container.addView(view);

            return view;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((View) object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The key object is the page view from instantiateItem, so removing it detaches
            // exactly that page.
            container.removeView((View) object);
        }

    }
}
