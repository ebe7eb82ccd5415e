/*
 * Album detail screen for the in-app purchasing store, built on an inherited base that supplies
 * mBuyButton, storeAlbum and getBuyAlbum. Touching the buy button disables the activity's tabs. A
 * click starts a purchase only when the album is not yet in the local database. onStart registers
 * an AmazonPurchasingObserver. When that observer sets initDownload, the next onResume shows a
 * progress dialog and posts onPause 50 ms later. onPause then clears the flag, calls getBuyAlbum
 * and dismisses the dialog.
 */
package com.pelrovel.hypnosisapp.store.amazon;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.pelrovel.hypnosisapp.MainFragmentActivity;
import com.pelrovel.hypnosisapp.datasource.SQLDataSourceAlbum;
import com.pelrovel.hypnosisapp.store.StoreAlbumDetailAbstractFragment;

public class StoreAlbumDetailFragment extends StoreAlbumDetailAbstractFragment {
    /**
     * Written by the observer's tasks and read by its purchase task. Null until a user id response
     * succeeds.
     */
    private String mCurrentUser;
    private ProgressDialog mDialog;
    /**
     * Public so the observer can set it. onPause reads it and resets it.
     */
    public boolean initDownload = false;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SQLDataSourceAlbum sqlDataSourceAlbum = new SQLDataSourceAlbum();

                // Only start a purchase if the album is not stored locally yet; otherwise the tabs
                // that the touch disabled are enabled again
                if (sqlDataSourceAlbum.getAlbumByAlbumId(storeAlbum.id) == null) {
                    PurchasingManager.initiatePurchaseRequest(storeAlbum.productId);
                } else {
                    ((MainFragmentActivity) getActivity()).setTabsEnabled(true);
                }
            }
        });

        // Returning false leaves the event unconsumed, so the click listener still runs. The tabs
        // are disabled on touch-down before onClick decides what to do.
        mBuyButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((MainFragmentActivity) getActivity()).setTabsEnabled(false);
                }
                return false;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        AmazonPurchasingObserver amazonPurchasingObserver = new AmazonPurchasingObserver(this);
        // A new observer is created and registered on each start.
        PurchasingManager.registerObserver(amazonPurchasingObserver);
    }

    @Override
    public void onResume() {
        // Re-enabling the tabs on every resume undoes the touch-down disable once the purchase
        // flow returns to this screen.
        super.onResume();
        ((MainFragmentActivity) getActivity()).setTabsEnabled(true);

        if (initDownload) {
            ((MainFragmentActivity) getActivity()).isClickChangedTab = false;
            mDialog = ProgressDialog.show(getActivity(), "", "Processing...");

            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    onPause();
                }
            };

            // The 50 ms delay lets the dialog appear before onPause runs the download step.
            handler.postDelayed(runnable, 50);
        }

        PurchasingManager.initiateGetUserIdRequest();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The flag is cleared first, so a later lifecycle onPause after the posted call does not
        // run getBuyAlbum a second time.
        if(initDownload) {
            initDownload = false;
            ((MainFragmentActivity) getActivity()).isClickChangedTab = true;
            getBuyAlbum();

            // The dialog is null if onResume never showed it.
            if(mDialog != null && mDialog.isShowing()) {
                mDialog.dismiss();
            }
        }
    }

    String getCurrentUser() {
        return mCurrentUser;
    }

    void setCurrentUser(String currentUser) {
        mCurrentUser = currentUser;
    }

    @Override
    public void onDestroyView() {
        // Re-enables the tabs when the view goes away, so leaving mid-purchase does not leave them
        // disabled.
        super.onDestroyView();
        ((MainFragmentActivity) getActivity()).setTabsEnabled(true);
    }

}
