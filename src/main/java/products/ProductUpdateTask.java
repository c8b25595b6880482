package products;

import app.effects.billing.PurchaseManager;

/**
 * Tells the purchase manager's listener that the products' store data changed.
 */
public class ProductUpdateTask implements Runnable {
    public final ProductRepository repository;

    public ProductUpdateTask(ProductRepository repository) {
        this.repository = repository;
    }

    @Override
    public void run() {
        PurchaseManager.ProductListener listener = PurchaseManager.getInstance().productListener;
        // With no listener registered, the change is dropped. The repository field is not read
        // here.
        if (listener != null)
            listener.onDataChanged();
    }
}
