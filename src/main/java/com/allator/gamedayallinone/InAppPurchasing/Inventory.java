/*
 * Holds owned purchases keyed by sku, filled by IabHelper's inventory query.
 */
package com.allator.gamedayallinone.InAppPurchasing;

import java.util.HashMap;
import java.util.Map;

/**
 * The products the user owns, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase purchase) {
        // A later purchase with the same sku replaces the earlier one.
        mPurchaseMap.put(purchase.getSku(), purchase);
    }
}
