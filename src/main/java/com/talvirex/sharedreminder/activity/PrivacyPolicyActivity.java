/*
 * Inflates activity_privacy_policy, sets the title bar text and wires imgBtnBack to finish, which
 * returns to whichever screen started this one.
 */
package com.talvirex.sharedreminder.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvirex.sharedreminder.R;

/**
 * Shows the privacy policy; the back button closes it.
 */
public class PrivacyPolicyActivity extends Activity {

    ImageButton imgBtnBack;
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        // The layout must contain imgBtnBack and tvTitle. Otherwise findViewById returns null and
        // the calls that follow throw.
        imgBtnBack = (ImageButton) findViewById(R.id.imgBtnBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("Privacy Policy");
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
