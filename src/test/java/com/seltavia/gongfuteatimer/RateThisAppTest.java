/*
 * Tests the rate prompt over many launches within one test. The prompt appears on the fifth launch
 * and stops after Never. It also appears once the install date is three days old, where Rate now
 * opens the store listing and ends further prompts. After Later, the prompt comes back once five
 * more launches have passed. launchForDialog gives the dialog shown by that one launch, or null.
 */
package com.seltavia.gongfuteatimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RateThisAppTest {

    /** Launches the app and gives the rate dialog shown by this launch, if any. */
    private static AlertDialog launchForDialog() {
        shadowOf(Looper.getMainLooper()).idle(); // runs the last button's listener
        // Clearing earlier dialogs means a null result says this launch showed none.
        ShadowAlertDialog.reset();
        MainActivityTest.launch();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void asksOnTheFifthLaunchUntilDeclined() {
        // Launches one to four show nothing; the fifth asks.
        for (int launch = 1; launch < 5; launch++) {
            assertNull(launchForDialog());
        }
        AlertDialog dialog = launchForDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertNull(launchForDialog());
    }

    @Test
    public void asksThreeDaysAfterInstallAndRateNowOpensTheStore() {
        MainActivityTest.launch();
        // Moves the install date back three days. The next launch is only the second, so the age
        // alone triggers the prompt.
        RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", Context.MODE_PRIVATE).edit()
                .putLong("rta_install_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(3)).apply();
        AlertDialog dialog = launchForDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued work that starts the store intent.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.seltavia.gongfuteatimer", store.getDataString());
        // Once the user has rated, no later launch asks.
        assertNull(launchForDialog());
    }

    @Test
    public void laterAsksAgainOnceTheLaunchesComeAgain() {
        for (int launch = 1; launch < 5; launch++) {
            launchForDialog();
        }
        // After the neutral button, four launches pass quietly and the fifth asks again.
        launchForDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        for (int launch = 1; launch < 5; launch++) {
            assertNull(launchForDialog());
        }
        assertNotNull(launchForDialog());
    }
}
