// Stand-in for the in-app billing helper and the Play Store's billing service (billing, not
// rebuilt): the purchases owned.
package util;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mPurchases = new HashMap<String, Purchase>();

    Inventory(Map<String, String> owned) {
        for (Map.Entry<String, String> purchase : owned.entrySet()) {
            mPurchases.put(purchase.getKey(), new Purchase(purchase.getKey(), purchase.getValue()));
        }
    }

    public Purchase getPurchase(String sku) {
        return mPurchases.get(sku);
    }
}
