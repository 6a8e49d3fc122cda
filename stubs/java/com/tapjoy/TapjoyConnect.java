// Stand-in for the Tapjoy SDK, which no registry here serves: only what the app calls.
// It keeps a points balance on this device, starting at 0; its offerwall has no offers.
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {
    public static final String CURRENCY = "points";
    private static final int OFFERWALL = 0;
    private static TapjoyConnect instance;

    private int points;
    private TapjoyViewNotifier viewNotifier;

    public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
        if (instance == null) {
            instance = new TapjoyConnect();
        }
        Log.i("Tapjoy", "connected as " + appId);
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return instance;
    }

    /** The offerwall's award: a test gives the balance points through it. */
    public void awardTapPoints(int amount) {
        points += amount;
    }

    public void setTapjoyViewNotifier(TapjoyViewNotifier notifier) {
        viewNotifier = notifier;
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePoints(CURRENCY, points);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        if (amount > points) {
            notifier.getSpendPointsResponseFailed("Balance of " + points + " is below " + amount);
            return;
        }
        points -= amount;
        notifier.getSpendPointsResponse(CURRENCY, points);
    }

    public void showOffers() {
        Log.i("Tapjoy", "offerwall: no offers");
        if (viewNotifier != null) {
            viewNotifier.viewWillOpen(OFFERWALL);
            viewNotifier.viewDidOpen(OFFERWALL);
            viewNotifier.viewWillClose(OFFERWALL);
            viewNotifier.viewDidClose(OFFERWALL);
        }
    }

    public void appPause() {
        Log.i("Tapjoy", "app paused");
    }
}
