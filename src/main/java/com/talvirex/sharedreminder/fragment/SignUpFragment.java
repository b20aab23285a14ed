/*
 * Runs the sign-up screen. It collects a phone number with a country dialling prefix, an email
 * address and a four-tap colour password entered twice, then posts them as JSON with Volley and
 * opens MainActivity on success. initView wires the widgets, loads the country list from a bundled
 * asset into the spinner, and picks the starting country from saved preferences, then the device
 * country, then a +1 fallback. Colour taps go through one shared click listener, which turns each
 * colour into a digit from 1 to 6 and fills the next circle, using counter or counterRetype as the
 * position. The fourth retype tap compares both sequences and sets passwordMatched, and register
 * sends the request only once that flag is true.
 */
package com.talvirex.sharedreminder.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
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

/**
 * All sign-up state lives in fields. The view references are assigned in initView and used by the
 * listeners, so the listeners depend on onCreateView having run first.
 */
public class SignUpFragment extends Fragment  {

    /**
     * Colour keys for the first password entry; the _r set belongs to the retype row. All twelve
     * share OnClickListenerPassword, which tells them apart by view id.
     */
    ImageButton imgBtnPassword1,
            imgBtnPassword2,
            imgBtnPassword3,
            imgBtnPassword4,
            imgBtnPassword5,
            imgBtnPassword6,
            imgBtnPassword1_r,
            imgBtnPassword2_r,
            imgBtnPassword3_r,
            imgBtnPassword4_r,
            imgBtnPassword5_r,
            imgBtnPassword6_r;
    private ImageButton btn_signup;

    /**
     * Four progress circles per row; circle N fills when that row's counter reaches N.
     */
    ImageView imgViewPasswordCircle1, imgViewPasswordCircle2, imgViewPasswordCircle3, imgViewPasswordCircle4,
            imgViewConfirmPasswordCircle1, imgViewConfirmPasswordCircle2, imgViewConfirmPasswordCircle3, imgViewConfirmPasswordCircle4;
    private ImageView imgBtnClearPassword,imgBtnClearPassword_r;

    /**
     * Holds the digits tapped so far for each row; slot N is written when the row's counter equals
     * N.
     */
    PasswordDigits passwordDigits, confirmPasswordDigits;

    /**
     * Tap counts for the two rows. Because they are static, every instance of this fragment shares
     * them, which is why initView zeroes them each time a view is built.
     */
    private static int counter = 0, counterRetype = 0;

    private Spinner spn_country;
    /**
     * Dialling prefix chosen on the first spinner callback. Later spinner picks update the prefix
     * text field directly, not this field.
     */
    private String countryCode;
    /**
     * Country name sent in the sign-up request. It starts as "US" so the fallback branch of the
     * spinner listener has a name to show and save.
     */
    String countryName="US";
    private EditText edt_phone, edt_email;
    EditText edt_country, edt_phone_country_code;

    /**
     * Country abbreviation from Utils.getUserCountry. It is matched case-insensitively against the
     * list's abbreviations when no saved country exists.
     */
    private String userCName;

    private CountryListAdapter countrylistAdapter;
    private ArrayList<CountryCodeDetail> arrayCountryList=new ArrayList<CountryCodeDetail>();

