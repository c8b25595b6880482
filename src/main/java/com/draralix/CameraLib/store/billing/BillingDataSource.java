/*
 * Connects to Play Billing and keeps one LiveData per SKU for purchase state and one for store
 * details. It checks purchase signatures, then acknowledges or consumes purchases, and copies the
 * results into ProductRepository products and the shared StoreActivity adapter. The constructor
 * builds the client and starts connecting. On an OK setup result, onBillingSetupFinished queries
 * details and refreshes purchases; otherwise it retries with a doubling delay. Purchases from
 * onPurchasesUpdated go through processPurchases and then updatePurchaseState. Details come back
 * through onSkuDetailsResponse, which also records lastSkuQueryTime for the four-hour freshness
 * check. The lifecycle resume hook refreshes purchases unless a purchase flow is marked in
 * progress.
 */
package com.draralix.CameraLib.store.billing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.draralix.CameraLib.store.StoreActivity;
import com.draralix.android.PsychedelicCamera.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.effects.ScreenInfo;

import config.AppConstants;

import products.Product;
import products.ProductRepository;
import products.ProductUpdateTask;

import security.Security;

import v3.AcknowledgeCallback;
import v3.ConsumeCallback;

import billingutil.PurchaseRefreshListener;
import billingutil.SingleLiveEvent;

/**
 * The BillingDataSource is a wrapper around the Play Billing client that handles the connection
 * to Google Play, queries SKU details and purchases, and acknowledges or consumes purchases.
 *
 * It also controls and pushes updates to all the SKU details and SKU state live data streams.
 */
public class BillingDataSource implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener, SkuDetailsResponseListener {

    /**
     * Set true only after a successful setup; resume reads it so purchases are not queried on a
     * client that is not ready.
     */
    public boolean connected = false; // Tracks connection to the billing service.
    /**
     * Main-looper handler used to post delayed reconnect attempts.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Context context;

    /**
     * Event listeners and data maps.
     */
    // SkuState: Whether the SKU is unpurchased, pending, or purchased and (if
    // necessary) acknowledged.
    public final Map<String, MutableLiveData<SkuState>> skuStates = new HashMap<>();
    // SkuDetails: Comprehensive details about what SKUs are available for purchase.
    public final Map<String, MutableLiveData<SkuDetails>> skuDetailsStates = new HashMap<>();
    // Purchases that were already handed to the billing client for consumption.
    public final Set<Purchase> purchases = new HashSet<>();
    /**
     * Base64 key used to check each PURCHASED purchase's signature. If it is empty, every such
     * purchase fails the check.
     */
    public final String publicKey;
    public final BillingClient billingClient;
    // SkuList for querying SkuDetails: The list of SKUs that we're querying the Play Store for.
    public final List<String> inAppSkus;
    // The SKUs of the subscriptions we support.
    public final List<String> subsSkus;

    public final SingleLiveEvent<List<String>> inAppSkuList = new SingleLiveEvent<>();
    public final SingleLiveEvent<List<String>> subsSkuList = new SingleLiveEvent<>();

    /**
     * Starts false. StoreActivity.launchBillingFlow sets it true and onPurchasesUpdated posts
     * false.
     */
    public final MutableLiveData<Boolean> purchaseInProgress = new MutableLiveData<>();
    // The SKUs of the consumables we support.
    public final Set<String> consumableSkus;
    // Retry exponential backoff parameters.
    public long retryDelayMillis = 1000;
    /**
     * Starts four hours in the past so the first freshness check always passes. At elapsedRealtime
     * 10 000 ms, 10 000 + 14 400 000 exceeds the 14 400 000 ms threshold.
     */
    public long lastSkuQueryTime = -4 * 60 * 60 * 1000;

    public BillingDataSource(Context ctx,
                             String[] skus, String[] subsskus, String[] iapskus, String publicKey) {
        // A fixed-size list view over the given array.
        inAppSkus = Arrays.asList(skus);
        // Starts empty here, so initSkuStates for it does nothing and querySkuDetails skips the
        // subscription query.
        subsSkus = new ArrayList<>();
        consumableSkus = new HashSet<>();
        context = ctx;
        // Instantiate and hold a reference to the BillingClient.
        billingClient = BillingClient.newBuilder(ctx).enablePendingPurchases().setListener(this).build();
        // Start connecting; this object receives the setup result.
        billingClient.startConnection(this);
        this.publicKey = publicKey;

        // Configure SKU state observers for all Google Play SKUs supported in this app.
        initSkuStates(inAppSkus);
        initSkuStates(subsSkus);

        purchaseInProgress.setValue(false);
    }

