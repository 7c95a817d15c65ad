/*
 * Shows an editorial EPG item: a backdrop image, title, optional original title, and either a
 * plain description or HTML split into text sections interleaved with further images. newInstance
 * packs the item, an index and a layout flag into the arguments of a FullDetailsFragment, which
 * binds the views and then calls loadContent. loadContent reads the item back, bindData fills the
 * views and ends with the superclass updateViews, and adjustPadding leaves room at the bottom when
 * the floating action button preference is on.
 */
package alrelio.siol.fragment.details;

import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arlib.floatingsearchview.util.Util;
import com.bumptech.glide.Glide;
import com.cesards.cropimageview.CropImageView;

import alrelio.siol.AnalyticsTracker;
import alrelio.siol.MyApplication_;
import alrelio.siol.R;
import alrelio.siol.activity.ContentActionListener;
import alrelio.siol.bus.DetailsItemChangedMsg;
import alrelio.siol.dto.EpgDataDto;
import alrelio.siol.dto.EpgDto;
import alrelio.siol.dto.ImagesArrayDto;

public class EdiDetailsFragment extends BaseDetailsFragment
{
    private final static String TAG = EdiDetailsFragment.class.getSimpleName();


    RelativeLayout bannerLayout;

    LinearLayout contentLayout;


    public static EdiDetailsFragment newInstance(EpgDto epg, int index, boolean forcePhoneLayout)
    {
        // The builder yields a FullDetailsFragment, whose view binding fills the view fields used
        // below; the argument keys here must match those read in onCreateView and loadContent.
        EdiDetailsFragment fragment = FullDetailsFragment.builder().build();
        Bundle args = new Bundle();
        args.putSerializable("ARG_DATA", epg);
        args.putInt("ARG_INDEX", index);
        args.putBoolean("ARG_FORCE_PHONE_LAYOUT", forcePhoneLayout);
        fragment.setArguments(args);
        return fragment;
    }

