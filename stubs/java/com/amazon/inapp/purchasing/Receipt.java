// Stand-in for Amazon In-App Purchasing v1, which no registry here serves: only what the app calls.
package com.amazon.inapp.purchasing;

public class Receipt extends Item {
    public Receipt(String sku, ItemType itemType) {
        super(sku, itemType);
    }
}
