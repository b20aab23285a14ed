package com.talvirex.sharedreminder;

import android.app.Activity;
import android.content.Intent;

import com.talvirex.sharedreminder.activity.LoginActivity;
import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.activity.SignUpActivity;
import com.talvirex.sharedreminder.host.Start;
import com.talvirex.sharedreminder.util.AppSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicLong;

import static com.talvirex.sharedreminder.Flow.await;
import static com.talvirex.sharedreminder.Flow.next;
import static com.talvirex.sharedreminder.Flow.tap;
import static com.talvirex.sharedreminder.Flow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SignUpAndLogInTest {

    private static final AtomicLong NUMBERS = new AtomicLong(System.currentTimeMillis() % 10000000L);

    static String newPhone() {
        return "55" + String.format("%08d", NUMBERS.incrementAndGet());
    }

    /** The login screen's "sign up" link, with the typed phone number handed on. */
    static SignUpActivity openSignUp(String phone) throws Exception {
        Activity login = Start.launch();
        type(login, R.id.etPhoneNo, phone);
        tap(login, R.id.txtViewSignUp);
        return next(login, SignUpActivity.class);
    }

    static void enterPin(SignUpActivity signUp, String email) {
        type(signUp, R.id.etEmail, email);
        tap(signUp, R.id.imgBtnPassword1, R.id.imgBtnPassword2, R.id.imgBtnPassword3, R.id.imgBtnPassword4);
        tap(signUp, R.id.imgBtnConfirmPassword1, R.id.imgBtnConfirmPassword2, R.id.imgBtnConfirmPassword3,
                R.id.imgBtnConfirmPassword4);
    }

    /** Signs a user up with the PIN 1-2-3-4 and returns to the login screen. */
    static LoginActivity signUp(String phone) throws Exception {
        SignUpActivity signUp = openSignUp(phone);
        enterPin(signUp, phone + "@mail.example");
        tap(signUp, R.id.btnSignUp);
        await(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        return next(signUp, LoginActivity.class);
    }

    /** Logs in with the PIN 1-2-3-4; returns the intent of the home screen it starts. */
    static Intent logIn(LoginActivity login, String phone) {
        while (shadowOf(login).getNextStartedActivity() != null) {
            // Drops what earlier screens started: the list of started activities is the app's.
        }
        type(login, R.id.etPhoneNo, phone);
        tap(login, R.id.imgBtnPassword1, R.id.imgBtnPassword2, R.id.imgBtnPassword3, R.id.imgBtnPassword4);
        tap(login, R.id.btnSignIn);
        await(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void twoUsersSignUpAndLogIn() throws Exception {
        String first = newPhone();
        String second = newPhone();
        signUp(first);
        assertEquals(first, AppSharedPreference.getStringSharedPrefrence(AppSharedPreference.PHONE_NO));
        LoginActivity login = signUp(second);
        String secondId = AppSharedPreference.getStringSharedPrefrence(AppSharedPreference.OBJECT_ID);

        logIn(login, first);
        assertEquals(first, AppSharedPreference.getStringSharedPrefrence(AppSharedPreference.PHONE_NO));
        assertFalse(AppSharedPreference.getStringSharedPrefrence(AppSharedPreference.OBJECT_ID).equals(secondId));
        String pushToken = AppSharedPreference.getStringSharedPrefrence("fcm_token");
        assertFalse(pushToken.isEmpty());
        await(() -> pushToken.equals(Flow.SERVER.pushToken("+1_" + first)));

        logIn((LoginActivity) Start.launch(), second);
        assertEquals(second, AppSharedPreference.getStringSharedPrefrence(AppSharedPreference.PHONE_NO));
        assertEquals(secondId, AppSharedPreference.getStringSharedPrefrence(AppSharedPreference.OBJECT_ID));
    }

    @Test
    public void signUpRefusesWhatTheFormChecks() throws Exception {
        SignUpActivity signUp = openSignUp("");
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
        assertEquals(signUp.getString(R.string.alert_password_mistmatch), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRegisteredNumberIsRefusedByTheServer() throws Exception {
        String phone = newPhone();
        signUp(phone);
        SignUpActivity again = openSignUp(phone);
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
        tap(login, R.id.imgBtnPassword4, R.id.imgBtnPassword4, R.id.imgBtnPassword4, R.id.imgBtnPassword4);
        tap(login, R.id.btnSignIn);
        await(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("Login failed: "));
        tap(login, R.id.imgBtnClearPassword);
        assertEquals(R.drawable.ic_password_circle_unselected,
                shadowOf(((android.widget.ImageView) login.findViewById(R.id.imgViewPasswordCircle1))
                        .getDrawable()).getCreatedFromResId());
        type(login, R.id.etPhoneNo, "");
        tap(login, R.id.btnSignIn);
        assertEquals(login.getString(R.string.alert_phone_no_empty), ShadowToast.getTextOfLatestToast());
    }
}
