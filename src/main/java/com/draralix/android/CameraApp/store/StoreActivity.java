/*
 * Shows the in-app store: a list of inventory items, rate and mail buttons, and a snackbar that
 * appears while the device is offline. onCreate builds the billing client from the license key
 * resource. It also registers a network callback, which onDestroy unregisters. A purchase goes
 * from purchaseItem through StoreHelper.purchase to onPurchaseResult, which launches the billing
 * flow and records pendingItemId. A successful purchase ends in onItemPurchased, which marks and
 * saves the item, logs an analytics purchase event and refreshes the list. onBillingReady starts a
 * purchase query, and onBillingResult updates the consume button after every result.
 */
package com.draralix.android.CameraApp.store;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkRequest;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.AnswersEventsHandler;
import com.crashlytics.android.answers.PurchaseEvent;
import com.crashlytics.android.answers.SessionAnalyticsManager;
import com.crashlytics.android.answers.SessionEvent;
import com.draralix.android.CameraApp.Logger;
import com.draralix.android.CameraApp.MainMenu;
import com.draralix.android.CameraApp.store.billing.BillingClient;
import com.draralix.android.CameraApp.store.billing.BillingListener;
import com.draralix.android.CameraApp.store.billing.Connectivity;
import com.draralix.android.PsychedelicCamera.R;

import io.fabric.sdk.android.Fabric;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;

