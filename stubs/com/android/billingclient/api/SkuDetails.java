/* Stand-in for Google Play Billing, which is not served here: the called types in their public-API form. */
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's store listing, read from its JSON. */
public class SkuDetails {
    private final JSONObject json;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        json = new JSONObject(jsonSkuDetails);
    }

    public String getSku() {
        return json.optString("productId");
    }

    public String getTitle() {
        return json.optString("title");
    }

    public String getDescription() {
        return json.optString("description");
    }

    public String getPrice() {
        return json.optString("price");
    }

    public String getPriceCurrencyCode() {
        return json.optString("price_currency_code");
    }
}
