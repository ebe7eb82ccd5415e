/*
 * Handles purchase-update responses from the in-app purchasing SDK so a StoreAlbumListFragment can
 * restore items the user already owns. The user-id path mirrors the purchase observer: once the
 * SDK is available, an id request follows, and a background task stores the id in the fragment.
 * Each updates response is processed on a second AsyncTask that collects receipt SKUs and hands
 * them to the fragment. showResult then waits for that task and, if anything is owned, sets
 * initDownload and calls the fragment's onResume directly.
 */
package com.pelrovel.hypnosisapp.store.amazon;

import android.os.AsyncTask;
import android.util.Log;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.GetUserIdResponse;
import com.amazon.inapp.purchasing.PurchaseUpdatesResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

public class AmazonRestorePurchasingObserver extends BasePurchasingObserver {
    /**
     * The list fragment that receives the current user, the owned SKUs and the initDownload flag.
     */
    private StoreAlbumListFragment mBaseActivity;

    /**
     * The latest update task, read by showResult.
     */
    private PurchaseUpdateAsyncTask mPurchaseUpdateAsyncTask;

    public AmazonRestorePurchasingObserver(StoreAlbumListFragment baseActivity) {
        super(baseActivity.getActivity());
        mBaseActivity = baseActivity;
    }

    @Override
    public void onSdkAvailable(final boolean isSandboxMode) {
        Log.v("hypnosis", "onSdkAvailable recieved: Response -" + isSandboxMode);
        // The user id is requested first so the update task can compare it with the id in the
        // response.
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
     * Only a SUCCESSFUL status changes the fragment's current user. Otherwise the old value stays
     * and a log line is written.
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
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        // The base handler runs before this observer does its own work.
        super.onPurchaseUpdatesResponse(purchaseUpdatesResponse);
        Log.v("hypnosis", "onPurchaseUpadateResponse recieved");
        Log.v("hypnosis", "PurchaseUpdateResponseStatus:" + purchaseUpdatesResponse.getPurchaseUpdatesRequestStatus());

        mPurchaseUpdateAsyncTask = new PurchaseUpdateAsyncTask();
        mPurchaseUpdateAsyncTask.execute(purchaseUpdatesResponse);
        // Blocks on the task's result, so the fragment is updated before this callback returns.
        showResult();
    }

    /**
     * Collects one SKU per receipt and returns true only if at least one receipt exists.
     */
    private class PurchaseUpdateAsyncTask extends AsyncTask<PurchaseUpdatesResponse, Void, Boolean> {

        @Override
        protected Boolean doInBackground(PurchaseUpdatesResponse... purchaseUpdatesResponses) {
            PurchaseUpdatesResponse purchaseUpdatesResponse = purchaseUpdatesResponses[0];

            String currentUser = mBaseActivity.getCurrentUser();
            // A null current user, with no id stored yet, fails equals, so the response's user id
            // is adopted.
            if (!purchaseUpdatesResponse.getUserId().equals(currentUser)) {
                mBaseActivity.setCurrentUser(purchaseUpdatesResponse.getUserId());
            }

            ArrayList<String> ownedItems = new ArrayList<String>();

            boolean isValid = false;

            for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                // The list keeps duplicates, so two receipts with the same SKU add it twice.
                ownedItems.add(receipt.getSku());
                Log.d("hypnosis", "Item = " + receipt.getSku());
            }

            // With zero receipts the fragment's owned items are not touched and the result is
            // false. For example, an empty response leaves initDownload unchanged.
            if (ownedItems.size() > 0) {
                isValid = true;
                mBaseActivity.setOwnedItems(ownedItems);
            }

            return isValid;
        }

        @Override
        protected void onPostExecute(Boolean isValid) {
            super.onPostExecute(isValid);
        }
    }

    private void showResult() {
        if (mPurchaseUpdateAsyncTask != null) {
            try {
                if (mPurchaseUpdateAsyncTask.get()) {
                    mBaseActivity.initDownload = true;
                    // onResume is called directly so the list fragment reacts to initDownload at
                    // once instead of waiting for the next lifecycle pass.
                    mBaseActivity.onResume();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (ExecutionException e) {
                e.printStackTrace();
            }
        }
    }
}
