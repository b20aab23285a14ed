/*
 * Lets the user type a place name and hands the search to AddressesDialog, with this fragment as
 * the AddressesDialogInterface callback. When the dialog calls setAddress, the address and its
 * coordinates are written to static fields of AppVariables and the fragment pops itself off
 * MainActivity's back stack. The previous screen therefore reads the choice from AppVariables
 * rather than from a return value. Going back without a choice pops the stack and leaves
 * AppVariables unchanged.
 */
package com.talvirex.sharedreminder.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.adapter.AddressesDialog;
import com.talvirex.sharedreminder.interfaces.AddressesDialogInterface;
import com.talvirex.sharedreminder.model.AppVariables;

/**
 * Picks the reminder's place: the typed place is searched in AddressesDialog, and the chosen
 * address and its coordinates go to AppVariables for CreateAlertFragment, which this screen
 * returns to.
 */
public class MapViewFragment extends Fragment implements AddressesDialogInterface {

    MainActivity fragmentActivityContext;
    ImageButton imgBtnBack;
    TextView tvTitle;
    EditText edtSearchPlace;
    Button btnSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_view, container, false);
        // This cast assumes the host is MainActivity; any other host throws ClassCastException
        // here. The field is needed for popFragmentFromStack and for the toast context.
        fragmentActivityContext = (MainActivity) getActivity();
        prepareUI(rootView);
        return rootView;
    }

    public void prepareUI(View rootView) {
        imgBtnBack = (ImageButton) rootView.findViewById(R.id.imgBtnBack);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        edtSearchPlace = (EditText) rootView.findViewById(R.id.edtSearchPlace);
        btnSearch = (Button) rootView.findViewById(R.id.btnSearch);
        tvTitle.setText("Reminder Location");

        imgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentActivityContext.popFragmentFromStack();
            }
        });

        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String place = edtSearchPlace.getText().toString().trim();
                // The input is trimmed first, so text made only of spaces counts as empty and
                // shows the toast instead of searching.
                if (place.equals("")) {
                    Toast.makeText(fragmentActivityContext, "Enter a place to search", Toast.LENGTH_SHORT).show();
                } else {
                    // No reference to the dialog is kept. The chosen place comes back only through
                    // setAddress on this fragment.
                    new AddressesDialog(fragmentActivityContext, true, place, MapViewFragment.this);
                }
            }
        });
    }

    @Override
    public void setAddress(LatLng latLng, String address) {
        // All three values are written before the pop, so the screen beneath finds them set when
        // it shows again. Any earlier choice is overwritten.
        AppVariables.selected_address = address;
        AppVariables.selected_reminder_latitude = latLng.latitude;
        AppVariables.selected_reminder_longitude = latLng.longitude;
        fragmentActivityContext.popFragmentFromStack();
    }
}
