/*
 * Builds a static, vertically stacked list of agency cards from the shared AgencyApp.agencies list
 * when the view is created; nothing here reloads or refreshes it later. onCreateView first
 * resolves an optional ListFragmentListener from the host activity, then initAgency fills each
 * card from the agency's own fields and from its key/value infos read through getValueByKey. Each
 * card and its phone view carry their list index as a tag, and the click handlers read that index
 * back. A click is passed to the listener when one exists; otherwise it opens a detail activity.
 * After all cards are added, the listener is told which agency comes first.
 */
package it.belleno.agencymaster.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import it.belleno.agencymaster.NewContactDetailActivity;
import it.belleno.agencymaster.R;
import it.belleno.agencymaster.classes.Agency;
import it.belleno.agencymaster.classes.AppColors;
import it.belleno.agencymaster.classes.Info;
import it.belleno.agencymaster.commons.AgencyApp;
import it.belleno.agencymaster.interfaces.FragmentList;
import it.belleno.agencymaster.interfaces.ListFragmentListener;

public class ListAgencyFragment extends Fragment implements FragmentList {

    private Activity act;
    private ListFragmentListener<Agency> mListener = null;

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate (R.layout.fragment_list_agency, container, false);

        // The activity is cached before initAgency runs because the click handlers and the image
        // loader use it later.
        act = getActivity ();

        // The listener is optional: when the host does not implement ListFragmentListener,
        // mListener stays null and clicks open NewContactDetailActivity instead.
        if (act instanceof ListFragmentListener) {
            //noinspection unchecked
            mListener = (ListFragmentListener<Agency>) act;
        }

        initAgency (v, inflater);

