package ru.fendabex.KapukiKanuki.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * Stand-in for Google Play in-app billing's IabHelper (a billing service, not rebuilt). Setup succeeds; the store
 * knows a price for each SKU asked; a purchase flow ends unpaid. Nothing is bought unless a test's own call says so
 * (setBoughtForTest). Results arrive later on the main thread, as the store's do.
 */
public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    private static boolean bought = false;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** For tests only: marks the premium SKU as bought. */
    public static void setBoughtForTest(boolean value) {
        bought = value;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        handler.post(() -> listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")));
    }

    public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode,
                                               final OnIabPurchaseFinishedListener listener, String extraData) {
        handler.post(() -> listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase not completed."), null));
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory(moreSkus, bought);
        handler.post(() -> listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory));
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }
}
