/*
 * Application class whose static fields hold state shared across the app: the three ad lists
 * filled by MainActivity.processFinish, two dialog slots and the APP_SETTINGS preferences opened
 * at startup. getDensityName maps the screen density to a bucket name that MainActivity passes to
 * its background task.
 */
package com.renvetia.ipconfig;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

public class Project_Application extends Application {

    public static ArrayList<Model_AdDetails> listOfBannerAds = new ArrayList<>();
    public static ArrayList<Model_AdDetails> listOfFullScreenAds = new ArrayList<>();
    public static ArrayList<Model_AdDetails> listOfNotificationAds = new ArrayList<>();
    public  static Dialog rateDialog=null;
    public  static Dialog notificationDialog=null;
    public static SharedPreferences app_prefs;
    @Override
    public void onCreate() {
        super.onCreate();
        // Same preferences file that MainActivity opens with getSharedPreferences("APP_SETTINGS",
        // Context.MODE_PRIVATE) if this field is null.
        app_prefs = getSharedPreferences("APP_SETTINGS", Context.MODE_PRIVATE);
    }


    /**
     * Checks thresholds from highest down, so the first match wins; example: density 2.625 gives
     * xhdpi and 0.75 gives ldpi.
     */
    public static String getDensityName(Context context) {
        double density = context.getResources().getDisplayMetrics().density;
        if (density >= 4.0) {
            return "xxxhdpi";
        }
        if (density >= 3.0) {
            return "xxhdpi";
        }
        if (density >= 2.0) {
            return "xhdpi";
        }
        if (density >= 1.5) {
            return "hdpi";
        }
        if (density >= 1.0) {
            return "mdpi";
        }
        return "ldpi";
    }
}
