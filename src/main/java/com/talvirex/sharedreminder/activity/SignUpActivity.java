/*
 * Runs the sign-up screen. It collects a phone number with a country dialling code, an email
 * address taken from the device accounts, and a four-digit PIN tapped on a six-button pad and then
 * entered again on a confirm pad. onCreate binds the views through prepareUI. prepareUI parses the
 * bundled country list and picks the starting country from saved preferences, then the SIM or
 * network, then a fixed default. Each pad tap raises a tap counter, and the highlight methods use
 * it to choose which digit slot to fill. After four confirm digits the two PINs are compared and
 * passwordMatched is set. register checks the fields in a fixed order, then posts a JSON request
 * through Volley and opens the login screen on success.
 */
package com.talvirex.sharedreminder.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.adapter.CountryAdapter;
import com.talvirex.sharedreminder.data.CountryCodeDetail;
import com.talvirex.sharedreminder.data.PasswordDigits;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.model.ServerResult;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.ExceptionHandler;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.webservice.JsonParser;
import com.talvirex.sharedreminder.widget.CustomProgressDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity
{
  private static final String TAG = SignUpActivity.class.getName();
  /**
   * Counts the taps on the first pad since the last reset. Values 1 to 4 choose the slot that
   * highlightPasswordIcons fills, and a fifth tap clears the entry. Because the field is static,
   * every instance of the activity shares it, which is why onResume resets it through resetAll.
   */
  private static int counter = 0;
  /**
   * Tap count for the confirm pad, with the same role for highlightConfirmPasswordIcons. It is set
   * back to 0 on a mismatch, when the user returns to the first pad, and in every reset.
   */
  private static int counterConfirm = 0;
  /**
   * Dialling code with its leading plus sign. prepareUI replaces it from preferences, the SIM, or
   * the default, and the country list click replaces it again. register joins it to the number
   * with an underscore.
   */
  String countryCode = "+1";
  String countryName = "US";
  /**
   * Country entries parsed from the countrylist.json asset. It starts as a non-null empty list,
   * and getAllCountry parses only while it is empty, so the asset is normally read once per
   * activity.
   */
  List<CountryCodeDetail> arrayCountryList;
  Button btnSignUp, btnCancel;
  LinearLayout selectCountry;
  LinearLayout layoutCountry;
  ScrollView scrollView;
  EditText editTextSearch;
  ListView listViewCountry;
  CountryAdapter countryAdapter;
  ImageButton imgBtnClose;
  private EditText etPhoneNo, etEmail;
  private TextView tvCountry, tvShared, tvReminder;
	private EditText etCountryCode;

  /**
   * Digits chosen on the two pads. register builds the password only from passwordDigits;
   * confirmPasswordDigits is used only to compare against it.
   */
  PasswordDigits passwordDigits, confirmPasswordDigits;
  /**
   * Set to true only when the fourth confirm digit makes all four slots equal. Every reset clears
   * it, and register refuses to submit while it is false.
   */
  boolean passwordMatched = false;

  LinearLayout linearLayoutPasswordRow1;
  LinearLayout linearLayoutPasswordRow2;
  LinearLayout linearLayoutConfirmPasswordRow1;
  LinearLayout linearLayoutConfirmPasswordRow2;

  LinearLayout linearLayoutPassProgress;
  LinearLayout linearLayoutConfirmPassProgress;

  ImageButton imgBtnPassword1, imgBtnPassword2, imgBtnPassword3, imgBtnPassword4, imgBtnPassword5, imgBtnPassword6;
  ImageButton imgBtnConfirmPassword1, imgBtnConfirmPassword2, imgBtnConfirmPassword3, imgBtnConfirmPassword4, imgBtnConfirmPassword5, imgBtnConfirmPassword6;

  ImageView imgViewPasswordCircle1, imgViewPasswordCircle2, imgViewPasswordCircle3, imgViewPasswordCircle4;
  ImageView imgViewConfirmPasswordCircle1, imgViewConfirmPasswordCircle2, imgViewConfirmPasswordCircle3, imgViewConfirmPasswordCircle4;

  LinearLayout linearLayoutPassword, linearLayoutConfirmPassword;
  ImageView imgViewLinePass, imgViewLineConfirmPass;

  ImageButton imgBtnClearPassword, imgBtnClearConfirmPassword;

  /**
   * Returns the SIM country as a lower-case two-letter ISO code. If the SIM has none, it falls
   * back to the registered network country, or returns null. The network value is skipped on CDMA
   * phones, so those devices depend on the SIM alone. Values that are not exactly two characters
   * long are ignored.
   */
  public static String getUserCountry(Context context)
  {
    try
    {
      final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
      final String simCountry = tm.getSimCountryIso();
      if (simCountry != null && simCountry.length() == 2) // SIM country code is available
      {
        // Lower-casing with Locale.US keeps device-specific case rules out of the code.
        // getCountryDetailByAbbr compares ignoring case anyway.
        return simCountry.toLowerCase(Locale.US);
      }
      else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) // skip CDMA phones
      {
        String networkCountry = tm.getNetworkCountryIso();
        if (networkCountry != null && networkCountry.length() == 2) // network country code is available
        {
          return networkCountry.toLowerCase(Locale.US);
        }
      }
    }
    catch (Exception e)
    {
    }
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Installed before any view work, so crashes during layout setup also reach ExceptionHandler.
    // It becomes the default handler for every thread in the process.
    Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(SignUpActivity.this));
    setContentView(R.layout.activity_sign_up);
    // prepareUI runs before the PasswordDigits objects are created. This works only because its
    // listeners touch those objects on later taps, never during setup.
    prepareUI();
    passwordDigits = new PasswordDigits();
    confirmPasswordDigits = new PasswordDigits();

    Bundle bundle = getIntent().getExtras();
    // The number passed by the caller under phoneNo, when present, prefills the field so the user
    // does not retype it.
    if(bundle.containsKey("phoneNo"))
    {
      String phoneNumber = bundle.getString("phoneNo");
      etPhoneNo.setText(phoneNumber);
    }
    // The overlay dialog opens first, and chooseEmailId may then open the email chooser dialog on
    // top of it.
    showSignUpLayer();
    chooseEmailId();
  }

  /**
   * Chooses how to fill the email field. If nothing is saved and at least one Google account
   * exists, the chooser opens. If the saved email matches a Google account, the field is filled
   * directly. A saved email that is not among the Google accounts reopens the chooser, or is
   * cleared when there are no Google accounts.
   */
  private void chooseEmailId()
  {
    String reminderEmail = AppSharedPreference.getStringSharedPreference(AppSharedPreference.EMAIL);
    List<String> emails = getGoogleAccounts();
    if (reminderEmail.equals("") && emails.size() > 0)
    {
      showDialogChooseEmail();
    }
    else
    {
      if(!emails.contains(reminderEmail))
      {
        if(emails.size() > 0)
        {
          showDialogChooseEmail();
        }else{
          AppSharedPreference.setStringSharedPreference(AppSharedPreference.EMAIL, "");
        }
      }
      else{
        etEmail.setText(reminderEmail);
      }
    }
  }

  /**
   * Lists every device account with an email-shaped name, not only Google ones, so it can offer
   * more entries than chooseEmailId checked. Touching outside does not close the dialog; only Done
   * does.
   */
  public void showDialogChooseEmail()
  {
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(false);
    dialog.setContentView(R.layout.dialog_choose_email);
    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

    TextView textViewChooseEmail = (TextView) dialog.findViewById(R.id.textViewChooseEmail);
    TextView textViewChooseEmailLabel = (TextView) dialog.findViewById(R.id.textViewChooseEmailLabel);
    Button dialogButton = (Button) dialog.findViewById(R.id.btnDone);

    Spinner spinnerEmail = (Spinner) dialog.findViewById(R.id.spinnerEmail);

    // Declared final so the selection listener can map the spinner position straight back to the
    // same list order that built the adapter.
    final List<String> emailIds = getEmailAccounts();
    String[] item = new String[emailIds.size()];
    String[] emailItems = emailIds.toArray(item);
    ArrayAdapter<String> adapter = new ArrayAdapter<String>(
            this, android.R.layout.simple_spinner_item, emailItems);
    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

    spinnerEmail.setAdapter(adapter);
    // A Spinner reports its initial selection once it is laid out. The first account is therefore
    // saved and shown even if the user only taps Done.
    spinnerEmail.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
    {
      @Override
      public void onItemSelected(AdapterView<?> adapter, View v, int i, long lng)
      {
        String email = emailIds.get(i);
        // Saved to preferences first and then read back, so the field always shows exactly the
        // stored value.
        AppSharedPreference.setStringSharedPreference(AppSharedPreference.EMAIL, email);
        etEmail.setText(AppSharedPreference.getStringSharedPreference(AppSharedPreference.EMAIL));
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0)
      {
      }
    });

    textViewChooseEmail.setTypeface(getTypeface(4, getApplicationContext()), Typeface.BOLD);
    dialogButton.setTypeface(getTypeface(4, getApplicationContext()), Typeface.BOLD);

    dialogButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  /**
   * Collects the name of every device account that matches the platform email pattern, in the
   * order AccountManager returns them. Accounts whose names are not email-shaped are dropped.
   */
  public List<String> getEmailAccounts()
  {
    List<String> emails = new ArrayList<String>();
    Pattern gmailPattern = Patterns.EMAIL_ADDRESS;
    AccountManager accountManager = AccountManager.get(this);
    Account[] accounts = accountManager.getAccounts();
    for (Account account : accounts)
    {
      if (gmailPattern.matcher(account.name).matches())
      {
        String gmail = account.name;
        emails.add(gmail);
        Log.d("Get Accounts", "=======>" + gmail);
      }
    }
    return emails;
  }

  /**
   * Uses the same filter as getEmailAccounts but only for accounts of type com.google.
   * chooseEmailId uses this narrower list to decide whether a saved email is still valid.
   */
  public List<String> getGoogleAccounts()
  {
    List<String> emails = new ArrayList<String>();
    Pattern gmailPattern = Patterns.EMAIL_ADDRESS;
    AccountManager accountManager = AccountManager.get(this);
    Account[] accounts = accountManager.getAccountsByType("com.google");
    for (Account account : accounts)
    {
      if (gmailPattern.matcher(account.name).matches())
      {
        String gmail = account.name;
        emails.add(gmail);
        Log.d("Get Google Accounts", "=======>" + gmail);
      }
    }
    return emails;
  }

  /**
   * Must run after setContentView, because every lookup reads that layout. It binds the views,
   * attaches all listeners, loads the country list, settles the starting country, and applies
   * fonts last.
   */
  public void prepareUI()
  {
    etCountryCode = (EditText) findViewById(R.id.etCountryCode);
    etEmail = (EditText) findViewById(R.id.etEmail);
    etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);

    tvCountry = (TextView) findViewById(R.id.tvCountry);
    tvShared = (TextView) findViewById(R.id.tvShared);
    tvReminder = (TextView) findViewById(R.id.tvReminder);

    btnSignUp = (Button) findViewById(R.id.btnSignUp);
    selectCountry = (LinearLayout) findViewById(R.id.selectCountry);

    layoutCountry = (LinearLayout) findViewById(R.id.layoutCountry);
    scrollView = (ScrollView) findViewById(R.id.scrollView);
    editTextSearch = (EditText) findViewById(R.id.editTextSearch);
    listViewCountry = (ListView) findViewById(R.id.listCountry);
    imgBtnClose = (ImageButton) findViewById(R.id.imgBtnClose);
    btnCancel = (Button) findViewById(R.id.btnCancel);