    /**
     * Makes the default-country logic in onItemSelected run only once; later callbacks are treated
     * as the user's own picks.
     */
    private boolean isSpinnerDefaultSet=false;
    /**
     * Set only when the fourth retype tap matches the first password; register refuses to send
     * while it is false.
     */
    private boolean passwordMatched=false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        initView(view);
        return view;
    }


    /**
     * Binds views and listeners, then fills the spinner. The counters and digit holders are
     * recreated here, so a rebuilt view starts with both passwords empty.
     */
    private void initView(View view) {
        passwordDigits = new PasswordDigits();
        confirmPasswordDigits = new PasswordDigits();
        counter = 0;
        counterRetype = 0;
        userCName = Utils.getUserCountry(getContext());
        edt_phone = (EditText) view.findViewById(R.id.edt_phone);
        edt_email = (EditText) view.findViewById(R.id.edt_email);

        spn_country = (Spinner) view.findViewById(R.id.spn_country);
        edt_country=(EditText) view.findViewById(R.id.edt_country);
        edt_phone_country_code = (EditText) view.findViewById(R.id.edt_phone_country_code);

        // Password buttons
        imgBtnPassword1 = (ImageButton) view.findViewById(R.id.iv_yellow);
        imgBtnPassword2 = (ImageButton) view.findViewById(R.id.iv_blue);
        imgBtnPassword3 = (ImageButton) view.findViewById(R.id.iv_red);
        imgBtnPassword4 = (ImageButton) view.findViewById(R.id.iv_pink);
        imgBtnPassword5 = (ImageButton) view.findViewById(R.id.iv_green);
        imgBtnPassword6 = (ImageButton) view.findViewById(R.id.iv_purple);

        // Confirm password buttons
        imgBtnPassword1_r= (ImageButton) view.findViewById(R.id.iv_yellow_r);
        imgBtnPassword2_r= (ImageButton) view.findViewById(R.id.iv_blue_r);
        imgBtnPassword3_r= (ImageButton) view.findViewById(R.id.iv_red_r);
        imgBtnPassword4_r= (ImageButton) view.findViewById(R.id.iv_pink_r);
        imgBtnPassword5_r= (ImageButton) view.findViewById(R.id.iv_green_r);
        imgBtnPassword6_r= (ImageButton) view.findViewById(R.id.iv_purple_r);

        btn_signup = (ImageButton) view.findViewById(R.id.btn_signup);

        // Password circles
        imgViewPasswordCircle1 = (ImageView) view.findViewById(R.id.iv_pwd0);
        imgViewPasswordCircle2 = (ImageView) view.findViewById(R.id.iv_pwd1);
        imgViewPasswordCircle3 = (ImageView) view.findViewById(R.id.iv_pwd2);
        imgViewPasswordCircle4 = (ImageView) view.findViewById(R.id.iv_pwd3);
        imgBtnClearPassword = (ImageView)view.findViewById(R.id.pass_close);

        // Confirm password circles
        imgViewConfirmPasswordCircle1 = (ImageView) view.findViewById(R.id.iv_pwd0_r);
        imgViewConfirmPasswordCircle2 = (ImageView)  view.findViewById(R.id.iv_pwd1_r);
        imgViewConfirmPasswordCircle3 = (ImageView)  view.findViewById(R.id.iv_pwd2_r);
        imgViewConfirmPasswordCircle4 = (ImageView)  view.findViewById(R.id.iv_pwd3_r);
        imgBtnClearPassword_r=(ImageView) view.findViewById(R.id.pass_close_r);
        // Both clear buttons stay hidden until the first tap in their row.
        imgBtnClearPassword_r.setVisibility(View.INVISIBLE);
        imgBtnClearPassword.setVisibility(View.INVISIBLE);

        imgBtnPassword1_r.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword2_r.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword3_r.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword4_r.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword5_r.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword6_r.setOnClickListener(OnClickListenerPassword);

        imgBtnPassword1.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword2.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword3.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword4.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword5.setOnClickListener(OnClickListenerPassword);
        imgBtnPassword6.setOnClickListener(OnClickListenerPassword);

        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                register(v);
            }
        });

        imgBtnClearPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetFirstPassword();
            }
        });

        imgBtnClearPassword_r.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRetypePassword();
            }
        });

        // The adapter is set here, before the selection listener below is registered, because
        // onItemSelected reads items from countrylistAdapter.
        getAllCountry();
        // Saved values are read once and captured by the listener, so they only affect the first
        // selection.
        final String cCode = AppSharedPreference.getStringSharedPreference(AppSharedPreference.COUNTRY_CODE);
        final String cName = AppSharedPreference.getStringSharedPreference(AppSharedPreference.COUNTRY);
        edt_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Touching the country box hides the keyboard and opens the spinner's list instead of
        // editing text. Returning false lets the touch continue to the EditText's normal handling.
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
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The prefix field is first set to "+" plus the item's phone code, so a later pick
                // with code 44 shows "+44"; that text is what register sends.
                CountryCodeDetail codeDetail = countrylistAdapter.getItem(position);
                edt_country.setText(codeDetail.getEntity());
                edt_phone_country_code.setText("+" + codeDetail.getPhonecode());

                    // On the first selection, apply the saved country, else the device country, else the US default
                    if (isSpinnerDefaultSet==false) {
                        // The saved branch runs when both saved strings are non-null and not both
                        // empty. The stored code is written as-is over the prefix just set; the
                        // other two branches store it already starting with "+".
                        if (cCode != null && cName != null && !(cCode.equals("") && cName.equals(""))) {
                            countryCode = cCode;
                            edt_phone_country_code.setText(countryCode);
                            countryName=cName;
                            edt_country.setText(countryName);
                        }
                        else if(userCName!=null && !(userCName.equals("")) && getCountryDetailByAbbr(userCName)!=null){
                            CountryCodeDetail countryCodeDetail=getCountryDetailByAbbr(userCName);
                            countryCode ="+"+ countryCodeDetail.getPhonecode();
                            edt_phone_country_code.setText(countryCode);
                            countryName=countryCodeDetail.getEntity();
                            edt_country.setText(countryCodeDetail.getEntity());
                            AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY_CODE, countryCode);
                            AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY, countryCodeDetail.getEntity());
                        }
                        else {
                            // Fallback: the prefix is +1 with the initial countryName, and both
                            // are also saved to preferences.
                            countryCode = "+1";
                            edt_phone_country_code.setText(countryCode);
                            edt_country.setText(countryName);

                            AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY_CODE, countryCode);
                            AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY, countryName);
                        }
                        isSpinnerDefaultSet=true;
                    }
                    else
                        countryName=codeDetail.getEntity();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        setFonts();
    }

    private void setFonts() {
        Utils.setFont(getContext(),edt_country, Fonts.TITILLIUM_LIGHT);
        Utils.setFont(getContext(),edt_phone,Fonts.TITILLIUM_LIGHT);
        Utils.setFont(getContext(),edt_email,Fonts.TITILLIUM_LIGHT);
    }


    /**
     * Parses the asset only while the list is empty, so repeated calls reuse the parsed entries. A
     * JSONException is printed and the adapter is still built from whatever list is held.
     */
    private void getAllCountry() {
        try {
                if(arrayCountryList!=null && arrayCountryList.size()==0){
                    String jsonString=loadCountryJSONFromAsset();
                    arrayCountryList=JsonParser.getCountryCodeResponse(jsonString);
                }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        addCountryItemListAdapter();
    }

    /**
     * Reads countrylist.json from the app assets into a UTF-8 string, sizing the buffer from
     * available(). Returns null if opening or reading throws.
     */
    public String loadCountryJSONFromAsset(){
        String json=null;
        try {
            InputStream inputStream=getContext().getAssets().open("countrylist.json");
            int sizeOfFile=inputStream.available();
            byte[] buffer=new byte[sizeOfFile];
            inputStream.read(buffer);
            inputStream.close();
            json=new String(buffer,"UTF-8");
        }
        catch(IOException ex)
        {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    private void addCountryItemListAdapter() {
        countrylistAdapter = new CountryListAdapter(getActivity(), arrayCountryList);
        spn_country.setAdapter(countrylistAdapter);
    }

    /**
     * Scans the list in order for a case-insensitive abbreviation match and returns the first hit,
     * or null when nothing matches. Abbr must be non-null because equalsIgnoreCase is called on
     * it.
     */
    public CountryCodeDetail getCountryDetailByAbbr(String Abbr)
    {
        CountryCodeDetail mCountryCodeDetail=null;
        for(int i=0;i<arrayCountryList.size();i++)
        {
            String mAbbr= arrayCountryList.get(i).getAbbr();
            if(Abbr.equalsIgnoreCase(mAbbr)){
                mCountryCodeDetail=arrayCountryList.get(i);
                break;
            }
        }
        return mCountryCodeDetail;
    }

    /**
     * Called after counter has been incremented, so counter is the 1-based position just entered:
     * with counter at 2 and a blue tap, circle 2 fills and digit2 becomes 2. Counts above 4 match
     * no case, so further taps change nothing.
     */
    public void highlightPasswordIcons(int currentDigit)
    {
        switch (counter)
        {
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
        }
    }

    View.OnClickListener OnClickListenerPassword = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // In both rows, colours map to digits as yellow 1, blue 2, red 3, pink 4, green 5,
            // purple 6. The counter is incremented before highlighting, so it names the slot to
            // fill.
            int currentDigit = 0;
            switch (v.getId()) {
                case R.id.iv_yellow:
                case R.id.iv_blue:
                case R.id.iv_red:
                case R.id.iv_pink:
                case R.id.iv_green:
                case R.id.iv_purple:
                    counter++;
                    imgBtnClearPassword.setVisibility(View.VISIBLE);
                    switch (v.getId()) {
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
                    }
                    highlightPasswordIcons(currentDigit);
                    break;

                case R.id.iv_yellow_r:
                case R.id.iv_blue_r:
                case R.id.iv_red_r:
                case R.id.iv_pink_r:
                case R.id.iv_green_r:
                case R.id.iv_purple_r:
                    counterRetype++;
                    imgBtnClearPassword_r.setVisibility(View.VISIBLE);
                    switch (v.getId()) {
                        case R.id.iv_yellow_r:
                            currentDigit = 1;
                            break;
                        case R.id.iv_blue_r:
                            currentDigit = 2;
                            break;
                        case R.id.iv_red_r:
                            currentDigit = 3;
                            break;
                        case R.id.iv_pink_r:
                            currentDigit = 4;
                            break;
                        case R.id.iv_green_r:
                            currentDigit = 5;
                            break;
                        case R.id.iv_purple_r:
                            currentDigit = 6;
                            break;
                    }
                    highlightPasswordIconsRetype(currentDigit);
                    break;
            }
        }
    };

    /**
     * Uses the same slot logic as highlightPasswordIcons for the retype row, except that the
     * fourth tap also compares all four digits pairwise with the first row.
     */
    public void highlightPasswordIconsRetype(int currentDigit)
    {
        switch (counterRetype)
        {
            case 1:
                imgViewConfirmPasswordCircle1.setImageResource(R.drawable.pass_filled);
                confirmPasswordDigits.setDigit1(currentDigit);
                break;
            case 2:
                imgViewConfirmPasswordCircle2.setImageResource(R.drawable.pass_filled);
                confirmPasswordDigits.setDigit2(currentDigit);
                break;
            case 3:
                imgViewConfirmPasswordCircle3.setImageResource(R.drawable.pass_filled);
                confirmPasswordDigits.setDigit3(currentDigit);
                break;
            case 4:
                imgViewConfirmPasswordCircle4.setImageResource(R.drawable.pass_filled);
                confirmPasswordDigits.setDigit4(currentDigit);
                // Example: a first row of 3,1,6,2 and a retype of 3,1,6,2 sets passwordMatched,
                // while a retype of 3,1,6,5 fails on digit4.
                if(passwordDigits.getDigit1() == confirmPasswordDigits.getDigit1() &&
                        passwordDigits.getDigit2() == confirmPasswordDigits.getDigit2() &&
                        passwordDigits.getDigit3() == confirmPasswordDigits.getDigit3() &&
                        passwordDigits.getDigit4() == confirmPasswordDigits.getDigit4()) {
                    passwordMatched = true;
                }
                else
                {
                    // On a mismatch the retype row is emptied and counterRetype returns to 0, so
                    // the next tap writes slot 1 again; the first row is kept.
                    Toast.makeText(getContext(), "Password does not matched. Please try again", Toast.LENGTH_SHORT).show();
                    imgViewConfirmPasswordCircle1.setImageResource(R.drawable.ic_password_circle_unselected);
                    imgViewConfirmPasswordCircle2.setImageResource(R.drawable.ic_password_circle_unselected);
                    imgViewConfirmPasswordCircle3.setImageResource(R.drawable.ic_password_circle_unselected);
                    imgViewConfirmPasswordCircle3.setImageResource(R.drawable.ic_password_circle_unselected);
                    imgViewConfirmPasswordCircle4.setImageResource(R.drawable.ic_password_circle_unselected);
                    confirmPasswordDigits.reset();
                    counterRetype=0;
                    passwordMatched=false;

                }
                break;
        }
    }

    /**
     * Empties the first row, resets its digits and counter, and clears passwordMatched, so a
     * changed first password must be confirmed again before register accepts it.
     */
    public void resetFirstPassword()
    {
        imgViewPasswordCircle1.setImageResource(R.drawable.pass_empty);
        imgViewPasswordCircle2.setImageResource(R.drawable.pass_empty);
        imgViewPasswordCircle3.setImageResource(R.drawable.pass_empty);
        imgViewPasswordCircle4.setImageResource(R.drawable.pass_empty);
        passwordDigits.reset();
        counter=0;
        passwordMatched=false;
        imgBtnClearPassword.setVisibility(View.INVISIBLE);
    }

    /**
     * Empties the retype row and sets counterRetype to 0, so the next retype tap fills circle 1.
     */
    public void resetRetypePassword()
    {

        imgViewConfirmPasswordCircle1.setImageResource(R.drawable.pass_empty);
        imgViewConfirmPasswordCircle2.setImageResource(R.drawable.pass_empty);
        imgViewConfirmPasswordCircle3.setImageResource(R.drawable.pass_empty);
        imgViewConfirmPasswordCircle4.setImageResource(R.drawable.pass_empty);
        confirmPasswordDigits.reset();
        counterRetype=0;
        imgBtnClearPassword_r.setVisibility(View.INVISIBLE);
    }

    /**
     * Checks run in this order: phone empty, phone shorter than 7 characters, email empty, email
     * invalid, passwords not matched. The first failure shows a toast and nothing is sent. The
     * length check counts only the local number, not the prefix.
     */
    public void register( final View v){
        if (edt_phone.getText().length() == 0) {
            Toast.makeText(getContext(), getResources().getString(R.string.alert_phone_no_empty), Toast.LENGTH_SHORT).show();
        } else {
            // The number sent is the prefix text, an underscore, then the local number: "+1" and
            // "1234567" give "+1_1234567".
            final String phoneNo=edt_phone_country_code.getText().toString() + "_" + edt_phone.getText().toString();
            if (edt_phone.getText().length()<7) {
                Toast.makeText(getContext(), getResources().getString(R.string.alert_invalid_phone_number), Toast.LENGTH_SHORT).show();
            }else {

                String primaryEmail = edt_email.getText().toString();
                if(primaryEmail.length() == 0)
                {
                    Toast.makeText(getContext(), getResources().getString(R.string.alert_enter_email), Toast.LENGTH_SHORT).show();
                }
                else if (!Utils.isEmailValid(primaryEmail))
                {
                    Toast.makeText(getContext(), getResources().getString(R.string.alert_invalid_email), Toast.LENGTH_SHORT).show();
                }
                else if (!passwordMatched)
                {
                    Toast.makeText(getContext(), getResources().getString(R.string.alert_password_mistmatch), Toast.LENGTH_SHORT).show();
                }
                else {
                    CustomProgressDialog.show(getContext(), "", getResources().getString(R.string.please_wait));
                    // The tapped sign-up button stays disabled until a failure, an error response
                    // or the offline path re-enables it, so a second tap cannot queue another
                    // request.
                    v.setEnabled(false);

                    // Starting the chain with a string literal makes each + a concatenation, so
                    // digits 3,1,6,2 become "3162".
                    String pwd=""+passwordDigits.getDigit1()+passwordDigits.getDigit2()+passwordDigits.getDigit3()+passwordDigits.getDigit4();
                    // The FCM token is read from preferences under the key fcm_token and sent with
                    // the request.
                    String fcmToken=AppSharedPreference.getStringSharedPreference("fcm_token");
                    JSONObject registerObject = JsonManager.createSignUpRequest("Sample-Co", countryName, phoneNo, primaryEmail, pwd,fcmToken);

                    JsonObjectRequest signUpRequest = new JsonObjectRequest(Request.Method.POST,"https://api.example:9899/signup",registerObject,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    // A true status dismisses the progress dialog, stores the
                                    // phone number under PHONE_NO and moves on to MainActivity.
                                    // Otherwise the server's error message is passed to
                                    // signUpFailed.
                                    ServerResult serverResult = JsonManager.parseSignUpResponse(getContext(), response);
                                    if (serverResult.status) {
                                        CustomProgressDialog.dismissMe();
                                        AppSharedPreference.setStringSharedPreference(AppSharedPreference.PHONE_NO,phoneNo);
                                        Toast.makeText(getContext(),"Sign up done successfully",Toast.LENGTH_SHORT).show();
                                        callMainActivity();
                                    } else {
                                        v.setEnabled(true);
                                        signUpFailed(serverResult.error.errorMessage);
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    v.setEnabled(true);
                                    // Transport failures pass null, so signUpFailed shows the
                                    // connection error string.
                                    signUpFailed(null);
                                }
                            });

                    // The request is built before the connectivity check but queued only when
                    // online. When offline, the dialog is dismissed here because no response
                    // listener will run.
                    if (Utility.isOnline(getContext())) {
                        VolleyManager.requestQueue(getContext()).add(signUpRequest);
                    } else {
                        v.setEnabled(true);
                        CustomProgressDialog.dismissMe();
                        Toast.makeText(getContext(), R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }

    /**
     * Dismisses the progress dialog, then shows the server's message if it is non-empty, otherwise
     * the generic connection error.
     */
    private void signUpFailed(String errorMess) {
        CustomProgressDialog.dismissMe();
        if(errorMess!=null && !errorMess.isEmpty()) {
            Toast.makeText(getContext(), errorMess, Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(getContext(), getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts MainActivity with the isFromLogin extra set to true and FLAG_ACTIVITY_CLEAR_TOP, then
     * finishes the host activity so Back does not return to sign-up.
     */
    public void callMainActivity() {
        Intent intent=new Intent(getActivity(), MainActivity.class);
        intent.putExtra(Constants.isFromLogin,true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }
}
