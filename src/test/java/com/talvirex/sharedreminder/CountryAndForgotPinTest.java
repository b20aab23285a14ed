/*
 * Robolectric tests of the login screen's country picker and forgot-PIN link. Start.launch opens
 * the login screen. The country panel takes the place of the form's scroll view while it is open.
 * A choice is written both to the screen and to AppSharedPreference, and with no saved country the
 * telephony shadow's SIM country sets the default. Forgot PIN first checks the typed number with
 * toasts, then shows a dialog whose Done button starts a browser intent. The page that intent
 * names is then fetched over HTTP from ReminderServer and must contain a form.
 */
package com.talvirex.sharedreminder;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.talvirex.sharedreminder.host.Start;
import com.talvirex.sharedreminder.server.ReminderServer;
import com.talvirex.sharedreminder.util.AppSharedPreference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.talvirex.sharedreminder.Flow.newPhone;
import static com.talvirex.sharedreminder.Flow.pref;
import static com.talvirex.sharedreminder.Flow.tap;
import static com.talvirex.sharedreminder.Flow.text;
import static com.talvirex.sharedreminder.Flow.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CountryAndForgotPinTest {

    /**
     * Only VISIBLE counts; INVISIBLE and GONE both read as hidden.
     */
    private static boolean shown(Activity activity, int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void pickingACountryFromTheFilteredListSetsItOnScreenAndInThePreferences() throws Exception {
        // With nothing saved and no SIM country set here, the screen starts on +1 and US.
        Activity login = Start.launch();
        assertEquals("+1", text(login, R.id.etCountryCode));
        assertEquals("US", text(login, R.id.tvCountry));

        tap(login, R.id.selectCountry);
        assertTrue(shown(login, R.id.layoutCountry));
        // The search text "swed" must narrow the list to exactly one row.
        type(login, R.id.editTextSearch, "swed");
        ListView list = login.findViewById(R.id.listCountry);
        assertEquals(1, list.getAdapter().getCount());
        // performItemClick needs a row view, so the adapter builds the view for position 0 first.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        assertEquals("+46", text(login, R.id.etCountryCode));
        assertEquals("Sweden", text(login, R.id.tvCountry));
        // The choice must be saved, not only shown, so both preference keys are checked.
        assertEquals("+46", pref(AppSharedPreference.COUNTRY_CODE));
        assertEquals("Sweden", pref(AppSharedPreference.COUNTRY));
        assertTrue(shown(login, R.id.scrollView));

        // The close icon and the Cancel button must each close the panel and bring the form back.
        tap(login, R.id.selectCountry);
        tap(login, R.id.imgBtnClose);
        assertTrue(shown(login, R.id.scrollView) && !shown(login, R.id.layoutCountry));
        tap(login, R.id.selectCountry);
        tap(login, R.id.btnCancel);
        assertTrue(shown(login, R.id.scrollView) && !shown(login, R.id.layoutCountry));
    }

    @Test
    public void withNoSavedCountryTheSimsCountryIsUsed() throws Exception {
        TelephonyManager telephony = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The shadow gives the SIM country as lower-case "in", and the screen must show +91 and
        // India for it.
        shadowOf(telephony).setSimCountryIso("in");
        Activity login = Start.launch();
        assertEquals("+91", text(login, R.id.etCountryCode));
        assertEquals("India", text(login, R.id.tvCountry));
    }

    @Test
    public void forgotPinChecksThePhoneThenOpensTheServersPage() throws Exception {
        Activity login = Start.launch();
        tap(login, R.id.txtViewForgotPassword);
        // An empty number gives the empty-number toast before any other check.
        assertEquals(login.getString(R.string.alert_phone_no_empty), ShadowToast.getTextOfLatestToast());
        // A seven-digit number is rejected with the invalid-number toast.
        type(login, R.id.etPhoneNo, "5551234");
        tap(login, R.id.txtViewForgotPassword);
        assertEquals(login.getString(R.string.alert_invalid_phone_no), ShadowToast.getTextOfLatestToast());

        // newPhone builds "55" plus eight digits, ten in all, and this number passes the check.
        type(login, R.id.etPhoneNo, newPhone());
        tap(login, R.id.txtViewForgotPassword);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((Button) dialog.findViewById(R.id.btnDone)).performClick();
        // The link is opened as an ACTION_VIEW intent whose data string is the page's URL.
        Intent browser = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());

        ReminderServer.start();
        // Fetching the URL checks that the server really serves a page with a form, not only that
        // a browser intent was started.
        HttpURLConnection page = (HttpURLConnection) new URL(browser.getDataString()).openConnection();
        try (InputStream in = page.getInputStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<form"));
        }
    }
}
