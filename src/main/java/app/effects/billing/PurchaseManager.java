package app.effects.billing;

import android.app.Activity;
import android.os.Bundle;

import com.draralix.CameraLib.store.StoreActivity;

import app.analytics.Analytics;
import products.Product;
import products.ProductRepository;
import products.PurchaseListener;

/**
 * The app's one purchase manager: answers what is owned and starts purchases.
 */
public class PurchaseManager {

    public interface ProductListener {
        void onError();

        void onDataChanged();
    }

    /**
     * Created eagerly, so getInstance always returns this same object.
     */
    private static final PurchaseManager instance = new PurchaseManager();

    /** The sku of the purchase started last. */
    public static String activeProduct;

    public ProductListener productListener;

    public static PurchaseManager getInstance() {
        return instance;
    }

    /**
     * The product's stored purchased state; an unknown sku is not purchased.
     */
    public boolean isPurchased(String sku) {
        Product product = ProductRepository.getInstance().findBySku(sku);
        // An sku missing from the repository reads as not purchased.
        return product != null && product.purchased;
    }

    /**
     * Starts the purchase of the product through the store's PurchaseListener: the activity when it
     * is one, else the store's billing flow on that activity.
     */
    public void launch(Activity activity, Product product, String source) {
        // Set before the flow starts, so it names this sku even if launching throws.
        activeProduct = product.sku;
        Bundle params = new Bundle();
        params.putString("sku", product.sku);
        params.putString("source", source);
        // Logged on every call, before the flow starts, with the caller's source name.
        Analytics.tracker.logEvent("begin_purchase", params);
        if (activity instanceof PurchaseListener)
            ((PurchaseListener) activity).launchBillingFlow(product);
        else
            StoreActivity.launchBillingFlow(activity, product);
    }
}
