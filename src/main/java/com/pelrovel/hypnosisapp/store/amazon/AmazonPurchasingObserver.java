/*
 * Receives callbacks from the in-app purchasing SDK on behalf of a StoreAlbumDetailFragment. When
 * the SDK reports it is available, the observer requests the user id. Both the id response and
 * each purchase response are handled on an AsyncTask that writes the user id back into the
 * fragment. After a purchase task starts, showResult waits for its outcome. If the item was bought
 * or is already owned, it sets the fragment's initDownload flag, which the fragment reads in
 * onResume and onPause.
 */
package com.pelrovel.hypnosisapp.store.amazon;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.concurrent.ExecutionException;

public class AmazonPurchasingObserver extends BasePurchasingObserver {
    /**
     * The fragment whose current user and initDownload flag this observer updates.
     */
    private StoreAlbumDetailFragment mBaseActivity;

    /**
     * The latest purchase task, kept so showResult can read its result.
     */
    private PurchaseAsyncTask mPurchaseAsyncTask;

    public AmazonPurchasingObserver(StoreAlbumDetailFragment baseActivity) {
        // The SDK base class gets the fragment's hosting Activity as its context.
        super(baseActivity.getActivity());
        mBaseActivity = baseActivity;
    }

    @Override
    public void onSdkAvailable(final boolean isSandboxMode) {
        Log.v("hypnosis", "onSdkAvailable recieved: Response -" + isSandboxMode);
        // Asks for the user id as soon as the SDK is ready, so the fragment has a current user
        // before a purchase response is compared against it.
        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void onGetUserIdResponse(final GetUserIdResponse getUserIdResponse) {
        Log.v("hypnosis", "onGetUserIdResponse recieved: Response -" + getUserIdResponse);
        Log.v("hypnosis", "RequestId:" + getUserIdResponse.getRequestId());
        Log.v("hypnosis", "IdRequestStatus:" + getUserIdResponse.getUserIdRequestStatus());

        GetUserIdAsyncTask getUserIdAsyncTask = new GetUserIdAsyncTask();
        getUserIdAsyncTask.execute(getUserIdResponse);
    }

    /**
     * Stores the user id in the fragment only when the status is SUCCESSFUL. Any other status just
     * logs and leaves the previous user in place. The Boolean result is passed to onPostExecute,
     * which only calls super.
     */
    private class GetUserIdAsyncTask extends AsyncTask<GetUserIdResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(GetUserIdResponse... getUserIdResponses) {
            GetUserIdResponse getUserIdResponse = getUserIdResponses[0];

            boolean isValid = false;

            if (getUserIdResponse.getUserIdRequestStatus() ==
                    GetUserIdResponse.GetUserIdRequestStatus.SUCCESSFUL) {
                String userId = getUserIdResponse.getUserId();
                mBaseActivity.setCurrentUser(userId);
                isValid = true;
            } else {
                Log.v("hypnosis", "onGetUserIdResponse: Unable to get user ID.");
            }

            return isValid;
        }

        @Override
        protected void onPostExecute(Boolean isValid) {
            super.onPostExecute(isValid);
        }
    }

    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        Log.v("hypnosis", "onPurchaseResponse recieved");
        Log.v("hypnosis", "PurchaseRequestStatus:" + purchaseResponse.getPurchaseRequestStatus());

        mPurchaseAsyncTask = new PurchaseAsyncTask();
        mPurchaseAsyncTask.execute(purchaseResponse);
        // get() inside showResult waits until doInBackground returns, so initDownload is already
        // set when this callback finishes.
        showResult();
    }

    /**
     * Maps the purchase status to a Boolean. SUCCESSFUL and ALREADY_ENTITLED give true. FAILED,
     * INVALID_SKU and any other status give false.
     */
    private class PurchaseAsyncTask extends AsyncTask<PurchaseResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PurchaseResponse... purchaseResponses) {
            PurchaseResponse purchaseResponse = purchaseResponses[0];

            String currentUser = mBaseActivity.getCurrentUser();
            // If no user id has been stored yet, the current user is null and equals returns
            // false. The response's user id therefore becomes the current user.
            if (!purchaseResponse.getUserId().equals(currentUser)) {
                mBaseActivity.setCurrentUser(purchaseResponse.getUserId());
            }

            boolean isValid = false;

            switch (purchaseResponse.getPurchaseRequestStatus()) {
                case SUCCESSFUL:
                    final Receipt receipt = purchaseResponse.getReceipt();
                    // The only branch is default, so a receipt of any item type is logged and
                    // counts as valid.
                    switch (receipt.getItemType()) {
                        default:
                            printReceipt(purchaseResponse.getReceipt());
                            isValid = true;
                            break;
                    }
                    break;
                case FAILED:
                    Log.e("hypnosis", "Failed purchase for request" + purchaseResponse.getRequestId());
                    break;
                case ALREADY_ENTITLED:
                    isValid = true;
                    break;
                case INVALID_SKU:
                    Log.e("hypnosis", "Invalid Sku for request " + purchaseResponse.getRequestId());
                    break;
                default:
                    break;
            }

            return isValid;
        }

        @Override
        protected void onPostExecute(Boolean isValid) {
            super.onPostExecute(isValid);
        }
    }

    private void printReceipt(final Receipt receipt) {
        String displayString = String.format("Receipt: ItemType: %s Sku: %s SubscriptionPeriod: %s",
                receipt.getItemType(), receipt.getSku(), receipt.getSubscriptionPeriod());
        Log.v("hypnosis", displayString);
    }

    /**
     * Does nothing before the first purchase response. An interrupt or an exception thrown in the
     * task is printed, and initDownload keeps its old value.
     */
    private void showResult() {
        if (mPurchaseAsyncTask != null) {
            try {
                if (mPurchaseAsyncTask.get()) {
                    mBaseActivity.initDownload = true;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }
}