    /**
     * Creates the state and details live data for each of the given SKUs.
     */
    public final void initSkuStates(List<String> skuList) {
        // Adds one state and one details LiveData per SKU. A duplicate SKU replaces the earlier
        // pair in both maps.
        for (String sku : skuList) {
            final MutableLiveData<SkuState> skuState = new MutableLiveData<SkuState>();
            final MutableLiveData<SkuDetails> details = new MutableLiveData<SkuDetails>() {
                // Requeries the SKU details when they are older than four hours.
                @Override
                public void onActive() {
                    // Every SKU shares lastSkuQueryTime, and it is set before querying. One stale
                    // observer therefore queries all SKUs, and the other SKUs becoming active in
                    // the same period do not query again.
                    if ((SystemClock.elapsedRealtime() - lastSkuQueryTime) > (4 * 60 * 60 * 1000)) {
                        lastSkuQueryTime = SystemClock.elapsedRealtime();
                        Log.v("BillingDataSource", "Skus not fresh, requerying");
                        querySkuDetails();
                    }
                }
            };
            skuStates.put(sku, skuState);
            skuDetailsStates.put(sku, details);
        }

    }

    /**
     * Calls the billing client functions to query sku details for both the inapp and subscription
     * SKUs. SKU details are useful for displaying item names and price lists to the user, and are
     * required to make a purchase.
     */
    public final void querySkuDetails() {
        if (inAppSkus != null && !inAppSkus.isEmpty()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setType("inapp")
                    .setSkusList(new ArrayList<>(inAppSkus)).build();
            // Both queries report to onSkuDetailsResponse on this object, which updates the
            // details maps and lastSkuQueryTime.
            billingClient.querySkuDetailsAsync(params, this);
        }
        if (subsSkus != null && !subsSkus.isEmpty()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setType("subs")
                    .setSkusList(new ArrayList<>(subsSkus)).build();
            billingClient.querySkuDetailsAsync(params, this);
        }
    }

    public void refreshPurchases() {
        // Query the owned in-app products and subscriptions.
        billingClient.queryPurchasesAsync("inapp", new PurchaseRefreshListener(this, 0));
        // Each query's result goes to its own PurchaseRefreshListener, tagged 0 for in-app items
        // and 1 for subscriptions.
        billingClient.queryPurchasesAsync("subs", new PurchaseRefreshListener(this, 1));
        Log.d("BillingDataSource", "Refreshing purchases started.");
    }

    public final void setSkuState(String sku, SkuState skuState) {
        MutableLiveData<SkuState> skus = skuStates.get(sku);
        if (skus == null) {
            Log.e("BillingDataSource", "Unknown SKU " + sku + ". Check to make " +
                    "sure SKU matches SKUS in the Play developer console.");
        } else {
            // postValue may be called from any thread. If several values are posted before the
            // main thread runs, observers see only the last.
            skus.postValue(skuState);
        }

    }

