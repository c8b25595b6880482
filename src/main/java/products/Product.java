/*
 * Holds a store product's text, price and purchased flag. save and load keep only the purchased
 * flag, in the default shared preferences under "purchased_" plus the sku. price starts empty
 * until it is set.
 */
package products;

import android.content.Context;

import androidx.preference.PreferenceManager;

/**
 * A product of the store; its purchased state is kept in the preferences.
 */
public class Product {
    public String sku;
    public String title;
    public String description;
    public int descriptionResId;
    public String price = "";
    public boolean purchased;
    public boolean detailsLoaded;

    public Product(String sku, String title, int descriptionResId) {
        this.sku = sku;
        this.title = title;
        this.descriptionResId = descriptionResId;
    }

    private static String key(String sku) {
        return "purchased_" + sku;
    }

    public void save(Context ctx) {
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean(key(sku), purchased).apply();
    }

    public void load(Context ctx) {
        // A product that was never saved reads as not purchased.
        purchased = PreferenceManager.getDefaultSharedPreferences(ctx).getBoolean(key(sku), false);
    }
}
