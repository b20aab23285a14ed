/*
 * Robolectric tests that drive the home screen's About Us and User Guide entries with Flow's tap,
 * text, next and loggedIn helpers. They check which fragment and title are shown, the share and
 * email intents the screen hands to a chooser, the privacy policy screen and its back button, and
 * that back on the home screen returns to the dashboard. chosen() consumes one started activity
 * from the home screen's queue, so each tap that opens a chooser must be followed by exactly one
 * chosen() call, in the same order.
 */
package com.talvirex.sharedreminder;

import android.content.Intent;

import com.talvirex.sharedreminder.activity.MainActivity;
import com.talvirex.sharedreminder.activity.PrivacyPolicyActivity;
import com.talvirex.sharedreminder.fragment.AboutUsFragment;
import com.talvirex.sharedreminder.fragment.DashboardFragment;
import com.talvirex.sharedreminder.fragment.UserGuideFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.talvirex.sharedreminder.Flow.loggedIn;
import static com.talvirex.sharedreminder.Flow.newPhone;
import static com.talvirex.sharedreminder.Flow.next;
import static com.talvirex.sharedreminder.Flow.tap;
import static com.talvirex.sharedreminder.Flow.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndUserGuideTest {

    /** The intent offered by the chooser the screen started last. */
    private static Intent chosen(MainActivity home) {
        // getNextStartedActivity removes the intent it returns, so a second call sees the next
        // started activity, not this one.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual send intent as its EXTRA_INTENT extra.
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, offered.getAction());
        return offered;
    }

    @Test
    public void aboutUsSharesWritesOpensThePolicyAndGoesBack() {
        // The home screen is built with no intent and no sign-up; About Us and its links need no
        // logged-in user.
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home, R.id.layoutAboutus);
        assertTrue(home.getLastFragment() instanceof AboutUsFragment);
        assertEquals("About Us", text(home, R.id.tvTitle));

        // The right-hand title button shares the store link as plain EXTRA_TEXT.
        tap(home, R.id.imgBtnRight);
        assertEquals("https://play.google.com/store/apps/details?id=com.talvirex.sharedreminder",
                chosen(home).getStringExtra(Intent.EXTRA_TEXT));
        tap(home, R.id.txtViewEmailURL);
        assertArrayEquals(new String[]{"support@sharedreminder.example"},
                chosen(home).getStringArrayExtra(Intent.EXTRA_EMAIL));
        tap(home, R.id.txtViewSpecialThanks);
        assertArrayEquals(new String[]{"ronak@sharedreminder.example"},
                chosen(home).getStringArrayExtra(Intent.EXTRA_EMAIL));

        tap(home, R.id.txtViewPrivacyPolicy);
        // next fails the test unless the last activity the home screen started is
        // PrivacyPolicyActivity.
        PrivacyPolicyActivity policy = next(home, PrivacyPolicyActivity.class);
        assertEquals("Privacy Policy", text(policy, R.id.tvTitle));
        assertTrue(text(policy, R.id.txtViewPrivacyPolicyText).startsWith("What we store"));
        // Back on the policy screen finishes that activity.
        tap(policy, R.id.imgBtnBack);
        assertTrue(policy.isFinishing());

        // Back on the home screen pops the About Us fragment.
        tap(home, R.id.imgBtnBack);
        assertTrue(home.getLastFragment() instanceof DashboardFragment);
        assertEquals("Dashboard", text(home, R.id.tvTitle));
    }

    @Test
    public void theUserGuideOpensAndGoesBackAndItsLongPressShowsThePhoneNumber() throws Exception {
        // Each call to newPhone gives a number not used before in this run, so the sign-up inside
        // loggedIn gets a fresh user.
        String phone = newPhone();
        MainActivity home = loggedIn(phone);

        // The long press needs a logged-in user, since its toast shows that user's phone number.
        home.findViewById(R.id.layoutUserGuide).performLongClick();
        assertEquals(phone, ShadowToast.getTextOfLatestToast());
        tap(home, R.id.layoutUserGuide);
        assertTrue(home.getLastFragment() instanceof UserGuideFragment);
        assertEquals("User Guide", text(home, R.id.tvTitle));
        assertTrue(text(home, R.id.txtViewUserGuide).contains("Creating a reminder"));

        tap(home, R.id.imgBtnBack);
        assertTrue(home.getLastFragment() instanceof DashboardFragment);
    }
}
