/*
 * Shows the About screen inside MainActivity. onCreateView inflates the layout, and prepareUI
 * wires the header, the two email links, the privacy-policy link, the share button and a banner
 * ad. The back button goes through MainActivity.popFragmentFromStack, the email links build
 * ACTION_SEND intents through sendEmail, and the right header button shares the app's store link.
 * The AdView set up in prepareUI follows the fragment lifecycle through onPause, onResume and
 * onDestroy.
 */
package com.talvirex.sharedreminder.fragment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.activity.PrivacyPolicyActivity;
import com.talvirex.sharedreminder.ads.ToastAdListener;
import com.talvirex.sharedreminder.widget.ViewPressEffectHelper;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AboutUsFragment extends Fragment {

    /**
     * Set from getActivity() in onCreateView; the cast means the fragment must be hosted by
     * MainActivity, or a ClassCastException is thrown.
     */
    MainActivity fragmentActivityContext;
    ImageButton imgBtnBack;
    ImageButton imgBtnTitleIcon;
    ImageButton imgBtnRight;
    TextView tvTitle;

    /**
     * The website and email label views are only given typefaces in setFonts; no click listener is
     * attached to the website text.
     */
    TextView txtViewWebSite;
    TextView txtViewWebSiteURL;
    TextView txtViewEmail;
    TextView txtViewEmailURL;
    TextView txtViewPrivacyPolicy;
    TextView txtViewSpecialThanks;

    /**
     * Created in prepareUI; onPause and onResume call it without a null check, so they depend on
     * onCreateView having run.
     */
    private AdView mAdView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about_us, container, false);

        fragmentActivityContext = (MainActivity) getActivity();

        // fragmentActivityContext must be set before this call, since the back listener and the ad
        // listener both use it.
        prepareUI(rootView);

        return rootView;
    }

    public void prepareUI(View rootView) {

        imgBtnBack 			= (ImageButton) rootView.findViewById(R.id.imgBtnBack);
        imgBtnTitleIcon 	= (ImageButton) rootView.findViewById(R.id.imgBtnTitleIcon);
        imgBtnRight 		= (ImageButton) rootView.findViewById(R.id.imgBtnRight);
        tvTitle 			= (TextView) rootView.findViewById(R.id.tvTitle);

        // The title icon is hidden and the right button gets the share image, matching the
        // shareApp listener set on it below.
        imgBtnTitleIcon.setVisibility(View.GONE);
        imgBtnRight.setImageResource(R.drawable.share);
        tvTitle.setText(getResources().getString(R.string.about_us));

        txtViewWebSiteURL     	= (TextView) rootView.findViewById(R.id.txtViewWebSiteURL);
        txtViewEmailURL 		= (TextView) rootView.findViewById(R.id.txtViewEmailURL);
        txtViewPrivacyPolicy     = (TextView) rootView.findViewById(R.id.txtViewPrivacyPolicy);
        txtViewWebSite     		= (TextView) rootView.findViewById(R.id.txtViewWebSite);
        txtViewEmail 	= (TextView) rootView.findViewById(R.id.txtViewEmail);
        txtViewSpecialThanks = (TextView) rootView.findViewById(R.id.txtViewSpecialThanks);
        txtViewPrivacyPolicy.setText(getResources().getString(R.string.privacy_policy));

        // Only the two header buttons get the press effect; the text links do not.
        ViewPressEffectHelper.attach(imgBtnBack);
        ViewPressEffectHelper.attach(imgBtnRight);

        imgBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                fragmentActivityContext.popFragmentFromStack();
            }
        });

        txtViewEmailURL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Recipient(s)
                String[] emailTo	   = new String[] { getResources().getString(R.string.email_url) };
                // Empty strings leave the subject and body blank in the chosen mail app and give
                // the chooser no title.
                String emailBody	   = "";
                String emailSubject	   = "";
                String chooserTitle = "";
                sendEmail(emailTo, chooserTitle, emailSubject, emailBody);
            }
        });

        txtViewSpecialThanks.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Same flow as the email link above, but addressed to the special-thanks address
                // resource.
                String[] emailTo	= new String[] { getResources().getString(R.string.ronak_email) };

                String emailBody	   = "";
                String emailSubject	   = "";
                String chooserTitle = "";
                sendEmail(emailTo, chooserTitle, emailSubject, emailBody);
            }
        });

        txtViewPrivacyPolicy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                callPrivacyPolicy();
            }
        });

        imgBtnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                shareApp();
            }
        });

        mAdView = (AdView) rootView.findViewById(R.id.adView);
        // ToastAdListener receives the host activity; the request built next sets no extra
        // options.
        mAdView.setAdListener( new ToastAdListener(fragmentActivityContext) );
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

    }

    @Override
    public void onPause() {
        // Pausing and resuming the AdView with the fragment stops its extra processing while the
        // screen is not in front.
        mAdView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mAdView.resume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreateView assigned mAdView.
        if(mAdView != null){
            mAdView.destroy();
        }

        super.onDestroy();
    }

    /**
     * The title and the four label views take typefaces from MainActivity.getTypeface, the title
     * with one value and the labels with another; the labels are also set to bold.
     */
    public void setFonts() {

        tvTitle.setTypeface(fragmentActivityContext.getTypeface(3, fragmentActivityContext.getApplicationContext()));
        txtViewWebSiteURL.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()), Typeface.BOLD);
        txtViewEmailURL.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()), Typeface.BOLD);
        txtViewWebSite.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()), Typeface.BOLD);
        txtViewEmail.setTypeface(fragmentActivityContext.getTypeface(4, fragmentActivityContext.getApplicationContext()), Typeface.BOLD);
    }

    // Show Privacy Policy Activity
    public void callPrivacyPolicy() {

        // Builds the intent with the application context but starts it from the fragment, so it is
        // launched through the host activity.
        Intent startPrivacyPolicyActivity = new Intent(fragmentActivityContext.getApplicationContext(), PrivacyPolicyActivity.class);
        startActivity(startPrivacyPolicyActivity);
    }

    // Send email to the given recipients
    public void sendEmail(String[] email, String title, String subject, String emailBody) {

        // createChooser makes the user pick a mail app each time instead of using a saved default;
        // EXTRA_EMAIL takes an array of recipients.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("plain/text");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email); // to
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject); // subject
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailBody); // body

        startActivity(Intent.createChooser(emailIntent, title));
    }

    // share App
    public void shareApp() {

        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // CLEAR_WHEN_TASK_RESET removes the chosen share activity from this app's task when the
        // task is later reset from the launcher.
        sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        String shareSubject = "The Cue";
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSubject);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.talvirex.sharedreminder");
        startActivity(Intent.createChooser(sharingIntent, "Share app to..."));

    }

}
