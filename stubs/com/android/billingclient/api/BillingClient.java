// Stand-in for Google Play Billing's BillingClient: answers from a listing and a purchase history
// kept in memory. A purchase flow ends unpaid (USER_CANCELED) unless a test has called setPayForTest(true).
// Listeners are called back by posting to the main looper. A test may drop the connection to the Play Store
// (disconnectForTest): queries then answer SERVICE_DISCONNECTED with no list until startConnection.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final String TAG = "BillingStub";

    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    // Static so that a test can set them before the SDK builds its client.
    private static boolean payForTest = false;
    // sku -> {price, currencyCode}
    private static final Map<String, String[]> listing = new LinkedHashMap<>();
    // purchaseToken -> originalJson, and purchaseToken -> sku type; kept until consumed
    private static final Map<String, JSONObject> history = new LinkedHashMap<>();
    private static final Map<String, String> historyTypes = new LinkedHashMap<>();
    private static int purchaseCount = 0;
    private static boolean disconnected = false;

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /** Test only: true makes purchase flows end paid (OK with the purchase), false unpaid (USER_CANCELED). */
    public static void setPayForTest(boolean pay) {
        Log.d(TAG, "setPayForTest " + pay);
        payForTest = pay;
    }

    /** Test only: lists a product that querySkuDetailsAsync can answer with. */
    public static void addListing(String sku, String price, String currencyCode) {
        Log.d(TAG, "addListing " + sku + " " + price + " " + currencyCode);
        listing.put(sku, new String[]{price, currencyCode});
    }

    /** Test only: drops the connection to the Play Store, as when its service dies; startConnection makes it again. */
    public static void disconnectForTest() {
        Log.d(TAG, "disconnectForTest");
        disconnected = true;
    }

    /** Test only: clears the listing and the purchase history and sets the flows back to unpaid. */
    public static void resetForTest() {
        Log.d(TAG, "resetForTest");
        payForTest = false;
        disconnected = false;
        listing.clear();
        history.clear();
        historyTypes.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Play Billing's build throws when no listener is set or pending purchases aren't enabled;
         * this stub builds regardless.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    public void startConnection(final BillingClientStateListener listener) {
        Log.d(TAG, "startConnection");
        ready = true;
        disconnected = false;
        post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, "")));
    }

    public boolean isReady() {
        return ready && !disconnected;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        Log.d(TAG, "querySkuDetailsAsync " + params.getType() + " " + params.getSkusList());
        if (!isReady()) {
            post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Service disconnected"), null));
            return;
        }
        final List<SkuDetails> list = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            String[] item = listing.get(sku);
            if (item != null) {
                list.add(new SkuDetails(sku, item[0], item[1], params.getType()));
            }
        }
        post(() -> listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), list));
    }

    /**
     * This ignores isReady and the dropped connection, whereas Play Billing answers
     * SERVICE_DISCONNECTED when not ready. It also shows no purchase screen.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final SkuDetails skuDetails = params.getSkuDetails();
        Log.d(TAG, "launchBillingFlow " + skuDetails.getSku() + " " + params.getObfuscatedAccountId() + " pay=" + payForTest);
        if (!payForTest) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                    new BillingResult(BillingResponseCode.USER_CANCELED, "User canceled"), null));
            return new BillingResult(BillingResponseCode.OK, "");
        }
        purchaseCount++;
        String token = "stub-token-" + purchaseCount;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", "GPA.STUB-" + purchaseCount);
            json.put("packageName", activity.getPackageName());
            json.put("productId", skuDetails.getSku());
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", token);
            json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
            json.put("acknowledged", false);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        history.put(token, json);
        historyTypes.put(token, skuDetails.getType());
        final List<Purchase> purchases = new ArrayList<>();
        try {
            purchases.add(new Purchase(json.toString(), signature(token)));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        Log.d(TAG, "paid " + json);
        post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static String signature(String token) {
        return "stub-signature-" + token;
    }

    /**
     * Consumed purchases are dropped from this history, unlike Play Billing, whose history keeps
     * the latest purchase per SKU even when consumed. This stub also lists every token rather than
     * one per SKU, and ignores the connection state.
     */
    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener listener) {
        final List<PurchaseHistoryRecord> records = new ArrayList<>();
        for (Map.Entry<String, JSONObject> entry : history.entrySet()) {
            if (skuType.equals(historyTypes.get(entry.getKey()))) {
                records.add(new PurchaseHistoryRecord(entry.getValue().toString(), signature(entry.getKey())));
            }
        }
        Log.d(TAG, "queryPurchaseHistoryAsync " + skuType + " count=" + records.size());
        post(() -> listener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK, ""), records));
    }

    /**
     * Consuming and acknowledging also ignore the dropped connection here, unlike Play Billing,
     * which answers SERVICE_DISCONNECTED.
     */
    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.getPurchaseToken();
        final BillingResult result = history.remove(token) != null
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        historyTypes.remove(token);
        Log.d(TAG, "consumeAsync " + token + " code=" + result.getResponseCode());
        post(() -> listener.onConsumeResponse(result, token));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        String token = params.getPurchaseToken();
        JSONObject json = history.get(token);
        final BillingResult result;
        if (json != null) {
            try {
                json.put("acknowledged", true);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            result = new BillingResult(BillingResponseCode.OK, "");
        } else {
            result = new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        }
        Log.d(TAG, "acknowledgePurchase " + token + " code=" + result.getResponseCode());
        post(() -> listener.onAcknowledgePurchaseResponse(result));
    }
}