    public void onEvent(DetailsItemChangedMsg msg)
    {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {


        final Bundle args = getArguments();
        // Absent arguments or an absent key both give false, since getBoolean returns false for a
        // missing key, so fragment_details_edi is the default layout.
        forcePhoneLayout = false;
        if (args != null)
        {
            forcePhoneLayout = args.getBoolean("ARG_FORCE_PHONE_LAYOUT");
        }



        // The editorial event is tracked on each view creation, and skipped when no application
        // instance is available.
        analytics = MyApplication_.getInstance();
        if (analytics != null)
        {
            analytics.trackEvent(R.string.gaevent_editorial);
        }

        return forcePhoneLayout ?
                inflater.inflate(R.layout.edi_details_layout_phone, container, false)
                : inflater.inflate(R.layout.fragment_details_edi, container, false);

    }


    @Override
    void loadContent()
    {
        Bundle args = getArguments();
        // Relies on the arguments set by newInstance; without them getArguments returns null and
        // this line throws.
        currentEpg = (EpgDto) args.getSerializable("ARG_DATA");

        bindData(currentEpg);
        adjustPadding();
    }

    public void bindData(EpgDto epg)
    {
        EpgDataDto epgData = epg.getData();
        ImagesArrayDto imagesArrayDto = epgData.getImages();

        // Without a backdrop URL the placeholder drawable is shown with a different crop type, so
        // no image from an earlier item remains.
        String url = imagesArrayDto.getImage("image_editorial_backdrop");
        if (url != null)
        {
            typeImage.setCropType(6);
            Glide
                    .with(this)
                    .load(url)
                    .into(typeImage);
        }
        else
        {
            typeImage.setCropType(8);
            typeImage.setImageResource(R.drawable.empty_image_vector);
        }

        // Play is visible only when there is at least one trailer; a null trailer list counts as
        // none.
        if (epg.getData().getTrailers() != null && epg.getData().getTrailers().size() > 0)
        {
            playButton.setVisibility(View.VISIBLE);
        }
        else
        {
            playButton.setVisibility(View.GONE);
        }


        titleText.setText(epgData.getTitle());
        if (TextUtils.isEmpty(epgData.getOriginalTitle()))
        {
            originalTitleText.setVisibility(View.GONE);
        }
        else
        {
            originalTitleText.setVisibility(View.VISIBLE);
            originalTitleText.setText(epgData.getOriginalTitle());
        }
        // Non-empty HTML text takes precedence over the plain description. Exactly one of
        // contentLayout and descriptionText ends up visible.
        if (TextUtils.isEmpty(epg.getHtmlText()))
        {
            showPlainDescription(epgData);
        }
        else
        {
            showHtmlDescription(epg.getHtmlText(), epgData);
        }

        super.updateViews();
    }

    private void showPlainDescription(final EpgDataDto epgData)
    {
        contentLayout.setVisibility(View.GONE);
        descriptionText.setVisibility(View.VISIBLE);
        descriptionText.setText(epgData.getDescription());
    }

    private void showHtmlDescription(final String htmlText, final EpgDataDto epgData)
    {
        contentLayout.setVisibility(View.VISIBLE);
        descriptionText.setVisibility(View.GONE);
        addHtmlSections(htmlText, epgData.getImages());
    }

    private void addHtmlSections(final String htmlText, final ImagesArrayDto imagesArrayDto)
    {
        // Sections are split on a blank line with LF or CRLF endings; for example
        // "<p>A</p>\n\n<p>B</p>" gives two sections that become A and B after the tag removal
        // below.
        final String[] htmlSections = htmlText.split("\\r?\\n\\r?\\n");

        // Starting at 1 means the image at index 0 is never placed between sections; with three
        // images and four sections, images 1 and 2 follow the first two sections and the last two
        // sections get none.
        int imgIndex = 1;

        final LayoutInflater inflater = getActivity().getLayoutInflater();
        for (String sectionHtml : htmlSections)
        {
            // Paragraph tags are removed so each section renders without the blank lines
            // Html.fromHtml adds around paragraphs.
            sectionHtml = sectionHtml.replace("<p>", "");
            sectionHtml = sectionHtml.replace("</p>", "");
            final View section = inflater.inflate(R.layout.include_details_edi_text, null);
            final TextView textView = (TextView) section.findViewById(R.id.txt);
            // FROM_HTML_MODE_LEGACY exists only from API 24; older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            {
                textView.setText(Html.fromHtml(sectionHtml, Html.FROM_HTML_MODE_LEGACY));
            }
            else
            {
                textView.setText(Html.fromHtml(sectionHtml));
            }
            textView.setClickable(true);
            // LinkMovementMethod makes anchors in the HTML tappable; setClickable alone would not
            // open them.
            textView.setMovementMethod(LinkMovementMethod.getInstance());

            contentLayout.addView(section);

            // each text section is followed by the next image, skipping the first one
            if (imgIndex < imagesArrayDto.size())
            {
                final View sectionImg = inflater.inflate(R.layout.include_details_edi_image, null);
                final ImageView img = (ImageView) sectionImg.findViewById(R.id.img);

                Glide
                        .with(this)
                        .load(imagesArrayDto.get(imgIndex).getUrl())
                        .into(img);
                contentLayout.addView(sectionImg);
                imgIndex++;
            }
        }
    }

    void sendDataToActivity()
    {
        ((ContentActionListener) getActivity()).showCastDialog(currentEpg);
    }

    //region Layout utility
    private void adjustPadding()
    {
        // Adds 90 dp of bottom padding only when mainLayout was bound and the preference, which
        // defaults to true when unset, asks for the floating action button.
        if (mainLayout != null && prefs.showFloatingActionButton().getOr(true))
        {
            mainLayout.setPadding(0, 0, 0, Util.dpToPx(90));
        }
    }


    //endregion
}