    /**
     * Verifies, acknowledges or consumes the given purchases and updates the SKU states.
     * SKUs in the given list that none of the purchases contain are marked unpurchased.
     */
    public final void processPurchases(List<Purchase> p1, List<String> skus) {
            // Collects every known SKU found in any purchase so the final loop knows which SKUs
            // not to reset.
            Set<String> updatedSkusPeek = new HashSet<>();
            if (p1 != null) {
                for (Purchase purchase : p1) {
                    for (String sku : purchase.getSkus()) {
                        MutableLiveData<SkuState> skuState = skuStates.get(sku);
                        if (skuState == null) {
                            Log.e("BillingDataSource", "Unknown SKU " + sku + ". " +
                                    "Check to make sure SKU matches SKUS in the Play developer console.");
                        } else {
                            updatedSkusPeek.add(sku);
                        }
                    }
                    // Only PURCHASED purchases are verified and acknowledged or consumed. Pending
                    // or unspecified ones only get their state updated.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        boolean purchaseStateValid = false;
                        String signedData = purchase.getOriginalJson();
                        String signature = purchase.getSignature();
                        String base64PublicKey = publicKey;

                        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(base64PublicKey)
                                || TextUtils.isEmpty(signature)) {
                            Log.w("IABUtil/Security", "Purchase verification failed: missing data.");
                            purchaseStateValid = false;
                        } else {
                            try {
                                // An IOException from key generation leaves purchaseStateValid
                                // false, so the purchase is treated as invalid.
                                purchaseStateValid = Security.verify(Security.generatePublicKey(base64PublicKey),
                                        signedData, signature);
                            } catch (IOException e) {
                                Log.e("IABUtil/Security", "Error generating PublicKey from encoded key: " + e.getMessage());
                            }
                        }

                        if (!purchaseStateValid) {
                            Log.e("BillingDataSource",
                                    "Invalid signature on purchase. Check to make sure your public key is correct.");
                            // Skips all state updates for this purchase. Its SKUs were already
                            // recorded above, so the final loop does not reset them to
                            // unpurchased.
                            continue;
                        }

                        // Updated before acknowledging, so an unacknowledged purchase is first
                        // posted as SKU_STATE_PURCHASED.
                        updatePurchaseState(purchase);
                        boolean hasmixtypes = false;
                        boolean hasconsumable = false;
                        // Flags a mix only when a non-consumable SKU follows a consumable one in
                        // iteration order. For SKUs [consumable, other], the second SKU sets
                        // hasmixtypes and stops the loop.
                        Iterator<String> setiter = purchase.getSkus().iterator();
                        while (setiter.hasNext()) {
                            String s3 = setiter.next();
                            if (consumableSkus.contains(s3)) {
                                hasconsumable = true;
                                continue;
                            }

                            if (hasconsumable) {
                                Log.e("BillingDataSource", "Purchase cannot contain a mixture of "
                                        + "consumableand non-consumable items: " + purchase.getSkus().toString());
                                hasmixtypes = true;
                                break;
                            }
                        }


                        // Consumes only when consumables were found and no mix was flagged.
                        // Otherwise it acknowledges unacknowledged purchases, and does nothing for
                        // acknowledged ones.
                        if (hasconsumable && !hasmixtypes) {
                            consumePurchase(purchase);
                        } else if (!purchase.isAcknowledged()) {
                            // Acknowledge the purchase with the billing client.
                            String purchaseToken = purchase.getPurchaseToken();
                            if (purchaseToken == null) {
                                // The exception is not caught here; it propagates to whoever
                                // called processPurchases.
                                throw new IllegalArgumentException("Purchase token must be set");
                            }
                            AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                    .setPurchaseToken(purchaseToken).build();
                            AcknowledgeCallback listener = new AcknowledgeCallback(this, purchase);
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                        }
                    } else {
                        updatePurchaseState(purchase);
                    }

                }
            } else {
                Log.d("BillingDataSource", "Empty purchase list.");
            }
            // Mark the SKUs that none of the purchases contain as unpurchased.
            if (skus != null) {
                for (String skuname : skus) {
                    if (!updatedSkusPeek.contains(skuname)) {
                        setSkuState(skuname, SkuState.SKU_STATE_UNPURCHASED);
                    }
                }
            }
    }

    public final void consumePurchase(Purchase p) {
        // The set keeps a purchase that is seen again, for example by a later refresh, from being
        // sent for consumption twice.
        if (purchases.contains(p)) return;
        purchases.add(p);
        String purchaseToken = p.getPurchaseToken();
        if (purchaseToken == null) {
            throw new IllegalArgumentException("Purchase token must be set");
        }
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken).build();

        ConsumeCallback listener = new ConsumeCallback(this, p);

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Updates the state of the SKUs in the given purchase and marks purchased products as owned.
     */
    public final void updatePurchaseState(Purchase purchase) {
            for (String sku : purchase.getSkus()) {
                MutableLiveData<SkuState> skus = skuStates.get(sku);
                if (skus == null) {
                    Log.e("BillingDataSource", "Unknown SKU " + sku + ". Check to make " +
                            "sure SKU matches SKUS in the Play developer console.");
                } else {
                    // Maps the Play purchase state to SkuState for every known SKU in the
                    // purchase. Unknown SKUs are only logged.
                    switch (purchase.getPurchaseState()) {
                        case Purchase.PurchaseState.PENDING: {
                            skus.postValue(SkuState.SKU_STATE_PENDING);
                        }
                        break;
                        case Purchase.PurchaseState.PURCHASED: {
                            boolean acknowledged = purchase.isAcknowledged();
                            if (acknowledged) {
                                skus.postValue(SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
                            } else {
                                skus.postValue(SkuState.SKU_STATE_PURCHASED);
                            }

                            // A purchased SKU also marks its repository product as purchased and
                            // saves it, whether or not it is acknowledged.
                            ProductRepository prorep = ProductRepository.getInstance();
                            Product p = prorep.findBySku(sku);

                            if (p != null) {
                                p.purchased = true;
                                p.save(context);

                                // For the watermark or premium product, the show-watermark
                                // preference is stored as false.
                                if (p.sku == AppConstants.watermarkSku || p.sku == AppConstants.premiumSku) {
                                    ScreenInfo.saveBooleanPreference(context, R.string.pref_show_watermark_key, false);
                                }
                                // Uses the same lock that StoreActivity takes while it attaches or
                                // detaches itself from the adapter.
                                synchronized (StoreActivity.storeAdapter) {
                                    StoreActivity.storeAdapter.notifyDataSetChanged();
                                }
                            }

                        }
                        break;
                        case Purchase.PurchaseState.UNSPECIFIED_STATE: {
                            skus.postValue(SkuState.SKU_STATE_UNPURCHASED);
                        }
                        break;
                        default:
                            Log.e("BillingDataSource", "Purchase in unknown state: " + purchase.getPurchaseState());
                            break;
                    }

                }
        }
    }

    /**
     * Refreshes the purchases when the owner resumes, unless a purchase flow is in progress.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void resume() {
        Log.d("BillingDataSource", "ON_RESUME");
        Boolean inprogress = this.purchaseInProgress.getValue();

        // A purchase flow that is still open would be refreshed under it, so the refresh is
        // skipped. A null flag counts as not in progress.
        if (connected && ((inprogress == null) || !inprogress)) {
            refreshPurchases();
        }
    }

    /**
     * Billing client connection listener methods:
     */
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        int response = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d("BillingDataSource", "onBillingSetupFinished: " + response + " " +
                debugMessage);
        switch (response) {
            case 0: // OK
                // The billing client is ready.
                // Reset exponential backoff retry counter.
                retryDelayMillis = 1000L;
                connected = true;

                querySkuDetails();
                refreshPurchases();
                break;
            default:
                // Every non-OK result is retried, whatever its cause.
                scheduleReconnect();//Retry to connect
        }
    }

    /**
     * Schedules a retry of the BillingClient connection with exponential backoff.
     */
    public final void scheduleReconnect() {
        // Passes this object as the listener again, so each retry's result returns to
        // onBillingSetupFinished.
        Runnable connectionRunnable = () -> billingClient.startConnection(this);
        // Each call posts with the current delay and then doubles it: 1000, 2000, 4000 ms and so
        // on. The tenth call posts 512 000 ms and caps the next delay at 900 000 ms.
        mainHandler.postDelayed(connectionRunnable, retryDelayMillis);
        // Exponentially back off, but no more than 15 minutes.
        retryDelayMillis = Math.min(retryDelayMillis * 2, 15L * 60L * 1000L);
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case 0: { // OK
                if (purchases != null) {
                    // Passing null SKUs means no SKU is reset to unpurchased because a purchase is
                    // missing from this partial update.
                    processPurchases(purchases, null);
                    return;
                } else {
                    Log.d("BillingDataSource",
                            "Null Purchase List Returned from OK response!");
                }
            }
            break;
            case 1: // USER_CANCELED
                Log.i("BillingDataSource",
                        "onPurchasesUpdated: User canceled the purchase");
                break;
            case 7: // ITEM_ALREADY_OWNED
                Log.i("BillingDataSource",
                        "onPurchasesUpdated: The user already owns this item");
                break;
            case 5: // DEVELOPER_ERROR
                Log.e("BillingDataSource",
                        "onPurchasesUpdated: Developer error means that Google Play " +
                                "does not recognize the configuration. If you are just getting started, " +
                                "make sure you have configured the application correctly in the " +
                                "Google Play Console. The SKU product ID must match and the APK you " +
                                "are using must be signed with release keys.");
                break;
            default:
                Log.d("BillingDataSource",
                        ("BillingResult [" + responseCode + "]: " + debugMessage));
                break;
        }
        // Reached for every response except an OK one with a non-null list, which returns earlier.
        purchaseInProgress.postValue(false);
    }

    /**
     * Called by the BillingLibrary when {@link SkuDetails} are updated.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
        int response = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (response) {
            case 0: // OK
                Log.i("BillingDataSource", "onSkuDetailsResponse: " + response + " " + debugMessage);
                if (list == null || list.isEmpty()) {
                    Log.e("BillingDataSource",
                            "onSkuDetailsResponse: " +
                                    "Found null or empty SkuDetails. " +
                                    "Check to see if the SKUs you requested are correctly published " +
                                    "in the Google Play Console.");
                } else {
                    for (SkuDetails priceDatum : list) {

                        String sku = priceDatum.getSku();
                        // Details for SKUs that were never registered through initSkuStates are
                        // only logged.
                        MutableLiveData<SkuDetails> detailsMutableLiveData = skuDetailsStates.get(sku);
                        if (null != detailsMutableLiveData) {
                            detailsMutableLiveData.postValue(priceDatum);
                        } else {
                            Log.e("BillingDataSource", "Unknown sku: " + sku);
                        }
                    }
                    ProductRepository prorepo = ProductRepository.getInstance();
                    Context ctx = context;

                        // Copies title, price and, if allowed, description into the matching
                        // repository product and saves it. SKUs with no product are skipped.
                        for (SkuDetails priceDatum : list) {
                            Product product = prorepo.findBySku(priceDatum.getSku());
                            if (null == product) {
                                continue;
                            }

                            // Copy the store details into the product.
                            product.title = priceDatum.getTitle();
                            // A product with a description resource keeps it; only products
                            // without one take the store description.
                            if (product.descriptionResId == 0)
                                product.description = priceDatum.getDescription();
                            String currencyCode = priceDatum.getPriceCurrencyCode();
                            product.price = priceDatum.getPrice();
                            // This is the flag StoreActivity.launchBillingFlow requires before it
                            // starts a purchase.
                            product.detailsLoaded = true;
                            product.save(ctx);
                        }
                    synchronized (StoreActivity.storeAdapter) {
                        // Posts the product update to the main thread only while some store
                        // instance is attached to the shared adapter.
                        if (StoreActivity.storeAdapter.activity != null)
                            new Handler(Looper.getMainLooper()).post(new ProductUpdateTask(prorepo));
                    }
                }
                break;
            case -1: // SERVICE_DISCONNECTED
            case 2: // SERVICE_UNAVAILABLE
            case 3: // BILLING_UNAVAILABLE
            case 4: // ITEM_UNAVAILABLE
            case 5: // DEVELOPER_ERROR
            case 6: // ERROR
                Log.e("BillingDataSource", "onSkuDetailsResponse: " + response + " " + debugMessage);
                break;
            case 1: // USER_CANCELED
                Log.i("BillingDataSource", "onSkuDetailsResponse: " + response + " " + debugMessage);
                break;
            // These response codes are not expected.
            case -2: // FEATURE_NOT_SUPPORTED
            case 8: // ITEM_NOT_OWNED
            default:
                Log.wtf("BillingDataSource", "onSkuDetailsResponse: " + response + " " + debugMessage);
        }
        // A success records the query time. Any failure moves it back four hours, so the next
        // onActive query retries at once.
        if (response == 0) {
            lastSkuQueryTime = SystemClock.elapsedRealtime();
        } else {
            lastSkuQueryTime = -4 * 60 * 60 * 1000;
        }
    }

    /**
     * Purchase progress for one SKU as posted by updatePurchaseState, setSkuState and
     * processPurchases.
     */
    public enum SkuState {
        SKU_STATE_UNPURCHASED,
        SKU_STATE_PENDING,
        SKU_STATE_PURCHASED,
        SKU_STATE_PURCHASED_AND_ACKNOWLEDGED,
    }

}