//    passwordFields code :
    linearLayoutPasswordRow1 = (LinearLayout) findViewById(R.id.linearLayoutPasswordRow1);
    linearLayoutPasswordRow2 = (LinearLayout) findViewById(R.id.linearLayoutPasswordRow2);
    linearLayoutConfirmPasswordRow1 = (LinearLayout) findViewById(R.id.linearLayoutConfirmPasswordRow1);
    linearLayoutConfirmPasswordRow2 = (LinearLayout) findViewById(R.id.linearLayoutConfirmPasswordRow2);
    linearLayoutPassProgress = (LinearLayout) findViewById(R.id.linearLayoutPassProgress);
    linearLayoutConfirmPassProgress = (LinearLayout) findViewById(R.id.linearLayoutConfirmPassProgress);
    linearLayoutPassword = (LinearLayout) findViewById(R.id.linearLayoutPassword);
    linearLayoutConfirmPassword = (LinearLayout) findViewById(R.id.linearLayoutConfirmPassword);
    imgViewLinePass = (ImageView) findViewById(R.id.imgViewLinePass);
    imgViewLineConfirmPass = (ImageView) findViewById(R.id.imgViewLineConfirmPass);
    // The confirm underline starts hidden. The two progress listeners below toggle it together
    // with the confirm pad rows.
    imgViewLineConfirmPass.setVisibility(View.GONE);

    imgBtnClearPassword = (ImageButton) findViewById(R.id.imgBtnClearPassword);
    imgBtnClearConfirmPassword = (ImageButton) findViewById(R.id.imgBtnClearConfirmPassword);

    imgBtnPassword1 = (ImageButton) findViewById(R.id.imgBtnPassword1);
    imgBtnPassword2 = (ImageButton) findViewById(R.id.imgBtnPassword2);
    imgBtnPassword3 = (ImageButton) findViewById(R.id.imgBtnPassword3);
    imgBtnPassword4 = (ImageButton) findViewById(R.id.imgBtnPassword4);
    imgBtnPassword5 = (ImageButton) findViewById(R.id.imgBtnPassword5);
    imgBtnPassword6 = (ImageButton) findViewById(R.id.imgBtnPassword6);
    imgViewPasswordCircle1 = (ImageView) findViewById(R.id.imgViewPasswordCircle1);
    imgViewPasswordCircle2 = (ImageView) findViewById(R.id.imgViewPasswordCircle2);
    imgViewPasswordCircle3 = (ImageView) findViewById(R.id.imgViewPasswordCircle3);
    imgViewPasswordCircle4 = (ImageView) findViewById(R.id.imgViewPasswordCircle4);
    // All six buttons share one listener, which turns the pressed view id into a digit from 1 to
    // 6.
    imgBtnPassword1.setOnClickListener(OnClickListenerPassword);
    imgBtnPassword2.setOnClickListener(OnClickListenerPassword);
    imgBtnPassword3.setOnClickListener(OnClickListenerPassword);
    imgBtnPassword4.setOnClickListener(OnClickListenerPassword);
    imgBtnPassword5.setOnClickListener(OnClickListenerPassword);
    imgBtnPassword6.setOnClickListener(OnClickListenerPassword);

    imgBtnConfirmPassword1 = (ImageButton) findViewById(R.id.imgBtnConfirmPassword1);
    imgBtnConfirmPassword2 = (ImageButton) findViewById(R.id.imgBtnConfirmPassword2);
    imgBtnConfirmPassword3 = (ImageButton) findViewById(R.id.imgBtnConfirmPassword3);
    imgBtnConfirmPassword4 = (ImageButton) findViewById(R.id.imgBtnConfirmPassword4);
    imgBtnConfirmPassword5 = (ImageButton) findViewById(R.id.imgBtnConfirmPassword5);
    imgBtnConfirmPassword6 = (ImageButton) findViewById(R.id.imgBtnConfirmPassword6);
    imgViewConfirmPasswordCircle1 = (ImageView) findViewById(R.id.imgViewConfirmPasswordCircle1);
    imgViewConfirmPasswordCircle2 = (ImageView) findViewById(R.id.imgViewConfirmPasswordCircle2);
    imgViewConfirmPasswordCircle3 = (ImageView) findViewById(R.id.imgViewConfirmPasswordCircle3);
    imgViewConfirmPasswordCircle4 = (ImageView) findViewById(R.id.imgViewConfirmPasswordCircle4);
    imgBtnConfirmPassword1.setOnClickListener(OnClickListenerConfirmPassword);
    imgBtnConfirmPassword2.setOnClickListener(OnClickListenerConfirmPassword);
    imgBtnConfirmPassword3.setOnClickListener(OnClickListenerConfirmPassword);
    imgBtnConfirmPassword4.setOnClickListener(OnClickListenerConfirmPassword);
    imgBtnConfirmPassword5.setOnClickListener(OnClickListenerConfirmPassword);
    imgBtnConfirmPassword6.setOnClickListener(OnClickListenerConfirmPassword);

    // Switches to the confirm pad only when passwordDigits does not report itself empty. The
    // switch hides the first pad's rows and underline and shows the confirm ones.
    linearLayoutConfirmPassProgress.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        if (passwordDigits.isEmpty())
        {
          Toast.makeText(getApplicationContext(), "Please select your password.", Toast.LENGTH_SHORT).show();
        }
        else
        {
          linearLayoutPasswordRow1.setVisibility(View.GONE);
          linearLayoutPasswordRow2.setVisibility(View.GONE);
          imgViewLinePass.setVisibility(View.GONE);
          linearLayoutConfirmPasswordRow1.setVisibility(View.VISIBLE);
          linearLayoutConfirmPasswordRow2.setVisibility(View.VISIBLE);
          imgViewLineConfirmPass.setVisibility(View.VISIBLE);
        }
      }
    });

    // Returning to the first pad discards the confirm digits, the confirm tap count and the match
    // flag, so the PIN must be confirmed again. The first pad's own digits and circles are kept.
    linearLayoutPassProgress.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        linearLayoutPasswordRow1.setVisibility(View.VISIBLE);
        linearLayoutPasswordRow2.setVisibility(View.VISIBLE);
        imgViewLinePass.setVisibility(View.VISIBLE);
        linearLayoutConfirmPasswordRow1.setVisibility(View.GONE);
        linearLayoutConfirmPasswordRow2.setVisibility(View.GONE);
        imgViewLineConfirmPass.setVisibility(View.GONE);

        counterConfirm = 0;
        confirmPasswordDigits.reset();
        passwordMatched = false;
        imgViewConfirmPasswordCircle1.setImageResource(R.drawable.ic_password_circle_unselected);
        imgViewConfirmPasswordCircle2.setImageResource(R.drawable.ic_password_circle_unselected);
        imgViewConfirmPasswordCircle3.setImageResource(R.drawable.ic_password_circle_unselected);
        imgViewConfirmPasswordCircle3.setImageResource(R.drawable.ic_password_circle_unselected);
        imgViewConfirmPasswordCircle4.setImageResource(R.drawable.ic_password_circle_unselected);
      }
    });

    // Must be a non-null empty list before getAllCountry runs below, because that method parses
    // only when the list is empty.
    arrayCountryList = new ArrayList<>();

    // Clearing the search text runs the filter with an empty query. If countries are already
    // loaded, the picker replaces the form. Otherwise they are loaded first and the form stays
    // visible as well. The keyboard is then requested for the search field.
    selectCountry.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        editTextSearch.setText("");
        if (arrayCountryList.size() > 0)
        {
          layoutCountry.setVisibility(View.VISIBLE);
          scrollView.setVisibility(View.GONE);

        }
        else
        {
          getAllCountry();
          layoutCountry.setVisibility(View.VISIBLE);
          scrollView.setVisibility(View.VISIBLE);
        }
        showKeyboard();
      }
    });

    // Each edit lower-cases the query with the device locale and passes it to
    // CountryAdapter.filter. countryAdapter is already set by the getAllCountry call at the end of
    // setup, before any typing is possible.
    editTextSearch.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count)
      {
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      @Override
      public void afterTextChanged(Editable editable)
      {
        String text = editTextSearch.getText().toString().toLowerCase(Locale.getDefault());
        countryAdapter.filter(text);
      }
    });

    // Stores the tapped country in both the fields and preferences, so the next launch starts from
    // it, then returns to the form. Example: a phonecode of 44 becomes +44.
    listViewCountry.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {
      @Override
      public void onItemClick(AdapterView<?> parent, View itemView, int pos, long id)
      {
        countryCode = "+" + arrayCountryList.get(pos).getPhonecode();
        countryName = arrayCountryList.get(pos).getEntity();

        AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY_CODE, countryCode);
        AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY, countryName);

        scrollView.setVisibility(View.VISIBLE);
        layoutCountry.setVisibility(View.GONE);
        etCountryCode.setText(countryCode);
        tvCountry.setText(countryName);

        hideKeyboard();
      }
    });

    // Closes the picker without changing the country. The Cancel button below does the same and
    // also hides the keyboard.
    imgBtnClose.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        scrollView.setVisibility(View.VISIBLE);
        layoutCountry.setVisibility(View.GONE);
      }
    });

    btnCancel.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        hideKeyboard();
        scrollView.setVisibility(View.VISIBLE);
        layoutCountry.setVisibility(View.GONE);
      }
    });

    imgBtnClearPassword.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        resetPassword();
      }
    });

    imgBtnClearConfirmPassword.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        resetConfirmPassword();
      }
    });

    // The list must be loaded here so that getCountryDetailByAbbr can look up the SIM country
    // below.
    getAllCountry();
    String cCode = AppSharedPreference.getStringSharedPreference(AppSharedPreference.COUNTRY_CODE);
    String cName = AppSharedPreference.getStringSharedPreference(AppSharedPreference.COUNTRY);

    // Saved values are used when both are non-null and at least one is non-empty. Example: a saved
    // +44 with an empty name still takes this branch and shows an empty country name.
    if (cCode != null && cName != null && (!cCode.equals("") || !cName.equals("")))
    {
      countryCode = cCode;
      etCountryCode.setText(countryCode);
      countryName = cName;
      tvCountry.setText(countryName);
    }
    else
    {
      // Next choice is the SIM or network code, matched ignoring case against each entry's
      // abbreviation. The result is saved, so later launches take the first branch.
      String userCName = getUserCountry(getApplicationContext());
      if (userCName != null && !userCName.equals("") && getCountryDetailByAbbr(userCName) != null)
      {
        CountryCodeDetail countryCodeDetail = getCountryDetailByAbbr(userCName);
        countryCode = "+" + countryCodeDetail.getPhonecode();
        etCountryCode.setText(countryCode);
        countryName = countryCodeDetail.getEntity();
        if (countryName != null)
          tvCountry.setText(countryName);
        AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY_CODE, countryCode);
        AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY, countryName);
      }
      else
      {
        // Fallback when no country is known, or when the detected code has no entry in the list.
        // The default is saved like any other choice.
        countryCode = "+1";
        etCountryCode.setText(countryCode);
        countryName = "US";
        tvCountry.setText(countryName);
        AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY_CODE, countryCode);
        AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY, countryName);
      }
    }
    setFonts();
  }

  /**
   * Applies inherited typefaces to the views bound in prepareUI, so it has to run after those
   * lookups.
   */
  private void setFonts()
  {
    tvShared.setTypeface(getTypeface(2, getApplicationContext()), Typeface.BOLD);
    tvReminder.setTypeface(getTypeface(2, getApplicationContext()), Typeface.BOLD);
    etCountryCode.setTypeface(getTypeface(3, getApplicationContext()));
    etPhoneNo.setTypeface(getTypeface(3, getApplicationContext()));
    etEmail.setTypeface(getTypeface(3, getApplicationContext()));
    etCountryCode.setTypeface(getTypeface(3, getApplicationContext()));
    tvCountry.setTypeface(getTypeface(3, getApplicationContext()));
  }

  /**
   * Shows a transparent overlay that closes on a touch outside it or on the first touch of its
   * layout. Returning false leaves that touch unconsumed.
   */
  public void showSignUpLayer()
  {
    final Dialog dialog = new Dialog(this);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    dialog.setCanceledOnTouchOutside(true);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

    dialog.setContentView(R.layout.dialog_sign_up_layer);
    dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

    LinearLayout layoutSignUpLayer = (LinearLayout) dialog.findViewById(R.id.layoutSignUpLayer);

    layoutSignUpLayer.setOnTouchListener(new View.OnTouchListener()
    {
      @Override
      public boolean onTouch(View view, MotionEvent motionEvent)
      {
        dialog.dismiss();
        return false;
      }
    });
    dialog.show();
  }

  /**
   * counter has already been raised by the tap, so values 1 to 4 store the digit in that slot and
   * light its circle. Example: taps 3, 5, 2, 6 store 3, 5, 2, 6 with counter at 4. A fifth tap
   * reaches default, which clears the whole entry and drops that tap's digit.
   */
  public void highlightPasswordIcons(int currentDigit)
  {
    switch (counter)
    {
      case 1:
        imgViewPasswordCircle1.setImageResource(R.drawable.ic_password_circle_selected);
        passwordDigits.setDigit1(currentDigit);
        break;

      case 2:
        imgViewPasswordCircle2.setImageResource(R.drawable.ic_password_circle_selected);
        passwordDigits.setDigit2(currentDigit);
        break;

      case 3:
        imgViewPasswordCircle3.setImageResource(R.drawable.ic_password_circle_selected);
        passwordDigits.setDigit3(currentDigit);
        break;

      case 4:
        imgViewPasswordCircle4.setImageResource(R.drawable.ic_password_circle_selected);
        passwordDigits.setDigit4(currentDigit);
        break;

      default:
        resetPassword();
        break;
    }
  }

  /**
   * Works like highlightPasswordIcons, but the fourth digit triggers a comparison of all four
   * slots with passwordDigits. Example: 3, 5, 2, 6 on both pads sets passwordMatched. Confirm
   * digits 3, 5, 2, 1 show a toast and clear the confirm pad for another try.
   */
  public void highlightConfirmPasswordIcons(int currentDigit)
  {
    switch (counterConfirm)
    {
      case 1:
        imgViewConfirmPasswordCircle1.setImageResource(R.drawable.ic_password_circle_selected);
        confirmPasswordDigits.setDigit1(currentDigit);
        break;

      case 2:
        imgViewConfirmPasswordCircle2.setImageResource(R.drawable.ic_password_circle_selected);
        confirmPasswordDigits.setDigit2(currentDigit);
        break;

      case 3:
        imgViewConfirmPasswordCircle3.setImageResource(R.drawable.ic_password_circle_selected);
        confirmPasswordDigits.setDigit3(currentDigit);
        break;

      case 4:
        imgViewConfirmPasswordCircle4.setImageResource(R.drawable.ic_password_circle_selected);
        confirmPasswordDigits.setDigit4(currentDigit);

        if ((passwordDigits.getDigit1() == confirmPasswordDigits.getDigit1()) && (passwordDigits.getDigit2() == confirmPasswordDigits.getDigit2()) &&
                (passwordDigits.getDigit3() == confirmPasswordDigits.getDigit3()) && (passwordDigits.getDigit4() == confirmPasswordDigits.getDigit4()))
        {
          passwordMatched = true;
        }
        else
        {
          Toast.makeText(getApplicationContext(), "Password does not matched. Please try again",
                  Toast.LENGTH_SHORT).show();
          imgViewConfirmPasswordCircle1.setImageResource(R.drawable.ic_password_circle_unselected);
          imgViewConfirmPasswordCircle2.setImageResource(R.drawable.ic_password_circle_unselected);
          imgViewConfirmPasswordCircle3.setImageResource(R.drawable.ic_password_circle_unselected);
          imgViewConfirmPasswordCircle3.setImageResource(R.drawable.ic_password_circle_unselected);
          imgViewConfirmPasswordCircle4.setImageResource(R.drawable.ic_password_circle_unselected);
          confirmPasswordDigits.reset();
          counterConfirm = 0;
          passwordMatched = false;
        }
        break;

      // Taps after four push counterConfirm past 4 and change nothing, so a matched confirmation
      // stays until some reset clears it.
      default:

        break;
    }
  }

  /**
   * Clears the first pad's circles, digits and tap count. It also drops any match, because the
   * confirmed PIN no longer corresponds to the first one.
   */
  public void resetPassword()
  {
    imgViewPasswordCircle1.setImageResource(R.drawable.ic_password_circle_unselected);
    imgViewPasswordCircle2.setImageResource(R.drawable.ic_password_circle_unselected);
    imgViewPasswordCircle3.setImageResource(R.drawable.ic_password_circle_unselected);
    imgViewPasswordCircle4.setImageResource(R.drawable.ic_password_circle_unselected);
    passwordDigits.reset();
    counter = 0;
    passwordMatched = false;
  }

  /**
   * Clears only the confirm pad and the match flag; the first pad's digits stay as entered.
   */
  public void resetConfirmPassword()
  {
    imgViewConfirmPasswordCircle1.setImageResource(R.drawable.ic_password_circle_unselected);
    imgViewConfirmPasswordCircle2.setImageResource(R.drawable.ic_password_circle_unselected);
    imgViewConfirmPasswordCircle3.setImageResource(R.drawable.ic_password_circle_unselected);
    imgViewConfirmPasswordCircle3.setImageResource(R.drawable.ic_password_circle_unselected);
    imgViewConfirmPasswordCircle4.setImageResource(R.drawable.ic_password_circle_unselected);
    confirmPasswordDigits.reset();
    counterConfirm = 0;
    passwordMatched = false;
  }

  /**
   * Raises the count before dispatching, so highlightPasswordIcons sees the 1-based slot number. A
   * view id outside the six buttons would pass digit 0.
   */
  View.OnClickListener OnClickListenerPassword = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      counter++;

      int currentDigit = 0;
      switch (view.getId())
      {
        case R.id.imgBtnPassword1:
          currentDigit = 1;
          break;
        case R.id.imgBtnPassword2:
          currentDigit = 2;
          break;
        case R.id.imgBtnPassword3:
          currentDigit = 3;
          break;
        case R.id.imgBtnPassword4:
          currentDigit = 4;
          break;
        case R.id.imgBtnPassword5:
          currentDigit = 5;
          break;
        case R.id.imgBtnPassword6:
          currentDigit = 6;
          break;
      }
      highlightPasswordIcons(currentDigit);
    }
  };

  /**
   * Mirror of the first pad's listener, feeding highlightConfirmPasswordIcons with the confirm tap
   * count.
   */
  View.OnClickListener OnClickListenerConfirmPassword = new View.OnClickListener()
  {
    @Override
    public void onClick(View view)
    {
      counterConfirm++;
      int currentDigit = 0;
      switch (view.getId())
      {
        case R.id.imgBtnConfirmPassword1:
          currentDigit = 1;
          break;
        case R.id.imgBtnConfirmPassword2:
          currentDigit = 2;
          break;
        case R.id.imgBtnConfirmPassword3:
          currentDigit = 3;
          break;
        case R.id.imgBtnConfirmPassword4:
          currentDigit = 4;
          break;
        case R.id.imgBtnConfirmPassword5:
          currentDigit = 5;
          break;
        case R.id.imgBtnConfirmPassword6:
          currentDigit = 6;
          break;
      }
      highlightConfirmPasswordIcons(currentDigit);
    }
  };

  /**
   * Linear search that returns the first entry whose abbreviation equals abbr ignoring case. It
   * returns null when nothing matches or the list is empty. abbr must not be null.
   */
  public CountryCodeDetail getCountryDetailByAbbr(String abbr)
  {
    CountryCodeDetail mCountryCodeDetail = null;
    for (int i = 0; i < arrayCountryList.size(); i++)
    {
      String mAbbr = arrayCountryList.get(i).getAbbr();
      if (abbr.equalsIgnoreCase(mAbbr))
      {
        mCountryCodeDetail = arrayCountryList.get(i);
        break;
      }
    }
    return mCountryCodeDetail;
  }

  /**
   * Parses only when the list is empty. A JSONException is printed and leaves the list unchanged.
   * The adapter is rebuilt on every call, even when nothing was parsed, so each selector tap that
   * reaches here creates a fresh adapter.
   */
  private void getAllCountry()
  {
    try
    {
      if (arrayCountryList != null && arrayCountryList.size() == 0)
      {
        String jsonString = loadCountryJSONFromAsset();
        arrayCountryList = JsonParser.getCountryCodeResponse(jsonString);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    addCountryItemListAdapter();
  }

  /**
   * Sizes the buffer from available(), reads into it once, and decodes the bytes as UTF-8. An
   * IOException is printed and the method returns null.
   */
  public String loadCountryJSONFromAsset()
  {
    String json = null;
    try
    {
      InputStream is = getAssets().open("countrylist.json");

      int size = is.available();

      byte[] buffer = new byte[size];

      is.read(buffer);

      is.close();

      json = new String(buffer, "UTF-8");
    }
    catch (IOException ex)
    {
      ex.printStackTrace();
    }
    return json;
  }

  /**
   * The adapter wraps arrayCountryList, and search filtering is done inside CountryAdapter.
   */
  private void addCountryItemListAdapter()
  {
    countryAdapter = new CountryAdapter(this, arrayCountryList);
    listViewCountry.setAdapter(countryAdapter);
  }

  /**
   * v is the pressed view; it is disabled while the request runs and re-enabled on any failure.
   * The checks run in order: phone present, at least 7 characters, email present, email valid, PIN
   * matched. The first failure shows its toast and stops. Example: the phone 12345 fails the
   * length check before the email is read.
   */
  public void register(final View v)
  {
    if (etPhoneNo.getText().length() == 0)
    {
      Toast.makeText(this, getResources().getString(R.string.alert_phone_no_empty), Toast.LENGTH_SHORT).show();
      return;
    }
    else
    {
      final String phoneNo = etPhoneNo.getText().toString();
      String s = countryCode + etPhoneNo;
      if (etPhoneNo.getText().length() < 7)
      {
        Toast.makeText(this, getResources().getString(R.string.alert_invalid_phone_number), Toast.LENGTH_SHORT).show();
        return;
      }
      else
      {
        String primaryEmail = etEmail.getText().toString();
        if (primaryEmail.length() == 0)
        {
          Toast.makeText(this, getResources().getString(R.string.alert_enter_email), Toast.LENGTH_SHORT).show();
          return;
        }
        else if(!isEmailValid(primaryEmail))
        {
          Toast.makeText(this, getResources().getString(R.string.alert_invalid_email), Toast.LENGTH_SHORT).show();
          return;
        }
        else if((!passwordMatched))
        {
          Toast.makeText(this, getResources().getString(R.string.alert_password_mistmatch), Toast.LENGTH_SHORT).show();
          return;
        }
        else{
          CustomProgressDialog.show(this, "", getResources().getString(R.string.please_wait));
          v.setEnabled(false);
          // Example: code +44 and number 5551234 give +44_5551234.
          String country_phnNumber = countryCode + "_" + phoneNo;

          // Starting from a String makes each + append text instead of adding ints. Digits 3, 5,
          // 2, 6 give 3526, not 16.
          String pwd = ""+passwordDigits.getDigit1()+passwordDigits.getDigit2()+passwordDigits.getDigit3()+passwordDigits.getDigit4();

          // The push token stored under fcm_token is included in the sign-up body.
          String fcmToken = AppSharedPreference.getStringSharedPreference("fcm_token");

          JSONObject registerObject = JsonManager.createSignUpRequest("Example-Co", countryName, country_phnNumber, primaryEmail, pwd, fcmToken);
          // Volley delivers both callbacks on the main thread, so they can touch views and show
          // toasts directly.
          JsonObjectRequest signUpRequest = new JsonObjectRequest(Request.Method.POST, "https://test.example:9899/signup", registerObject, new Response.Listener<JSONObject>()
          {
            @Override
            public void onResponse(JSONObject response)
            {
              ServerResult serverResult = JsonManager.parseSignUpResponse(SignUpActivity.this, response);
              // On success the number is saved, this screen finishes and the login screen starts.
              // Otherwise the server's error message goes to signUpFailed and the button is
              // enabled again.
              if (serverResult.status)
              {
                CustomProgressDialog.dismissMe();
                AppSharedPreference.setStringSharedPreference(AppSharedPreference.PHONE_NO, phoneNo);
                Toast.makeText(SignUpActivity.this, "Sign up done successfully", Toast.LENGTH_SHORT).show();
                Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                finish();
                startActivity(intent);
              }
              else
              {
                v.setEnabled(true);
                signUpFailed(serverResult.error.errorMessage);
              }
            }
          }, new Response.ErrorListener()
          {
            @Override
            public void onErrorResponse(VolleyError error)
            {
              v.setEnabled(true);
              signUpFailed(null);
            }
          });
          // The request is built first but queued only when the device is online. When offline,
          // this branch undoes the progress dialog and the button disable done above.
          if (Utility.isOnline(this))
          {
            VolleyManager.requestQueue(this).add(signUpRequest);
          }
          else
          {
            v.setEnabled(true);
            CustomProgressDialog.dismissMe();
            Toast.makeText(this, R.string.error_internet_connection, Toast.LENGTH_SHORT).show();
          }
        }
      }
    }
  }

  /**
   * Always dismisses the progress dialog. A null or empty server message falls back to the
   * connection-error text.
   */
  private void signUpFailed(String errorMess)
  {
    CustomProgressDialog.dismissMe();
    if (errorMess != null && !errorMess.isEmpty())
    {
      Toast.makeText(this, errorMess, Toast.LENGTH_SHORT).show();
    }
    else
    {
      Toast.makeText(this, getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
    }
  }

  @Override
  public void onBackPressed()
  {
    // Back closes this screen by finishing it.
    finish();
  }

  /**
   * Clears both pads on every resume, including the first one after onCreate and each return from
   * the background. This also zeroes the static tap counters, so a half-entered PIN never carries
   * over.
   */
  @Override
  public void onResume()
  {
    resetAll();
    super.onResume();
  }

  public void resetAll()
  {
    resetPassword();
    resetConfirmPassword();
  }

  /**
   * Uses the search field's window token, so the keyboard closes whichever field opened it in that
   * window.
   */
  public void hideKeyboard()
  {
    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);

  }

  /**
   * Asks the input method to show the keyboard for the country search field that the picker has
   * just revealed.
   */
  public void showKeyboard()
  {
    final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.showSoftInput(editTextSearch, 0);
  }

}
