// Stand-in for Amazon In-App Purchasing v1, which no registry here serves: only what the app calls.
package com.amazon.inapp.purchasing;

public class Item {
    public enum ItemType { ENTITLED }

    private final String sku;
    private final ItemType itemType;

    public Item(String sku, ItemType itemType) {
        this.sku = sku;
        this.itemType = itemType;
    }

    public String getSku() {
        return sku;
    }

    public ItemType getItemType() {
        return itemType;
    }
}
