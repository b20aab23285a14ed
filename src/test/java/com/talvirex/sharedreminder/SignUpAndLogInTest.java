/*
 * Drives the sign-up and login screens under Robolectric through the static Flow helpers, then
 * checks the app's shared preferences, the latest toast and the push token the server holds.
 * Results that depend on a server reply are polled with await on a condition. Form checks are
 * asserted right after the tap.
 */
package com.talvirex.sharedreminder;

import com.talvirex.sharedreminder.activity.LoginActivity;
import com.talvirex.sharedreminder.activity.SignUpActivity;
import com.talvirex.sharedreminder.host.Start;
import com.talvirex.sharedreminder.util.AppSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.talvirex.sharedreminder.Flow.await;
import static com.talvirex.sharedreminder.Flow.enterPin;
import static com.talvirex.sharedreminder.Flow.logIn;
import static com.talvirex.sharedreminder.Flow.newPhone;
import static com.talvirex.sharedreminder.Flow.openSignUp;
import static com.talvirex.sharedreminder.Flow.pref;
import static com.talvirex.sharedreminder.Flow.signUp;
import static com.talvirex.sharedreminder.Flow.tap;
import static com.talvirex.sharedreminder.Flow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpAndLogInTest {

    @Test
    public void twoUsersSignUpAndLogIn() throws Exception {
        String first = newPhone();
        String second = newPhone();
        signUp(first);
        assertEquals(first, pref(AppSharedPreference.PHONE_NO));
        // signUp returns the login screen it ends on, and that screen is reused for the first
        // user's login below.
        LoginActivity login = signUp(second);
        // The second account's stored ID is kept so it can be compared after the users are
        // switched.
        String secondId = pref(AppSharedPreference.OBJECT_ID);

        logIn(login, first);
        assertEquals(first, pref(AppSharedPreference.PHONE_NO));
        // Logging in as the first user must replace the object ID that the second sign-up left in
        // preferences.
        assertFalse(pref(AppSharedPreference.OBJECT_ID).equals(secondId));
        // The token stored under "fcm_token" must be non-empty, and the server must come to hold
        // the same token under "+1_" followed by the number.
        String pushToken = pref("fcm_token");
        assertFalse(pushToken.isEmpty());
        await(() -> pushToken.equals(Flow.SERVER.pushToken("+1_" + first)));

        // A fresh launch opens the login screen, which StartTest checks. Logging back in as the
        // second user must restore that account's original ID.
        logIn((LoginActivity) Start.launch(), second);
        assertEquals(second, pref(AppSharedPreference.PHONE_NO));
        assertEquals(secondId, pref(AppSharedPreference.OBJECT_ID));
    }

    @Test
    public void signUpRefusesWhatTheFormChecks() throws Exception {
        SignUpActivity signUp = openSignUp("");
        // Each tap fixes one more field, and the toast names the next check that fails, in order:
        // empty phone, invalid phone ("55512"), missing email, invalid email, then PIN mismatch.
        tap(signUp, R.id.btnSignUp);
        assertEquals(signUp.getString(R.string.alert_phone_no_empty), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.etPhoneNo, "55512");
        tap(signUp, R.id.btnSignUp);
        assertEquals(signUp.getString(R.string.alert_invalid_phone_number), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.etPhoneNo, newPhone());
        tap(signUp, R.id.btnSignUp);
        assertEquals(signUp.getString(R.string.alert_enter_email), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.etEmail, "not-an-address");
        tap(signUp, R.id.btnSignUp);
        assertEquals(signUp.getString(R.string.alert_invalid_email), ShadowToast.getTextOfLatestToast());
        type(signUp, R.id.etEmail, "someone@mail.example");
        tap(signUp, R.id.btnSignUp);
        // With a valid phone and email but no PIN entered, the form fails on the PIN mismatch.
        assertEquals(signUp.getString(R.string.alert_password_mistmatch), ShadowToast.getTextOfLatestToast());

        // A confirmed PIN cleared and entered anew is no longer confirmed.
        enterPin(signUp, "someone@mail.example");
        tap(signUp, R.id.imgBtnClearPassword, R.id.imgBtnPassword6, R.id.imgBtnPassword6, R.id.imgBtnPassword6,
                R.id.imgBtnPassword6);
        // The earlier toast had the same mismatch text, so it is cleared to make sure the
        // assertion sees the toast from this tap.
        ShadowToast.reset();
        tap(signUp, R.id.btnSignUp);
        assertEquals(signUp.getString(R.string.alert_password_mistmatch), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRegisteredNumberIsRefusedByTheServer() throws Exception {
        String phone = newPhone();
        signUp(phone);
        SignUpActivity again = openSignUp(phone);
        // The same number is signed up again with another email, and the server's refusal must
        // surface as a toast containing "already registered".
        enterPin(again, "other@mail.example");
        tap(again, R.id.btnSignUp);
        await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().contains("already registered"));
    }

    @Test
    public void aWrongPinFailsAndClearResetsTheCircles() throws Exception {
        String phone = newPhone();
        LoginActivity login = signUp(phone);
        type(login, R.id.etPhoneNo, phone);
        // The same PIN key is tapped four times, which the test expects not to match the PIN set
        // by signUp.
        tap(login, R.id.imgBtnPassword4, R.id.imgBtnPassword4, R.id.imgBtnPassword4, R.id.imgBtnPassword4);
        tap(login, R.id.btnSignIn);
        await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Login failed: "));
        tap(login, R.id.imgBtnClearPassword);
        // After clear, the first PIN circle must show the unselected drawable again.
        assertEquals(R.drawable.ic_password_circle_unselected,
                shadowOf(((android.widget.ImageView) login.findViewById(R.id.imgViewPasswordCircle1))
                        .getDrawable()).getCreatedFromResId());
        // The empty-phone check applies on the login form as well.
        type(login, R.id.etPhoneNo, "");
        tap(login, R.id.btnSignIn);
        assertEquals(login.getString(R.string.alert_phone_no_empty), ShadowToast.getTextOfLatestToast());
    }
}
