/*
 * Adapts a product list to a list view: each row is inflated from store_item or reused, then
 * filled from the product at that position. The buy button is disabled and labelled owned for
 * purchased products; otherwise a click calls purchaseListener.startPurchase with request code 0.
 * activity and purchaseListener are public fields set after construction.
 */
package products;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.draralix.android.PsychedelicCamera.R;

import java.util.List;

/**
 * A row per product: title, description, price and a buy button; an owned product shows as owned.
 */
public class StoreAdapter extends BaseAdapter {
    public final List<Product> products;
    public Activity activity;
    public PurchaseListener purchaseListener;

    public StoreAdapter(List<Product> products) {
        this.products = products;
    }

    @Override
    public int getCount() {
        return products.size();
    }

    @Override
    public Product getItem(int position) {
        return products.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View row, ViewGroup parent) {
        // A recycled row is reused when given; every field is set again below, so nothing from the
        // row's earlier product remains.
        if (row == null)
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_item, parent, false);
        final Product product = getItem(position);
        ((TextView) row.findViewById(R.id.productTitle)).setText(product.title);
        TextView description = row.findViewById(R.id.productDescription);
        // A string resource takes priority over the plain description, and 0 means there is no
        // resource.
        if (product.descriptionResId != 0)
            description.setText(product.descriptionResId);
        else
            description.setText(product.description);
        ((TextView) row.findViewById(R.id.productPrice)).setText(product.price);
        Button buy = row.findViewById(R.id.buyBtn);
        buy.setEnabled(!product.purchased);
        buy.setText(product.purchased ? R.string.owned : R.string.buy);
        // A new listener is set on every call, so a reused row buys the product it now shows, not
        // the one it held before.
        buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks made before purchaseListener is set do nothing.
                if (purchaseListener != null)
                    purchaseListener.startPurchase(product, 0);
            }
        });
        return row;
    }
}
