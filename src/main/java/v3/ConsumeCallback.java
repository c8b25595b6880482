/*
 * The billing library calls this when a consume request finishes. The purchase is removed from the
 * data source's purchases whatever the result. Only on success are its skus set back to
 * unpurchased, so they can be bought again.
 */
package v3;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.draralix.CameraLib.store.billing.BillingDataSource;

/**
 * A consumed purchase can be bought again: its skus go back to unpurchased.
 */
public class ConsumeCallback implements ConsumeResponseListener {
    public final BillingDataSource dataSource;
    public final Purchase purchase;

    public ConsumeCallback(BillingDataSource dataSource, Purchase purchase) {
        this.dataSource = dataSource;
        this.purchase = purchase;
    }

    @Override
    public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
        // Removal happens before the result check, so the purchase leaves the list even when the
        // response is not OK.
        dataSource.purchases.remove(purchase);
        // Response code 0 is BillingResponseCode.OK in the Play Billing library.
        if (billingResult.getResponseCode() == 0) {
            for (String sku : purchase.getSkus())
                dataSource.setSkuState(sku, BillingDataSource.SkuState.SKU_STATE_UNPURCHASED);
        }
    }
}
