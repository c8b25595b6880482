/*
 * Keeps one lazily created list of the five store products, built in a fixed order. It offers
 * lookup by sku, the skus as an array in that order, and a load that reads each product's
 * purchased flag from the preferences.
 */
package products;

import android.content.Context;

import com.draralix.android.PsychedelicCamera.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's products, one instance for the process.
 */
public class ProductRepository {
    private static ProductRepository instance;

    public final List<Product> products = new ArrayList<>();

    /**
     * The constructor is private, so getInstance is the only way to get the list.
     */
    private ProductRepository() {
        products.add(new Product("full.version", "Full version", R.string.product_full_version));
        products.add(new Product("remove.ads", "Remove watermark", R.string.product_remove_ads));
        products.add(new Product("advanced.camera.options", "Advanced options", R.string.product_advanced_options));
        products.add(new Product("all.effects", "All effects", R.string.product_all_effects));
        products.add(new Product("purchase.palettes", "All palettes", R.string.product_palettes));
    }

    /**
     * synchronized so two threads calling at the same time cannot create two repositories.
     */
    public static synchronized ProductRepository getInstance() {
        if (instance == null)
            instance = new ProductRepository();
        return instance;
    }

    public Product findBySku(String sku) {
        // A linear search that returns null for an unknown sku, so callers must check the result.
        for (Product product : products) {
            if (product.sku.equals(sku))
                return product;
        }
        return null;
    }

    public String[] skus() {
        // The array keeps the list order, so index 0 is "full.version" and index 4 is
        // "purchase.palettes".
        String[] skus = new String[products.size()];
        for (int i = 0; i < skus.length; i++)
            skus[i] = products.get(i).sku;
        return skus;
    }

    public void load(Context ctx) {
        for (Product product : products)
            product.load(ctx);
    }
}
