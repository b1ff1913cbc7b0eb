/*
 * Told a purchase flow's outcome: purchased with its details, or failed.
 */
package com.priraro.wif.servicelayer.iap;

public interface IAPServicePurchaseCompletionHandler
{
	public void purchased(Purchase info);
	public void failed();
}
