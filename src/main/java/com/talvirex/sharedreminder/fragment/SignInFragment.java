/*
 * Runs the phone-number sign-in screen. The user picks a country from a spinner filled from a
 * bundled JSON asset, types a phone number and enters a four-digit code by tapping six coloured
 * buttons, each worth one digit from 1 to 6. The shared tap counter and the PasswordDigits holder
 * tie the button listener, highlightPasswordIcons and resetAll together. Sign-in goes from
 * loginUser's checks to loginUsingRest's POST; on success it sends the stored FCM token, saves the
 * phone number, opens MainActivity and finishes the current activity. The forgot-password link
 * checks the number's length and then offers to open the reset web page.
 */
package com.talvirex.sharedreminder.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.adapter.CountryListAdapter;
import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.constants.Fonts;
import com.talvirex.sharedreminder.data.CountryCodeDetail;
import com.talvirex.sharedreminder.data.PasswordDigits;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.model.ServerResult;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.util.Utils;
import com.talvirex.sharedreminder.webservice.JsonParser;
import com.talvirex.sharedreminder.widget.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInFragment extends Fragment {
    EditText edt_country;
    private Spinner spn_country;
    PasswordDigits passwordDigits;


    /**
     * Six colour buttons for entering digits and four circles showing how many digits have been
     * entered.
     */
    ImageButton imgBtnPassword1, imgBtnPassword2, imgBtnPassword3, imgBtnPassword4, imgBtnPassword5, imgBtnPassword6;
    private ImageButton btn_signIn;
    ImageView imgViewPasswordCircle1, imgViewPasswordCircle2, imgViewPasswordCircle3, imgViewPasswordCircle4;
    private ImageView imgBtnClearPassword;
    /**
     * Static, so one value is shared by every instance of this fragment in the process. It counts
     * taps since the last reset: 1 to 4 select a circle and digit slot, and 5 makes
     * highlightPasswordIcons reset everything.
     */
    private static int counter = 0;
    private EditText edt_country_code, edt_phone;
    private TextView txt_forgot_pass;

    /**
     * Fallback country name, shown and saved when neither a saved preference nor the device
     * country gives a match. The first selection callback overwrites it with the saved name if one
     * exists.
     */
    String countryName = "US";
    /**
     * Starts empty so that getAllCountry parses the asset only when no list is loaded yet. The
     * parser's result then replaces it.
     */
    private ArrayList<CountryCodeDetail> arrayCountryList = new ArrayList<>();
    private CountryListAdapter countrylistAdapter;
    /**
     * Makes the default-country logic in onItemSelected run only on the first selection callback.
     * Later selections just copy the chosen entry into the fields.
     */
    private boolean isSpinnerDefaultSet = false;

    /**
     * Country abbreviation for the device, matched case-insensitively against each entry's abbr in
     * getCountryDetailByAbbr.
     */
    private String userCName;
    /**
     * Phone prefix that includes the plus sign, for example "+1".
     */
    private String countryCode;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_sign_in, container, false);

        initView(view);


        return view;

    }

    private void initView(View view) {

        passwordDigits = new PasswordDigits();
        // Reset here because the static counter can still hold a value left by an earlier instance
        // of this fragment.
        counter = 0;
        userCName = Utils.getUserCountry(getContext());

        edt_phone = (EditText) view.findViewById(R.id.edt_phone);
        edt_country_code = (EditText) view.findViewById(R.id.edt_phone_country_code);
        txt_forgot_pass = (TextView) view.findViewById(R.id.txt_forgot_pass);
        spn_country = (Spinner) view.findViewById(R.id.spn_country);
        edt_country = (EditText) view.findViewById(R.id.edt_country);


        imgBtnPassword1 = (ImageButton) view.findViewById(R.id.iv_yellow);
        imgBtnPassword2 = (ImageButton) view.findViewById(R.id.iv_blue);
        imgBtnPassword3 = (ImageButton) view.findViewById(R.id.iv_red);
        imgBtnPassword4 = (ImageButton) view.findViewById(R.id.iv_pink);
        imgBtnPassword5 = (ImageButton) view.findViewById(R.id.iv_green);
        imgBtnPassword6 = (ImageButton) view.findViewById(R.id.iv_purple);
        btn_signIn = (ImageButton) view.findViewById(R.id.btn_signin);
        imgViewPasswordCircle1 = (ImageView) view.findViewById(R.id.iv_pwd0);
        imgViewPasswordCircle2 = (ImageView) view.findViewById(R.id.iv_pwd1);
        imgViewPasswordCircle3 = (ImageView) view.findViewById(R.id.iv_pwd2);
        imgViewPasswordCircle4 = (ImageView) view.findViewById(R.id.iv_pwd3);
        imgBtnClearPassword = (ImageView) view.findViewById(R.id.pass_close);


        // Hidden until a digit is entered. highlightPasswordIcons shows it and resetAll hides it
        // again.
        imgBtnClearPassword.setVisibility(View.INVISIBLE);
        // All six buttons share one listener, which tells them apart by view id.
        imgBtnPassword1.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword2.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword3.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword4.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword5.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword6.setOnClickListener(OnClickListenerPassword);

        btn_signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginUser();
            }
        });

        imgBtnClearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetAll();

            }
        });


        // Must run before the selection listener is set, because onItemSelected reads
        // countrylistAdapter and would fail if the adapter were unset.
        getAllCountry();

        // Default country: saved preference, then device country, then US
        final String cCode = AppSharedPreference.getStringSharedPreference(AppSharedPreference.COUNTRY_CODE);
        // Read once when the view is built and kept final so the anonymous listener below can use
        // them. A later change to the preference is not seen by this listener.
        final String cName = AppSharedPreference.getStringSharedPreference(AppSharedPreference.COUNTRY);
        // Touching the country field hides the keyboard and opens the spinner's dropdown.
        // Returning false lets the EditText still handle the touch as usual.
        edt_country.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                Utility.hideKeyboard(getActivity());
                spn_country.performClick();
                return false;
            }
        });

        spn_country.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Each selection copies the entry's name and its code with a plus sign, so
                // phonecode 44 becomes "+44".
                CountryCodeDetail codeDetail = countrylistAdapter.getItem(position);
                edt_country.setText(codeDetail.getEntity());
                edt_country_code.setText("+" + codeDetail.getPhonecode());

                if (!isSpinnerDefaultSet) {
                    // Uses the saved pair when both values are non-null and at least one is
                    // non-empty. The saved code is shown as stored, and the branches below always
                    // store it with the plus sign.
                    if (cCode != null && cName != null && (!cCode.equals("") || !cName.equals(""))) {
                        countryCode = cCode;
                        edt_country_code.setText(countryCode);
                        countryName = cName;
                        edt_country.setText(countryName);

                    } else {
                        // Looks the device country up in the loaded list. The lookup runs twice,
                        // once as the check and once to fetch the entry.
                        if (userCName != null && !userCName.equals("") && getCountryDetailByAbbr(userCName) != null) {
                            CountryCodeDetail countryCodeDetail = getCountryDetailByAbbr(userCName);

                            countryCode = "+" + countryCodeDetail.getPhonecode();
                            edt_country_code.setText(countryCode);
                            edt_country.setText(countryCodeDetail.getEntity());

                            // Saving the pair means the first branch is taken on the next sign-in
                            // screen.
                            AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY_CODE, countryCode);
                            AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY, countryCodeDetail.getEntity());

                        } else {
                            // Used when the device country is missing or not in the list: "+1"
                            // with the default name "US".
                            countryCode = "+1";
                            edt_country_code.setText(countryCode);
                            edt_country.setText(countryName);

                            AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY_CODE, countryCode);
                            AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY, countryName);
                        }
                    }
                    // Set only after the defaults are applied, so the user's later picks are not
                    // overwritten.
                    isSpinnerDefaultSet = true;
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        txt_forgot_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (edt_phone.getText().toString().equals("")) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.alert_phone_no_empty), Toast.LENGTH_LONG).show();
                } else {
                    // The forgot flow needs 8 to 15 characters. For example, a 10-digit number
                    // opens the dialog and a 7-digit one shows the invalid-number toast.
                    if (edt_phone.getText().toString().length() > 7 && edt_phone.getText().toString().length() <= 15) {
                        showResetPasswordDialog();
                    } else {
                        Toast.makeText(getContext(), getResources().getString(R.string.alert_invalid_phone_no), Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        setFonts();

    }


    /**
     * Dims the button to half opacity (128 of 255), then restores it after 400 ms through a
     * Handler on the calling thread's looper.
     */
    void addClickEffect(final ImageButton view) {
        view.setAlpha(128);
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.setAlpha(255);
            }
        }, 400);
    }


    private void setFonts() {
        Utils.setFont(getContext(), edt_country, Fonts.TITILLIUM_LIGHT);
        Utils.setFont(getContext(), txt_forgot_pass, Fonts.TITILLIUM_LIGHT);
        Utils.setFont(getContext(), edt_phone, Fonts.TITILLIUM_LIGHT);
    }

    /**
     * Parses the asset only when the list is empty. On a JSONException the list stays as it was,
     * and the adapter is attached in either case.
     */
    private void getAllCountry() {
        try {
            if (arrayCountryList != null) {
                if (arrayCountryList.size() == 0) {
                    String jsonString = loadCountryJSONFromAsset();
                    arrayCountryList = JsonParser.getCountryCodeResponse(jsonString);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        addCountryItemListAdapter();
    }

    /**
     * Reads the whole country asset into a buffer sized by available() and decodes it as UTF-8. It
     * returns null if opening or reading throws an IOException.
     */
    public String loadCountryJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getContext().getAssets().open("countrylist.json");

            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Builds a new adapter over the current list each time and binds it to the spinner.
     */
    private void addCountryItemListAdapter() {
        countrylistAdapter = new CountryListAdapter(getActivity(), arrayCountryList);
        spn_country.setAdapter(countrylistAdapter);
    }

    /**
     * Scans the list in order and returns the first entry whose abbr matches abbr, ignoring case.
     * It returns null when nothing matches. abbr must be non-null, because equalsIgnoreCase is
     * called on it.
     */
    public CountryCodeDetail getCountryDetailByAbbr(String abbr) {

        CountryCodeDetail mCountryCodeDetail = null;

        for (int i = 0; i < arrayCountryList.size(); i++) {
            String mAbbr = arrayCountryList.get(i).getAbbr();
            if (abbr.equalsIgnoreCase(mAbbr)) {
                mCountryCodeDetail = arrayCountryList.get(i);
                break;
            }
        }
        return mCountryCodeDetail;
    }

    /**
     * Shows a modal dialog with no title, which a touch outside it does not close, and fills in
     * the number typed on the main screen. Submit hides the keyboard, closes the dialog and, when
     * online, opens the reset page in a browser through ACTION_VIEW; otherwise it shows a
     * connection toast. Cancel only closes the dialog.
     */
    public void showResetPasswordDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(R.layout.dialog_forgot_password);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

        TextView txtTitle = (TextView) dialog.findViewById(R.id.textViewChooseEmail);
        final EditText etPhoneNumber = (EditText) dialog.findViewById(R.id.etPhoneNumber);
        final Button btnSubmit = (Button) dialog.findViewById(R.id.btnDone);
        Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

        etPhoneNumber.setText(edt_phone.getText().toString());


        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mPhoneNo = edt_phone.getText().toString();
                Utils.hideKeyboard(getActivity());
                dialog.dismiss();
                if (Utility.isOnline(getContext())) {
                    // Password reset happens on the web page
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://api.reminder-host.example:9899/forgot"));
                    startActivity(intent);
                } else {
                    Toast.makeText(getContext(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Reads counter, which the click listener has already incremented, to choose which circle to
     * fill and which digit slot to set. For example, a third tap on red gives counter 3, so circle
     * 3 is filled and digit 3 is set to 3.
     */
    public void highlightPasswordIcons(int currentDigit) {
        imgBtnClearPassword.setVisibility(View.VISIBLE);

        switch (counter) {
            case 1:
                imgViewPasswordCircle1.setImageResource(R.drawable.pass_filled);
                passwordDigits.setDigit1(currentDigit);
                break;
            case 2:
                imgViewPasswordCircle2.setImageResource(R.drawable.pass_filled);
                passwordDigits.setDigit2(currentDigit);
                break;
            case 3:
                imgViewPasswordCircle3.setImageResource(R.drawable.pass_filled);
                passwordDigits.setDigit3(currentDigit);
                break;
            case 4:
                imgViewPasswordCircle4.setImageResource(R.drawable.pass_filled);
                passwordDigits.setDigit4(currentDigit);
                break;
            // A fifth tap lands here. resetAll empties every circle and digit, sets counter to 0
            // and throws that tap's digit away.
            default:
                resetAll();
        }
    }

    // Each colour button enters one password digit (1-6)
    View.OnClickListener OnClickListenerPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Incremented before the digit is handled, so the first tap counts as 1.
            counter++;
            // Stays 0 if the clicked view's id matches none of the six buttons.
            int currentDigit = 0;
            int id = v.getId();
            switch (id) {
                case R.id.iv_yellow:
                    currentDigit = 1;
                    break;
                case R.id.iv_blue:
                    currentDigit = 2;
                    break;
                case R.id.iv_red:
                    currentDigit = 3;
                    break;
                case R.id.iv_pink:
                    currentDigit = 4;
                    break;
                case R.id.iv_green:
                    currentDigit = 5;
                    break;
                case R.id.iv_purple:
                    currentDigit = 6;
                    break;
                default:
                    break;
            }
            highlightPasswordIcons(currentDigit);
        }
    };

    /**
     * Restores empty circles, clears the stored digits, sets the tap counter to 0 and hides the
     * clear button. It is called from the clear button and on a fifth tap.
     */
    public void resetAll() {

        imgViewPasswordCircle1.setImageResource(R.drawable.pass_empty);
        imgViewPasswordCircle2.setImageResource(R.drawable.pass_empty);
        imgViewPasswordCircle3.setImageResource(R.drawable.pass_empty);
        imgViewPasswordCircle4.setImageResource(R.drawable.pass_empty);
        passwordDigits.reset();
        counter = 0;

        imgBtnClearPassword.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows a progress dialog before doing anything else. The callbacks and the offline branch
     * close it.
     */
    public void loginUsingRest() {
        CustomProgressDialog.show(getActivity(), "", getResources().getString(R.string.logging_in));
        // The login id joins the country code and number with an underscore, so "+1" and
        // "5551234567" give "+1_5551234567".
        final String phnNum = edt_country_code.getText().toString() + "_" + edt_phone.getText().toString();
        // The four digits are joined as text, so digits 1, 3, 2 and 6 give "1326".
        final String password = "" + passwordDigits.getDigit1() + passwordDigits.getDigit2() + passwordDigits.getDigit3() + passwordDigits.getDigit4();

        if (Utility.isNotNull(phnNum) && Utility.isNotNull(password)) {

            String curl = "https://api.reminder-host.example:9899/login";
            Log.d("###", "URL: " + curl);
            final JSONObject loginJsonObject = JsonManager.createLoginRequest(phnNum, password);
            // Sends the JSON body by POST. Volley calls one of the two listeners on the main
            // thread when the request ends.
            JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST,
                    curl, loginJsonObject,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            CustomProgressDialog.dismissMe();
                            Log.d("###", "Resp: " + response.toString());
                            ServerResult serverResult = JsonManager.parseLoginResponse(getActivity(), response);
                            // The order on success: send the FCM token, save the phone id, confirm
                            // with a toast, then move to MainActivity.
                            if (serverResult.status) {


                                updateToken();

                                AppSharedPreference.setStringSharedPreference(AppSharedPreference.PHONE_NO, phnNum);
                                Toast.makeText(getContext(), R.string.login_successful, Toast.LENGTH_SHORT).show();

                                callMainActivity();
                            } else {
                                CustomProgressDialog.dismissMe();
                                Toast.makeText(getContext(), "Login failed: " + serverResult.error.errorMessage, Toast.LENGTH_SHORT).show();

                                int code = serverResult.error.code;
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CustomProgressDialog.dismissMe();
                            Toast.makeText(getContext(), "2131230889 login", Toast.LENGTH_SHORT).show();

                        }
                    }
            );

            // Connectivity is checked again after the request is built. When offline, the request
            // is never queued, and the progress dialog is closed here.
            if (Utility.isOnline(getContext())) {
                VolleyManager.requestQueue(getContext()).add(loginRequest);
            } else {
                CustomProgressDialog.dismissMe();
                Toast.makeText(getContext(), R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getContext(), R.string.fill_all_field, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Sends the stored FCM token to the server by POST when the stored value is non-empty. The
     * login flow moves on without waiting, and the callbacks only parse and log the reply and
     * close any progress dialog.
     */
    private void updateToken() {

        final String token = AppSharedPreference.getStringSharedPreference("fcm_token");
        if (!token.isEmpty()) {
            String curl = "https://api.reminder-host.example:9899/updateFcm";
            Log.d("###FCM", "URL: " + curl);

            final JSONObject updateTokenJsonObj = JsonManager.createUpdateFCMTokenRequest(token);
            JsonObjectRequest updateTokenRequest = new JsonObjectRequest(Request.Method.POST,
                    curl, updateTokenJsonObj,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {

                            JsonManager.parseUpdateFCMTokenResponse(response);

                            Log.d("###FCM", "Resp: " + response.toString());

                            CustomProgressDialog.dismissMe();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            CustomProgressDialog.dismissMe();
                        }
                    }
            );


            if (Utility.isOnline(getContext())) {
                VolleyManager.requestQueue(getContext()).add(updateTokenRequest);
            } else {
                CustomProgressDialog.dismissMe();
                Toast.makeText(getContext(), R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.fill_all_field, Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Marks the intent as coming from login, clears activities above MainActivity and finishes the
     * hosting activity, so Back does not return to sign-in.
     */
    public void callMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        intent.putExtra(Constants.isFromLogin, true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }


    /**
     * Checks in this order: a country code is present, the phone number has at least 7 characters,
     * the device is online. Only then does it call loginUsingRest, and each failed check shows its
     * own toast.
     */
    public void loginUser() {
        if (edt_country_code.getText().toString().equals("")) {
            Toast.makeText(getActivity(), "Please select country", Toast.LENGTH_LONG).show();
        } else if (edt_phone.getText().equals("") || edt_phone.getText().length() < 7) {
            Toast.makeText(getActivity(), getResources().getString(R.string.alert_invalid_phone_number), Toast.LENGTH_SHORT).show();
        } else {
            if (edt_phone.getText().length() == 0) {
                Toast.makeText(getActivity(), getResources().getString(R.string.alert_phone_no_empty), Toast.LENGTH_SHORT).show();
            } else {
                if (Utility.isOnline(getActivity())) {
                    loginUsingRest();
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
