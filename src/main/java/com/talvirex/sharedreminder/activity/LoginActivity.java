/*
 * Runs the login screen: the user picks a country dialing code, types a phone number and taps a
 * four-digit PIN on six digit buttons, and the code posts them as JSON to a login endpoint through
 * a Volley queue. prepareUI looks up and wires the views, loads the country list from an asset,
 * and settles the country code from saved preferences, the SIM or network country, or a +1/US
 * fallback. Each PIN press bumps the shared counter, which picks the circle to fill and the
 * PasswordDigits slot to store, and resetAll clears both. A successful login sends the stored FCM
 * token, saves the phone number and opens MainActivity, while a forgot-password dialog and a
 * sign-up link lead elsewhere.
 */
package com.talvirex.sharedreminder.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.talvirex.sharedreminder.R;
import com.talvirex.sharedreminder.adapter.CountryAdapter;
import com.talvirex.sharedreminder.constants.Constants;
import com.talvirex.sharedreminder.data.CountryCodeDetail;
import com.talvirex.sharedreminder.data.PasswordDigits;
import com.talvirex.sharedreminder.manager.VolleyManager;
import com.talvirex.sharedreminder.model.ServerResult;
import com.talvirex.sharedreminder.sync.GetSyncResponseListener;
import com.talvirex.sharedreminder.util.AppSharedPreference;
import com.talvirex.sharedreminder.util.ExceptionHandler;
import com.talvirex.sharedreminder.util.JsonManager;
import com.talvirex.sharedreminder.util.Utility;
import com.talvirex.sharedreminder.webservice.JsonParser;
import com.talvirex.sharedreminder.widget.CustomProgressDialog;
import com.talvirex.sharedreminder.widget.ViewPressEffectHelper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

	private TextView txtViewSignUp, tvShared, tvReminder;
	TextView txtViewForgotPassword;
	EditText editTextSearch, etCountryCode, etPhoneNo;
	/**
	 * Number of PIN presses since the last reset. It is static, so it is shared by every
	 * LoginActivity instance, which is why onCreate and resetAll set it back to 0 rather than
	 * relying on a fresh object.
	 */
	private static int counter = 0;
	/**
	 * Holds up to four entered digits, each 1 to 6 from the buttons; loginUsingRest rejects the
	 * PIN while any slot still reads 0.
	 */
	PasswordDigits passwordDigits;
	ImageButton imgBtnPassword1, imgBtnPassword2, imgBtnPassword3,
			imgBtnPassword4, imgBtnPassword5, imgBtnPassword6, imgBtnClose,
			imgBtnClearPassword;
	ImageView imgViewPasswordCircle1, imgViewPasswordCircle2,
			imgViewPasswordCircle3, imgViewPasswordCircle4;
	/**
	 * selectCountry opens the picker, and layoutCountry is the picker panel shown in place of
	 * scrollView while a country is chosen.
	 */
	LinearLayout selectCountry, layoutCountry;
	/**
	 * Filled by getAllCountry from the countrylist.json asset; the adapter, the item click handler
	 * and getCountryDetailByAbbr all read this list.
	 */
	List<CountryCodeDetail> arrayCountryList;
	ListView listViewCountry;
	CountryAdapter countryAdapter;
	TextView tvCountry;
	Button btnCancel;
	/**
	 * Dialing code with its leading plus, shown in etCountryCode and prefixed to the number in
	 * requests; prepareUI overwrites these defaults with a saved or detected country.
	 */
	String countryCode = "+1";
	String countryName = "US";
	/**
	 * Holds the number from the phoneNo extra, then the number read when Forgot Password is
	 * tapped, which showResetPasswordDialog puts in its field.
	 */
	String phoneNumber = "";
	ScrollView scrollView;

	/**
	 * Returns the two-letter ISO country in lower case, preferring the SIM's country and trying
	 * the network's only on non-CDMA phones. Any other length, or any exception such as a missing
	 * telephony service, gives null. For a SIM reporting "US" the result is "us".
	 */
	public static String getUserCountry(Context context) {
		try {

			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			final String simCountry = tm.getSimCountryIso();
			if (simCountry != null && simCountry.length() == 2) {
				return simCountry.toLowerCase(Locale.US);
			}

			else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {

				// network country is only used for non-CDMA phones
				final String networkCountry = tm.getNetworkCountryIso();
				if (networkCountry != null && networkCountry.length() == 2) {
					return networkCountry.toLowerCase(Locale.US);
				}
			}
		}
		catch (Exception e) { }
		return null;
	}

	/*
	 * GetSyncResponseListener to response the contacts-sync events
	 */
	GetSyncResponseListener mContactListSyncResponseListener = new GetSyncResponseListener() {
		@Override
		public void onRemoteCallComplete(boolean inSuccess) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set default uncaught exception handler.
		Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));

		setContentView(R.layout.activity_login_new);
		// prepareUI must follow setContentView because it looks up views in that layout.
		prepareUI();

		passwordDigits = new PasswordDigits();
		// Cleared here because counter is static and may still hold presses from an earlier
		// instance.
		counter = 0;

		// Prefills the number when launched with a phoneNo extra, the same key
		// onClickCreateAccount sends to SignUpActivity.
		if (getIntent().hasExtra("phoneNo")) {
			phoneNumber = getIntent().getExtras().getString("phoneNo");
			etPhoneNo.setText(phoneNumber);
		}
	}

	public void prepareUI() {

		// ArrayList for country list
		arrayCountryList = new ArrayList<>();

		tvCountry = (TextView) findViewById(R.id.tvCountry);
		tvShared = (TextView) findViewById(R.id.tvShared);
		tvReminder = (TextView) findViewById(R.id.tvReminder);
		txtViewSignUp = (TextView) findViewById(R.id.txtViewSignUp);
		txtViewForgotPassword = (TextView) findViewById(R.id.txtViewForgotPassword);
		etCountryCode = (EditText) findViewById(R.id.etCountryCode);
		etPhoneNo = (EditText) findViewById(R.id.etPhoneNo);
		selectCountry = (LinearLayout) findViewById(R.id.selectCountry);
		layoutCountry = (LinearLayout) findViewById(R.id.layoutCountry);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		editTextSearch = (EditText) findViewById(R.id.editTextSearch);
		listViewCountry = (ListView) findViewById(R.id.listCountry);

		imgBtnClearPassword = (ImageButton) findViewById(R.id.imgBtnClearPassword);
		imgBtnClose = (ImageButton) findViewById(R.id.imgBtnClose);
		btnCancel = (Button) findViewById(R.id.btnCancel);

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

		ViewPressEffectHelper.attach(imgBtnPassword1);
		ViewPressEffectHelper.attach(imgBtnPassword2);
		ViewPressEffectHelper.attach(imgBtnPassword3);
		ViewPressEffectHelper.attach(imgBtnPassword4);
		ViewPressEffectHelper.attach(imgBtnPassword5);
		ViewPressEffectHelper.attach(imgBtnPassword6);
		ViewPressEffectHelper.attach(imgBtnClearPassword);

		// All six buttons share one listener, which maps the view id to the digit 1 to 6.
		imgBtnPassword1.setOnClickListener(OnClickListenerPassword);
		imgBtnPassword2.setOnClickListener(OnClickListenerPassword);
		imgBtnPassword3.setOnClickListener(OnClickListenerPassword);
		imgBtnPassword4.setOnClickListener(OnClickListenerPassword);
		imgBtnPassword5.setOnClickListener(OnClickListenerPassword);
		imgBtnPassword6.setOnClickListener(OnClickListenerPassword);

		// Swaps the login form for the country picker; clearing the search text runs the filter
		// again with an empty query.
		selectCountry.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				editTextSearch.setText("");
				showKeyboard();
				scrollView.setVisibility(View.GONE);
				layoutCountry.setVisibility(View.VISIBLE);
			}
		});

		// Close and Cancel both return to the login form without changing the chosen country.
		imgBtnClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideKeyboard();
				scrollView.setVisibility(View.VISIBLE);
				layoutCountry.setVisibility(View.GONE);
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hideKeyboard();
				scrollView.setVisibility(View.VISIBLE);
				layoutCountry.setVisibility(View.GONE);
			}
		});

		listViewCountry
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> list, View view,
							int position, long arg3) {

						// Builds the code with a plus, e.g. phonecode 44 gives "+44", and saves
						// code and name to preferences so the next prepareUI restores them instead
						// of detecting the country again.
						countryCode = "+" + arrayCountryList.get(position).getPhonecode();
						countryName = arrayCountryList.get(position).getEntity();
						AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY_CODE,
								countryCode);
						AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY,
								countryName);

						scrollView.setVisibility(View.VISIBLE);
						layoutCountry.setVisibility(View.GONE);
						etCountryCode.setText(countryCode);
						tvCountry.setText(countryName);
						hideKeyboard();
					}
				});

		editTextSearch.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable arg0) {

				// Lower-cases the query with the device locale before filtering; countryAdapter is
				// created by getAllCountry later in prepareUI, before the user can type.
				String text = editTextSearch.getText().toString().toLowerCase(
						Locale.getDefault());
				countryAdapter.filter(text);
			}

			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}
		});

		imgBtnClearPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View vClearPassword) {

				// Clears all four circles and the stored digits so the PIN is typed from the
				// start.
				resetAll();

			}
		});

		// Must come before the country resolution below, since getCountryDetailByAbbr scans the
		// list this call loads.
		getAllCountry();

		// get the Country Code and Country name from SharedPreference
		String cCode = AppSharedPreference.getStringSharedPreference(
				AppSharedPreference.COUNTRY_CODE);
		String cName = AppSharedPreference.getStringSharedPreference(
				AppSharedPreference.COUNTRY);

		// Saved values are used when both are non-null and at least one is non-empty; e.g. code
		// "+44" with name "" still counts as saved.
		if (cCode != null && cName != null && (!cCode.equals("") || !cName.equals(""))) {// if code and name exist, use them
			countryCode = cCode;
			etCountryCode.setText(countryCode);
			countryName = cName;
			tvCountry.setText(countryName);

		} else {// otherwise, get the location of user
			String userCName = getUserCountry(getApplicationContext());// get user country alphabet
			// Only a non-empty detected country is looked up; the match ignores case, so "us"
			// finds an entry whose abbr is "US".
			CountryCodeDetail countryCodeDetail = (userCName != null && !userCName.equals(""))
					? getCountryDetailByAbbr(userCName) : null;// get country detail from ABBR

			if (countryCodeDetail != null) {//if user country found in list
				countryCode = "+"+countryCodeDetail.getPhonecode();
				etCountryCode.setText(countryCode);
				countryName = countryCodeDetail.getEntity();
				if (countryName != null) {
					tvCountry.setText(countryName);
				}
				// set values to sharedPref
				AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY_CODE,
						countryCode);
				AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY,
						countryName);
			} else {// otherwise use default location, i.e. US set values to sharedPref

				// Falls back to +1/US when no country is detected or the list has no match, and
				// saves it so detection is skipped on later launches.
				countryCode = "+1";
				etCountryCode.setText(countryCode);
				countryName = "US";
				tvCountry.setText(countryName);
				AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY_CODE,
						countryCode);
				AppSharedPreference.setStringSharedPreference(AppSharedPreference.COUNTRY,
						countryName);
			}
		}

		txtViewSignUp.setOnClickListener(new View.OnClickListener() {
			// Signup new account
			@Override
			public void onClick(View arg0) {
				onClickCreateAccount();
			}
		});

		txtViewForgotPassword.setOnClickListener(new View.OnClickListener() {
			// Reset password
			@Override
			public void onClick(View arg0) {

				// Accepts 8 to 12 characters: "5551234" (7) is rejected as invalid and
				// "5551234567" (10) opens the reset dialog, with the value kept in phoneNumber for
				// that dialog.
				phoneNumber = etPhoneNo.getText().toString();

				if (phoneNumber.equals("")) {

					Toast.makeText(
							LoginActivity.this,
							getResources().getString(R.string.alert_phone_no_empty),
							Toast.LENGTH_LONG).show();

				} else if (phoneNumber.length() <= 7 || phoneNumber.length() > 12) {
					Toast.makeText(
							LoginActivity.this,
							getResources().getString(R.string.alert_invalid_phone_no),
							Toast.LENGTH_LONG).show();

				} else {
					showResetPasswordDialog();// show dialog to reset password
				}
			}

		});

		// The login overlay is shown each time prepareUI runs, which is once per onCreate.
		showLoginLayer();
		setFonts();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Replaces the number field with the phoneNo extra on each resume, so text typed before
		// leaving is overwritten and the field is emptied when there is no extra; resetAll also
		// discards any partly entered PIN.
		etPhoneNo.setText(getIntent().getStringExtra("phoneNo"));
		resetAll();

	}

	/**
	 * Typefaces come from the inherited getTypeface; the title texts are set bold, the country and
	 * phone fields use another typeface.
	 */
	private void setFonts() {

		tvShared.setTypeface(getTypeface(2, getApplicationContext()), Typeface.BOLD);
		tvReminder.setTypeface(getTypeface(2, getApplicationContext()), Typeface.BOLD);

		etCountryCode.setTypeface(getTypeface(3, getApplicationContext()));
		etPhoneNo.setTypeface(getTypeface(3, getApplicationContext()));
		etCountryCode.setTypeface(getTypeface(3, getApplicationContext()));
		tvCountry.setTypeface(getTypeface(3, getApplicationContext()));

	}

	/**
	 * Shows a dialog that ignores touches outside it, prefilled as code, space, number, e.g. "+1
	 * 5551234567". Submit closes it and opens the reset page in a browser when online, otherwise
	 * shows a connection error toast.
	 */
	public void showResetPasswordDialog() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_forgot_password);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

		TextView textViewPhoneNumber = (TextView) dialog.findViewById(R.id.textViewChooseEmail);
		EditText etPhoneNumber = (EditText) dialog.findViewById(R.id.etPhoneNumber);
		Button btnSubmit = (Button) dialog.findViewById(R.id.btnDone);
		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);

		textViewPhoneNumber.setTypeface(getTypeface(4, getApplicationContext()),
				Typeface.BOLD);
		btnSubmit.setTypeface(
				getTypeface(4, getApplicationContext()), Typeface.BOLD);

		etPhoneNumber.setText(countryCode+" "+phoneNumber);

		btnSubmit.setOnClickListener(new View.OnClickListener() {
			// Open the password reset page
			@Override
			public void onClick(View arg0) {

				String phone = countryCode +"_"+ phoneNumber;

				hideKeyboard();
				dialog.dismiss();
				// Checked after dismissing, so the dialog closes whether or not the browser can be
				// opened.
				if(Utility.isOnline(LoginActivity.this)) //if connected with internet
				{
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("https://test.app-server.example:9899/forgot"));
					startActivity(intent);
				}else {
					Toast.makeText(LoginActivity.this, getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
				}

			}

		});
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Shows an untitled overlay with a transparent background that closes on the first touch
	 * inside its layout or outside it.
	 */
	public void showLoginLayer() {

		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.dialog_login_layer);
		dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;

		LinearLayout layoutLoginLayer = (LinearLayout) dialog.findViewById(R.id.layoutLoginLayer);

		layoutLoginLayer.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {

				dialog.dismiss();

				// Returning false leaves the touch unconsumed, so the listener only dismisses and
				// does not swallow the event.
				return false;
			}

		});

		dialog.show();

	}

	View.OnClickListener OnClickListenerPassword = new View.OnClickListener() {

		@Override
		public void onClick(View view) {

			// Increments the shared counter before mapping the button, so the first press makes
			// counter 1 and fills circle 1.
			counter = ++counter;

			// Stays 0 only if the clicked view is not one of the six buttons.
			int currentDigit = 0;

			switch (view.getId()) {

			case R.id.imgBtnPassword1: {
				currentDigit = 1;
				break;
			}
			case R.id.imgBtnPassword2: {
				currentDigit = 2;
				break;
			}
			case R.id.imgBtnPassword3: {
				currentDigit = 3;
				break;
			}
			case R.id.imgBtnPassword4: {
				currentDigit = 4;
				break;
			}
			case R.id.imgBtnPassword5: {
				currentDigit = 5;
				break;
			}
			case R.id.imgBtnPassword6: {
				currentDigit = 6;
				break;
			}
			}

			highlightPasswordIcons(currentDigit);

		}
	};

	/*
	 * Highlight the password icons to show that user entered the digit
	 */
	public void highlightPasswordIcons(int digitNumber) {

		// counter picks the slot: presses 1 to 4 fill the matching circle and store the digit,
		// e.g. pressing buttons 3, 1, 5, 2 stores 3, 1, 5, 2. A fifth press reaches default and
		// clears everything without storing that digit, so the user starts over.
		switch (counter) {

		case (1): {

			imgViewPasswordCircle1.setImageResource(R.drawable.ic_password_circle_selected);
			passwordDigits.setDigit1(digitNumber);

			break;
		}

		case (2): {

			imgViewPasswordCircle2.setImageResource(R.drawable.ic_password_circle_selected);
			passwordDigits.setDigit2(digitNumber);

			break;
		}

		case (3): {

			imgViewPasswordCircle3.setImageResource(R.drawable.ic_password_circle_selected);
			passwordDigits.setDigit3(digitNumber);

			break;
		}

		case (4): {

			imgViewPasswordCircle4.setImageResource(R.drawable.ic_password_circle_selected);
			passwordDigits.setDigit4(digitNumber);

			break;
		}

		default: {

			resetAll();
			break;
		}
		}

	}

	/*
	 * Reset the views and allow user to enter the password again
	 */
	public void resetAll() {
		imgViewPasswordCircle1.setImageResource(R.drawable.ic_password_circle_unselected);
		imgViewPasswordCircle2.setImageResource(R.drawable.ic_password_circle_unselected);
		imgViewPasswordCircle3.setImageResource(R.drawable.ic_password_circle_unselected);
		imgViewPasswordCircle4.setImageResource(R.drawable.ic_password_circle_unselected);

		// Digits and counter are cleared together so the next press fills circle 1 again.
		passwordDigits.reset();
		counter = 0;
	}

	/**
	 * Linear scan returning the first entry whose abbr matches ignoring case, or null when none
	 * matches or the list is empty.
	 */
	public CountryCodeDetail getCountryDetailByAbbr(String abbr) {

		String mAbbr;
		CountryCodeDetail mCountryCodeDetail = null;

		for (int i = 0; i < arrayCountryList.size(); i++) {
			mAbbr = arrayCountryList.get(i).getAbbr();

			if (abbr.equalsIgnoreCase(mAbbr)) {
				mCountryCodeDetail = arrayCountryList.get(i);
				break;
			}

		}

		return mCountryCodeDetail;
	}

	private void addCountryItemListAdapter() {
		countryAdapter = new CountryAdapter(LoginActivity.this, arrayCountryList);
		listViewCountry.setAdapter(countryAdapter);
	}

	/**
	 * Loads only while the list is still empty, so a repeated call keeps the parsed list; a
	 * JSONException leaves it empty. The adapter is attached in both cases, possibly over an empty
	 * list.
	 */
	private void getAllCountry() {

		String countryJson = "";

		try {
			if (arrayCountryList != null && arrayCountryList.size() == 0) {
				countryJson = loadCountryJSONFromAsset();
				arrayCountryList = JsonParser.getCountryCodeResponse(countryJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		addCountryItemListAdapter();

	}

	/**
	 * Reads the countrylist.json asset into a buffer sized from available() and decodes it as
	 * UTF-8; an IOException is logged and gives null.
	 */
	public String loadCountryJSONFromAsset() {
		String json = null;
		try {

			InputStream is = getAssets().open("countrylist.json");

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
	 * Passes the typed number to SignUpActivity under the phoneNo key and finishes this screen, so
	 * pressing back in sign-up does not return here.
	 */
	public void onClickCreateAccount() {
		// Launch sign-up activity
		String phoneNo = this.etPhoneNo.getText().toString();
		Intent intent = new Intent(getApplicationContext(), SignUpActivity.class);
		intent.putExtra("phoneNo", phoneNo);
		finish();
		startActivity(intent);
	}

	/*
	 * Login the user and open home screen if found 
	 */
	public void loginUser(View viewSignIn) {

		// Checks only that the number is non-empty and the device is online; the PIN is validated
		// in loginUsingRest.
		String phoneNumber = countryCode + etPhoneNo.getText().toString();

		if (etPhoneNo.getText().length() == 0) {

			Toast.makeText(this, getResources().getString(R.string.alert_phone_no_empty),
					Toast.LENGTH_SHORT).show();

		} else if (Utility.isOnline(this)) //if connected with internet
		{
			loginUsingRest();
		} else {
			Toast.makeText(this, getResources().getString(R.string.error_internet_connection), Toast.LENGTH_SHORT).show();
		}

	}

	public void loginUsingRest(){

		// The progress dialog shown here is dismissed on each outcome below: success, server
		// failure, network error, offline and incomplete input.
		CustomProgressDialog.show(this, "", getResources().getString(R.string.logging_in));

		final String phnNum=etPhoneNo.getText().toString();
		// Server key form is code, underscore, number, e.g. "+1" and "5551234567" give
		// "+1_5551234567"; the PIN is the four digits concatenated, e.g. "3152".
		String phoneNumber = countryCode +"_"+ phnNum ;
		String password = "" + passwordDigits.getDigit1()
				+ "" + passwordDigits.getDigit2()
				+ "" + passwordDigits.getDigit3()
				+ "" + passwordDigits.getDigit4();

		// A digit not entered yet is 0.
		if (Utility.isNotNull(phoneNumber) && Utility.isNotNull(password) && !password.contains("0")) {

			Log.d("###","URL: https://test.app-server.example:9899/login");

			JSONObject loginJsonObject =  JsonManager.createLoginRequest(phoneNumber, password);

			JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST, "https://test.app-server.example:9899/login", loginJsonObject, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					CustomProgressDialog.dismissMe();
					Log.d("###","Resp: "+response.toString());

					// The status field of the parsed result decides between the success path and a
					// toast with the server's error message.
					ServerResult serverResult = JsonManager.parseLoginResponse(LoginActivity.this, response);

					if(serverResult.status){
						// Called before callMainActivity finishes this activity; updateToken
						// queues its own request.
						updateToken();// send fcm to server

						// Only the bare number, without the country code, is saved as PHONE_NO.
						AppSharedPreference.setStringSharedPreference(AppSharedPreference.PHONE_NO,
								phnNum);
						Toast.makeText(LoginActivity.this,R.string.login_successful,Toast.LENGTH_SHORT).show();
						callMainActivity();
					}else{
						CustomProgressDialog.dismissMe();
						Toast.makeText(LoginActivity.this,"Login failed: "+serverResult.error.errorMessage,Toast.LENGTH_SHORT).show();
						int errorCode=serverResult.error.code;
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					CustomProgressDialog.dismissMe();
					Toast.makeText(LoginActivity.this, "2131230889 login",Toast.LENGTH_SHORT).show();

				}

			});

			// Connectivity is checked here as well as in loginUser; offline, the request built
			// above is never queued.
			if(Utility.isOnline(this)) {
				VolleyManager.requestQueue(this).add(loginRequest);
			}else{
				CustomProgressDialog.dismissMe();
				Toast.makeText(this, R.string.error_internet_connection,Toast.LENGTH_SHORT).show();
			}

		} else {

			CustomProgressDialog.dismissMe();
			Toast.makeText(getApplicationContext(),R.string.fill_all_field,Toast.LENGTH_LONG).show();

		}

	}

	/**
	 * CLEAR_TOP removes activities above an existing MainActivity in the task, and finish removes
	 * this screen; the isFromLogin extra is set to true.
	 */
	public void callMainActivity() {
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra(Constants.isFromLogin, true);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}


	public void hideKeyboard() {
		// Hiding keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Uses editTextSearch's window token, which belongs to the activity window, so the
		// keyboard hides whichever field opened it.
		imm.hideSoftInputFromWindow(editTextSearch.getWindowToken(), 0);

	}


	public void showKeyboard() {

		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(editTextSearch, 0);

	}

	/**
	 * Posts the saved fcm_token when one is stored; the response is parsed and logged, and the
	 * progress dialog is dismissed on success, error or offline. An empty token shows the
	 * fill_all_field toast instead.
	 */
	private void updateToken() {

		/*************** call REST here *******************/

		String fcmToken = AppSharedPreference.getStringSharedPreference("fcm_token");

		if (!fcmToken.isEmpty()) { // if valid token found


			Log.d("###FCM","URL: https://test.app-server.example:9899/updateFcm");
			final JSONObject updateTokenJsonObj = JsonManager.createUpdateFCMTokenRequest(fcmToken);
			JsonObjectRequest updateTokenRequest = new JsonObjectRequest(Request.Method.POST, "https://test.app-server.example:9899/updateFcm", updateTokenJsonObj, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {

					JsonManager.parseUpdateFCMTokenResponse(response);

					Log.d("###FCM","Req: "+updateTokenJsonObj.toString());
					Log.d("###FCM","Resp: "+response.toString());
					CustomProgressDialog.dismissMe();

				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {

					CustomProgressDialog.dismissMe();
				}

			});

			if(Utility.isOnline(this)) {
				VolleyManager.requestQueue(this).add(updateTokenRequest);
			}else{
				CustomProgressDialog.dismissMe();

				Toast.makeText(this, R.string.error_internet_connection,Toast.LENGTH_SHORT).show();
			}


		} else {

			Toast.makeText(getApplicationContext(),R.string.fill_all_field,Toast.LENGTH_LONG).show();

		}

	}
}
