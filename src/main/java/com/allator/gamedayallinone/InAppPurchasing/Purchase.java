package com.allator.gamedayallinone.InAppPurchasing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One owned in-app product, from the purchase data JSON that Google Play returns.
 */
public class Purchase {
    private final String mSku;
    private final String mOriginalJson;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return mSku;
    }

    @Override
    public String toString() {
        return "Purchase: " + mOriginalJson;
    }
}
