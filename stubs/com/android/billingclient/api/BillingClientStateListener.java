/* Stand-in for Google Play Billing, which is not served here: the called types in their public-API form. */
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
}
