/*
 * Application object that holds the Analytics category, action and key strings used across the
 * app, and one shared Tracker built lazily from an XML configuration.
 */
package com.allator.gamedayallinone;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.allator.gamedayallinonefree.R;

public class AllInOneApplication extends Application {

    public static final String GA_BUTTON_PRESS_CATEGORY     = "button_press";
    public static final String GA_TAPJOY_CATEGORY           = "tapjoy";
    public static final String GA_IAP_CATEGORY              = "iap";

    public static final String GA_VIEW_ACTION               = "view";
    public static final String GA_VIEW_OFFERWALL_ACTION     = "view_tapjoy_offerwall";
    public static final String GA_LISTEN_ACTION             = "listen";
    public static final String GA_SET_AS_RINGTONE_ACTION    = "set_as_ringtone";
    public static final String GA_REDEEM_POINTS_ACTION      = "redeem_tapjoy_points";
    public static final String GA_EARN_POINTS_ACTION        = "earn_tapjoy_points";
    public static final String GA_REDEEM_DECLINE_OFFERWALL  = "decline_offerwall";
    public static final String GA_START_GOOGLE_IAP          = "start_google_iap";
    public static final String GA_CANCEL_GOOGLE_IAP         = "cancel_google_iap";
    public static final String GA_FAIL_GOOGLE_IAP           = "fail_google_iap";
    public static final String GA_SUCCESS_GOOGLE_IAP        = "success_google_iap";

    public static final String GA_TEAM_NAME_KEY             = "team_name";
    public static final String GA_SONG_NAME_KEY             = "song_name";
    public static final String GA_TAPJOY_POINTS_AVAILABLE_KEY       = "tapjoy_points_available";

    private Tracker appTracker;

    /**
     * Synchronized so that concurrent first calls create only one Tracker. Every later call
     * returns that same instance, which the activity uses for screen views and events.
     */
    synchronized Tracker getTracker() {
        if (appTracker == null) {
            appTracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        }

        return appTracker;
    }
}
