/*
 * Shows the user guide layout under a "User Guide" title bar whose back button returns to the
 * previous screen. onCreateView inflates the layout, keeps the host activity as a MainActivity and
 * wires the back button to that activity's popFragmentFromStack.
 */
package com.talvirex.sharedreminder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.MainActivity;

/**
 * A short text on how to use the app's screens.
 */
public class UserGuideFragment extends Fragment {

    MainActivity fragmentActivityContext;
    ImageButton imgBtnBack;
    TextView tvTitle;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_user_guide, container, false);
        // The cast throws ClassCastException if the fragment is hosted by any activity other than
        // MainActivity, and the back button's listener depends on this reference.
        fragmentActivityContext = (MainActivity) getActivity();
        imgBtnBack = (ImageButton) rootView.findViewById(R.id.imgBtnBack);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvTitle.setText("User Guide");
        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentActivityContext.popFragmentFromStack();
            }
        });
        return rootView;
    }
}