        return v;
    }

    private void initAgency (View view, LayoutInflater inflater) {

        // Cards are added straight into this LinearLayout in list order, so every card is inflated
        // at once and no views are recycled.
        LinearLayout llAgency = (LinearLayout) view.findViewById (R.id.llAgency);

        int index = 0;

        // index follows the loop's position in AgencyApp.agencies, so the tags set below let the
        // click handlers find the same agency again by position.
        for (final Agency agency : AgencyApp.agencies) {

            // The card is inflated with no parent and is attached later by addView at the end of
            // the loop.
            View cardNavigation = inflater.inflate (R.layout.card_agency, null);

            TextView textViewTitleAgency = (TextView) cardNavigation.findViewById (R.id.tvTitle);
            textViewTitleAgency.setText (agency.getName ());
            ((TextView) cardNavigation.findViewById (R.id.tvTitle)).setTextColor (AppColors.getInstance ().getTitle_text_color ());

            ((TextView) cardNavigation.findViewById (R.id.tvTitle)).setTextColor (AppColors.getInstance ().getTitle_text_color ());

            ((TextView) cardNavigation.findViewById (R.id.tvSubTitle)).setText (agency.getAddress ());
            ((TextView) cardNavigation.findViewById (R.id.tvSubTitle)).setTextColor (AppColors.getInstance ().getSub_title_text_color ());

            TextView tvPhone = (TextView) cardNavigation.findViewById (R.id.tvPhone);
            tvPhone.setTextColor (AppColors.getInstance ().getSub_title_text_color ());

            // When the agency has no info with this key, phone is the empty string and the label
            // reads just "Tel. ".
            String phone = getValueByKey (agency, "telefono");

            tvPhone.setText ("Tel. " + phone);
            tvPhone.setTag(index);

            tvPhone.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {
                    // The agency is fetched again by the index stored in the view's tag rather
                    // than through the captured loop variable, so it is whatever sits at that
                    // position in AgencyApp.agencies at click time.
                    Agency clickAgency = AgencyApp.agencies.get (Integer.parseInt (v.getTag ().toString ()));

                    String phone = getValueByKey (clickAgency, "telefono");

                    // ACTION_CALL dials straight away instead of opening the dialer, which needs
                    // the CALL_PHONE permission: without it the user is asked, and taps again.
                    if (ActivityCompat.checkSelfPermission(act, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                        // Request code 99 is the code Android passes back to the permission result
                        // callback for this request.
                        requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 99);
                        return;
                    }
                    // The tel: URI is built from the stored phone text as it is; an empty phone
                    // gives a bare "tel:".
                    Intent i = new Intent (Intent.ACTION_CALL, Uri.parse ("tel:"+phone));
                    startActivity (i);

                }
            });


            final ImageView imgLogo = (ImageView) cardNavigation.findViewById (R.id.imgPreview);
            final ProgressBar progressBar = (ProgressBar) cardNavigation.findViewById (R.id.progressBar);
            progressBar.getIndeterminateDrawable ().setColorFilter (AppColors.getInstance ().getColor_progress_bar (), PorterDuff.Mode.MULTIPLY);

            // The key is matched without regard to case, so an info stored as "logo" or "LOGO" is
            // also found.
            String logo = getValueByKey (agency, "Logo");

            if (logo.length () > 0) {

                // The progress bar is shown only while Glide loads a remote logo, and both
                // outcomes below hide it again.
                progressBar.setVisibility (View.VISIBLE);

                Glide.with (act).load (logo)
                        .asBitmap ().fitCenter ()
                        .placeholder (R.drawable.image_preview)
                        .into (new BitmapImageViewTarget (imgLogo) {
                            // Glide hands over the decoded bitmap here. It is wrapped in a
                            // RoundedBitmapDrawable with circular set to false, so the square
                            // image is shown as is.
                            @Override
                            protected void setResource (Bitmap bitmap) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create (act.getResources (), bitmap);
                                circularBitmapDrawable.setCircular (false);
                                imgLogo.setImageDrawable (circularBitmapDrawable);
                                progressBar.setVisibility (View.GONE);
                            }

                            // The parent call keeps Glide's normal failure handling, so any
                            // errorDrawable is still applied; this override only adds hiding the
                            // spinner.
                            @Override
                            public void onLoadFailed (Exception e, Drawable errorDrawable) {
                                super.onLoadFailed (e, errorDrawable);
                                progressBar.setVisibility (View.GONE);
                            }
                        });
            } else {
                // With no logo URL the placeholder image is shown straight away and nothing is
                // loaded.
                imgLogo.setImageResource (R.drawable.image_preview);
                imgLogo.setScaleType (ImageView.ScaleType.FIT_CENTER);
                progressBar.setVisibility (View.GONE);
            }


            cardNavigation.setTag (index);

            cardNavigation.setOnClickListener (new View.OnClickListener () {
                @Override
                public void onClick (View v) {

                    if (mListener != null) {
                        // The tag was stored as an Integer, so a direct cast is enough here.
                        mListener.onItemClickListener ((int) v.getTag (), agency, Agency.class);
                    } else {
                        Intent detailCompanyIntent = new Intent (act, NewContactDetailActivity.class);
                        // The detail activity gets only the list position under "idAgency", not an
                        // agency id, so it has to read the same AgencyApp.agencies list to find
                        // the agency.
                        detailCompanyIntent.putExtra ("idAgency", Integer.parseInt (v.getTag ().toString ()));
                        startActivity (detailCompanyIntent);

                        AgencyApp.transitionInFromRight (act);
                    }

                }
            });

            llAgency.addView (cardNavigation);

            index++;
        }

        // The size check avoids get(0) on an empty list; the listener gets the first agency only
        // after every card has been built.
        if (mListener != null  && AgencyApp.agencies.size() > 0) {
            mListener.onListLoaded(AgencyApp.agencies.get(0), Agency.class);
        }

    }

    /**
     * Does a linear, case-insensitive search of the agency's infos and returns the value of the
     * first matching key, or "" when none matches. For example, key "Logo" matches an info keyed
     * "logo".
     */
    private String getValueByKey(Agency agency, String key) {

        String value = "";

        for (Info i : agency.getInfos()) {
            if (i.getKey ().toLowerCase ().equals (key.toLowerCase ())) {
                value = i.getValue ();
                break;
            }
        }

        return  value;
    }
}
