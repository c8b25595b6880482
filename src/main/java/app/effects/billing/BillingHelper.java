package app.effects.billing;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.draralix.CameraLib.store.billing.BillingDataSource;

import config.AppConstants;
import products.Product;
import products.ProductRepository;

/**
 * Asks for a purchase where an effect or control needs one.
 */
public class BillingHelper {

    public interface PurchaseCallback {
        void onPurchased();

        void onCancelled();
    }

    /**
     * An owned sku answers onPurchased at once. Otherwise the purchase of its product starts, and
     * the callback hears onPurchased when the data source reports the sku purchased, onCancelled
     * when the flow fails or ends without it.
     */
    public static void purchase(Activity activity, final String sku, final PurchaseCallback callback) {
        final PurchaseManager manager = PurchaseManager.getInstance();
        // Billing is started before the owned check, so it starts even for an owned sku.
        final BillingDataSource source = AppConstants.startBilling(activity);
        if (manager.isPurchased(sku)) {
            callback.onPurchased();
            return;
        }
        Product product = ProductRepository.getInstance().findBySku(sku);
        // The flow is launched before detailsLoaded is checked; without loaded details the
        // callback hears onCancelled at once.
        manager.launch(activity, product, activity.getClass().getSimpleName());
        if (!product.detailsLoaded) {
            callback.onCancelled();
            return;
        }
        final LiveData<BillingDataSource.SkuState> state = source.skuStates.get(sku);
        // observeForever may deliver the current value during registration; armed stays false
        // until both are registered, so those calls are ignored.
        final boolean[] armed = {false};
        Observer<Object> watcher = new Observer<Object>() {
            @Override
            public void onChanged(Object value) {
                if (!armed[0])
                    return;
                if (manager.isPurchased(sku)) {
                    stop();
                    callback.onPurchased();
                } else if (Boolean.FALSE.equals(source.purchaseInProgress.getValue())) {
                    stop();
                    callback.onCancelled();
                }
            }

            // Removes the observer from both sources, so the callback is called only once.
            private void stop() {
                state.removeObserver(this);
                source.purchaseInProgress.removeObserver(this);
            }
        };
        state.observeForever(watcher);
        source.purchaseInProgress.observeForever(watcher);
        armed[0] = true;
    }
}