public class StoreActivity extends AppCompatActivity
		implements BillingListener, StoreItemListener {

	BillingClient billingClient;
	StoreItemsAdapter itemsAdapter;
	/**
	 * Set only when launchPurchaseFlow returns true, and stays null before that; onBillingResult
	 * passes it to onItemPurchased for response code 7.
	 */
	String pendingItemId;
	Snackbar snackbar = null;
	ConnectivityCallback connectivityCallback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		
		//create billing client
		String licenseKey = getResources().getString(R.string.license_key);
		billingClient = new BillingClient(this, licenseKey, this);
		
		//initialize list items adapter
		itemsAdapter = new StoreItemsAdapter(
				Inventory.getInstance().items,
		  		StoreActivity.this);

		ListView itemsList = (ListView)findViewById(R.id.itemsList);
		itemsList.setAdapter(itemsAdapter);
		
		//Add header
		{
			LayoutInflater inflater = getLayoutInflater();
		    // Inflated with no parent and added as a list header, so it scrolls with the items.
		    View view = inflater.inflate(R.layout.store_intro, null);
		    itemsList.addHeaderView(view);
		}
		
		findViewById(R.id.RateAppBtn).setOnClickListener(new RateAppClickListener(this));
		
		findViewById(R.id.MailUsBtn).setOnClickListener(new MailUsClickListener(this));
		
		//Shown when there is no internet connection
		snackbar = Snackbar.a(itemsList, "No internet connection found.");
		
		// The items are refreshed once the store helper reports ready.
		StoreHelper.whenReady(new ItemsRefreshListener(this));

		{
			final Button AutofilterPurchaseBtn = (Button)findViewById(R.id.consumeBtn);
			// Hidden at creation; onBillingResult later posts a ConsumeButtonUpdater on the UI
			// thread.
			AutofilterPurchaseBtn.setVisibility(View.GONE);
		}
		
		connectivityCallback = new ConnectivityCallback(this);
		((ConnectivityManager) getSystemService("connectivity"))
				.registerNetworkCallback(new NetworkRequest.Builder().build(), connectivityCallback);
		// Applies the current connection state at once instead of waiting for the first network
		// callback.
		refreshItems();
	}

	@Override
	protected void onDestroy()
	{
		((ConnectivityManager) getSystemService("connectivity")).unregisterNetworkCallback(connectivityCallback);
		super.onDestroy();
	}
	
	/**
	 * Redraws the list, then shows or dismisses the offline snackbar according to
	 * Connectivity.isConnected. It does nothing with the snackbar while the field is null.
	 */
	final void refreshItems()
	{
		//update items view, may changed if
		//user just bought an item
		if(itemsAdapter != null)
			itemsAdapter.notifyDataSetChanged();
		
		//User internet connection may changed
		if(snackbar == null)
			return;
		
		if(Connectivity.isConnected(this))
			snackbar.dispatchDismiss(3);
		else
			snackbar.show();
	}
	
	@Override 
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	   // The billing client gets the first chance at every result; only results it does not handle
	   // reach the base class.
	   if (!billingClient.handleActivityResult(requestCode, resultCode, data)) 
	   {
	      super.onActivityResult(requestCode, resultCode, data);
	   }
	}
	
	@Override
	public final void purchaseItem(final StoreItem item)
	{
		try
		{
			// Failures while starting a purchase are shown to the user as a toast and logged,
			// rather than thrown.
			StoreHelper.purchase(this,
					item, null, "Store");
		}
		catch(Exception e)
		{
			Toast.makeText(this,
					"There was an error. Please try again later", 
					Toast.LENGTH_SHORT).show();
			Logger.logException(e);
		}
	}

	@Override
	public final void onPurchaseResult(StoreItem item) {
		// Non-purchasable items get an error toast; for the rest, pendingItemId is recorded only
		// if the billing flow actually launched.
		if(item.purchasable)
		{
			if(billingClient.launchPurchaseFlow(this, item.id, "inapp"))
			{
				//items purchase will start
				pendingItemId = item.id;
			}
		}
		else{
			Toast.makeText(this, "There was an error with the purchase",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Builds a view intent whose URI is the prefix followed by "?id=" and the package name; the
	 * flags keep the opened page out of this task's history and open it as a separate document.
	 */
	final Intent buildStoreIntent(String urlPrefix)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(
				String.format("%s?id=%s", urlPrefix, getPackageName()))); 
		
		int sdkInt = Build.VERSION.SDK_INT;
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
				| Intent.FLAG_ACTIVITY_MULTIPLE_TASK
				| Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
		
		return intent;
	}

	@Override
	public final void onItemPurchased(String itemId) {
		//update the item state in case the purchase
		//was successful
		Iterator<StoreItem> iterator = ((ArrayList<StoreItem>)Inventory.
  				getInstance().items).iterator();
		    
		// Linear search that stops at the first matching id, so a later duplicate id is not
		// updated; an id that matches nothing only refreshes the adapter.
		while(iterator.hasNext())
		{
			StoreItem item = iterator.next();
			if(item.id.equals(itemId))
			{
				item.purchased = true;
				
				//save the state of the item
				item.save(this);
				
				if(item.id == MainMenu.ADVANCED_OPTIONS_KEY ||
						item.id == MainMenu.FULL_VERSION_KEY)
				{
					Logger.setPurchased(this, false);
				}
				
				//
				// Analytics
				//
				
				Answers aCore = Answers.getInstance();
				PurchaseEvent event = new PurchaseEvent();
				
			
				BigDecimal priceDecimal = BigDecimal.valueOf(item.price);
				boolean error = event.validator.isNull(priceDecimal, "itemPrice");
				if (!error) {
					// The price is scaled by PurchaseEvent.MICRO_CONSTANT and truncated to a long
					// before it is stored.
					event.predefinedAttributes.put("itemPrice", PurchaseEvent.MICRO_CONSTANT.multiply(priceDecimal).longValue());
				}
				// Currency.getInstance throws IllegalArgumentException for a code that is not ISO
				// 4217.
				Currency CC = Currency.getInstance(item.currencyCode);
				error = event.validator.isNull(CC, "currency");
				if (!error) {
					event.predefinedAttributes.put("currency", CC.getCurrencyCode());
				}
				
				String itemName = item.title;
				event.predefinedAttributes.put("itemName", itemName);
				
				String itemId2 = item.id;
				event.predefinedAttributes.put("itemId", itemId2);
				
				event.predefinedAttributes.put("success", Boolean.toString(true));
				
				if(aCore.a_3)
				{
					Answers.a("logPurchase");
				}
				else
					if(aCore.analyticsManager != null)
					{
						SessionAnalyticsManager answersCore = aCore.analyticsManager;

						Fabric.getLogger().a("Answers", "Logged predefined event: " + event);
						AnswersEventsHandler eventSender = answersCore.b;

						SessionEvent.Builder predefinedEvent = new SessionEvent.Builder(SessionEvent.Type.PREDEFINED);
						predefinedEvent.predefinedType = event.getPredefinedType();
						predefinedEvent.predefinedAttributes = event.predefinedAttributes.attributes;
						predefinedEvent.customAttributes = event.customAttributes.attributes;

						eventSender.a(predefinedEvent, false, false);
					}
				
				break;
			}
		}
		
		//refresh the adapter
		itemsAdapter.notifyDataSetChanged();
	}

	@Override
	public final void onBillingResult(int responseCode) {
		if(responseCode == 7)
		{
			//Item is already owned
			onItemPurchased(pendingItemId);
		}
		
		// Posted to the UI thread for every response code, after any already-owned handling.
		runOnUiThread(new ConsumeButtonUpdater(this));
	}

	@Override
	public final void onBillingReady() {
		// A new worker is created and started each time billing reports ready.
		new QueryPurchasesWorker(
				StoreActivity.this).start();
	}
}
