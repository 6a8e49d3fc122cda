// Stand-in for Amazon In-App Purchasing v1, which no registry here serves: only what the app calls.
// As a store it answers unpaid, on the main thread, to the registered observer: this device's
// user, no receipts, the items asked for, and every purchase FAILED.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class PurchasingManager {
    private static BasePurchasingObserver observer;

    private PurchasingManager() {}

    public static void registerObserver(BasePurchasingObserver purchasingObserver) {
        observer = purchasingObserver;
    }

    private static String userId() {
        return "device-" + Settings.Secure.getString(observer.context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static void answer(Runnable response) {
        new Handler(Looper.getMainLooper()).post(response);
    }

    public static void initiateGetUserIdRequest() {
        answer(() -> observer.onGetUserIdResponse(
                new GetUserIdResponse(GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL, userId())));
    }

    public static void initiatePurchaseUpdatesRequest(Offset offset) {
        answer(() -> observer.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(userId(),
                PurchaseUpdatesResponse.PurchaseUpdatesRequestStatus.SUCCESSFUL, Collections.<Receipt>emptySet())));
    }

    public static void initiateItemDataRequest(Set<String> skus) {
        Map<String, Item> items = new HashMap<>();
        for (String sku : skus) {
            items.put(sku, new Item(sku, Item.ItemType.ENTITLED));
        }
        answer(() -> observer.onItemDataResponse(
                new ItemDataResponse(ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL, items)));
    }

    public static void initiatePurchaseRequest(String sku) {
        answer(() -> observer.onPurchaseResponse(
                new PurchaseResponse(PurchaseResponse.PurchaseRequestStatus.FAILED, null)));
    }
}
