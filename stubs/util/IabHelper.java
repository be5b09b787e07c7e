// Stand-in for the in-app billing helper and the Play Store's billing service (billing, not
// rebuilt): the helper that talks to the store. It answers on the main looper; the buy screen's
// result comes back through the activity's onActivityResult to handleActivityResult.
package util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.IInAppBillingService;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE = 2;
    private static final String ACTION_BUY = "com.android.vending.billing.PURCHASE";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IInAppBillingService mService;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mDisposed;
    private int mRequestCode;
    private String mPurchasingSku;
    private String mPayload;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The public key is ignored here, so no purchase signature is ever checked, unlike the real
     * helper, which verifies each purchase with it.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext();
    }

    /**
     * Setup here always reports OK once the post runs, where the real helper binds to the store's
     * billing service and can report it unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) return;
                mService = new IInAppBillingService();
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
            }
        });
    }

    public void dispose() {
        mDisposed = true;
        mService = null;
        mPurchaseListener = null;
    }

    /** Fails while the device is offline, as the store can't be reached. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) return;
                ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo network = connectivity.getActiveNetworkInfo();
                if (network == null || !network.isConnected()) {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_SERVICE_UNAVAILABLE), null);
                } else {
                    listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Inventory(mService.getPurchases()));
                }
            }
        });
    }

    /** Opens the store's buy screen. */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        mRequestCode = requestCode;
        mPurchasingSku = sku;
        mPayload = extraData;
        mPurchaseListener = listener;
        act.startActivityForResult(new Intent(ACTION_BUY).putExtra("sku", sku), requestCode);
    }

    /** The buy screen's answer is the store's: a purchase when it was set to pay, else cancelled. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The resultCode and data are ignored here and the outcome comes from mService.buy, unlike
        // the real helper, which reads the response code and purchase data from the returned
        // Intent.
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        if (mService.buy(mPurchasingSku, mPayload)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), new Purchase(mPurchasingSku, mPayload));
        } else {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDisposed) return;
                mService.consume(purchase.getSku());
                listener.onConsumeFinished(purchase, new IabResult(BILLING_RESPONSE_RESULT_OK));
            }
        });
    }
}
