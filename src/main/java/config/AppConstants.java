package config;

import android.content.Context;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.draralix.CameraLib.store.billing.BillingDataSource;
import com.draralix.android.PsychedelicCamera.R;

import app.effects.billing.PurchaseManager;
import products.ProductRepository;

/**
 * The app's store constants and its one billing data source.
 */
public class AppConstants {
    public static final AppConfig appConfig = new AppConfig();
    public static final PurchaseManager purchaseManager = PurchaseManager.getInstance();
    public static final int storeIntroText = R.string.store_intro_text;
    /**
     * These two skus match entries listed in ProductRepository.
     */
    public static final String watermarkSku = "remove.ads";
    public static final String premiumSku = "full.version";
    public static BillingDataSource billingDataSource;

    /**
     * Loads the stored purchases and, the first time, creates the billing data source with the
     * app's license key and puts it on the process lifecycle.
     */
    public static BillingDataSource startBilling(Context context) {
        // Stored purchases are reread on every call, even when the data source already exists.
        ProductRepository.getInstance().load(context);
        if (billingDataSource == null) {
            // The application context is passed, so the data source does not keep the calling
            // screen.
            billingDataSource = new BillingDataSource(context.getApplicationContext(),
                    ProductRepository.getInstance().skus(), null, null,
                    context.getString(R.string.license_key));
            // The observer is added only when the data source is created, so it is never
            // registered twice.
            ProcessLifecycleOwner.get().getLifecycle().addObserver(billingDataSource);
        }
        return billingDataSource;
    }
}
