/*
 * Wraps an in-app billing helper for one premium subscription SKU. getBilling creates the helper,
 * starts its setup and, once setup succeeds, acts on the type string. "buy" launches the
 * subscription purchase flow, while "restore" and "price" both query the inventory with details
 * for that SKU. The price flag, set just before the query, tells the shared inventory listener
 * whether to report the SKU's price or whether it is owned, through the OnListenerBilling
 * callback. Failures are only logged, so no callback fires for them, and the callback must be set
 * before any result arrives.
 */
package ru.fendabex.KapukiKanuki.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class Billing {
	public IabHelper mHelper;
	Activity activity;
	static final String SKU_PREMIUM = "premium_access";
	/**
	 * Chooses the branch taken in mGotInventoryListener: true reports the price, false reports
	 * ownership.
	 */
	boolean price = false;
	// Listener that's called when we finish querying the items and subscriptions we own
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
			Utils.log("Query inventory finished.");
			 if (result.isFailure()) {
				 Utils.log("Failed to query inventory: " + result);
			 }
			 else {
				 Utils.log("Query inventory was successful.");
				  // Both "restore" and "price" share this listener, so the flag set in getBilling
				  // is the only thing telling them apart.
				  if(price) {
					  onListenerBilling.price(inventory.getSkuDetails(SKU_PREMIUM).getPrice());
					  Utils.log("getPrice "+inventory.getSkuDetails(SKU_PREMIUM).getPrice());
				  } else {
					  if (inventory.hasPurchase(SKU_PREMIUM)) {
						  Utils.log("(inventory.hasPurchase(SKU_PREMIUM) true");
						  onListenerBilling.restore(true);
					  } else {
						  Utils.log("(inventory.hasPurchase(SKU_PREMIUM) false");
						  onListenerBilling.restore(false);
					  }
				  }
			 }
		}
	};



	/**
	 * Request code handed to the purchase flow along with the activity.
	 */
	static final int RC_REQUEST = 10001;
	String type_purchase;
	
	public void setOnListenerBilling(OnListenerBilling onListenerBilling) {
		this.onListenerBilling = onListenerBilling;
	}
	private OnListenerBilling onListenerBilling;
	
	public interface OnListenerBilling {
		public void purchase(boolean isPurchased);
		public void price(String price);
		public void restore(boolean isPurchased);
	}
	
	/**
	 * Each call builds a new helper and overwrites mHelper. A type other than "buy", "restore" or
	 * "price", or a failed setup, ends with no callback at all.
	 */
	public void getBilling(Activity act, String type) { 

		activity = act;		
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(activity, BASE64_PUBLIC_KEY);
        type_purchase = type;
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					if("buy".equals(type_purchase)) { 
						// Developer payload string sent with the purchase request.
						String payload = "premium";
						mHelper.launchSubscriptionPurchaseFlow(activity, SKU_PREMIUM, RC_REQUEST,
							   mPurchaseFinishedListener, payload);
					}
					
					if("restore".equals(type_purchase)) { 				
						List<String> additionalSkuList = new ArrayList<String>();
						additionalSkuList.add(SKU_PREMIUM);
						price = false;
						mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
					}
					if("price".equals(type_purchase)) {
						List<String> additionalSkuList = new ArrayList<String>();
						additionalSkuList.add(SKU_PREMIUM);
						price = true;
						mHelper.queryInventoryAsync(true, additionalSkuList, mGotInventoryListener);
					}
				}
			}
		});
	}
	

  
        // Callback for when a purchase is finished
        IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            // A failed purchase, or one for a different SKU, only logs, so purchase(...) is called
            // only with true.
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
            {
                if (result.isFailure()) {
                    Utils.log("OnIabPurchaseFinishedListener error");
                }
                else {
                	Utils.log("OnIabPurchaseFinishedListener successful");
                   	  if(purchase.getSku().equals(SKU_PREMIUM)) {
                   		  Utils.log("((purchase.getSku().equals(SKU_PREMIUM) true");
                   		  onListenerBilling.purchase(true);
       				  }
                }

            }
        };


        
        /**
         * mHelper is nulled even when it was already null, so a second call does nothing more.
         */
        public void destroy() {
        	if(mHelper != null) {
                mHelper.dispose();
        	}
            mHelper = null;
        }
        

    static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
}
