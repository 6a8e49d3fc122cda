package com.allator.gamedayallinone.InAppPurchasing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned in-app product, from the purchase data JSON that Google Play returns.
 */
public class Purchase {
    private final String mSku;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
