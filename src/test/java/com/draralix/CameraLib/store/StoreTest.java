/*
 * Robolectric tests of the store screen and billing layer: the product list and offline snackbar,
 * a buy without store details, signature checks, per-SKU states, reconnect back-off and the
 * BillingHelper callbacks. The tests share static state: AppConstants.billingDataSource,
 * BillingClient's offered details and owned purchases, and each Product's flags. setUp resets all
 * of it before every test. openStore builds and starts StoreActivity and drains the main looper
 * before returning, and state() reads a SKU's current value from the live data source.
 */
package com.draralix.CameraLib.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.draralix.CameraLib.store.billing.BillingDataSource;
import com.draralix.android.PsychedelicCamera.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.effects.billing.BillingHelper;
import app.effects.billing.PurchaseManager;
import config.AppConstants;
import products.Product;
import products.ProductRepository;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @Before
    public void setUp() {
        // Cleared so that a store opened in this test sets a new source; otherwise the connected
        // flag and retry delay of an earlier test would carry over.
        AppConstants.billingDataSource = null;
        // BillingClient keeps its offered SKU details and owned purchases in static lists that
        // tests fill directly, so clearing them gives each test an empty catalogue and no
        // purchases.
        BillingClient.offeredSkuDetails.clear();
        BillingClient.ownedPurchases.clear();
        // Products come from a singleton repository, so purchase and details flags set by one test
        // would leak into the next.
        for (Product product : ProductRepository.getInstance().products) {
            product.purchased = false;
            product.detailsLoaded = false;
        }
    }

    private StoreActivity openStore() {
        StoreActivity store = Robolectric.buildActivity(StoreActivity.class).setup().get();
        // Drains the main looper so any work the store queued during setup has run before the
        // caller inspects it.
        ShadowLooper.idleMainLooper();
        return store;
    }

    private BillingDataSource.SkuState state(String sku) {
        // Yields null when the SKU's live data holds no value yet, while a SKU missing from the
        // map throws instead.
        return AppConstants.billingDataSource.skuStates.get(sku).getValue();
    }

    @Test
    public void storeListsEveryProductAndShowsTheOfflineSnackbar() {
        StoreActivity store = openStore();
        ListView list = store.findViewById(R.id.itemsList);
        List<Product> products = ProductRepository.getInstance().products;
        // There is one extra row because position 0 is the intro header, and product i sits at
        // position i + 1, as the loop below checks.
        assertEquals(products.size() + 1, list.getAdapter().getCount());
        View intro = list.getAdapter().getView(0, null, list);
        assertEquals(store.getString(AppConstants.storeIntroText),
                ((TextView) intro.findViewById(R.id.Store_intro_text)).getText().toString());
        for (int i = 0; i < products.size(); i++) {
            View row = list.getAdapter().getView(i + 1, null, list);
            assertEquals(products.get(i).title, ((TextView) row.findViewById(R.id.productTitle)).getText().toString());
        }
        assertEquals(View.GONE, store.findViewById(R.id.consumeBtn).getVisibility());

        ConnectivityManager cm = (ConnectivityManager) store.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Removing the active network makes updateConnectionState see the device as offline, and
        // the original info is kept so that restoring it can be checked to dismiss the snackbar.
        shadowOf(cm).setActiveNetworkInfo(null);
        store.updateConnectionState();
        ShadowLooper.idleMainLooper();
        assertTrue(store.snackbar.isShownOrQueued());
        shadowOf(cm).setActiveNetworkInfo(online);
        store.updateConnectionState();
        ShadowLooper.idleMainLooper();
        assertFalse(store.snackbar.isShownOrQueued());

        // A second store is set up and recreated. The static storeAdapter must point at the newest
        // activity, and destroy must clear both it and the PurchaseManager listener so no finished
        // activity stays referenced.
        ActivityController<StoreActivity> reopened = Robolectric.buildActivity(StoreActivity.class).setup();
        reopened.recreate();
        assertSame(reopened.get(), StoreActivity.storeAdapter.activity);
        reopened.destroy();
        assertNull(StoreActivity.storeAdapter.activity);
        assertNull(PurchaseManager.getInstance().productListener);
    }

    @Test
    public void buyingWithoutStoreDetailsShowsTheErrorAndOwnsNothing() {
        StoreActivity store = openStore();
        ListView list = store.findViewById(R.id.itemsList);
        // Row 4 is the fourth product, counting the intro header at row 0. With no offered details
        // loaded, the buy click ends in an error toast, yet all.effects is still recorded as the
        // active product.
        View row = list.getAdapter().getView(4, null, list);
        row.findViewById(R.id.buyBtn).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("There was an error with the purchase", ShadowToast.getTextOfLatestToast());
        assertFalse(PurchaseManager.getInstance().isPurchased("all.effects"));
        assertEquals("all.effects", PurchaseManager.activeProduct);
    }

    @Test
    public void unverifiablePurchaseStaysUnowned() throws Exception {
        // An owned purchase whose signature does not verify. The JSON and signature are fixed test
        // data.
        BillingClient.ownedPurchases.add(new Purchase(
                "{\"productId\":\"all.effects\",\"purchaseState\":0,\"purchaseToken\":\"t1\"}", "c2lnbmF0dXJl"));
        openStore();
        assertTrue(AppConstants.billingDataSource.connected);
        assertFalse(PurchaseManager.getInstance().isPurchased("all.effects"));
        // full.version, absent from the owned list, is marked unpurchased, while all.effects is
        // left with no state value at all.
        assertEquals(BillingDataSource.SkuState.SKU_STATE_UNPURCHASED, state("full.version"));
        assertEquals(null, state("all.effects"));
    }

    @Test
    public void pendingPurchaseAndMissingSkusUpdateTheStates() throws Exception {
        openStore();
        BillingDataSource source = AppConstants.billingDataSource;
        // processPurchases takes the purchases plus the SKUs to account for. The remove.ads
        // purchase is expected to show as pending and not owned, and full.version, listed but with
        // no purchase, as unpurchased.
        source.processPurchases(Collections.singletonList(new Purchase(
                        "{\"productId\":\"remove.ads\",\"purchaseState\":4,\"purchaseToken\":\"t2\"}", "")),
                Arrays.asList("remove.ads", "full.version"));
        ShadowLooper.idleMainLooper();
        assertEquals(BillingDataSource.SkuState.SKU_STATE_PENDING, state("remove.ads"));
        assertEquals(BillingDataSource.SkuState.SKU_STATE_UNPURCHASED, state("full.version"));
        assertFalse(PurchaseManager.getInstance().isPurchased("remove.ads"));
    }

    @Test
    public void failedSetupReconnectsWithDoublingDelayUpTo15Minutes() {
        openStore();
        BillingDataSource source = AppConstants.billingDataSource;
        // Forcing the disconnected state lets a failed setup (response code 3) schedule a retry,
        // and by the time the call returns the delay has already doubled from 1000 to 2000 ms.
        source.connected = false;
        source.onBillingSetupFinished(BillingResult.newBuilder().setResponseCode(3).build());
        assertEquals(2000, source.retryDelayMillis);
        // Advancing the looper by 1 s runs the scheduled retry, and the successful connect resets
        // the delay to 1000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(source.connected);
        assertEquals(1000, source.retryDelayMillis);

        List<Long> delays = new ArrayList<>();
        // Each call doubles the delay from 1000, so after call i it is 1000·2^(i+1) ms. Index 8
        // gives 512000, and index 9 would give 1024000 but is held at 900000 (15 minutes), where
        // it stays.
        for (int i = 0; i < 11; i++) {
            source.scheduleReconnect();
            delays.add(source.retryDelayMillis);
        }
        assertEquals(Long.valueOf(512000), delays.get(8));
        assertEquals(Long.valueOf(900000), delays.get(9));
        assertEquals(Long.valueOf(900000), delays.get(10));
    }

    @Test
    public void billingHelperAnswersOwnedAtOnceAndCancelsAFailedFlow() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<String> heard = new ArrayList<>();
        BillingHelper.PurchaseCallback callback = new BillingHelper.PurchaseCallback() {
            @Override
            public void onPurchased() {
                heard.add("purchased");
            }

            @Override
            public void onCancelled() {
                heard.add("cancelled");
            }
        };
        // A product already marked purchased and saved makes BillingHelper.purchase report
        // onPurchased at once, before any flow starts.
        Product palettes = ProductRepository.getInstance().findBySku("purchase.palettes");
        palettes.purchased = true;
        palettes.save(activity);
        BillingHelper.purchase(activity, "purchase.palettes", callback);
        assertEquals(Arrays.asList("purchased"), heard);

        // With details offered for full.version, startBilling loads them. The purchase then
        // reports nothing until the looper runs, and it ends in onCancelled with the product still
        // unowned.
        BillingClient.offeredSkuDetails.add(new SkuDetails(
                "{\"productId\":\"full.version\",\"title\":\"Full\",\"price\":\"1 EUR\"}"));
        AppConstants.startBilling(activity);
        ShadowLooper.idleMainLooper();
        assertTrue(ProductRepository.getInstance().findBySku("full.version").detailsLoaded);
        BillingHelper.purchase(activity, "full.version", callback);
        assertEquals(1, heard.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("purchased", "cancelled"), heard);
        assertFalse(PurchaseManager.getInstance().isPurchased("full.version"));
    }
}
