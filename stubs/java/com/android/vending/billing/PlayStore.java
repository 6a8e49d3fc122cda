// Stand-in for the Play Store's billing service, which can't be had here. It answers unpaid:
// billing is supported, nothing is owned, and a purchase ends cancelled by the user. Only a test
// may set a product paid, and the purchase of a paid product then succeeds and is owned.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class PlayStore extends IInAppBillingService.Stub {
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    public static final String PACKAGE = "com.android.vending";
    public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";
    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int ITEM_ALREADY_OWNED = 7;

    private final Context context;
    private final Set<String> paid = new HashSet<>();
    private final Map<String, String> owned = new LinkedHashMap<>();

    public PlayStore(Context context) {
        this.context = context;
    }

    void setPaid(String sku) {
        paid.add(sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion == 3 && "inapp".equals(type) ? OK : 3;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", owned.containsKey(sku) ? ITEM_ALREADY_OWNED : OK);
        Intent purchase = new Intent(PURCHASE_ACTION).setPackage(PACKAGE)
                .putExtra("sku", sku).putExtra("packageName", packageName);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /** What the store's purchase screen hands back to the app for the intent behind BUY_INTENT. */
    public Intent purchase(Intent purchaseIntent) {
        String sku = purchaseIntent.getStringExtra("sku");
        Intent result = new Intent();
        if (!paid.contains(sku)) {
            return result.putExtra("RESPONSE_CODE", USER_CANCELED);
        }
        String data = "{\"orderId\":\"order." + (owned.size() + 1) + "\",\"packageName\":\""
                + purchaseIntent.getStringExtra("packageName") + "\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0}";
        owned.put(sku, data);
        return result.putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
                .putExtra("INAPP_DATA_SIGNATURE", "");
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", OK);
        bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<>(java.util.Collections.nCopies(owned.size(), "")));
        return bundle;
    }
}
