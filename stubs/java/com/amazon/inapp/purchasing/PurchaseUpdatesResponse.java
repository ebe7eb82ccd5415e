// Stand-in for the in-app purchasing SDK's answer listing the items the user owns.
package com.amazon.inapp.purchasing;

import java.util.Set;

/**
 * Status is always SUCCESSFUL in this stub; the real SDK can also report FAILED.
 */
public class PurchaseUpdatesResponse {
    public enum PurchaseUpdatesRequestStatus { SUCCESSFUL, FAILED }

    private final String mUserId;
    private final Set<Receipt> mReceipts;

    PurchaseUpdatesResponse(String userId, Set<Receipt> receipts) {
        mUserId = userId;
        mReceipts = receipts;
    }

    public String getUserId() {
        return mUserId;
    }

    public PurchaseUpdatesRequestStatus getPurchaseUpdatesRequestStatus() {
        return PurchaseUpdatesRequestStatus.SUCCESSFUL;
    }

    public Set<Receipt> getReceipts() {
        return mReceipts;
    }
}
