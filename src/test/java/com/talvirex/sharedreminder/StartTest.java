/*
 * Checks that the app's launch intent, resolved by Start.launch, opens LoginActivity.
 */
package com.talvirex.sharedreminder;

import android.app.Activity;
import com.talvirex.sharedreminder.activity.LoginActivity;
import com.talvirex.sharedreminder.host.Start;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void theLauncherOpensTheLoginScreen() throws Exception {
        Activity activity = Start.launch();
        assertTrue(activity instanceof LoginActivity);
    }
}
