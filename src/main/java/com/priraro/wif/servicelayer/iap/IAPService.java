/*
 * Wraps an IabHelper to load in-app products and the user's purchases and to start subscription
 * purchases. A lazily created singleton holds the helper and two maps that enumerateProducts fills
 * asynchronously once setup finishes. The static m_activity must be set before enumerateProducts
 * or purchase, since both read it. The getters, purchase and activityResult rely on
 * enumerateProducts having run, and shutdown disposes the helper and drops the singleton so the
 * next getInstance builds a fresh one.
 */
package com.priraro.wif.servicelayer.iap;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IAPService
{

	/*#########################################################################################
	 PRIVATE CONSTANTS
	 #########################################################################################*/

	private static final String kBase64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	/*#########################################################################################
	 PRIVATE MEMBERS
	 #########################################################################################*/
	
	private static IAPService   			m_instance = null;
	private IabHelper						m_helper = null;
	/**
	 * Public and static so it can be set from outside; it is read at call time.
	 */
	public static Activity					m_activity = null;
	
	private Map<String, SkuDetails>			m_products = null;		// Available in-app billing items
	private Map<String, Boolean>			m_purchases = null;		// Current inventory (iab_sku, purchased)

	/*#########################################################################################
	 PRIVATE INIT
	 #########################################################################################*/
	
	private IAPService()
	{
	}
	
	public static IAPService getInstance()
	{
		if (m_instance == null)
		{
			m_instance = new IAPService();
		}
		return m_instance;
	}

	/**
	 * Exceptions from dispose are swallowed so the helper and singleton are still cleared, while
	 * m_activity is left as it is.
	 */
	public void shutdown()
	{
		try
		{
			if (m_helper != null)
			{
				m_helper.dispose();
			}
		}
		catch (Exception ex)
		{
			
		}
		m_helper = null;
		
		m_instance = null;
	}
	
	// Activity call back
	
	public boolean activityResult(int requestCode, int resultCode, Intent data)
	{
		// Returns whether the helper consumed this activity result, so the caller can pass other
		// results elsewhere.
		if (m_helper.handleActivityResult(requestCode, resultCode, data))
		{
			return true;
		}
		
		return false;
	}

	/*#########################################################################################
	 PUBLIC
	 #########################################################################################*/

	public void enumerateProducts(final List<String> productList, final IAPServiceInventoryCompletionHandler completionHandler)
	{
		// create IabHelper
		final Activity activity = m_activity;
		// Each call builds a new helper and runs setup again, and the maps are reallocated when
		// setup finishes, so earlier product data is discarded.
		m_helper = new IabHelper(activity, kBase64EncodedPublicKey);
		
		// set up the billing helper for this app
		m_helper.startSetup(new IabHelper.OnIabSetupFinishedListener()
		{
			public void onIabSetupFinished()
			{
				// Allocate products storage
				m_products = new HashMap<String, SkuDetails>();
				m_purchases = new HashMap<String, Boolean>();

				// Start enumeration of products
				try
				{
					m_helper.queryInventoryAsync(true, null, productList, new IabHelper.QueryInventoryFinishedListener()
					{
						public void onQueryInventoryFinished(IabResult result, Inventory inv)
						{
							// On failure nothing is stored and the completion handler is not
							// called, leaving both maps empty.
							if (result.isSuccess())
							{
								List<Purchase> purchases = new ArrayList<Purchase>();
								
								for (String productID : productList)
								{
									// Store products
									m_products.put(productID, inv.getSkuDetails(productID));
									
									// Store purchases
									m_purchases.put(productID, inv.hasPurchase(productID));
									
									// The product was stored just above, so this prints its price,
									// or an empty string if the inventory had no details for it.
									Log.d("WIF", "Product: " + productID + ", Price: " + getLocalisedPriceString(productID));
									Log.d("WIF", "Product: " + productID + ", Purchased: " + (inv.hasPurchase(productID)?"YES":"NO"));
									
									// m_purchases records every requested ID as true or false, but
									// only owned items go into the list handed to the handler.
									if (inv.hasPurchase(productID))			// If the user has this item in inventory...
									{
										purchases.add(inv.getPurchase(productID));
									}
								}
								
								if (completionHandler != null)
								{
									completionHandler.purchases(purchases);
								}
							}
						}
					});
				}
				catch (Exception ex)
				{
					Log.d("WIF", "Exception enumerating products: " + ex);
				}

			}
		});
	}
	
	/**
	 * Counts every ID requested in the last successful enumeration, including any whose details
	 * came back null.
	 */
	public int getNumProducts()
	{
		return m_products.size();
	}
	
	public SkuDetails getProduct(String sku)
	{
		return m_products.get(sku);
	}
	
	/**
	 * Returns an empty string when the SKU is unknown or was stored without details.
	 */
	public String getLocalisedPriceString(String sku)
	{
		String price = "";
		
		SkuDetails product = m_products.get(sku);
		if (product != null)
		{
			price = product.getPrice();
		}
		
		return price;
	}
	
	public boolean purchase(final String sku, final IAPServicePurchaseCompletionHandler completionHandler)
	{
		boolean ret = true;
		
		try
		{
			final Activity activity = m_activity;
			// The listener runs later, when the flow ends; this method's return only says whether
			// launching threw, with false for any exception.
			m_helper.launchSubscriptionPurchaseFlow(activity, sku, 10002, new IabHelper.OnIabPurchaseFinishedListener()
			{
				public void onIabPurchaseFinished(IabResult result, Purchase info)
				{
					if (result.isFailure())
					{
						completionHandler.failed();
					}
					else
					{
						completionHandler.purchased(info);
					}
				}
			});				
		}
		catch (Exception ex)
		{
			Log.d("WIF", "Exception purchasing products: " + ex);
			ret = false;
		}
		
		return ret;
	}
	
}
