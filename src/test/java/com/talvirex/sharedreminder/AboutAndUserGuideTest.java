package com.talvirex.sharedreminder;

import android.content.Intent;
import android.widget.TextView;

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

import static com.talvirex.sharedreminder.Flow.next;
import static com.talvirex.sharedreminder.Flow.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AboutAndUserGuideTest {

    /** The intent offered by the chooser the screen started last. */
    private static Intent chosen(MainActivity home) {
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent offered = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, offered.getAction());
        return offered;
    }

    private static String title(MainActivity home) {
        return ((TextView) home.findViewById(R.id.tvTitle)).getText().toString();
    }

    @Test
    public void aboutUsSharesWritesOpensThePolicyAndGoesBack() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        tap(home, R.id.layoutAboutus);
        assertTrue(home.getLastFragment() instanceof AboutUsFragment);
        assertEquals("About Us", title(home));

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
        PrivacyPolicyActivity policy = next(home, PrivacyPolicyActivity.class);
        assertEquals("Privacy Policy", ((TextView) policy.findViewById(R.id.tvTitle)).getText().toString());
        assertTrue(((TextView) policy.findViewById(R.id.txtViewPrivacyPolicyText)).getText().toString()
                .startsWith("What we store"));
        tap(policy, R.id.imgBtnBack);
        assertTrue(policy.isFinishing());

        tap(home, R.id.imgBtnBack);
        assertTrue(home.getLastFragment() instanceof DashboardFragment);
        assertEquals("Dashboard", title(home));
    }

    @Test
    public void theUserGuideOpensAndGoesBackAndItsLongPressShowsThePhoneNumber() throws Exception {
        String phone = SignUpAndLogInTest.newPhone();
        Intent intent = SignUpAndLogInTest.logIn(SignUpAndLogInTest.signUp(phone), phone);
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

        home.findViewById(R.id.layoutUserGuide).performLongClick();
        assertEquals(phone, ShadowToast.getTextOfLatestToast());
        tap(home, R.id.layoutUserGuide);
        assertTrue(home.getLastFragment() instanceof UserGuideFragment);
        assertEquals("User Guide", title(home));
        assertTrue(((TextView) home.findViewById(R.id.txtViewUserGuide)).getText().toString()
                .contains("Creating a reminder"));

        tap(home, R.id.imgBtnBack);
        assertTrue(home.getLastFragment() instanceof DashboardFragment);
    }
}
