package com.android.vending.billing;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;

/** The Robolectric device's part for Google Play: test and start code only. */
public final class PlayStoreHost {
    private PlayStoreHost() {}

    /** Installs the store stand-in where the billing helper binds to it. */
    public static PlayStore install() {
        PlayStore store = new PlayStore(RuntimeEnvironment.getApplication());
        install(store);
        return store;
    }

    public static void install(IInAppBillingService.Stub service) {
        Application app = RuntimeEnvironment.getApplication();
        Intent bind = new Intent(PlayStore.BIND_ACTION).setPackage(PlayStore.PACKAGE);
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = PlayStore.PACKAGE;
        info.serviceInfo.name = "com.android.vending.billing.InAppBillingService";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, info);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PlayStore.PACKAGE, info.serviceInfo.name), service);
    }

    /** Makes the user pay for sku at the next purchase: only tests do this. */
    public static void setPaid(PlayStore store, String sku) {
        store.setPaid(sku);
    }

    /** The user owns sku, bought earlier from this store. */
    public static void own(PlayStore store, String sku) {
        store.setPaid(sku);
        store.purchase(new Intent(PlayStore.PURCHASE_ACTION).putExtra("sku", sku));
    }

    /** The store's purchase screen answers the purchase that the activity started. */
    public static void answerPurchase(Activity activity, PlayStore store) {
        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        Intent purchase = shadowOf(((RoboIntentSender) request.intentSender).getPendingIntent()).getSavedIntent();
        Intent result = store.purchase(purchase);
        int resultCode = result.getIntExtra("RESPONSE_CODE", 0) == 0 ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        shadowOf(activity).callOnActivityResult(request.requestCode, resultCode, result);
    }
}
