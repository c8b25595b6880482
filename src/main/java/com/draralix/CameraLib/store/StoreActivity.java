/*
 * Shows the in-app store screen and starts purchases from it, sharing one static StoreAdapter
 * across every instance of the screen. onCreate attaches the newest instance to the adapter under
 * the adapter's lock, builds the list with a header, and watches connectivity so an indefinite
 * snackbar appears while offline. Purchases go through AppConstants.purchaseManager, and the
 * static launchBillingFlow starts the Play Billing flow from SKU details that BillingDataSource
 * has loaded. It also sets purchaseInProgress, which keeps BillingDataSource from refreshing on
 * resume. onDestroy unregisters the network callback and detaches this instance only if it is
 * still the one attached.
 */
package com.draralix.CameraLib.store;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.google.android.material.snackbar.Snackbar;
import com.draralix.CameraLib.store.billing.BillingDataSource;
import com.draralix.android.PsychedelicCamera.R;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.Analytics;
import app.effects.AppUtils;
import app.effects.billing.PurchaseManager;

import java.util.ArrayList;
import java.util.List;

import config.AppConfig;
import config.AppConstants;

import products.Product;
import products.ProductRepository;
import products.PurchaseListener;
import products.StoreAdapter;

/**
 * The adapter is static and shared, so the most recently created instance receives its activity
 * and purchase callbacks until it is destroyed.
 */
public class StoreActivity  extends AppCompatActivity implements PurchaseListener{

	/**
	 * Obtained in onCreate and needed again in onDestroy to unregister the same callback.
	 */
	public ConnectivityManager connectivityManager;

	/** Receives Internet connectivity updates so we can warn the user that we can't refresh data */
	public ConnectivityManager.NetworkCallback networkCallback =
			new ConnectivityManager.NetworkCallback() {
				@Override
				public void onAvailable(Network network) {
					// Network callbacks do not arrive on the main thread, so the adapter and
					// snackbar work is moved to the UI thread.
					runOnUiThread(StoreActivity.this::updateConnectionState);
				}

				@Override
				public void onLost(Network network) {
					runOnUiThread(StoreActivity.this::updateConnectionState);
				}
			};

	/**
	 * Refreshes the list first, then shows or hides the snackbar according to AppUtils.isOnline.
	 * It returns early if onCreate has not yet created the snackbar.
	 */
	public final void updateConnectionState() {
		StoreAdapter adapter = storeAdapter;
		if (adapter != null)
			adapter.notifyDataSetChanged();
		if (snackbar == null)
			return;
		if (AppUtils.isOnline(this)) {
			try {
				// Dismiss the snackbar.
				snackbar.dismiss();
			} catch (Exception e) {
				Analytics.logException(e);
			}
		} else {
			snackbar.show();
		}
	}

	public Snackbar snackbar=null;


	/**
	 * Static, so its activity and purchaseListener fields point at whichever store instance
	 * attached itself last.
	 */
	public static final StoreAdapter storeAdapter = new StoreAdapter(ProductRepository.getInstance().products);

	/**
	 * Logs an analytics event, ignoring any failure, and then opens a Play Store listing through
	 * an ACTION_VIEW intent.
	 */
	public void clickedOpenPsy(View v){
		AppConfig appConfig = AppConstants.appConfig;
		try {
			Bundle param = new Bundle();
			Analytics.tracker.logEvent("OpenPsy", param);
		}catch(Exception e){
			
		}

		startActivity(new Intent(Intent.ACTION_VIEW,
				Uri.parse("https://play.google.com/store/apps/details?id=com.draralix.android.PsychedelicCamera")));

	}

	@Override
	public void startPurchase(Product p, int requestcode) {
		try {
			// Any exception from the purchase manager is shown to the user as a short toast and
			// logged rather than thrown.
			AppConstants.purchaseManager.launch(this, p, "Store");
		}catch(Exception e){
			Toast.makeText(this, "There was an error. Please try again later", Toast.LENGTH_SHORT).show();
			Analytics.logException(e);
		}
	}

	@Override
	public void launchBillingFlow(Product p)
	{
		launchBillingFlow(this, p);
	}

