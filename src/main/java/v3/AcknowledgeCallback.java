/*
 * The billing library calls this once an acknowledgement finishes; it holds the data source and
 * the purchase that was acknowledged. On success, every sku of the purchase is set to purchased
 * and acknowledged. On any other response nothing changes.
 */
package v3;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.draralix.CameraLib.store.billing.BillingDataSource;

/**
 * Marks the purchase's skus acknowledged once the store accepts the acknowledgement.
 */
public class AcknowledgeCallback implements AcknowledgePurchaseResponseListener {
    public final BillingDataSource dataSource;
    public final Purchase purchase;

    public AcknowledgeCallback(BillingDataSource dataSource, Purchase purchase) {
        this.dataSource = dataSource;
        this.purchase = purchase;
    }

    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
        // Response code 0 is BillingResponseCode.OK in the Play Billing library.
        if (billingResult.getResponseCode() == 0) {
            for (String sku : purchase.getSkus())
                dataSource.setSkuState(sku, BillingDataSource.SkuState.SKU_STATE_PURCHASED_AND_ACKNOWLEDGED);
        }
    }
}
