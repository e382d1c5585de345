/*
 * Counts each call in the "apprater" preferences and shows a rating dialog once the count and the
 * age of the first launch both reach their thresholds. The counter and first-launch time are
 * committed before the threshold check, so the launch that shows the dialog is counted too. The
 * dialog is kept in Project_Application.rateDialog. Its positive and negative buttons set
 * "dontshowagain", which makes later calls return at once. The neutral button has no listener, so
 * it only dismisses and the next call asks again.
 */
package com.renvetia.ipconfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts launches and asks the user to rate the app once it has been launched LAUNCHES_UNTIL_PROMPT
 * times and DAYS_UNTIL_PROMPT days have passed since the first launch, until the user rates it or
 * says no.
 */
public class AppRater {
    /**
     * Measured in milliseconds below: 3 * 24 * 60 * 60 * 1000L = 259,200,000 ms.
     */
    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    /**
     * The context both builds the dialog and starts the rating activity, so it must be one that
     * can show a dialog.
     */
    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
        // Once set, the launch count also stops rising, because the method returns before writing.
        if (prefs.getBoolean("dontshowagain", false))
            return;

        long launchCount = prefs.getLong("launch_count", 0) + 1;
        // A stored 0 means no launch has been recorded yet, so the first call stores the current
        // time.
        long firstLaunch = prefs.getLong("date_firstlaunch", 0);
        if (firstLaunch == 0)
            firstLaunch = System.currentTimeMillis();
        prefs.edit().putLong("launch_count", launchCount).putLong("date_firstlaunch", firstLaunch).commit();

        // Both thresholds must be met. For example, a seventh launch on day 2 returns here, and
        // since the count keeps rising, the first launch after day 3 shows the dialog.
        if (launchCount < LAUNCHES_UNTIL_PROMPT
                || System.currentTimeMillis() < firstLaunch + DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000L)
            return;

        Project_Application.rateDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.rate_title)
                .setMessage(R.string.rate_message)
                .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Set before the activity starts, so the app never asks again even if
                        // leaving for the rating page ends this process.
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton(R.string.rate_later, null)
                .setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean("dontshowagain", true).commit();
                    }
                })
                .show();
    }
}