	/**
	 * Requires the product's details to have been loaded by
	 * BillingDataSource.onSkuDetailsResponse. Without them, only an error toast is shown.
	 */
	public static void launchBillingFlow(Activity activity, Product p)
	{
		if(p.detailsLoaded) {
			BillingDataSource dataSource = AppConstants.billingDataSource;
			String sku = p.sku;
			SkuDetails skuDetails = dataSource.skuDetailsStates.get(sku).getValue();
			if (skuDetails != null) {
				BillingResult billingResult = dataSource.billingClient.launchBillingFlow(activity,
						BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
				int responseCode = billingResult.getResponseCode();
				String debugMessage = billingResult.getDebugMessage();
				// 0 is BillingResponseCode.OK. The in-progress flag stops BillingDataSource.resume
				// from refreshing purchases while the Play purchase screen is open, and
				// onPurchasesUpdated clears it.
				if (responseCode == 0) {
					dataSource.purchaseInProgress.postValue(true);
				} else {
					Log.e(
							BillingDataSource.class.getSimpleName(),
							"Billing failed: + " + debugMessage);
				}
			} else {
				Log.e(BillingDataSource.class.getSimpleName(), "SkuDetails not found for: " + sku);
			}
		}else{
			Toast.makeText(activity, "There was an error with the purchase", Toast.LENGTH_SHORT).show();
		}


	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle sis)
	{
		// Attaching under the adapter lock lets BillingDataSource, which checks
		// storeAdapter.activity under the same lock, see a consistent owner.
		synchronized (storeAdapter) {
			storeAdapter.activity=this;
			storeAdapter.purchaseListener=this;

			super.onCreate(sis);
			AppConstants.startBilling(this);

			AppUtils.prepareActivity(this);
			setContentView(R.layout.activity_store);
			ListView lv = findViewById(R.id.itemsList);
			lv.setAdapter(storeAdapter);
			// If the header fails to inflate, the failure is logged with the intro text value and
			// the list is shown without a header.
			try {
				View header = getLayoutInflater().inflate(R.layout.store_intro, null);
				lv.addHeaderView(header);
				TextView introtxt = (TextView) header.findViewById(R.id.Store_intro_text);
				introtxt.setText(AppConstants.storeIntroText);
			} catch (Exception e) {
				Analytics.logException(new Exception("Error inflating store, resid=" + AppConstants.storeIntroText));
			}
			View RateAppButton = findViewById(R.id.RateAppBtn);
			RateAppButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View p1) {
					Analytics.setCustomKey("LastClick", "RateAppBtn");
					AppUtils.rateApp(StoreActivity.this);
				}
			});

			View MailUsButton=findViewById(R.id.MailUsBtn);
			MailUsButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View p1) {
					Analytics.setCustomKey("LastClick","mailUs");
					AppUtils.mailUs(StoreActivity.this);
				}
			});

				// The snackbar is created once here and shown or dismissed only by
				// updateConnectionState.
				snackbar = Snackbar.make(lv,"No internet connection found.", Snackbar.LENGTH_INDEFINITE);

		// Replaces any listener left by an earlier store instance, so product changes refresh the
		// shared adapter.
		AppConstants.purchaseManager.productListener = new PurchaseManager.ProductListener() {

			@Override
			public void onError() {

			}

			@Override
			public void onDataChanged() {
				StoreActivity.storeAdapter.notifyDataSetChanged();
			}
		};

			Button consume = findViewById(R.id.consumeBtn);
			AppConfig appConfig = AppConstants.appConfig;
			// The consume button is always hidden.
			consume.setVisibility(View.GONE);

		connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkRequest request = new NetworkRequest.Builder().build();
		connectivityManager.registerNetworkCallback(request, networkCallback);
		// Called once right away so the snackbar matches the current state before the first
		// network callback arrives.
		updateConnectionState();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		connectivityManager.unregisterNetworkCallback(networkCallback);
		// A newer store may already hold the adapter and the listener; only this one's are cleared.
		synchronized (storeAdapter) {
			// The listener is cleared only together with the adapter fields, by the instance that
			// still owns them.
			if (storeAdapter.activity == this) {
				storeAdapter.activity = null;
				storeAdapter.purchaseListener = null;
				AppConstants.purchaseManager.productListener = null;
			}
		}
	}



 @Override
 public void onPointerCaptureChanged(boolean hasCapture) {

 }

	@Override
	public void onStop() {
		// Taking the adapter lock makes stopping wait for any current holder of it, such as a
		// BillingDataSource update.
		synchronized (storeAdapter) {
			super.onStop();
		}
	}
}
