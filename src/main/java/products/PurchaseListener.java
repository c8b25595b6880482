package products;

/**
 * What the store's rows ask of the store screen.
 */
public interface PurchaseListener {
    /**
     * StoreAdapter always passes 0 as the request code.
     */
    void startPurchase(Product p, int requestcode);

    void launchBillingFlow(Product p);
}
