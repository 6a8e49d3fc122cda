// Stand-in for Amazon In-App Purchasing v1, which no registry here serves: only what the app calls.
package com.amazon.inapp.purchasing;

import android.content.Context;

public abstract class BasePurchasingObserver {
    final Context context;

    public BasePurchasingObserver(Context context) {
        this.context = context;
    }

    public abstract void onGetUserIdResponse(GetUserIdResponse response);

    public abstract void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response);

    public abstract void onItemDataResponse(ItemDataResponse response);

    public abstract void onPurchaseResponse(PurchaseResponse response);
}
