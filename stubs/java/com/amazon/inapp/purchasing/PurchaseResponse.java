// Stand-in for the in-app purchasing SDK's purchase answer.
package com.amazon.inapp.purchasing;

public class PurchaseResponse {
    public enum PurchaseRequestStatus { SUCCESSFUL, FAILED, INVALID_SKU, ALREADY_ENTITLED }

    private final String mRequestId;
    private final String mUserId;
    private final Receipt mReceipt;

    PurchaseResponse(String requestId, String userId, Receipt receipt) {
        mRequestId = requestId;
        mUserId = userId;
        mReceipt = receipt;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getUserId() {
        return mUserId;
    }

    /** Successful only with a receipt, that is for a granted item. */
    public PurchaseRequestStatus getPurchaseRequestStatus() {
        // Never INVALID_SKU or ALREADY_ENTITLED, which the SDK can report.
        return mReceipt != null ? PurchaseRequestStatus.SUCCESSFUL : PurchaseRequestStatus.FAILED;
    }

    public Receipt getReceipt() {
        return mReceipt;
    }
}
