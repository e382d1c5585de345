/*
 * Drives AppRater.app_launched against an Activity built with Robolectric and reads its
 * preferences directly. launched() clears rateDialog before each call, so a null result means that
 * call showed nothing. firstLaunchDaysAgo moves the stored first-launch time back, and choose
 * clicks a dialog button, then drains the main looper so the click's listener has run.
 */
package com.renvetia.ipconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {
    private Activity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        prefs = activity.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        Project_Application.rateDialog = null;
    }

    private AlertDialog launched() {
        // Without this reset, a dialog from an earlier call would look like a new one.
        Project_Application.rateDialog = null;
        AppRater.app_launched(activity);
        return (AlertDialog) Project_Application.rateDialog;
    }

    private void firstLaunchDaysAgo(int days) {
        // The method keeps any nonzero stored value, so this backdating survives the next launch.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - Duration.ofDays(days).toMillis()).commit();
    }

    private void choose(int button) {
        ((AlertDialog) Project_Application.rateDialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void asksOnlyThreeDaysAfterTheFirstLaunch() {
        // The count reaches 7 here, but no time has passed since the first launch, so no call
        // asks.
        for (int i = 0; i < 7; i++)
            assertNull(launched());
        firstLaunchDaysAgo(2);
        // The eighth launch is 2 days in, still under 3.
        assertNull(launched());
        firstLaunchDaysAgo(3);
        // Exactly 3 days back makes the current time no earlier than the first launch plus 3 days,
        // so the ninth launch asks.
        assertTrue(launched().isShowing());
    }

    @Test
    public void laterAsksAgainWhileRateAndNoThanksAskNoMore() {
        // The next launch reads this as 7 and stores 8, past the launch threshold.
        prefs.edit().putLong("launch_count", 7).commit();
        firstLaunchDaysAgo(4);

        launched();
        choose(AlertDialog.BUTTON_NEUTRAL);
        // "Later" leaves the preferences alone, so the very next launch asks again.
        assertTrue(launched().isShowing());

        choose(AlertDialog.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.renvetia.ipconfig", store.getDataString());
        // "Rate" set "dontshowagain", so launches stop asking.
        assertNull(launched());

        prefs.edit().putBoolean("dontshowagain", false).commit();
        launched();
        // Clearing the flag above reopens the prompt, so "No thanks" can be tested on its own.
        choose(AlertDialog.BUTTON_NEGATIVE);
        assertNull(launched());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
