/*
 * Takes the result of a purchases query and, when it succeeds, passes the purchases on to the data
 * source together with the matching sku list.
 */
package billingutil;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.draralix.CameraLib.store.billing.BillingDataSource;

import java.util.List;

/**
 * Hands the owned purchases of one type (0 in-app, 1 subscriptions) to the data source.
 */
public class PurchaseRefreshListener implements PurchasesResponseListener {
    public final BillingDataSource dataSource;
    public final int type;

    public PurchaseRefreshListener(BillingDataSource dataSource, int type) {
        this.dataSource = dataSource;
        this.type = type;
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
        // Code 0 is the billing library's OK response; any other code drops the result. A type
        // other than 0 is treated as subscriptions.
        if (billingResult.getResponseCode() == 0)
            dataSource.processPurchases(purchases, type == 0 ? dataSource.inAppSkus : dataSource.subsSkus);
    }
}
