// Stand-in for the in-app purchasing SDK: no store is reached. Nothing is paid, so a purchase fails
// and the user owns nothing, unless a test has called grantPurchase for that item. Like the real
// service, it answers the registered observer on the main thread after the call has returned.
package com.amazon.inapp.purchasing;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class PurchasingManager {
    private static final String USER_ID = "local-user";
    private static final Set<String> sGrantedSkus = new HashSet<String>();
    private static BasePurchasingObserver sObserver;
    private static int sRequestCount = 0;

    private PurchasingManager() { }

    /** For tests only: the user owns this item from now on. */
    public static synchronized void grantPurchase(String sku) {
        sGrantedSkus.add(sku);
    }

    public static void registerObserver(final BasePurchasingObserver observer) {
        sObserver = observer;
        answer(new Runnable() {
            public void run() {
                // Always sandbox here; the SDK passes false in live mode.
                observer.onSdkAvailable(true);
            }
        });
    }

    public static String initiateGetUserIdRequest() {
        final GetUserIdResponse response = new GetUserIdResponse(nextRequestId(), USER_ID);
        answer(new Runnable() {
            public void run() {
                sObserver.onGetUserIdResponse(response);
            }
        });
        return response.getRequestId();
    }

    public static synchronized String initiatePurchaseRequest(String sku) {
        final PurchaseResponse response = new PurchaseResponse(nextRequestId(), USER_ID,
                sGrantedSkus.contains(sku) ? new Receipt(sku) : null);
        answer(new Runnable() {
            public void run() {
                sObserver.onPurchaseResponse(response);
            }
        });
        return response.getRequestId();
    }

    public static synchronized void initiatePurchaseUpdatesRequest() {
        Set<Receipt> receipts = new HashSet<Receipt>();
        for (String sku : sGrantedSkus) {
            receipts.add(new Receipt(sku));
        }
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(USER_ID, receipts);
        answer(new Runnable() {
            public void run() {
                sObserver.onPurchaseUpdatesResponse(response);
            }
        });
    }

    private static synchronized String nextRequestId() {
        return String.valueOf(++sRequestCount);
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
