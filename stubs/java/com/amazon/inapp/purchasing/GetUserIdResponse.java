// Stand-in for the in-app purchasing SDK's user id answer.
package com.amazon.inapp.purchasing;

/**
 * Always reports SUCCESSFUL in this stub; the real SDK can report FAILED.
 */
public class GetUserIdResponse {
    public enum GetUserIdRequestStatus { SUCCESSFUL, FAILED }

    private final String mRequestId;
    private final String mUserId;

    GetUserIdResponse(String requestId, String userId) {
        mRequestId = requestId;
        mUserId = userId;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public GetUserIdRequestStatus getUserIdRequestStatus() {
        return GetUserIdRequestStatus.SUCCESSFUL;
    }

    public String getUserId() {
        return mUserId;
    }
}
