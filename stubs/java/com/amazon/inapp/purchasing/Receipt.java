// Stand-in for the in-app purchasing SDK's receipt of an owned item.
package com.amazon.inapp.purchasing;

public class Receipt {
    public enum ItemType { ENTITLED }

    private final String mSku;

    Receipt(String sku) {
        mSku = sku;
    }

    public ItemType getItemType() {
        // Always ENTITLED here, unlike the SDK.
        return ItemType.ENTITLED;
    }

    public String getSku() {
        return mSku;
    }

    /** An entitlement has no subscription period. */
    public String getSubscriptionPeriod() {
        return null;
    }
}
