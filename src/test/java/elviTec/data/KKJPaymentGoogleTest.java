/*
 * Tests the Google Play billing class under Robolectric through GameHost and a fake billing
 * service, where a purchase counts as paid only after payNextPurchase. A test lists its products,
 * fetches the store's list, buys or restores, and answers the purchase screen with request code
 * 12001; the resulting alert's OK then either applies the product or stops the process. The tests
 * show that prices come from the store once fetched, and that consumables are consumed while
 * non-consumables stay owned. They also show that a payload other than the pay key fails.
 */
package elviTec.data;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.vending.billing.IInAppBillingService;

import org.cocos2dx.cpp.AppActivity;
import org.cocos2dx.cpp.GameHost;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KKJPaymentGoogleTest {

    private static final int RC_REQUEST = 12001;
    /**
     * Static, so it keeps counting across the tests run in this JVM and each test's product ids
     * differ.
     */
    private static int sProducts;

    private AppActivity activity;

    @Before
    public void startGameWithProducts() {
        activity = GameHost.start().get();
        KKJPaymentGoogle.setLicenseKey("base64-public-key");
        KKJPaymentGoogle.setPayKey("pay-key");
        // Each test lists its own products, so that no purchase of another test is owned.
        sProducts++;
        // gems is consumable at a local price of $0.99, and noads is not consumable, at $2.99.
        addProduct("gems", "100 Gems", "100 gems for your hunt", true);
        addProduct("noads", "No Ads", "No more ads", false);
    }

    @Test
    public void requestProductsInfoTakesThePricesFromTheStore() {
        // Before the store list is fetched, the local price is given.
        assertEquals("$0.99", KKJPaymentGoogle.getPriceWithKey("gems"));
        KKJPaymentGoogle.requestProductsInfo();
        GameHost.idle();
        assertEquals("store price of gems", KKJPaymentGoogle.getPriceWithKey("gems"));
        assertEquals("store price of noads", KKJPaymentGoogle.getPriceWithKey("noads"));
    }

    @Test
    public void anUnpaidPurchaseIsCanceledAndItsOkStopsTheProcess() {
        setUpStore();
        KKJPaymentGoogle.buyProductWithKey("gems");
        // Buying tells the game to start its process at once, before the screen is answered.
        assertEquals(asList("KKJPaymentGoogle.startProcess()"), GameHost.calls());
        // The screen answers OK, but without payNextPurchase nothing was paid, so the purchase
        // counts as canceled.
        GameHost.answerScreen(RC_REQUEST, Activity.RESULT_OK, null);
        assertEquals("The purchase was canceled.", shadowOf(GameHost.alert()).getMessage().toString());
        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("KKJPaymentGoogle.stopProcess()"), GameHost.calls());
    }

    @Test
    public void aPaidConsumableIsConsumedThenApplied() {
        setUpStore();
        buyPaid("gems");
        assertEquals("Purchase completed", shadowOf(GameHost.alert()).getTitle().toString());
        assertEquals("100 gems for your hunt", shadowOf(GameHost.alert()).getMessage().toString());
        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("KKJPaymentGoogle.startProcess()", "KKJPaymentGoogle.applyProduct(gems)"), GameHost.calls());

        // Once consumed, the gems are no longer owned: buying again goes to the screen and,
        // unpaid, cancels instead of asking to restore.
        KKJPaymentGoogle.buyProductWithKey("gems");
        GameHost.answerScreen(RC_REQUEST, Activity.RESULT_OK, null);
        assertEquals("The purchase was canceled.", shadowOf(GameHost.alert()).getMessage().toString());
    }

    @Test
    public void aNonConsumableStaysOwnedAndBuyingItAgainAsks() {
        setUpStore();
        buyPaid("noads");
        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("KKJPaymentGoogle.startProcess()", "KKJPaymentGoogle.applyProduct(noads)"), GameHost.calls());

        // For an owned non-consumable, buying asks to restore: yes completes and applies it again,
        // and no stops the process.
        KKJPaymentGoogle.buyProductWithKey("noads");
        GameHost.idle();
        assertEquals("You already own this item. Restore it now?", shadowOf(GameHost.alert()).getMessage().toString());
        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Purchase completed", shadowOf(GameHost.alert()).getTitle().toString());
        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("KKJPaymentGoogle.startProcess()", "KKJPaymentGoogle.applyProduct(noads)"), GameHost.calls());

        KKJPaymentGoogle.buyProductWithKey("noads");
        GameHost.idle();
        GameHost.press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(asList("KKJPaymentGoogle.startProcess()", "KKJPaymentGoogle.stopProcess()"), GameHost.calls());
    }

    @Test
    public void aPurchaseWhosePayloadIsNotThePayKeyFails() {
        setUpStore();
        IInAppBillingService.payNextPurchase();
        KKJPaymentGoogle.buyProductWithKey("noads");
        // The pay key changes between the buy and the screen's answer, so the payload differs and
        // the purchase fails.
        KKJPaymentGoogle.setPayKey("another-pay-key");
        GameHost.answerScreen(RC_REQUEST, Activity.RESULT_OK, null);
        assertEquals("The purchase failed.", shadowOf(GameHost.alert()).getMessage().toString());
        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("KKJPaymentGoogle.startProcess()", "KKJPaymentGoogle.stopProcess()"), GameHost.calls());
    }

    @Test
    public void beforeAnySetupTheStoreCannotBeReached() {
        // With no store list fetched, the store cannot be reached and the game is told nothing,
        // not even the start.
        KKJPaymentGoogle.buyProductWithKey("gems");
        GameHost.idle();
        assertEquals("Cannot connect to the store.", shadowOf(GameHost.alert()).getMessage().toString());
        assertTrue(GameHost.calls().isEmpty());
    }

    @Test
    public void restoreProductsAppliesTheOwnedNonConsumables() {
        setUpStore();
        buyPaid("noads");
        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        GameHost.calls();

        // Restore lists the titles of the owned non-consumables in the alert and applies them on
        // OK.
        KKJPaymentGoogle.restoreProducts();
        GameHost.idle();
        assertEquals("Purchases restored", shadowOf(GameHost.alert()).getTitle().toString());
        assertEquals("No Ads", shadowOf(GameHost.alert()).getMessage().toString());
        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("KKJPaymentGoogle.startProcess()", "KKJPaymentGoogle.applyProduct(noads)"), GameHost.calls());
    }

    @Test
    public void restoreWithNothingOwnedOrOfflineAlertsAndStops() {
        setUpStore();
        // With nothing owned, the alert says so and OK stops the process.
        KKJPaymentGoogle.restoreProducts();
        GameHost.idle();
        assertEquals("No purchases to restore.", shadowOf(GameHost.alert()).getMessage().toString());
        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("KKJPaymentGoogle.startProcess()", "KKJPaymentGoogle.stopProcess()"), GameHost.calls());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network, the restore fails.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        KKJPaymentGoogle.restoreProducts();
        GameHost.idle();
        assertEquals("Restoring purchases failed.", shadowOf(GameHost.alert()).getMessage().toString());
        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("KKJPaymentGoogle.startProcess()", "KKJPaymentGoogle.stopProcess()"), GameHost.calls());

        // The failed restore is over: a purchase back online ends as a purchase.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        buyPaid("gems");
        assertEquals("Purchase completed", shadowOf(GameHost.alert()).getTitle().toString());
        assertEquals("100 gems for your hunt", shadowOf(GameHost.alert()).getMessage().toString());
        GameHost.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("KKJPaymentGoogle.startProcess()", "KKJPaymentGoogle.applyProduct(gems)"), GameHost.calls());
    }

    private static void addProduct(String aKey, String aTitle, String aDescription, boolean aConsumable) {
        // The id ends with the key and the test's number; the store gets the title, the
        // description and a price naming the key, while the game gets the local price.
        String productId = "com.kakarod.bighunter." + aKey + sProducts;
        IInAppBillingService.addProduct(productId, aTitle, "store price of " + aKey, aDescription);
        KKJPaymentGoogle.addProductWithKey(aKey, productId, aConsumable ? "$0.99" : "$2.99", aConsumable);
    }

    private static void setUpStore() {
        // Fetches the store list so that later buys can reach the store.
        KKJPaymentGoogle.requestProductsInfo();
        GameHost.idle();
    }

    /** A purchase that a person pays for: it ends at the "purchase completed" alert. */
    private static void buyPaid(String aKey) {
        // Marks the next purchase as paid, buys, then answers the purchase screen with OK.
        IInAppBillingService.payNextPurchase();
        KKJPaymentGoogle.buyProductWithKey(aKey);
        GameHost.answerScreen(RC_REQUEST, Activity.RESULT_OK, null);
    }
}
