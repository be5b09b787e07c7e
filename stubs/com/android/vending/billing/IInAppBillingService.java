// Stand-in for the in-app billing helper and the Play Store's billing service (billing, not
// rebuilt): the store. Its product list is given by the test or run (addProduct); it keeps the
// purchases owned. It answers unpaid: a purchase goes through only after a test's own call to
// payNextPurchase, and that call pays for the next purchase alone.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IInAppBillingService {
    private static final int BILLING_RESPONSE_RESULT_OK = 0;

    /** product id -> its details as the store lists them */
    private static final Map<String, String> sProducts = new HashMap<String, String>();
    /** product id -> developer payload of the purchase owned */
    private static final Map<String, String> sOwned = new HashMap<String, String>();
    private static boolean sPayNext;

    public static synchronized void addProduct(String aProductId, String aTitle, String aPrice, String aDescription) {
        try {
            sProducts.put(aProductId, new JSONObject().put("productId", aProductId).put("title", aTitle)
                    .put("price", aPrice).put("description", aDescription).toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static synchronized void payNextPurchase() {
        sPayNext = true;
    }

    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
        ArrayList<String> details = new ArrayList<String>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (sProducts.containsKey(productId)) details.add(sProducts.get(productId));
        }
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        result.putStringArrayList("DETAILS_LIST", details);
        return result;
    }

    /** The buy screen's outcome: true, and the product owned, only when the store was set to pay. */
    public synchronized boolean buy(String aProductId, String aPayload) {
        if (!sPayNext) return false;
        sPayNext = false;
        sOwned.put(aProductId, aPayload);
        return true;
    }

    /** product id -> developer payload, for each purchase owned */
    public synchronized Map<String, String> getPurchases() {
        return new HashMap<String, String>(sOwned);
    }

    public synchronized void consume(String aProductId) {
        sOwned.remove(aProductId);
    }
}
