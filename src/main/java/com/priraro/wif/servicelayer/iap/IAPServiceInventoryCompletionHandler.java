/*
 * Receives owned purchases from a successful inventory query, possibly an empty list.
 */
package com.priraro.wif.servicelayer.iap;

import java.util.List;

public interface IAPServiceInventoryCompletionHandler
{
	public void purchases(List<Purchase> purchases);
}
